/*
 * Starts the clap service directly and checks how claps at given levels switch the torch and the
 * looping ringtone, as shaped by the stored Flash, Audio and VOLUME choices. Each test keeps its
 * service in controller, so tearDown can destroy it and release what it holds.
 */
package net.galnero.phone.by.clap.finder;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static net.galnero.phone.by.clap.finder.PhoneHost.clap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences =
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    /**
     * Holds the service started most recently; a test that restarts one leaves only the last one
     * for tearDown.
     */
    private ServiceController<mark_SensorService> controller;

    @Before
    public void setUp() {
        PhoneHost.setUp();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private mark_SensorService start() {
        // create runs the service's creation step, then startCommand delivers one start with flags
        // 0 and start id 1.
        controller = Robolectric.buildService(mark_SensorService.class).create().startCommand(0, 1);
        return controller.get();
    }

    private String flashMode(mark_SensorService service) {
        // Reads the flash mode from the camera the service opened, through its camera field.
        return service.camera.getParameters().getFlashMode();
    }

    @Test
    public void clapTogglesTorchAndLoopingRingtone() {
        preferences.edit().putInt(mark_Utill.VOLUME, 60).commit();
        mark_SensorService service = start();

        clap(30000);
        // One clap is seen by exactly one microphone read within the 300 ms window.
        assertEquals(1, PhoneHost.Microphone.reads);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(service));
        MediaPlayer player = mark_SensorService.mediaPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // With no ringtone stored, the service plays the default ringtone URI.
        assertEquals(PhoneHost.media(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                shadowOf(player).getDataSource());
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 60 of the bar's 100 is 9 of the music stream's 15 steps.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A second clap toggles both alarms off, and the service drops its static player.
        clap(30000);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(service));
        assertNull(mark_SensorService.mediaPlayer);
    }

    @Test
    public void levelOfExactlyEightChangesNothing() {
        mark_SensorService service = start();
        // 21600 / 2700 is exactly 8.0, so the level must be strictly above 8 to trigger; the test
        // checks only that torch is not set, not what mode the camera starts in.
        clap(21600);
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(service));
        assertNull(mark_SensorService.mediaPlayer);
    }

    @Test
    public void flashAndSoundSwitchesLeaveTheirAlarmOff() {
        preferences.edit().putBoolean(mark_Utill.Flash, false).commit();
        mark_SensorService service = start();
        clap(30000);
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(service));
        // Audio was never stored, so sound defaults to on.
        assertTrue(mark_SensorService.mediaPlayer.isPlaying());
        // The first service is destroyed by hand before the second starts, and tearDown then
        // destroys only the second.
        controller.destroy();

        preferences.edit().putBoolean(mark_Utill.Flash, true).putBoolean(mark_Utill.Audio, false).commit();
        service = start();
        clap(30000);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(service));
        assertNull(mark_SensorService.mediaPlayer);
    }
}
