/*
 * Search filter for users: text fields and language lists start null, ages start at 0, and gender
 * starts as Gender.ALL.
 */
package com.telrotor.sociallanguage.vo;

import java.util.List;

public class FilterCondition {

	public String nickname = null;
	public String country = null;
	public String city = null;
	public List<String> learnLanguages;
	public List<String> teachLanguages;
	public int              ageMin = 0;
	public int              ageMax = 0;
	/**
	 * Takes one of the Gender constants; ALL (2) is the default.
	 */
	public int              gender = Gender.ALL;
	public String           sort = null;
	public int             filterCount = 0;
	public int             filterIndex = 0;
}
