/*
 * A unit id, an integer unit category and a language string.
 */
package com.telrotor.sociallanguage.command.param;

public class UnitParam {
	public String unitId = null;
	public int unitCategory = 0;
	public String language = null;
	
}
