/*
 * Ranking page window given by index and count, together with a language string.
 */
package com.telrotor.sociallanguage.command.param;

public class RankParam {
	public int index = 0;
	public int count = 0;
	public String language = null;
}
