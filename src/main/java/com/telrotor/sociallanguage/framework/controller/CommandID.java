/*
 * Assigns each command an int id as compile-time constants in one flat namespace. Ids 1 to 3 sit
 * below COMMAND_ID_BASE, and the rest run from 1001 to 1100 in rough blocks per feature: account
 * near 1001, user matching from 1020, conversations from 1031, language motive and quiz from 1040,
 * lessons from 1050, overview and tutorial from 1060, comments from 1070, feeds from 1080, then
 * configuration and drift up to 1100. Nothing here enforces uniqueness, so a new id must be
 * checked against every existing value.
 */
package com.telrotor.sociallanguage.framework.controller;

/**
 * These are static final ints, so their values are inlined into compiled callers; renumbering an
 * id means recompiling each class that uses it.
 */
public class CommandID {
	/**
	 * Every id from REGISTER (1001) to LOAD_AD (1100) is greater than this base, while the ids
	 * from 1 to 3 lie below it.
	 */
	protected static final int COMMAND_ID_BASE = 1000;
	/**
	 * 帐号操作
	 */
	public static final int COMMAND_ID_IDENTITY                                 = 1;
	public static final int TEST                                                = 2;
	public static final int CDN_TEST                                            = 3;

    /**
     * The account ids count from 1001 up to 1010 without gaps; 1011 and 1012 follow after
     * APP_INIT_ASYN.
     */
    public static final int REGISTER                                            = 1001;
    public static final int LOGIN = 1002;
    public static final int RESET_PSWD = 1003;
    public static final int TEMP_ACCOUNT = 1004;
    public static final int SAVE_TEMP_ACCOUNT_PROFILE = 1005;
    public static final int LOGOUT = 1006;
    public static final int REGISTER_AWARD = 1007;
    public static final int LOGIN_AWARD = 1008;
    public static final int LOGIN_THIRD_PARTY = 1009;
    /**
	 * 应用初始化, 异步
	 */
	public static final int APP_INIT_ASYN                                       = 1010;

	/**
	 * 第三方登陆合法性检查
	 */
	public static final int CMD_LOGIN_THIRD_PARTY_CHECK                         = 1012;

	/**
	 * Declared after CMD_LOGIN_THIRD_PARTY_CHECK but numbered one below it, so 1011 fills the gap
	 * between 1010 and 1012.
	 */
	public static final int LOGIN_CONNECT                                       = 1011;
     /**
     * User Matching
     */
    public static final int USER_LIST                                           = 1020;

    public static final int USER_PROFILE                                        = 1021;

    public static final int USER_LANGUAGE_SUMMARY                               = 1022;

    /**
     * 1023 is not assigned; ids in this block jump from 1022 to 1024.
     */
    public static final int USER_CONTACT                                        = 1024;

    public static final int SUBMIT_PROFILE                                      = 1025;

    public static final int FEATURED_USER_LIST                                  = 1026;

    public static final int SUBMIT_FOLLOW                                       = 1027;

    public static final int SUBMIT_POKE                                         = 1028;

    public static final int CHECK_COIN                                          = 1029;

    public static final int SUBMIT_LANGUAGE                                     = 1030;

    /**
     * Conversations
     */
    public static final int CHAT_INVITE                                         = 1031;
    /**
     * Conversation ids run from 1031 to 1035 straight after SUBMIT_LANGUAGE (1030), not from a
     * fresh multiple of ten.
     */
    public static final int CHAT_TOKEN                                         = 1032;
    public static final int CHAT_FRIEND_LIST                                         = 1033;
    public static final int CHAT_REMOVE_FRIEND                                         = 1034;
    public static final int CHAT_CONVERSATION_LIST = 1035;
    /**
     * langauge motive
     */
    public static final int LOAD_LM_CONFIG                                        = 1040;

    public static final int LOAD_LM_UNIT_DATA                                   = 1041;

    public static final int LOAD_LM_UNIT_LAYOUT                                 = 1042;

    public static final int UNIT_DETAIL				                            = 1043;

    public static final int UPDATE_UNIT_DATA				                    = 1044;

    /**
     * quiz
     */
    public static final int LOAD_QUIZ_CONFIG                                   = 1045;
    /**
     * The quiz ids 1045 and 1046 share the 1040s with the language motive block, which ends at
     * 1044.
     */
    public static final int GET_QUIZ_AWARD                                   = 1046;


    /**
     * Lesson Plan
     */
    public static final int STANDARD_LESSON                                     = 1050;

    public static final int LOAD_AUDIO_FILES                                    = 1051;

    public static final int SUBMIT_LESSON                                       = 1052;

    /**
     * overview
     */
    public static final int USER_LESSON_SUMMARY                                 = 1060;

    public static final int USER_LESSON_LIST                                    = 1061;

    public static final int USER_LESSON                                         = 1062;

    /**
     * tutorial
     */
    public static final int TUTORIAL_USER_LESSON                                = 1063;

    /**
     * comments
     */

    public static final int LOAD_COMMENT                                        = 1070;
    public static final int SUBMIT_COMMENT                                      = 1071;

    public static final int SUBMIT_LIKE                                         = 1072;

    /**
     * feeds
     */
    public static final int LOAD_FEEDS                                          = 1080;
    public static final int SUBMIT_TEXT                                         = 1081;
    public static final int SUBMIT_FEEDS_READ                                   = 1082;

    /**
     * 1083 to 1088 are unused; the ids resume here at 1089.
     */
    public static final int LOAD_COUNTRY_CONFIG                                 = 1089;
    public static final int LOAD_CITY_CONFIG                                    = 1090;
    public static final int LOAD_DRIFT                                          = 1091;
    public static final int SUBMIT_DRIFT_DISCARD                                = 1092;
    public static final int LOAD_RANK                                           = 1093;
    public static final int CHECK_UPDATE                                        = 1094;
    public static final int CLEAR_CACHE                                         = 1095;
    /**
     * This ends a consecutive run from 1089 to 1096; 1097 to 1099 are unassigned before LOAD_AD.
     */
    public static final int LOAD_DRIFT_HISTORY                                  = 1096;
    public static final int LOAD_AD                                             = 1100;
}
