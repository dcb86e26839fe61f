/*
 * Static hooks for init, resume, pause and action tracking; every method body here is empty, so
 * each call returns without doing anything.
 */
package com.telrotor.track;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class TrackController {

    public static void init(Context context) {
    }

    public static void onResumeTrack(Context context, Activity activity) {
    }

    public static void onPauseTrack(Context context) {
    }

    public static void trackAction(String action, Map<String, String> params) {
    }
}
