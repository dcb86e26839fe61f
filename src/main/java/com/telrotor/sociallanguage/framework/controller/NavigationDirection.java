/*
 * Two-value navigation direction, forward or backward, for the controller package.
 */
package com.telrotor.sociallanguage.framework.controller;

public enum NavigationDirection {
	Forward,
	Backward
}
