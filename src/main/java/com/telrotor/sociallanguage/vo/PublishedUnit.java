package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

public class PublishedUnit {

	/**
	 * userId is the ORMLite id: one row per user.
	 */
	@DatabaseField(id = true)
	private String userId;
	@DatabaseField
	private String language;
	/**
	 * Stored as one serialized column, so UnitData must stay Serializable.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<UnitData> units;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public ArrayList<UnitData> getUnits() {
		return units;
	}

	public void setUnits(ArrayList<UnitData> units) {
		this.units = units;
	}
}
