package com.telrotor.sociallanguage.utils;

/**
 * Helpers around the speech recogniser: the language code it takes, the sampling rate of an audio
 * file for playback, and the text shown for a recognition score.
 */
public class RecognizeUtil {
    public static final int RATE_AMR = 8000;
    public static final int RATE_PCM = 16000;

    /**
     * Recordings are AMR-NB at 8 kHz (Recognizer down-samples before encoding); any other file is
     * taken as 16 kHz.
     */
    public static int getAudioSamplingRate(String fileName) {
        if (fileName != null && fileName.toLowerCase().endsWith(".amr")) {
            return RATE_AMR;
        }
        return RATE_PCM;
    }

    /**
     * Recognizer.setPriorLanguage tells "en" from every other value, e.g. "en_US" gives "en" and
     * "zh_CN" gives "zh".
     */
    public static String getRecognizeLanguage(String lessonLanguage) {
        if (lessonLanguage != null && lessonLanguage.startsWith("en")) {
            return "en";
        }
        return "zh";
    }

    /**
     * The score is the recogniser's confidence on success (0 to 100), or its negative error code.
     */
    public static String getResultMsg(int score) {
        if (score >= 80) {
            return "Excellent! " + score;
        } else if (score >= 60) {
            return "Good! " + score;
        } else if (score >= 0) {
            return "Not bad, " + score;
        }
        return "Not recognized, try again";
    }
}
