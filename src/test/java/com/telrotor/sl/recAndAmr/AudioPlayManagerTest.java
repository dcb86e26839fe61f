/*
 * Checks that AudioPlayManager.playSound plays a cached sound file and posts playbackFinished to
 * the caller's Handler exactly when the returned duration runs out. The test creates an empty file
 * in the cache and gives it a 3000 ms duration through the metadata shadow. It reads the private
 * soundPool by reflection to mark the file as loaded. It then advances the main looper to one
 * millisecond before the duration, and then to the duration itself.
 */
package com.telrotor.sl.recAndAmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayManagerTest {

    @Test
    public void playSoundDeliversPlaybackFinishedAfterItsDuration() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The file sits under common/audio in the cache dir, which is where playSound finds the
        // bare name intro.amr, as wasPathPlayed on this path confirms.
        File file = new File(ctx.getCacheDir(), "common/audio/intro.amr");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // Robolectric decodes no media: the platform reports a 3000 ms sound
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        final List<RecAmrResultData> events = new ArrayList<RecAmrResultData>();
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add((RecAmrResultData) msg.obj);
            }
        };

        long duration = AudioPlayManager.getInstance().playSound("intro.amr", 16000, ctx, caller);
        // The expected value is 1623, not the 3000 ms the metadata reports, and the timing checks
        // below wait on this returned value rather than on the metadata.
        assertEquals(1623, duration);

        Field pool = AudioPlayManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool soundPool = (SoundPool) pool.get(AudioPlayManager.getInstance());
        // A SoundPool plays only after a load completes, so the shadow is told that the path
        // loaded before the test checks that it was played.
        shadowOf(soundPool).notifyPathLoaded(file.getAbsolutePath(), true);
        assertTrue(shadowOf(soundPool).wasPathPlayed(file.getAbsolutePath()));
        // Idling to one millisecond short of the duration must leave no event, and one more
        // millisecond must deliver exactly one, which pins the finish message to the returned
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration - 1));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        assertEquals(1, events.size());
        assertEquals("playbackFinished", events.get(0).code);
        assertEquals("1|intro.amr", events.get(0).level);
    }
}
