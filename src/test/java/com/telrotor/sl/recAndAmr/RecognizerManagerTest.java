/*
 * Drives the singleton RecognizerManager against Robolectric's shadow microphone and checks the
 * result strings it posts back. feed() installs a synthetic sample source. start or
 * startRecordWithoutRecognize then runs the capture off the test thread. await() idles the main
 * looper so the Handler collects each posted RecAmrResultData until one with the wanted code
 * arrives. setUp registers an AMR-NB encoder before init, and tearDown clears both shadows, so
 * every test starts with the same codec list and no sample source.
 */
package com.telrotor.sl.recAndAmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecognizerManagerTest {

    private static final int RATE = 16000;

    /**
     * Filled only by the main looper's handler, in arrival order. await() scans it from the start,
     * so an earlier event with the same code would be the one returned.
     */
    private final List<RecAmrResultData> events = new ArrayList<RecAmrResultData>();
    private final Handler caller = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add((RecAmrResultData) msg.obj);
        }
    };
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Robolectric lists no codecs: declare an AMR-NB encoder so AmrInputStream finds one
        // (Robolectric's codec passes the PCM through).
        MediaFormat amr = new MediaFormat();
        amr.setString(MediaFormat.KEY_MIME, "audio/3gpp");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(amr).setIsEncoder(true).build()).build());
        // as Controller.initAppConfig does
        RecognizerManager.getInstance().init(ctx, RATE, 3, true);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowMediaCodecList.reset();
    }

    /** Feeds silence, then toneMs of a loud 440 Hz tone, then silence for ever. */
    private static void feed(int silenceMs, int toneMs) {
        // Sample offsets at RATE samples per second: feed(300, 900) gives toneStart 4800 and
        // toneEnd 4800 + 14400 = 19200.
        final long toneStart = (long) silenceMs * RATE / 1000;
        final long toneEnd = toneStart + (long) toneMs * RATE / 1000;
        // A one-slot array so the callback can advance it. It keeps counting across reads, so the
        // tone window sits at fixed positions in the whole stream, not within each buffer.
        final long[] pos = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, pos[0]++) {
                    boolean tone = pos[0] >= toneStart && pos[0] < toneEnd;
                    // Inside the window each sample is a 440 Hz sine of amplitude 8000, well
                    // within the short range; outside it each sample is zero. Every call fills all
                    // size samples and reports them all as read.
                    data[offset + i] = tone ? (short) (8000 * Math.sin(2 * Math.PI * 440 * pos[0] / RATE)) : 0;
                }
                return size;
            }
        });
    }

    private RecAmrResultData await(String code) throws InterruptedException {
        // Up to 400 rounds of idle plus a 25 ms sleep, about ten seconds, before the test fails
        // with a count of the other events that came in.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (RecAmrResultData d : events) {
                if (d.code.equals(code)) {
                    return d;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + code + " event, got " + events.size() + " others");
    }

    private static void assertAmr(String path) throws Exception {
        File file = new File(path);
        // The file must have more than six bytes, so it holds something after the six-byte AMR
        // magic header checked next.
        assertTrue(path, file.length() > 6);
        byte[] head = Arrays.copyOf(java.nio.file.Files.readAllBytes(file.toPath()), 6);
        assertEquals("#!AMR\n", new String(head, StandardCharsets.US_ASCII));
    }

    @Test
    public void spokenSentenceIsRecognizedWithScoreAndAmr() throws Exception {
        // "你好吗" is three units, about 900 ms of speech
        feed(300, 900);
        RecognizerManager.getInstance().start("你好吗", 10000, "zh", caller);

        // Split on |, the level must hold 0, a score, 1 and the path of the AMR file.
        String[] level = await("recognized").level.split("\\|");
        assertEquals("0", level[0]);
        assertEquals("1", level[2]);
        int score = Integer.parseInt(level[1]);
        // Any score from 30 to 100 is accepted rather than one exact value.
        assertTrue("score " + score, score >= 30 && score <= 100);
        assertAmr(level[3]);
    }

    @Test
    public void silenceTimesOutWithoutResult() throws Exception {
        // feed(0, 0) makes toneStart and toneEnd both 0, so every sample is zero.
        feed(0, 0);
        RecognizerManager.getInstance().start("你好吗", 2000, "zh", caller);

        // With no tone before the 2000 ms limit, the level is -2, -1, 0 and an empty last field.
        assertEquals("-2|-1|0|", await("recognized").level);
    }

    @Test
    public void recordingWithoutRecognitionDeliversAmr() throws Exception {
        // 60000 ms of tone is 960000 samples, which runs past the 10000 ms limit, so the input is
        // never silent within it.
        feed(0, 60000);
        RecognizerManager.getInstance().startRecordWithoutRecognize(10000, caller);

        // This path posts the code recorded, and the level has two fields: 1 and the AMR path.
        String[] level = await("recorded").level.split("\\|");
        assertEquals("1", level[0]);
        assertAmr(level[1]);
    }
}
