/*
 * Reads the distribution channel from the CHANNEL entry in the app's manifest meta-data and
 * classifies it. getChannel looks the value up through the package manager on every call, and
 * isGuoWai compares it with two of the channel constants.
 */
package com.telrotor.sociallanguage.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;

public class ChannelUtil {
    public static final String GOOGLE_PLAY = "google_play";
    public static final String TELROTOR_DEV = "dev_telrotor";
    public static final String TELROTOR_DIST = "dist_telrotor";
    public static final String QIHOO = "360";
    public static final String XIAOMI = "xiaomi";
    public static final String JUTU = "jutu";
    public static final String TENCENT = "tencent";
    public static final String WANDOUJIA = "wandoujia";
    public static final String GET_JAR = "getjar";

    private static final String CHANNEL_NAME = "CHANNEL";
    private static final String TAG = "ChannelUtil";


    public static boolean isGuoWai() {
        // When the first comparison fails, getChannel runs a second time, repeating the package
        // manager query.
        if (GOOGLE_PLAY.equals(ChannelUtil.getChannel()) ||
            GET_JAR.equals(ChannelUtil.getChannel())) {
            return true;
        }

        return false;
    }

    public static String getChannel() {
        String channel = "";
        Controller ctrl = Controller.getInstance();
        try {
            ApplicationInfo appI = ctrl.getPackageManager().getApplicationInfo(ctrl.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data written as a number is stored as an int, so getString gives null and the
            // fallback reads getInt, turning 360 into "360"; a missing key yields "0".
            channel = appI.metaData.getString(CHANNEL_NAME);
            if (channel == null || channel.toLowerCase().equals("null")) {
                channel = String.valueOf(appI.metaData.getInt(CHANNEL_NAME));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        }

        return channel;
    }
}
