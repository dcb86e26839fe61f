/*
 * Adds finished unit ids to UserProfile, stored as one serialized column.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class UserEntireProfile extends UserProfile {

	/**
	 * An array of Strings is Serializable, so ORMLite can write it as a single blob.
	 */
	@DatabaseField(dataType=DataType.SERIALIZABLE)	
	private String[] finishedUnits;
	
	public String[] getFinishedUnits() {
		return finishedUnits;
	}

	public void setFinishedUnits(String[] finishedUnits) {
		this.finishedUnits = finishedUnits;
	}

	
}
