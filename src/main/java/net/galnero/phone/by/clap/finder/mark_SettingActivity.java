/*
 * Edits the preferences that mark_SensorService reads: the ringtone index, the sound and flash
 * switches, and the volume, each written with commit() as soon as it changes. Ringtone titles and
 * URIs are loaded once at creation into two parallel lists; a dialog lists the titles and stores
 * the tapped position. Releasing the volume bar plays the chosen ringtone in a loop at the stored
 * level as a preview, which the stop button, the back button and the back key all stop. The static
 * mediaPlayer here belongs to this screen and is separate from the service's player.
 */
package net.galnero.phone.by.clap.finder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class mark_SettingActivity extends Activity {
    ImageView ImageViewBack;
    ImageView iv_stop;
    SeekBar seekbarVolume;
    /**
     * Static default for the volume bar when nothing is stored; the bar listener also overwrites
     * it with each clamped value.
     */
    public static int soundRange = 100;
    TextView textViewRingTone;
    /**
     * Holds the preview player; stop() alone leaves it allocated until the next preview releases
     * it before creating another.
     */
    static MediaPlayer mediaPlayer;
    CheckBox CheckBoxVolume,CheckBoxFlash;
    SharedPreferences sharedPreferences;
    InterstitialAd entryInterstitialAd;
    private List<String> ringtoneList = new ArrayList<String>();
    private List<Uri> ringtonesUri = new ArrayList<Uri>();
    /**
     * Mirrors the stored ringtone index; because it is static, it outlives this activity instance.
     */
    public static int pos = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_activity_settings);
        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        entryInterstitialAd.loadAd(adRequest);
        AdView banAdView = findViewById(R.id.adView);
        AdRequest ban= new AdRequest.Builder().build();
        banAdView.loadAd(ban);
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        textViewRingTone = findViewById(R.id.textViewRingTone);
        seekbarVolume = findViewById(R.id.seekbarVolume);
        CheckBoxVolume = findViewById(R.id.CheckBoxVolume);
        CheckBoxFlash = findViewById(R.id.CheckBoxFlash);
        ImageViewBack = findViewById(R.id.ImageViewBack);
        iv_stop = findViewById(R.id.iv_stop);
        // The lists must be filled before the stored index is used to look up a title below.
        getRingtones();
        // This is the stored index into ringtoneList. -1 means no choice was made and the default
        // ringtone is used, as it is for an index past the end, left from a larger set.
        pos = sharedPreferences.getInt(mark_Utill.ringTone, -1);
        // When the guard fails, the text view keeps whatever text the layout gave it.
        if (pos != -1 && pos < ringtoneList.size())
            textViewRingTone.setText(ringtoneList.get(pos));


        iv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) mediaPlayer.stop();
            }
        });


        textViewRingTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mark_SettingActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                // The dialog layout is inflated fresh on each tap, so every opening gets a new
                // list view and adapter.
                View convertView = inflater.inflate(R.layout.mark_ringtonelistitem, null);

                alertDialog.setView(convertView);
                final AlertDialog dialog = alertDialog.create();

                ListView listViewRingTone = convertView.findViewById(R.id.listViewRingTone);
                // The adapter shows ringtoneList in order, so a row position is also the index
                // into ringtonesUri.
                ArrayAdapter<String> adapter = new ArrayAdapter(mark_SettingActivity.this, android.R.layout.simple_list_item_1, ringtoneList);
                listViewRingTone.setAdapter(adapter);
                dialog.show();
                listViewRingTone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A running preview is stopped so it does not keep playing the previous
                        // choice.
                        if (mediaPlayer != null) mediaPlayer.stop();

                       // Only the position is saved, not the URI. The service resolves it through
                       // its own list built from the same cursor, so, for example, position 3
                       // plays the fourth ringtone in both places.
                       sharedPreferences.edit().putInt(mark_Utill.ringTone, position).commit();
                      String ring = (String) parent.getItemAtPosition(position);
                        textViewRingTone.setText(ring);
                        pos = position;

                        dialog.dismiss();
                    }
                });
            }
        });

        // With no stored value, the sound switch defaults to on through mark_Utill.audioFlag.
        if(sharedPreferences.getBoolean(mark_Utill.Audio,mark_Utill.audioFlag))
        {
            // setChecked runs before the listener is attached below, so restoring the state writes
            // nothing back.
            CheckBoxVolume.setChecked(true);
            CheckBoxVolume.setButtonDrawable(R.drawable.settingon);
        }
        else
        {
            CheckBoxVolume.setChecked(false);
            CheckBoxVolume.setButtonDrawable(R.drawable.settingoff);
        }
        CheckBoxVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Both branches store isChecked; they differ only in the drawable that shows the
                // state.
                if(isChecked==false){
                    CheckBoxVolume.setButtonDrawable(R.drawable.settingoff);
                    sharedPreferences.edit().putBoolean(mark_Utill.Audio,isChecked).commit();
                }

                else {
                    CheckBoxVolume.setButtonDrawable(R.drawable.settingon);
                    sharedPreferences.edit().putBoolean(mark_Utill.Audio,isChecked).commit();
                }
            }
        });



        // Same pattern as the sound switch, for the flash key, which also defaults to on.
        if(sharedPreferences.getBoolean(mark_Utill.Flash,mark_Utill.flashFlag))
        {
            CheckBoxFlash.setChecked(true);
            CheckBoxFlash.setButtonDrawable(R.drawable.settingon);
        }
        else
        {
            CheckBoxFlash.setChecked(false);
            CheckBoxFlash.setButtonDrawable(R.drawable.settingoff);
        }
        CheckBoxFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked==false){
                    CheckBoxFlash.setButtonDrawable(R.drawable.settingoff);
                    sharedPreferences.edit().putBoolean(mark_Utill.Flash,isChecked).commit();
                }

                else {
                    CheckBoxFlash.setButtonDrawable(R.drawable.settingon);
                    sharedPreferences.edit().putBoolean(mark_Utill.Flash,isChecked).commit();
                }
            }
        });
        // The progress is set before the listener is attached, so restoring it triggers no write.
        // With nothing stored, the bar starts at soundRange, which is 100 unless it was changed
        // earlier in this process.
        seekbarVolume.setProgress(sharedPreferences.getInt(mark_Utill.VOLUME, soundRange));
        seekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                soundRange = progress;
                // Values below 2 are raised to 2, so a stored volume is never 0 or 1. With a music
                // stream maximum of 15, a stored 2 becomes ceil(2 * 15 / 100.0) = ceil(0.3) = 1
                // step, and a stored 100 becomes 15.
                if (soundRange <= 2) {
                    soundRange = 2;
                }

                // Every movement of the bar is saved, not only the final position.
                sharedPreferences.edit().putInt(mark_Utill.VOLUME, soundRange).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag silences the preview, so only the released level plays.
                if (mediaPlayer != null) mediaPlayer.stop();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The saved volume is scaled up to a step of the music stream and the chosen
                // ringtone plays looping, so the user hears the level the service will use.
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The value read back is the one onProgressChanged last committed.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.ceil(sharedPreferences.getInt(mark_Utill.VOLUME, 100) * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100.0), 0);
                try {
                    // Same resolution as in the service: -1, or an index past the end of the list,
                    // uses the default ringtone.
                    int ring = sharedPreferences.getInt(mark_Utill.ringTone, -1);
                    Uri ringtone = null;
                    if (ring == -1 || ring >= ringtonesUri.size()) {
                        ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                    } else {
                        ringtone = ringtonesUri.get(ring);

                    }
                    // The previous preview is released before it is replaced. create() returns
                    // null when the URI cannot be played, so the player is only started when it is
                    // non-null.
                    if (mediaPlayer != null) mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), ringtone);
                    if(mediaPlayer!=null) {
                        mediaPlayer.setLooping(true);
                        mediaPlayer.start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is stopped before finishing, so it does not keep playing after the
                // screen closes.
                if (mediaPlayer != null) mediaPlayer.stop();
                finish();
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }

            }
        });


    }

       @Override
    public void onBackPressed() {
        // super finishes the activity, and the preview is stopped afterwards in the same call.
        super.onBackPressed();
        if (mediaPlayer != null) mediaPlayer.stop();
    }

    /**
     * This fills ringtoneList with titles and ringtonesUri with URIs in the same cursor order, so
     * one index selects both. The service builds its list the same way and reads the same stored
     * index.
     */
    public void getRingtones() {
        // This runs once per onCreate on fresh instance lists, so unlike the service's version it
        // does not need to clear them.
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_RINGTONE);

        Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {
            String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            ringtonesUri.add(Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX)));
            ringtoneList.add(ringtoneTitle);

        }
    }

}
