/*
 * A list of language strings tagged with a category, using the TEACHING or LEARNING constants.
 */
package com.telrotor.sociallanguage.command.param;

import java.util.List;

public class SubmitLanguageParam {
	public final static String TEACH = "TEACHING";
	public final static String LEARN = "LEARNING";
	
	public String category = null;
	public List<String> languages = null;
}
