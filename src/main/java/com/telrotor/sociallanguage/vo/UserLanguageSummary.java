/*
 * Two lists of LanguageProfile: the languages a user teaches and the ones they learn.
 */
package com.telrotor.sociallanguage.vo;

import java.util.ArrayList;

public class UserLanguageSummary {

	public ArrayList<LanguageProfile> teachLanguages;
	public ArrayList<LanguageProfile> learnLanguages;

}
