/*
 * ORMLite row for a published lesson, keyed by publishId, holding the owner and lesson ids and the
 * sentence file list. The list is written as one serialized column. The class itself is
 * Serializable, so an instance can also be serialized as a whole.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

public class PublishedLesson implements Serializable{

	@DatabaseField(id = true)
	private String publishId;
	@DatabaseField
	private String ownerId;
	@DatabaseField
	private String lessonId;
	/**
	 * Writing this column needs every FileVO in the list to be Serializable, which it is.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<FileVO> sentenceList;
	
	public String getPublishId() {
		return publishId;
	}
	public void setPublishId(String publishId) {
		this.publishId = publishId;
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
	public void setSentenceList(ArrayList<FileVO> list) {
		this.sentenceList = list;
	}	
}
