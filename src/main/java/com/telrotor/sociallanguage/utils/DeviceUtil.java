/*
 * Holds device-wide values in static fields: a language string and screen density set by callers,
 * and screen sizes measured lazily through the Controller. Density stays 1 until initDencity runs,
 * so dip2px and px2dip return unscaled values before then. Screen width and height are cached on
 * first use and never refreshed, so a later rotation still returns the first measurement.
 */
package com.telrotor.sociallanguage.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.telrotor.sociallanguage.framework.controller.Controller;

import java.util.Iterator;
import java.util.List;

public class DeviceUtil {
    private static String deviceLanguage = "";
    private static float deviceDencity = 1;
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void initDencity(float dencity) {
        deviceDencity = dencity;
    }

    public static String getDeviceLanguage() {
        return deviceLanguage;
    }

    public static void setDeviceLanguage(String deviceLanguage) {
        DeviceUtil.deviceLanguage = deviceLanguage;
    }

    public static String getDeviceId() {
        Controller context = Controller.getInstance();

        // Returns the platform's ANDROID_ID setting, read on every call without caching.
        String uuid = android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return uuid;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3 dp at density
        // 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * deviceDencity + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / deviceDencity + 0.5f);
    }

    public static int screenHeight(Context mContext) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metric);

        return metric.heightPixels;
    }

    public static int screenHeight() {
        // Zero doubles as the not-measured marker, so a measured height of 0 is measured again on
        // every call.
        if (screenHeight == 0) {
            Controller context = Controller.getInstance();
            screenHeight = DeviceUtil.screenHeight(context);
        }

        return screenHeight;
    }

    public static int screenWidth(Context mContext) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metric);

        return metric.widthPixels;
    }

    public static int screenWidth() {
        // Same zero-means-unmeasured cache as screenHeight.
        if (screenWidth == 0) {
            Controller context = Controller.getInstance();
            screenWidth = DeviceUtil.screenWidth(context);
        }

        return screenWidth;
    }

    public static void showBackStack() {
        Controller ctrl = Controller.getInstance();
        ActivityManager activityManager = (ActivityManager) ctrl.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one running task and reads its base activity, top activity and activity
        // count.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
        for (Iterator itr = runningTaskInfoList.iterator(); itr.hasNext();) {
            ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo) itr.next();
            String baseActivityName = runningTaskInfo.baseActivity.getShortClassName();
            int numActivities = runningTaskInfo.numActivities;
            String topActivityName = runningTaskInfo.topActivity.getShortClassName();
        }
    }

    public static int getStatusBarHeight(Activity ctx) {
        Controller ctrl = Controller.getInstance();
        Window window = ctx.getWindow();
        Rect rectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top edge of the window's visible display frame, in pixels, is taken as the status
        // bar height.
        int statusBarHeight = rectangle.top;

        return statusBarHeight;
    }
}
