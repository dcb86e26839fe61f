/*
 * Holds one action-name constant, a String that fits the action parameter of trackAction.
 */
package com.telrotor.track;

public class TrackAction {

	public static final String REGISTER = "Register";
}
