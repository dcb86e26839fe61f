/*
 * ORMLite row pairing an id, which is its primary key, with a language string. Storing another
 * object with the same id targets the same row.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DatabaseField;

public class LearningMap {

	/**
	 * id is the ORMLite id (the map id).
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String language;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
