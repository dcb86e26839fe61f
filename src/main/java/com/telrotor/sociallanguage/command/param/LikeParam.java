/*
 * Identifier of a learn item plus whether to like it.
 */
package com.telrotor.sociallanguage.command.param;

public class LikeParam {
	public boolean like = false;
	public String learnId = null;
}
