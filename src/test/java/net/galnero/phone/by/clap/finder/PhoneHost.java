/*
 * Supplies what the tests need from the phone: a media content provider with two ringtones,
 * playable media entries for them and for the default ringtone, a back camera, and a MediaRecorder
 * shadow whose amplitude the tests set. Each test calls setUp before building any activity or
 * service. Tests then call clap, which raises the level and advances the main looper so the
 * service's poll can read it. The static level and reads fields are shared between the shadow and
 * the tests, so setUp zeroes them.
 */
package net.galnero.phone.by.clap.finder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's parts that Robolectric doesn't give: its ringtones, their media, a camera and the
 * microphone's level.
 */
public class PhoneHost {
    /**
     * Names answered for ringtones 1 and 2 in order; list position p maps to _ID p + 1, so
     * position 1 is Chimes at id 2.
     */
    static final String[] RINGTONES = {"Bells", "Chimes"};

    static void setUp() {
        // Registers Ringtones under the MediaStore authority, so content queries for media URIs
        // reach this provider.
        Robolectric.setupContentProvider(Ringtones.class, MediaStore.AUTHORITY);
        // Each URI gets media info of 3000 ms with no preparation delay, so a player given the
        // default ringtone or either listed ringtone can prepare and play it.
        addMedia(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        for (int id = 1; id <= RINGTONES.length; id++) {
            addMedia(ringtone(id));
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, so the service has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // These fields are static and outlive a single test, so each setup zeroes them.
        Microphone.level = 0;
        Microphone.reads = 0;
    }

    /** A sound at this level reaches the microphone, then the service's next poll runs. */
    static void clap(int level) {
        Microphone.level = level;
        // Advancing the main looper by 300 ms runs whatever falls due in that time, which the
        // tests expect to include exactly one microphone poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static Uri ringtone(int id) {
        // For id 2 this gives INTERNAL_CONTENT_URI followed by /2.
        return Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, String.valueOf(id));
    }

    static DataSource media(Uri uri) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
    }

    private static void addMedia(Uri uri) {
        ShadowMediaPlayer.addMediaInfo(media(uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The built-in ringtones, answered for the columns that RingtoneManager asks for. */
    public static class Ringtones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns follow the caller's projection, and any URI other than internal audio media
            // gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                for (int id = 1; id <= RINGTONES.length; id++) {
                    Object[] row = new Object[projection.length];
                    for (int column = 0; column < projection.length; column++) {
                        // The _ID column gets the number and every other column gets the name, so
                        // a projection of _ID and a title column yields the rows (1, Bells) and
                        // (2, Chimes).
                        row[column] = projection[column].equals(MediaStore.Audio.Media._ID) ? id : RINGTONES[id - 1];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The microphone: getMaxAmplitude answers the loudest level since the last read, as a phone's does. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static int level;
        static int reads;

        @Implementation
        protected int getMaxAmplitude() {
            // Counts every read, so a test can tell whether the service is still polling.
            reads++;
            int loudest = level;
            // Resetting after the read means a single poll sees each clap; later polls get 0 until
            // clap sets a new level.
            level = 0;
            return loudest;
        }
    }
}
