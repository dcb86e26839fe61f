/*
 * A target user id and a language string for a poke request.
 */
package com.telrotor.sociallanguage.command.param;

public class PokeParam {
	public String targetUserId = null;
	public String language = null;
}
