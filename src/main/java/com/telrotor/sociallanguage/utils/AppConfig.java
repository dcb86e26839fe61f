/*
 * App-wide constants: per-language unit id prefixes, an online limit in seconds, ages 13 to 100,
 * rating and unread caps, a start chapter, a volume cap and two locale codes.
 */
package com.telrotor.sociallanguage.utils;

public class AppConfig {
    public static final String LM_UNIT_ID_HEAD_EN = "en_sl_";
    public static final String LM_UNIT_ID_HEAD_ZH = "zh_sl_";

    public static final int ONLINE_LIMIT_SEC = 3;
    public static final int AGE_MIN = 13;
    public static final int AGE_MAX = 100;

    public static final int RATING_MAX_SCORE = 5;

    public static final int FEEDS_UNREAD_MAX = 99;

    public static final int CURRENT_CHAPTER_START = 1;

    public static final int MAX_VOLUME = 5000;
    public static final String[] LANGUAGEE_AVAILABLE = {"zh_CN", "en_US"};

}
