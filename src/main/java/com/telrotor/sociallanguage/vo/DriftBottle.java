/*
 * Plain serializable holder with getters and setters for a bottle id, a sender's user id, avatar,
 * country and language, learn and lesson ids with a lesson name, and a list of audio files. It has
 * no logic.
 */
package com.telrotor.sociallanguage.vo;

import java.io.Serializable;
import java.util.List;

public class DriftBottle implements Serializable {

	private String bottleId;
	private String userId;
	private String avatar;
	private String country;
	private String language;
	private String learnId;
	private String lessonId;
	private String lessonName;
	/**
	 * Default Java serialization writes this list with the object. Serializing succeeds only if
	 * the list and every FileVO in it are Serializable.
	 */
	private List<FileVO> audios;

	public String getBottleId() {
		return bottleId;
	}

	public void setBottleId(String bottleId) {
		this.bottleId = bottleId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLearnId() {
		return learnId;
	}

	public void setLearnId(String learnId) {
		this.learnId = learnId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}

	public void setAudios(List<FileVO> audios) {
		this.audios = audios;
	}
}
