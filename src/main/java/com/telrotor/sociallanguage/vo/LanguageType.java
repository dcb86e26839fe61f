/*
 * Two locale-style language codes, with TOTAL_NUM equal to the number of codes listed.
 */
package com.telrotor.sociallanguage.vo;

public class LanguageType {

	public static final String ZH_CN = "zh_CN";
	public static final String EN_US = "en_US";
	public static final int    TOTAL_NUM = 2;
}
