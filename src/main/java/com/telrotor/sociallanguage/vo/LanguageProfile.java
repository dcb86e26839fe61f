/*
 * Serializable bean for one language a user teaches or learns, with its dialect, star count,
 * current chapter and tutor, like and student counts. Every int starts at 0. No serialVersionUID
 * is declared, so Java derives one from the class shape, and changing the fields changes the
 * serialized form.
 */
package com.telrotor.sociallanguage.vo;

import java.io.Serializable;

public class LanguageProfile implements Serializable {

	private String language;
	private String dialect;
	private int starNum;
	private int currentChapter;	
	
	private int tutorNum;
	private int likeNum;
	private int studentNum;
	
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDialect() {
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}
	
	public int getCurrentChapter() {
		return currentChapter;
	}

	public void setCurrentChapter(int currentChapter) {
		this.currentChapter = currentChapter;
	}

	public int getTutorNum() {
		return tutorNum;
	}

	public void setTutorNum(int tutorNum) {
		this.tutorNum = tutorNum;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}
}
