/*
 * Builds server URLs by resolving the stored server setting in base() and appending a path.
 * SERVER_TYPE supplies the resolved setting, and PUSH_SERVER_TYPE also depends on it. Nothing is
 * cached, so each getter reads SharedPreferenceMD again on every call.
 */
package com.telrotor.sociallanguage.utils;

import com.telrotor.sociallanguage.model.SharedPreferenceMD;

/**
 * Builds every server URL from the stored server setting, at each call, so a switch takes effect
 * at once. The setting is the pair kept by SharedPreferenceMD.putServerType/getServerType:
 * <ul>
 * <li>one of the four environment labels WelcomeActivity cycles through ("-dev.vendor.example",
 * "-test.vendor.example:80", "-image.app.example", ".app.example"): every environment is served
 * by the backend stand-in on this machine, http://127.0.0.1:8860, and its push host by
 * 127.0.0.1;</li>
 * <li>any other value is the server's own address, "host:port" or a full "http://host:port",
 * and the push host is taken as stored (tests set both to the in-process stand-in).</li>
 * </ul>
 * Nothing stored means the product label. The paths are base + "/api/" + the lower-case name of
 * the URL_xxx method, matching the table of stubs/server's BackendServer.
 */
public class ServiceUtil {

    /**
     * This value is also one of SERVER_TYPES, so an unset server resolves to LOCAL_BASE.
     */
    private static final String DEFAULT_SERVER_TYPE = ".app.example";

    private static final String LOCAL_HOST = "127.0.0.1";

    private static final String LOCAL_BASE = "http://" + LOCAL_HOST + ":8860";

    /**
     * isEnvironment matches these exactly, so a value with different case, no ":80" on the test
     * label, or a trailing slash is taken as a server address instead.
     */
    private static final String[] SERVER_TYPES = {
            "-dev.vendor.example", "-test.vendor.example:80", "-image.app.example", ".app.example"};

    public static String SERVER_TYPE() {
        // Index 0 of the stored pair is the server and index 1 is the push host.
        String server = SharedPreferenceMD.getServerType()[0];
        // Any value StringUtil.isEmpty rejects falls back to the default label.
        return StringUtil.isEmpty(server) ? DEFAULT_SERVER_TYPE : server;
    }

    public static String PUSH_SERVER_TYPE() {
        String push = SharedPreferenceMD.getServerType()[1];
        if (isEnvironment(SERVER_TYPE()) || StringUtil.isEmpty(push)) {
            return LOCAL_HOST;
        }
        // The push host is returned as stored, with no scheme or port added.
        return push;
    }

    /**
     * Both values are stored without checks. The next URL getter call uses them, because nothing
     * is cached here.
     */
    public static void setServerType(String server, String pushServer) {
        SharedPreferenceMD.putServerType(server, pushServer);
    }

    /**
     * The match is exact and case-sensitive against the four labels.
     */
    private static boolean isEnvironment(String server) {
        for (String type : SERVER_TYPES) {
            if (type.equals(server)) {
                return true;
            }
        }
        return false;
    }

    private static String base() {
        String server = SERVER_TYPE();
        if (isEnvironment(server)) {
            return LOCAL_BASE;
        }
        // Only one trailing slash is removed, so the "/api/" join below starts with a single
        // slash.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server.startsWith("http://") || server.startsWith("https://") ? server : "http://" + server;
    }

    private static String api(String name) {
        return base() + "/api/" + name;
    }

    /**
     * The privacy and terms pages are served at the root of the base, not under /api/.
     */
    public static String URL_PRIVACY() { return base() + "/privacy"; }
    public static String URL_TERMS() { return base() + "/terms"; }

    /**
     * Each getter builds a fresh string, so a URL a caller keeps still points at the server in use
     * when it was built.
     */
    public static String URL_REGISTER() { return api("register"); }
    public static String URL_LOGIN() { return api("login"); }
    public static String URL_LOGIN_THIRDPARTYCHECK() { return api("login_thirdpartycheck"); }
    public static String URL_LOGIN_THIRDPARTY() { return api("login_thirdparty"); }
    public static String URL_LOGIN_CONNECT() { return api("login_connect"); }
    public static String URL_TEMP_ACCOUNT() { return api("temp_account"); }
    public static String URL_LOGOUT() { return api("logout"); }
    public static String URL_RESET_PSWD() { return api("reset_pswd"); }
    public static String URL_REGISTER_AWARD() { return api("register_award"); }
    public static String URL_LOGIN_AWARD() { return api("login_award"); }
    public static String URL_CHECK_UPDATE() { return api("check_update"); }

