/*
 * A learn item id, an integer score and a file path for a comment.
 */
package com.telrotor.sociallanguage.command.param;

public class SubmitCommentParam {
	public String learnId = null;
	public int score = 0;
	public String commentNativePath = null;
}
