package com.prilaren.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the speech engine's recognizer binding (com.prilaren.engine.Vsr, a native library
 * that cannot be had). Plain Java, only the members RecognizerManager and Recognizer call.
 *
 * It does not understand speech. It finds utterances by the energy of the samples fed to
 * AddSample (blocks louder than VOICE_RMS are voice; VOICE_END_MS of quiet after voice ends an
 * utterance) and picks, among the commands added, the one whose expected length (MS_PER_UNIT per
 * CJK character or ASCII word) is closest to the voiced time. The score grows with loudness and
 * with how well the length fits; below the rejection level (level * 10) there is no result.
 * Silence never gives a result.
 */
public class Vsr {

    private static final int VOICE_RMS = 500;
    private static final int VOICE_END_MS = 400;
    private static final int MS_PER_UNIT = 300;

    private static boolean sUse16kModel = false;
    private static int sLastHandle = 0;
    private static final Map<Integer, Engine> sEngines = new HashMap<Integer, Engine>();

    private static class Command {
        final String text;
        final int id;
        final int group;

        Command(String text, int id, int group) {
            this.text = text;
            this.id = id;
            this.group = group;
        }
    }

    private static class Engine {
        int rejectionLevel = 0;
        int timeoutMs = 0;
        final List<Command> commands = new ArrayList<Command>();
        // current recognition
        long fedSamples = 0;
        long voicedSamples = 0;
        long quietAfterVoice = 0;
        double voicedEnergy = 0;
        Command result = null;
        int score = 0;
    }

    /** The three reference slots take optional engine data the stand-in has no use for. */
    public static synchronized int CreateRecognizer(int lex, Object data1, int len1, Object data2, int len2,
            Object data3, int len3, int flags) {
        if (!Lexicon.isValid(lex)) {
            return 0;
        }
        sEngines.put(++sLastHandle, new Engine());
        return sLastHandle;
    }

    public static synchronized void SetCPRejectionLevel(int vsr, int level) {
        engine(vsr).rejectionLevel = level;
    }

    public static synchronized void SetVsrUse16kModel(boolean use16k) {
        sUse16kModel = use16k;
    }

    /** Both languages are accepted alike by the stand-in. */
    public static synchronized void SetActiveLanguage(int vsr, int primary, int secondary) {
        engine(vsr);
    }

    public static synchronized void SetTimeout(int vsr, short ms) {
        engine(vsr).timeoutMs = ms;
    }

