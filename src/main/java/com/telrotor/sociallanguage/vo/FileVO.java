/*
 * Serializable file reference made of a URL and a position index; it is stored inside the
 * serialized sentence lists.
 */
package com.telrotor.sociallanguage.vo;

import java.io.Serializable;

public class FileVO implements Serializable {

	public String url;
	public int index;
}
