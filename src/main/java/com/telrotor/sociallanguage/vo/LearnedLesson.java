/*
 * ORMLite row recording one learned lesson: learner, owner, lesson and publish ids, the sentence
 * files, score, comment link, like flag and lesson name. Every field is a column read and written
 * only through plain accessors.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

public class LearnedLesson {

	/**
	 * Primary key, so no two rows can share a learnId.
	 */
	@DatabaseField(id = true)
	private String learnId;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String ownerId;
	@DatabaseField
	private String lessonId;
	/**
	 * Stored as one serialized column, which needs the list and each FileVO to be Serializable;
	 * FileVO is.
	 */
	@DatabaseField(dataType=DataType.SERIALIZABLE)
	private ArrayList<FileVO> sentenceList;
	@DatabaseField
	private int score;
	@DatabaseField
	private String commentURL;
	@DatabaseField
	private String publishId;
	/**
	 * The column takes this field's name, isLiked, while the accessors are isLiked() and setLiked.
	 */
	@DatabaseField
	private boolean isLiked;
	@DatabaseField
	private String lessonName;
	
	public String getLearnId() {
		return learnId;
	}

	public void setLearnId(String id) {
		this.learnId = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public ArrayList<FileVO> getSentenceList() {
		return sentenceList;
	}

	public void setSentenceList(ArrayList<FileVO> sentenceList) {
		this.sentenceList = sentenceList;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getCommentURL() {
		return commentURL;
	}

	public void setCommentURL(String commentURL) {
		this.commentURL = commentURL;
	}

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}
	
	public boolean isLiked() {
		return this.isLiked;
	}
	
	public void setLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}

	public String getLessonName() {
		return lessonName;
	}

	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
}