    /**
     * The path is the method's suffix after URL_ in lower case, including every underscore, e.g.
     * "load_recommended_user_list".
     */
    public static String URL_LOAD_USER_LIST() { return api("load_user_list"); }
    public static String URL_LOAD_RECOMMENDED_USER_LIST() { return api("load_recommended_user_list"); }
    public static String URL_TUTORIAL_USER_LIST() { return api("tutorial_user_list"); }
    public static String URL_TUTORIAL_RECOMMEND_USERS() { return api("tutorial_recommend_users"); }
    public static String URL_LOAD_USER_PROFILE() { return api("load_user_profile"); }
    public static String URL_LOAD_USER_LANGUAGE_SUMMARY() { return api("load_user_language_summary"); }
    public static String URL_SUBMIT_PROFILE() { return api("submit_profile"); }
    public static String URL_UPLOAD_PROFILE() { return api("upload_profile"); }
    public static String URL_DELETE_PROFILE() { return api("delete_profile"); }
    public static String URL_SUBMIT_LANGUAGE() { return api("submit_language"); }
    public static String URL_USER_CONTACT_ALL() { return api("user_contact_all"); }
    public static String URL_USER_CONTACT_FOLLOWINGS() { return api("user_contact_followings"); }
    public static String URL_USER_CONTACT_FOLLOWERS() { return api("user_contact_followers"); }
    public static String URL_USER_CONTACT_TUTORS() { return api("user_contact_tutors"); }
    public static String URL_USER_CONTACT_STUDENTS() { return api("user_contact_students"); }
    public static String URL_SUBMIT_FOLLOW() { return api("submit_follow"); }
    public static String URL_SUBMIT_UNFOLLOW() { return api("submit_unfollow"); }
    public static String URL_POKE() { return api("poke"); }
    public static String URL_SUBMIT_REPORT() { return api("submit_report"); }
    public static String URL_SUBMIT_FEEDBACK() { return api("submit_feedback"); }

    public static String URL_LOAD_LESSON_LIST() { return api("load_lesson_list"); }
    public static String URL_LOAD_LESSON() { return api("load_lesson"); }
    public static String URL_TUTORIAL_LESSON() { return api("tutorial_lesson"); }
    public static String URL_SUBMIT_LESSON() { return api("submit_lesson"); }
    public static String URL_LOAD_LESSON_SUMMARY() { return api("load_lesson_summary"); }

    public static String URL_LOAD_COMMENT() { return api("load_comment"); }
    public static String URL_UPLOAD_COMMENT_VOICE() { return api("upload_comment_voice"); }
    public static String URL_SUBMIT_COMMENT() { return api("submit_comment"); }
    public static String URL_SUBMIT_LIKE() { return api("submit_like"); }

    public static String URL_LOAD_FEEDS() { return api("load_feeds"); }
    /**
     * The news and action read-status endpoints are two separate paths.
     */
    public static String URL_SUBMIT_FEEDS_NEWS_READ_STATUS() { return api("submit_feeds_news_read_status"); }
    public static String URL_SUBMIT_FEEDS_ACTION_READ_STATUS() { return api("submit_feeds_action_read_status"); }

    public static String URL_LOAD_DRIFT_BOTTLE() { return api("load_drift_bottle"); }
    public static String URL_SUBMIT_DRIFT_THROW() { return api("submit_drift_throw"); }
    public static String URL_LOAD_DRIFT_BOTTLE_HISTORY() { return api("load_drift_bottle_history"); }

    public static String URL_GET_QUIZ_AWARD() { return api("get_quiz_award"); }
    public static String URL_GET_QUIZ_RANK() { return api("get_quiz_rank"); }

    public static String URL_CHAT_TOKEN() { return api("chat_token"); }
    public static String URL_CHAT_FRIEND_LIST() { return api("chat_friend_list"); }
    public static String URL_CHAT_INVITE() { return api("chat_invite"); }
    public static String URL_CHAT_ACCEPT() { return api("chat_accept"); }
    public static String URL_CHAT_REJECT() { return api("chat_reject"); }
    public static String URL_CHAT_REMOVE_FRIEND() { return api("chat_remove_friend"); }

    /**
     * The ad endpoint is just "/api/ad".
     */
    public static String URL_AD() { return api("ad"); }
}
