package net.galnero.phone.by.clap.finder;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Reads the microphone's level for the service's poll. Nothing is kept: the recording goes to
 * /dev/null.
 */
public class mark_SoundMeter {
    private MediaRecorder mRecorder = null;

    public void start() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile("/dev/null");
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            Log.e("mark_SoundMeter", "The microphone could not be started", e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stop() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * The loudest level since the previous call, from 0 to about 12 (32767 / 2700). Only a sharp
     * loud sound such as a clap passes the service's threshold of 8.
     */
    public double getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        return mRecorder.getMaxAmplitude() / 2700.0;
    }
}
