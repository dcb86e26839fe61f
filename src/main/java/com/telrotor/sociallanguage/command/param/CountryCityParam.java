/*
 * Integer constants for country, city and test selections; holds no instance state.
 */
package com.telrotor.sociallanguage.command.param;

public class CountryCityParam {
	public static final int COUNTRY = 0;
	public static final int CITY = 1;
	public static final int TEST = 2;
}
