/*
 * One feed entry stored through ORMLite. Each @DatabaseField becomes a column, and id is the
 * primary key, so entries with the same id map to one row. It carries who acted (userId, nickname,
 * avatarURL), a date held as text, the lesson involved, a poke language, a tutor id and a read
 * flag. ORMLite builds instances by reflection. That relies on the no-argument constructor Java
 * supplies, since none is declared here.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DatabaseField;

public class FeedsNews {

	/**
	 * id is the ORMLite id.
	 */
	@DatabaseField(id = true)
	private String id;
	/**
	 * "ACTION" or "NEWS", set by the service; type holds the server's own category.
	 */
	@DatabaseField
	private String category;
	/**
	 * Free text as received; nothing here restricts its values.
	 */
	@DatabaseField
	private String type;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String avatarURL;
	/**
	 * Sorted as text, so newest first only while all dates share one format.
	 */
	@DatabaseField
	private String date;
	@DatabaseField
	private String learnId;
	@DatabaseField
	private String lessonId;
	@DatabaseField
	private String lessonName;
	@DatabaseField
	private String pokeLanguage;
	@DatabaseField
	private String tutorId;
	/**
	 * A primitive boolean, so a new object starts as false until setReadStatus(true) is called and
	 * the row is saved.
	 */
	@DatabaseField
	private boolean readStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLearnId(String learnId) {
		this.learnId = learnId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getLessonName() {
		return lessonName;
	}

	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}

	public String getPokeLanguage() {
		return pokeLanguage;
	}

	public void setPokeLanguage(String pokeLanguage) {
		this.pokeLanguage = pokeLanguage;
	}

	public void setTutorId(String tutorId) {
		this.tutorId = tutorId;
	}

	public boolean isReadStatus() {
		return readStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}
}
