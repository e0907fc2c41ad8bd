/*
 * Drives the settings screen and checks that each choice is stored in the package-named
 * preferences and shown on screen, and that the ringtone choice is used by the service when a clap
 * sets it off. setVolume imitates a user's drag of the volume bar and returns the preview player
 * the activity keeps in its static mediaPlayer, which the volume, stop and back tests then
 * inspect. PhoneHost.setUp runs before the activity is built, so the ringtone list and its media
 * exist when the activity loads.
 */
package net.galnero.phone.by.clap.finder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import static net.galnero.phone.by.clap.finder.PhoneHost.clap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences =
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    /**
     * The default ringtone's media key, compared against what the preview and the service play
     * when no valid ringtone is stored.
     */
    private final DataSource defaultRingtone =
            PhoneHost.media(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
    private mark_SettingActivity activity;

    @Before
    public void setUp() {
        PhoneHost.setUp();
        activity = Robolectric.setupActivity(mark_SettingActivity.class);
    }

    /** Drags the volume bar to this step and lets go; answers the preview that starts. */
    private MediaPlayer setVolume(int step) {
        SeekBar bar = activity.findViewById(R.id.seekbarVolume);
        // The drag is imitated by calling the bar's own listener around setProgress, because
        // setProgress alone reports a change that is not from the user and brings no start or stop
        // of tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(step);
        listener.onStopTrackingTouch(bar);
        // Read after the stop-tracking call, which the tests expect to start the preview.
        return mark_SettingActivity.mediaPlayer;
    }

    @Test
    public void pickedRingtoneIsStoredShownAndRungByTheService() {
        TextView ringtone = activity.findViewById(R.id.textViewRingTone);
        ringtone.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listViewRingTone);
        // The dialog lists one row for each ringtone the provider answers, two here.
        assertEquals(PhoneHost.RINGTONES.length, list.getAdapter().getCount());
        // Position 1 is the second ringtone, Chimes, whose _ID is 2.
        shadowOf(list).performItemClick(1);

        assertEquals(1, preferences.getInt(mark_Utill.ringTone, -1));
        assertEquals(PhoneHost.RINGTONES[1], ringtone.getText().toString());
        assertFalse(dialog.isShowing());
        // A fresh activity reads the stored index back and shows the same name.
        activity = Robolectric.setupActivity(mark_SettingActivity.class);
        assertEquals(PhoneHost.RINGTONES[1], ((TextView) activity.findViewById(R.id.textViewRingTone)).getText().toString());

        ServiceController<mark_SensorService> service =
                Robolectric.buildService(mark_SensorService.class).create().startCommand(0, 1);
        clap(30000);
        // The test expects stored index 1 to play the media at id 2, one more than the list
        // position.
        assertEquals(PhoneHost.media(PhoneHost.ringtone(2)), shadowOf(mark_SensorService.mediaPlayer).getDataSource());
        service.destroy();
    }

    @Test
    public void ringtoneChoiceBeyondThePhonesRingtonesFallsBackToTheDefault() {
        // Index 2 lies past the last position, 1, of the two ringtones.
        preferences.edit().putInt(mark_Utill.ringTone, PhoneHost.RINGTONES.length).commit();
        activity = Robolectric.setupActivity(mark_SettingActivity.class);
        assertEquals(activity.getString(R.string.default_ringtone),
                ((TextView) activity.findViewById(R.id.textViewRingTone)).getText().toString());
        // With an out-of-range index, the preview falls back to the default ringtone, as the label
        // does.
        assertEquals(defaultRingtone, shadowOf(setVolume(50)).getDataSource());

        ServiceController<mark_SensorService> service =
                Robolectric.buildService(mark_SensorService.class).create().startCommand(0, 1);
        clap(30000);
        assertEquals(defaultRingtone, shadowOf(mark_SensorService.mediaPlayer).getDataSource());
        service.destroy();
    }

    private void assertSwitchStoresAndSwapsImage(int id, String key) {
        CheckBox box = activity.findViewById(id);
        // Each box is expected to start checked, so the first click stores false with the off
        // image, and a second click restores true with the on image.
        box.performClick();
        assertFalse(preferences.getBoolean(key, true));
        assertEquals(R.drawable.settingoff, shadowOf(box).getButtonDrawableId());
        box.performClick();
        assertTrue(preferences.getBoolean(key, false));
        assertEquals(R.drawable.settingon, shadowOf(box).getButtonDrawableId());
    }

    @Test
    public void soundAndFlashSwitchesStoreAndSwapTheirImage() {
        assertSwitchStoresAndSwapsImage(R.id.CheckBoxVolume, mark_Utill.Audio);
        assertSwitchStoresAndSwapsImage(R.id.CheckBoxFlash, mark_Utill.Flash);
    }

    @Test
    public void volumeIsStoredAtLeastTwoAndPreviewedAtIt() {
        // A drag to step 1 is stored as 2, the lowest value the activity keeps.
        setVolume(1);
        assertEquals(2, preferences.getInt(mark_Utill.VOLUME, -1));
        // 60 is above that floor and is stored unchanged.
        MediaPlayer preview = setVolume(60);
        assertEquals(60, preferences.getInt(mark_Utill.VOLUME, -1));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 60 of the bar's 100 is 9 of the music stream's 15 steps.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(preview.isPlaying());
        assertTrue(preview.isLooping());
        // No ringtone was stored, so the preview plays the default.
        assertEquals(defaultRingtone, shadowOf(preview).getDataSource());
    }

    @Test
    public void stopButtonStopsThePreview() {
        MediaPlayer preview = setVolume(5);
        // The stop control alone is expected to stop the same player the drag started.
        activity.findViewById(R.id.iv_stop).performClick();
        assertFalse(preview.isPlaying());
    }

    @Test
    public void backButtonAndBackKeyStopThePreviewAndClose() {
        MediaPlayer preview = setVolume(5);
        activity.findViewById(R.id.ImageViewBack).performClick();
        assertFalse(preview.isPlaying());
        assertTrue(activity.isFinishing());

        // A fresh activity is built because the first one is already finishing.
        activity = Robolectric.setupActivity(mark_SettingActivity.class);
        preview = setVolume(5);
        // Both the down and the up events are dispatched, as a real key press delivers them, so
        // the test holds whichever of the two the activity handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(preview.isPlaying());
        assertTrue(activity.isFinishing());
    }
}
