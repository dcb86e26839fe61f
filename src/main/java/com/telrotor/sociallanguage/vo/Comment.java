/*
 * Plain holder for a lesson rating: score, like flag, comment link and lesson name.
 */
package com.telrotor.sociallanguage.vo;

public class Comment {
	
	public int score = 0;
	public boolean isLike;
	public String commentURL = null;
	public String lessonName;
}
