/*
 * Plain holder for one ranking entry: a user's id, nickname and avatar, with an int rank and score
 * that are 0 until set.
 */
package com.telrotor.sociallanguage.vo;

public class RankVO {

	private String userId;
	private String nickname;
	private String avatar;
	private int rank;
	private int score;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
