/*
 * Carries the list of language strings an ad command works with.
 */
package com.telrotor.sociallanguage.command.param;

import java.util.List;

public class AdParam {
	public List<String> languages = null;
}
