/*
 * Records where a unit's icon sits on a map for one language, as an ORMLite row keyed by the unit
 * id. The x and y coordinates are plain int columns with no range check, so any value given is
 * stored as is.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DatabaseField;

public class StandardUnitCoords {

	/**
	 * id is the ORMLite id (the unit id).
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String mapId;
	@DatabaseField
	private String language;
	@DatabaseField
	private String iconName;
	/**
	 * x and y are primitive ints, so they read as 0 when never set.
	 */
	@DatabaseField
	private int x;
	@DatabaseField
	private int y;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMapId() {
		return mapId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
