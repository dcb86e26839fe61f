/*
 * Contact-list query for a target user; type takes one of the five constants, 0 to 4, and index
 * and count default to zero.
 */
package com.telrotor.sociallanguage.service.param;

public class UserContactParam {
    public static final int TYPE_TUTOR = 0;
    public static final int TYPE_STUDENT = 1;
    public static final int TYPE_FOLLOWING = 2;
    public static final int TYPE_FOLLOWER = 3;
    public static final int TYPE_ALL = 4;

    public String targetUserId; // need to explicitly assign target user
    public int type;
    public int index;
    public int count;
}
