package com.telrotor.sociallanguage.service.param;

/**
 * OWERNER_OFFICIAL and PUBLISHED_LESSON hold the same strings as in SubmitLessonParam; keep both
 * in step.
 */
public class UserLessonListParam {

    public static final String OWERNER_OFFICIAL = "OFFICIAL";

    public static final String PUBLISHED_LESSON = "PUBLISHLESSON";

    public static final String LEARN_FROM_USER = "LEARN_FROM_USER";

    public static final String LEARN_FROM_OFFICIAL = "LEARN_FROM_OFFICIAL";

    // need to explicitly assign owner id
    public String ownerId;
    public String unitId;

    // need to explicitly assign category and language
    public String category;
    public String language;
}
