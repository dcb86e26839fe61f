/*
 * Input to SubmitProfileCommand. A null profile skips the profile submit; a null or empty action
 * list skips the photo requests; the upload runs when any edit, avatar or intro is given.
 */
package com.telrotor.sociallanguage.command.param;

import com.telrotor.sociallanguage.vo.PhotoAction;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.List;

public class SubmitProfileParam {
	public UserProfile userProfile;
	
	public List<PhotoAction> actionList;
	public String avatar;
	public String selfIntro;
}
