/*
 * UserProfile with an added recommendation title, which carries no column annotation here.
 */
package com.telrotor.sociallanguage.vo;

public class UserFeaturedProflle extends UserProfile {
	
	private String recommendTitle;

	public String getRecommendTitle() {
		return recommendTitle;
	}

	public void setRecommendTitle(String recommendTitle) {
		this.recommendTitle = recommendTitle;
	}
	
}
