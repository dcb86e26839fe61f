package com.telrotor.sl.recAndAmr;

import android.content.Context;

public class Toolkit {

    /**
     * The directory the app's native libraries are installed in (e.g. /data/data/<pkg>/lib).
     */
    public static String getNativeLibPath(Context cxt) {
        return cxt.getApplicationInfo().nativeLibraryDir;
    }
}
