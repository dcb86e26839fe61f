/*
 * A lesson record stored by ORMLite with id as its primary key. All of its sentences sit in one
 * serialized column, so changing any sentence means writing the whole row again. Description and
 * tag have setters but no getters, so this class writes them to the table and never reads them
 * back.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

public class StandardLessonData {

	/**
	 * id is the ORMLite id.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String language;
	@DatabaseField
	private String description;
	@DatabaseField
	private String tag;
	/**
	 * Stored as one serialized column, so SentenceData must stay Serializable.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<SentenceData> sentences;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this object.
	 */
	public ArrayList<SentenceData> getSentences() {
		return sentences;
	}

	public void setSentences(ArrayList<SentenceData> sentences) {
		this.sentences = sentences;
	}
}
