/*
 * A user's profile cached in the local database through ORMLite and keyed by userId. It holds
 * avatars in three sizes, personal details, languages learned and taught, photos, follow counts,
 * coins, chat state and location. Each of the three lists is kept as one serialized column, so
 * changing one element rewrites that whole column. forceOnline is the only field without
 * @DatabaseField: it lives in memory only and comes back false whenever a profile is read from the
 * table. The class is Serializable as well, so a profile can also be serialized as one object.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProfile implements Serializable {

	/**
	 * userId is the ORMLite id. The table (userprofile) and the columns userId, avatar,
	 * avatarMiddle, avatarSmall, nickname and gender are read by name in UserProfileDao's raw SQL.
	 */
	@DatabaseField(id = true)
	private String userId;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String avatarMiddle;
	@DatabaseField
	private String avatarSmall;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private int gender;
	/**
	 * Year of birth.
	 */
	@DatabaseField
	private int dob;
	@DatabaseField
	private String bio;
	/**
	 * URL of the spoken introduction.
	 */
	@DatabaseField
	private String intro;
	@DatabaseField
	private String city;
	@DatabaseField
	private String country;
	/**
	 * Stored as one serialized column, so LanguageProfile must stay Serializable.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<LanguageProfile> learnLanguages;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<LanguageProfile> teachLanguages;
	/**
	 * Photo, like LanguageProfile, has to stay Serializable for this column to be written.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<Photo> photos;
	@DatabaseField
	private int followerNum;
	@DatabaseField
	private int followingNum;
	@DatabaseField
	private boolean following;
	@DatabaseField
	private int coin;
	/**
	 * One of the ChatStatus strings, seen from the viewer's side.
	 */
	@DatabaseField
	private String chatStatus;
	/**
	 * lastActive and friendTime are kept as strings exactly as set; this class does no date
	 * parsing on them.
	 */
	@DatabaseField
	private String lastActive;
	@DatabaseField
	private String friendTime;
	/**
	 * Set for users listed under ONLINE; not stored, so a cached list does not keep it.
	 */
	private boolean forceOnline;
	@DatabaseField
	private String maxLikeLanguage;
	@DatabaseField
	private int maxLikeNum;
	/**
	 * 0 when unknown.
	 */
	@DatabaseField
	private double latitude;
	/**
	 * Like latitude, 0 marks unknown, so a real position at exactly 0 cannot be told apart from a
	 * missing one.
	 */
	@DatabaseField
	private double longitude;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarMiddle() {
		return avatarMiddle;
	}

	public void setAvatarMiddle(String avatarMiddle) {
		this.avatarMiddle = avatarMiddle;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getDob() {
		return dob;
	}

	public void setDob(int dob) {
		this.dob = dob;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Returns the stored list, not a copy, so edits through it change this profile and go into the
	 * column the next time the row is saved.
	 */
	public ArrayList<LanguageProfile> getLearnLanguages() {
		return learnLanguages;
	}

	public void setLearnLanguages(ArrayList<LanguageProfile> learnLanguages) {
		this.learnLanguages = learnLanguages;
	}

	public ArrayList<LanguageProfile> getTeachLanguages() {
		return teachLanguages;
	}

	public void setTeachLanguages(ArrayList<LanguageProfile> teachLanguages) {
		this.teachLanguages = teachLanguages;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public int getFollowerNum() {
		return followerNum;
	}

	public void setFollowerNum(int followerNum) {
		this.followerNum = followerNum;
	}

	public int getFollowingNum() {
		return followingNum;
	}

	public void setFollowingNum(int followingNum) {
		this.followingNum = followingNum;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public String getChatStatus() {
		return chatStatus;
	}

	public void setChatStatus(String chatStatus) {
		this.chatStatus = chatStatus;
	}

	public String getLastActive() {
		return lastActive;
	}

	public void setLastActive(String lastActive) {
		this.lastActive = lastActive;
	}

	public String getFriendTime() {
		return friendTime;
	}

	public void setFriendTime(String friendTime) {
		this.friendTime = friendTime;
	}

	/**
	 * forceOnline is not persisted, so code that reloads profiles from the cache has to set it
	 * again for users it lists under ONLINE.
	 */
	public boolean isForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}

	public String getMaxLikeLanguage() {
		return maxLikeLanguage;
	}

	public void setMaxLikeLanguage(String maxLikeLanguage) {
		this.maxLikeLanguage = maxLikeLanguage;
	}

	public int getMaxLikeNum() {
		return maxLikeNum;
	}

	public void setMaxLikeNum(int maxLikeNum) {
		this.maxLikeNum = maxLikeNum;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
