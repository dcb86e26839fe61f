/*
 * An EDIT or DELETE request for the photo at a URL and index.
 */
package com.telrotor.sociallanguage.vo;

public class PhotoAction {

	public static final String EDIT = "EDIT";
	public static final String DELETE = "DELETE";
	
	public String action;
	public String url;
	public int index;
}
