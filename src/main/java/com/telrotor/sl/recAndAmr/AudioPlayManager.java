/*
 * Plays one audio file at a time through a SoundPool and reports the end of playback to a
 * caller-supplied Handler via DispatchUtil. playSound releases any earlier pool and builds a new
 * one whose load-complete listener starts playback and arms a one-shot timer. It also asks
 * getDurateion how long the sound lasts at the chosen rate. When the timer fires it clears the
 * pool and dispatches finished code 1, while a failure to measure or load the sound dispatches
 * code 0. The sound id, file name, rate and duration are fields shared between playSound and the
 * listener, which reads them when loading completes.
 */
package com.telrotor.sl.recAndAmr;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.telrotor.sl.recAndAmr.util.DispatchUtil;
import com.telrotor.sl.recAndAmr.util.SLLogUtil;
import com.telrotor.sl.recAndAmr.util.SoundUtil;

public class AudioPlayManager {
    private static final String TAG = "AudioPlayManager";
    private static AudioPlayManager m_instance = null;

    private Context mCtx = null;
    private Handler mOriginalHandler = null;

    private SoundPool soundPool = null;
    private int m_soundID = -1;
    private String m_sBackfile = "";
    /**
     * Rate of the sound being played; 16000 makes the listener play at double speed.
     */
    private int mPlayingSamplingRate = 16000;
    /**
     * Timer delay in ms: the measured length plus 123, so exactly 123 means the measurement gave
     * 0.
     */
    private long m_duration = 0;
    // Set when getDurateion has already dispatched finished code 0 for the current sound.
    private boolean m_durationFailed = false;

    // handler 定时任务
    private Handler mHandler = new Handler();

    private AudioPlayManager() {

    }

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls do not build
     * two.
     */
    public synchronized static AudioPlayManager getInstance() {
        if (null == m_instance) {
            m_instance = new AudioPlayManager();
        }
        return m_instance;
    }

