package com.telrotor.sociallanguage.utils;

/**
 * Plain string values; compare them with equals.
 */
public class DeviceType {
    public static final String ANDROID = "android";
    /**
     * device type, using Google Cloud Message
     */
    public static final String GCM = "gcm";
}
