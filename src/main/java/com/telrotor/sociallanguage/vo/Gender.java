/*
 * Integer codes for gender, where ALL (2) is the value FilterCondition uses by default.
 */
package com.telrotor.sociallanguage.vo;

public class Gender {

	public static final int FEMALE = 0;
	public static final int MALE = 1;
	public static final int ALL = 2;
}