    public static synchronized void RemoveAllCommandEx(int vsr, int group) {
        List<Command> commands = engine(vsr).commands;
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).group == group) {
                commands.remove(i);
            }
        }
    }

    public static synchronized void AddCommandEx(int vsr, String cmd, boolean replace, int id, int group) {
        engine(vsr).commands.add(new Command(cmd, id, group));
    }

    public static synchronized int GetNumCommandEx(int vsr, int group) {
        int n = 0;
        for (Command c : engine(vsr).commands) {
            if (c.group == group) {
                n++;
            }
        }
        return n;
    }

    /** 0 when started; -1 when there is no command to listen for. */
    public static synchronized int StartRecognition(int vsr) {
        Engine e = engine(vsr);
        e.fedSamples = 0;
        resetUtterance(e);
        e.result = null;
        e.score = 0;
        return e.commands.isEmpty() ? -1 : 0;
    }

    /**
     * Returns 0 when an utterance has ended with a result, -2 when the timeout passed without
     * one, and 1 to go on listening.
     */
    public static synchronized int AddSample(int vsr, short[] pcm, int n) {
        Engine e = engine(vsr);
        double energy = 0;
        for (int i = 0; i < n; i++) {
            energy += (double) pcm[i] * pcm[i];
        }
        e.fedSamples += n;
        if (n > 0 && Math.sqrt(energy / n) >= VOICE_RMS) {
            e.voicedSamples += n;
            e.voicedEnergy += energy;
            e.quietAfterVoice = 0;
        } else if (e.voicedSamples > 0) {
            e.quietAfterVoice += n;
            if (toMs(e.quietAfterVoice) >= VOICE_END_MS) {
                boolean found = decide(e);
                resetUtterance(e);
                if (found) {
                    return 0;
                }
            }
        }
        if (e.timeoutMs > 0 && toMs(e.fedSamples) >= e.timeoutMs) {
            return -2;
        }
        return 1;
    }

    /**
     * Result path of the last utterance: the command text is the central part, pre and post are
     * empty. With null buffers only the lengths are filled. -1 when there is no result.
     */
    public static synchronized int GetNBestPath(int vsr, int idx, short[] score, char[] pre, char[] central,
            char[] post, int[] len, int[] cmdId) {
        Engine e = engine(vsr);
        if (e.result == null || idx != 0) {
            return -1;
        }
        String text = e.result.text;
        len[0] = 0;
        len[1] = text.length();
        len[2] = 0;
        cmdId[0] = -1;
        cmdId[1] = e.result.id;
        cmdId[2] = -1;
        score[0] = (short) e.score;
        if (central != null) {
            text.getChars(0, Math.min(text.length(), central.length), central, 0);
        }
        return 0;
    }

    /**
     * Result text of the last utterance with a terminating 0; len[0] holds the capacity of buf on
     * entry and the length including the terminator on return. -1 when there is no result or it
     * does not fit.
     */
    public static synchronized int GetNBest(int vsr, int idx, char[] buf, int[] len, int[] id, int n) {
        Engine e = engine(vsr);
        if (e.result == null || idx != 0 || e.result.text.length() + 1 > Math.min(len[0], buf.length)) {
            return -1;
        }
        String text = e.result.text;
        text.getChars(0, text.length(), buf, 0);
        buf[text.length()] = 0;
        len[0] = text.length() + 1;
        id[0] = e.result.id;
        return 0;
    }

    public static synchronized int GetResultCPScore(int vsr) {
        Engine e = engine(vsr);
        return e.result == null ? 0 : e.score;
    }

    private static Engine engine(int vsr) {
        Engine e = sEngines.get(vsr);
        if (e == null) {
            throw new IllegalArgumentException("no recognizer " + vsr);
        }
        return e;
    }

    private static long toMs(long samples) {
        return samples * 1000 / (sUse16kModel ? 16000 : 8000);
    }

    private static void resetUtterance(Engine e) {
        e.voicedSamples = 0;
        e.quietAfterVoice = 0;
        e.voicedEnergy = 0;
    }

    /** Picks the command whose length fits the utterance best and scores it. */
    private static boolean decide(Engine e) {
        long voicedMs = toMs(e.voicedSamples);
        Command best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Command c : e.commands) {
            int units = units(c.text);
            if (units == 0) {
                continue;
            }
            long diff = Math.abs(units * MS_PER_UNIT - voicedMs);
            if (diff < bestDiff) {
                best = c;
                bestDiff = diff;
            }
        }
        if (best == null) {
            return false;
        }
        long expectedMs = units(best.text) * MS_PER_UNIT;
        double fit = (double) Math.min(expectedMs, voicedMs) / Math.max(expectedMs, voicedMs);
        // loudness: -60 dBFS scores 0, full scale 100
        double rms = Math.sqrt(e.voicedEnergy / e.voicedSamples);
        double loudness = Math.max(0, Math.min(100, (20 * Math.log10(rms / 32768) + 60) * 100 / 60));
        int score = (int) Math.round(loudness * fit);
        if (score < e.rejectionLevel * 10) {
            return false;
        }
        e.result = best;
        e.score = score;
        return true;
    }

    /** One unit per CJK (non-ASCII) letter or digit and per run of ASCII letters or digits. */
    private static int units(String text) {
        int units = 0;
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch < 128 && Character.isLetterOrDigit(ch)) {
                if (!inWord) {
                    units++;
                }
                inWord = true;
            } else {
                inWord = false;
                if (Character.isLetterOrDigit(ch)) {
                    units++;
                }
            }
        }
        return units;
    }
}
