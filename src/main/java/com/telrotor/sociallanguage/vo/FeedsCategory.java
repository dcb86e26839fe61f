/*
 * String codes for feed entry types, plus the three values ALL, ACTION and NEWS as a separate
 * group.
 */
package com.telrotor.sociallanguage.vo;

public class FeedsCategory {

    public final static String TYPE_FOLLOW = "FOLLOW";
    public final static String TYPE_POKE = "POKE";
    
    public final static String TYPE_CHAT = "INVITECHAT";
    public final static String TYPE_CHAT_ACCEPT = "ACCEPTCHAT";
    public final static String TYPE_CHAT_REJECTED = "REJECTCHAT";

    /**
     * TYPE_LEARN and TYPE_BE_LEARNED hold the same string, so any comparison by value matches both
     * of them.
     */
    public final static String TYPE_LEARN = "LEARN";
    public final static String TYPE_BE_LEARNED = "LEARN";
    public final static String TYPE_COMMENT = "RATING";
    public final static String TYPE_LIKE = "THUMB";
    
    
    public final static String TYPE_CHANGE_PHOTO = "PHOTO";
    public final static String TYPE_CHANGE_LOCATION = "LOCATION";
    public final static String TYPE_ADD_LESSON = "PUBLISHLESSON";
    
	
    public final static String ALL = "ALL";
    public final static String ACTION = "ACTION";
    public final static String NEWS = "NEWS";
}
