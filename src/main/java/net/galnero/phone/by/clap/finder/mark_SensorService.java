/*
 * Runs in the background, holding a screen-dim wake lock and polling mSensor's amplitude every 300
 * ms. Whenever a reading exceeds tRate (8), callForHelp toggles the camera torch and a looping
 * ringtone, each only while its preference is enabled, so successive loud readings switch them on
 * and off in turn. Preferences are read at each trigger, so changes saved on the settings screen
 * apply without restarting the service. onStartCommand must run before the poll loop, since it
 * creates mSensor, the wake lock and the camera; onDestroy releases the camera and player and ends
 * the loop.
 */
package net.galnero.phone.by.clap.finder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class mark_SensorService extends Service {
    /**
     * Track whether the torch and the ringtone are currently on; callForHelp uses them to pick the
     * toggle direction.
     */
    boolean isFlashOn = false, isRingOn = false;
    int tRate;
    mark_SoundMeter mSensor;
    Handler handler = new Handler();
    Runnable mPollTask = new PollTask();
    PowerManager.WakeLock mWakeLock;
    boolean mRunning = false;
    Runnable screenoff = new ScreenOffTask();
    boolean hasFlash;
    static SharedPreferences sharedPreferences;
    Camera camera;
    Camera.Parameters params;
    /**
     * Static, so every instance of this service shares it; it stays non-null while the ringtone
     * plays and is nulled when the ringtone is turned off.
     */
    static MediaPlayer mediaPlayer;
    List ringtonesNames=new ArrayList<>();
    List<Uri> ringtonesUri=new ArrayList<>();
    int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;




    @Override
    public void onDestroy() {
        // Releasing and nulling the player lets a later turnOnRing create a new one, since that
        // method only creates a player when the field is null.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Everything here is rebuilt on every start command, including a START_STICKY restart,
        // which the system delivers with a null intent that this method never reads.
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        mSensor = new mark_SoundMeter();
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "NoiseAlert");
        getCamera();
        initializeApplicationConstants();
        // mRunning keeps repeated start commands from posting a second poll loop; stop() clears
        // it.
        if (!mRunning) {
            mRunning = true;
            start();
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    private void start() {
        mSensor.start();
        // The wake lock is acquired without a timeout and is held until stop() releases it.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // The first poll runs 300 ms after start, and each poll then reposts itself.
        handler.postDelayed(mPollTask, 300);
    }


    private void stop() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Removing the posted callbacks ends the self-reposting poll loop.
        handler.removeCallbacks(screenoff);
        handler.removeCallbacks(mPollTask);
        mSensor.stop();
        updateDisplay("stopped...", 0.0);
        mRunning = false;
    }

    private void initializeApplicationConstants() {
        tRate = 8;
    }

    private void updateDisplay(String status, double signalEMA) {
    }

    private void callForHelp() {
        // A missing key reads as the mark_Utill default, which is true for both, so flash and ring
        // both toggle until the user unchecks one.
        if (sharedPreferences.getBoolean(mark_Utill.Flash,mark_Utill.flashFlag)) {
            if (isFlashOn) {
                turnOffFlash();
            } else {

                turnOnFlash();
            }
        }
        if (sharedPreferences.getBoolean(mark_Utill.Audio,mark_Utill.audioFlag)) {
            if (isRingOn) {

                turnOffRing();
            } else {
                turnOnRing();
            }
        }
    }

    private void turnOnRing() {
        // The ringtone lists are rebuilt on each ring, so the stored index is resolved against the
        // current set.
        getRingtones();

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The stored volume, out of the settings bar's 100, is scaled up to a step of the music
        // stream, which MediaPlayer uses by default. When no volume is stored, the stream maximum
        // is used.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.ceil(sharedPreferences.getInt(mark_Utill.VOLUME, 100) * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100.0), 0);
        try {
            int ring = sharedPreferences.getInt(mark_Utill.ringTone, -1);
            Uri ringtone = null;
            if (ring == -1 || ring >= ringtonesUri.size()) {

                ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            } else {
                // This is the index the settings screen stored into its own list. This list is
                // built from the same ringtone cursor, so the positions match while the set of
                // ringtones is unchanged. An index past its end, left from a larger set, rings the
                // default above.
                ringtone = ringtonesUri.get(ring);

            }
            // When a player already exists, nothing new starts and isRingOn is left unchanged.
            if(mediaPlayer==null) {
                mediaPlayer = MediaPlayer.create(getApplicationContext(), ringtone);
                // create() returns null when the URI cannot be played; the default then rings.
                if (mediaPlayer == null)
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

                // Looping keeps the ringtone going until the next loud reading calls turnOffRing.
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                isRingOn=true;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void turnOffRing()
    {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer=null;
        isRingOn=false;
    }
    private void turnOnFlash() {
        if (!isFlashOn) {
            // Without an opened camera, the call returns and isFlashOn stays false, so later
            // triggers retry and return again.
            if (camera == null || params == null) {
                return;
            }
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            isFlashOn = true;
        }
    }

    private void turnOffFlash() {
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            isFlashOn = false;
        }
    }

    private void getCamera() {
        if (camera == null) {
            try {
                // If opening fails, the RuntimeException is logged and camera stays null, which
                // turnOnFlash and turnOffFlash both check.
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            }
        }
    }

    class PollTask implements Runnable {

        public void run() {

            double amp = mSensor.getAmplitude();
            updateDisplay("Monitoring Voice...", amp);
            // The comparison is strict: a reading of 8 does nothing, while 9 triggers. With
            // readings of 9, 3, 9, the enabled effects turn on at the first and off at the third.
            if ((amp > tRate))
                callForHelp();
            // Reposting unconditionally keeps polling until stop() removes the callback.
            handler.postDelayed(mPollTask, 300);
        }
    }

    class ScreenOffTask implements Runnable {
        public void run() {
            start();
        }
    }




    public void getRingtones() {
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_RINGTONE);

        Cursor cursor = manager.getCursor();

        // The lists are cleared first because this runs on every turnOnRing and would otherwise
        // keep growing with duplicates.
        ringtonesUri.clear();
        ringtonesNames.clear();

        while (cursor.moveToNext())
        {
            String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // Each URI is the cursor's base URI with the row ID appended after a slash.
            ringtonesUri.add(Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX)));

                ringtonesNames.add(ringtoneTitle);


        }
    }
}
