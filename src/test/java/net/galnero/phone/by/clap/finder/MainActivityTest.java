/*
 * Drives the main screen through Robolectric, using the ringtones, camera and microphone that
 * PhoneHost sets up before each test, and checks what its on, off and settings controls store,
 * start and show. Each test reads the preferences file named after the package, so values the
 * activity writes can be asserted here, and values committed here are seen by an activity built
 * afterwards. The switch-off test first sets off the service with a clap, so that it holds a
 * camera, a playing player and a wake lock before they are checked for release.
 */
package net.galnero.phone.by.clap.finder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import static net.galnero.phone.by.clap.finder.PhoneHost.clap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences =
            application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        PhoneHost.setUp();
    }

    /**
     * Expects exactly INVISIBLE, not GONE, for the hidden control, so the two controls are
     * expected to swap visibility while both stay in the layout.
     */
    private static void assertShows(mark_MainActivity activity, int shown, int hidden) {
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(hidden).getVisibility());
    }

    @Test
    public void startShowsTheControlForTheStoredState() {
        // With nothing stored under mark_Utill.screen the on control shows; commit writes
        // synchronously, so the next activity built reads true and shows the off control.
        assertShows(Robolectric.setupActivity(mark_MainActivity.class), R.id.ImageViewOn, R.id.ImageViewOff);
        preferences.edit().putBoolean(mark_Utill.screen, true).commit();
        assertShows(Robolectric.setupActivity(mark_MainActivity.class), R.id.ImageViewOff, R.id.ImageViewOn);
    }

    @Test
    public void switchOnStoresStateAndStartsService() {
        mark_MainActivity activity = Robolectric.setupActivity(mark_MainActivity.class);
        activity.findViewById(R.id.ImageViewOn).performClick();

        assertTrue(preferences.getBoolean(mark_Utill.screen, false));
        assertEquals(mark_SensorService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
        assertShows(activity, R.id.ImageViewOff, R.id.ImageViewOn);
        // A second, newly built activity also shows the off control, which proves the state comes
        // from the stored preference and not from the clicked activity's views.
        assertShows(Robolectric.setupActivity(mark_MainActivity.class), R.id.ImageViewOff, R.id.ImageViewOn);
    }

    @Test
    public void switchOffStopsServiceAndReleasesWhatItHeld() {
        mark_MainActivity activity = Robolectric.setupActivity(mark_MainActivity.class);
        activity.findViewById(R.id.ImageViewOn).performClick();
        // Robolectric only records the start request, so the service is built from that recorded
        // intent and then created and started by hand.
        ServiceController<mark_SensorService> service = Robolectric.buildService(
                mark_SensorService.class, shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        // A level of 30000 is about 11.1 after the meter's division by 2700, which is above the
        // threshold, so the service switches its alarm on and holds the camera and player that
        // switching off must release.
        clap(30000);
        // Both are captured now because the service is expected to clear its static mediaPlayer,
        // as the null check further down asserts.
        Camera camera = service.get().camera;
        MediaPlayer player = mark_SensorService.mediaPlayer;
        assertTrue(player.isPlaying());

        activity.findViewById(R.id.ImageViewOff).performClick();
        assertFalse(preferences.getBoolean(mark_Utill.screen, true));
        assertEquals(mark_SensorService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());
        // The stop request is also only recorded, so the controller runs the service's destroy
        // step itself.
        service.destroy();

        assertTrue(shadowOf(camera).isReleased());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(mark_SensorService.mediaPlayer);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        int reads = PhoneHost.Microphone.reads;
        // Idling three seconds of main-looper time would run any poll still scheduled, so an
        // unchanged read count shows the service no longer reads the microphone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(reads, PhoneHost.Microphone.reads);
    }

    @Test
    public void settingsControlOpensSettingsWithStoredChoices() {
        // Flash is left unstored, so the checked flash box asserted below shows that this choice
        // defaults to on when absent.
        preferences.edit().putInt(mark_Utill.ringTone, 1).putBoolean(mark_Utill.Audio, false)
                .putInt(mark_Utill.VOLUME, 5).commit();
        mark_MainActivity activity = Robolectric.setupActivity(mark_MainActivity.class);
        activity.findViewById(R.id.imageViewSetting).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(mark_SettingActivity.class.getName(), started.getComponent().getClassName());
        // The settings activity is built from the very intent the click started, as the phone
        // would launch it.
        mark_SettingActivity settings = Robolectric.buildActivity(mark_SettingActivity.class, started).setup().get();
        assertEquals(PhoneHost.RINGTONES[1], ((TextView) settings.findViewById(R.id.textViewRingTone)).getText().toString());
        assertFalse(((CheckBox) settings.findViewById(R.id.CheckBoxVolume)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.CheckBoxFlash)).isChecked());
        assertEquals(5, ((SeekBar) settings.findViewById(R.id.seekbarVolume)).getProgress());
    }
}
