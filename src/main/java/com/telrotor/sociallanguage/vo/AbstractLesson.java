/*
 * Empty Serializable base type that lesson classes such as StandardLessonIntro extend.
 */
package com.telrotor.sociallanguage.vo;

import java.io.Serializable;

public class AbstractLesson implements Serializable{
}
