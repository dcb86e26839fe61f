/*
 * String keys for broadcasts about unread counts, tutorial steps, navigation targets, an IM
 * connection and a finished lesson. The fields are static but not final, so a reassignment
 * anywhere changes the value every reader sees.
 */
package com.telrotor.sociallanguage.utils;

public class BroadcastUtil {
    public static String UPDATE_DISMISS = "UPDATE_DISMISS";
    public static String TYPE_FEEDS_UNREAD = "TYPE_FEEDS_UNREAD";
    public static String TYPE_CHAT_UNREAD = "TYPE_CHAT_UNREAD";
    /**
     * Unlike the other fields, this value differs from its field name, lacking the _TUTORIAL
     * suffix.
     */
    public static String TYPE_PROFILE_ACTION_TUTORIAL = "TYPE_PROFILE_ACTION";
    public static String TYPE_TUTORIAL_LM = "TYPE_TUTORIAL_LM";
    public static String TYPE_TUTORIAL_PUBLISH_LANGUAGE = "TYPE_TUTORIAL_PUBLISH_LANGUAGE";
    public static String TYPE_TUTORIAL_CLOSE = "TYPE_TUTORIAL_CLOSE";
    public static String TYPE_NAVIGATE_ME = "TYPE_NAVIGATE_ME";
    public static String TYPE_NAVIGATE_ME_LESSON = "TYPE_NAVIGATE_ME_LESSON";
    public static String TYPE_NAVIGATE_ME_FEEDS = "TYPE_NAVIGATE_ME_FEEDS";
    public static String TYPE_NAVIGATE_CHAT = "TYPE_NAVIGATE_CHAT";

    public static String RONG_IM_CONNECTION = "RONG_IM_CONNECTION";

    public static String LM_LEARN_FINISH = "LM_LEARN_FINISH";



}
