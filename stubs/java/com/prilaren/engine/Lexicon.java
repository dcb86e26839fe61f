package com.prilaren.engine;

/*
 * Stand-in for the speech engine's lexicon binding (com.prilaren.engine.Lexicon, a native library
 * that cannot be had). Plain Java: it hands out handles that Vsr.CreateRecognizer accepts.
 */
public class Lexicon {

    private static int sLastHandle = 0;

    /** Returns a new lexicon handle (never 0). */
    public static synchronized int Create() {
        return ++sLastHandle;
    }

    static synchronized boolean isValid(int lex) {
        return lex > 0 && lex <= sLastHandle;
    }
}
