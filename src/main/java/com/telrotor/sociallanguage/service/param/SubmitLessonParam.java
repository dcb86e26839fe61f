/*
 * Public-field parameters for submitting a lesson: lesson, owner, publish and unit ids, a category
 * compared against the string constants, a language and the audio paths recorded while learning.
 */
package com.telrotor.sociallanguage.service.param;

import java.util.List;

public class SubmitLessonParam {

    public static final String OWERNER_OFFICIAL = "OFFICIAL";

    public static final String LEARN_LESSON = "LEARNLESSON";

    public static final String PUBLISH_LESSON = "PUBLISHLESSON";

    public static final String LEARN_TUTORIAL = "LEARNTUTORIALLESSON";

    public String lessonId;

    public String ownerId;

    public String category;

    public String publishId;

    public String language;

    public String unitId;

    public List<String> learnedAudioPaths;
}
