/*
 * Text submission: category 0 reports and 1 gives feedback, and the constructor's -1 matches
 * neither; text and target user start null.
 */
package com.telrotor.sociallanguage.service.param;

public class SubmitTextParam {

    public static final int CATEGORY_REPORT = 0;
    public static final int CATEGORY_FEEDBACK = 1;

    public int category;

    public String text;

    public String targetUserId;

    public SubmitTextParam() {
        category = -1; // need to explicitly assign a category
        text = null;

        targetUserId = null;
    }
}