    public long playSound(String srcFile, int samplingRate, Context cxt, Handler oriHandler) {
        SLLogUtil.d(TAG, "playSound:" + srcFile + ", rate:" + samplingRate);
        mCtx = cxt;
        mOriginalHandler = oriHandler;
        mPlayingSamplingRate = samplingRate;

        // 清除前面的record
        if (null != soundPool) {
            // Releasing the old pool also cancels its pending timer, so a replaced sound never
            // sends finished code 1. Because clearSP leaves soundPool null, the block below then
            // builds a fresh pool.
            clearSP();
        }
        if (null == soundPool) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    // 音效资源加载成功后的回调监听，开始播放
                    SLLogUtil.d(TAG, "Playe sound, m_duration:" + m_duration);

                    // 启动定时器
                    if (m_duration != 123) {
                        // Reached when the measured length was not 0. For example, 4000 at 16 kHz
                        // halves to 2000, and adding 123 gives a 2123 ms delay before the finish
                        // task runs.
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        mHandler.postDelayed(mUpdateTimeTask, m_duration);
                    } else if (!m_durationFailed) {
                        // The measurement gave 0, so no timer is armed and finished code 0 is sent
                        // here, unless getDurateion has already sent it.
                        DispatchUtil.DispatchPlaybackFinishedEventToAs(0, m_sBackfile, mOriginalHandler);
                    }


                    // Volume is the current music-stream level over its maximum; for example, 7 of
                    // 15 gives about 0.47 for both channels.
                    AudioManager mgr = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
                    float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float volume = streamVolumeCurrent / streamVolumeMax;

                    // 下采样处理
                    float fPlaybackRate;
                    // A 16 kHz sound plays at rate 2.0, which matches the 0.5 factor getDurateion
                    // applies to its length.
                    if (16000 == mPlayingSamplingRate)
                    {
                        fPlaybackRate = 2.0f;
                    }
                    else {
                        fPlaybackRate = 1.0f;
                    }

                    // Plays m_soundID rather than sampleId, with priority 1 and loop 0, so the
                    // sound plays once.
                    soundPool.play(m_soundID, volume, volume, 1, 0, fPlaybackRate
                    );
                }
            });
        }

        SLLogUtil.d(TAG, "old m_soundID:" + m_soundID);

        m_sBackfile = srcFile;

        String sound = srcFile;
        // A path that contains "/data" anywhere is used as given; any other value is taken as a
        // name under the cache directory's common/audio folder.
        if (-1 == srcFile.indexOf("/data")) {
            sound = mCtx.getCacheDir().getAbsolutePath() + "/common/audio/" + srcFile;
        }
        SLLogUtil.d(TAG, "soundPool.load filePath: " + sound);

        // Both fields are reset before measuring, so a failure flag left by an earlier file cannot
        // suppress this file's code 0.
        m_duration = 0;
        m_durationFailed = false;
        if (m_duration <= 0) {
            m_duration = getDurateion(srcFile, samplingRate, cxt) + 123;
        }

        // If load throws, finished code 0 is sent, and the caller still receives the measured
        // delay.
        try {
            if (null == soundPool) {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            }

            // 加载音效资源后 会自动调用 setOnLoadCompleteListener 接口
            m_soundID = soundPool.load(sound, 1);
            SLLogUtil.d(TAG, "=============================new m_soundID:" + m_soundID + ",m_duration:" + m_duration);
        } catch (Exception e) {
            SLLogUtil.d(TAG, e.getMessage());
            DispatchUtil.DispatchPlaybackFinishedEventToAs(0, m_sBackfile, mOriginalHandler);
        }

        return m_duration;
    }

    /**
     * Returns the sound's length scaled by playback rate, halved for 16000 Hz because playSound
     * plays that rate at double speed. On any exception it returns 0, sets m_durationFailed and
     * dispatches code 0 itself.
     */
    public long getDurateion(String srcFile, int samplingRate, Context cxt) {
        long duration = 0;
        float fDuration = 0.0f;
        // 下采样处理
        float fPlaybackRate;
        if (16000 == samplingRate)
        {
            fPlaybackRate = 0.5f;
        }
        else {
            fPlaybackRate = 1.0f;
        }

        String sound = srcFile;
        try {
            if (-1 == srcFile.indexOf("/data")) {
                sound = cxt.getCacheDir().getAbsolutePath() + "/common/audio/" + srcFile;
            }
            fDuration = SoundUtil.getDurationOfSound(cxt, sound);
            // The cast truncates; for example, 1001.0 × 0.5 = 500.5 becomes 500.
            duration = (long) (fDuration * fPlaybackRate);

        } catch (Exception e) {
            SLLogUtil.d(TAG, e.getMessage());
            m_durationFailed = true;
            DispatchUtil.DispatchPlaybackFinishedEventToAs(0, srcFile, mOriginalHandler);
        }

        return duration;
    }

    // 清除所有
    public void clearSP() {
        // Cancels the pending finish task, then stops, unloads and releases the pool and nulls it
        // so that the next playSound builds a new one. No finished event is sent from here.
        if (null != mHandler) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
        if (null != soundPool) {
            soundPool.stop(m_soundID);
            soundPool.unload(m_soundID);
            soundPool.release();
            soundPool = null;
        }
        m_duration = 0;
    }
    /**
     * Stops the current sound without sending a finished event; code 0 is dispatched only if
     * stopping throws.
     */
    public void stopPlayback() {
        if (null != soundPool) {
            try
            {
                SLLogUtil.d(TAG, "stopPlayback, m_soundID:" + m_soundID);
                soundPool.stop(m_soundID);
                clearSP();

            } catch(Exception e){
                SLLogUtil.d(TAG, e.getMessage());
                DispatchUtil.DispatchPlaybackFinishedEventToAs(0, m_sBackfile, mOriginalHandler);
            }
        }
    }

    /**
     * Runs once the timer delay has elapsed: it frees the pool, then reports finished code 1 for
     * the last file name passed to playSound.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // 停止播放
            clearSP();
            DispatchUtil.DispatchPlaybackFinishedEventToAs(1, m_sBackfile, mOriginalHandler);
        }
    };
}
