/*
 * Lesson lookup: category matches one of two constants, learnId or publishId names the record, and
 * forceRemote starts false.
 */
package com.telrotor.sociallanguage.service.param;

public class UserLessonParam {

    public static final String LEARN_LESSON = "LEARNLESSON";

    public static final String PUBLISH_LESSON = "PUBLISHLESSON";

    public boolean forceRemote = false;

    // need to explicitly assign category
    public String category;

    public String learnId;

    public String publishId;
}
