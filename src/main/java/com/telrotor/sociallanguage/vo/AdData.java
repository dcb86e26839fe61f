/*
 * Serializable holder for an ad's link, image and thumbnail strings.
 */
package com.telrotor.sociallanguage.vo;

import java.io.Serializable;

public class AdData implements Serializable {
	
	public String url;
	public String image;
	public String thumbnail;
}
