/*
 * Plain data holder with getters and setters for a user (id, nickname, avatar URL), a category, a
 * date, and learn and lesson ids. It has no logic and is not Serializable.
 */
package com.telrotor.sociallanguage.vo;

public class DriftBottleHistory {

	private String userId;
	private String nickname;
	private String avatarURL;
	private String category;
	/**
	 * Kept as the raw string; nothing here parses or checks its format.
	 */
	private String date;
	private String learnId;
	private String lessonId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarURL() {
		return avatarURL;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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
}
