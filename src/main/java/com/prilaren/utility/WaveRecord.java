package com.prilaren.utility;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Captures 16-bit PCM from an AudioRecord. Needs the RECORD_AUDIO permission.
 */
public class WaveRecord {

    private static final String TAG = "WaveRecord";

    private AudioRecord mRecord = null;

    public WaveRecord() {
    }

    /**
     * bufSize is in samples; the record buffer holds at least that and at least the platform
     * minimum. A failure leaves isInitOK() false and does not throw. The last argument (callers
     * pass 100) needs no use here: reads block until they are filled.
     */
    public void initialize(int audioSource, int channelConfig, int sampleRate, int bufSize, int bufferCount) {
        release();
        try {
            int minBytes = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            int bytes = Math.max(bufSize * 2, minBytes);
            mRecord = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bytes);
        } catch (Exception e) {
            Log.d(TAG, "initialize: " + e);
            mRecord = null;
        }
    }

    public boolean isInitOK() {
        return mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public void start() {
        mRecord.startRecording();
    }

    /**
     * Blocks until buf is full and returns buf.length. Returns fewer samples only when the
     * recorder stops delivering data (a read of 0 or an error).
     */
    public int readShortWave(short[] buf) {
        int filled = 0;
        while (filled < buf.length) {
            int n = mRecord.read(buf, filled, buf.length - filled);
            if (n <= 0) {
                Log.d(TAG, "read returned " + n);
                break;
            }
            filled += n;
        }
        return filled;
    }

    public void stop() {
        if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mRecord.stop();
        }
    }

    public void release() {
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }
}
