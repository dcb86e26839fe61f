/*
 * Three private string constants that only this class can see.
 */
package com.telrotor.sociallanguage.vo;

public class MapId {

	private static final String ZH_SL = "zh_sl";
	private static final String EN_SL = "en_sl";
	private static final String EN_SC = "en_sc";
}
