package com.prilaren.utility;

/**
 * Log level of the speech engine's utility classes (android.util.Log priorities, e.g. 6 = ERROR).
 * Messages below the level are not logged.
 */
public class Log {

    private static int sLogLevel = android.util.Log.VERBOSE;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    static void d(String tag, String msg) {
        if (sLogLevel <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }
}
