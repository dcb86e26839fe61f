/*
 * Single constant class exposing the shared log tag string.
 */
package com.telrotor.sociallanguage.utils;

public class LogUtil {
    /**
     * log TAG
     */
    public static final String LOG_TAG = "Social Language";
}
