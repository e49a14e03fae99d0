/*
 * Data holder for an account profile keyed by openid, with a display name, gender, description,
 * location, image URL, three counts and a verified flag, all set and read without checks.
 */
package com.selvarix.happyskate.model;

public class WBUserInfo {
	private String openid;
	private String screenName;
	private int gender;
	private String description;
	private String location;
	private String profileImageUrl;
	/**
	 * Primitive counts and gender default to 0 when never set, so a 0 cannot be told apart from a
	 * missing value.
	 */
	private int favouritesCount;
	private int followersCount;
	private int friendsCount;
	/**
	 * A boxed Boolean, unlike the other fields, so it stays null when unset; assigning that null
	 * to a boolean throws NullPointerException.
	 */
	private Boolean verified;

	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getScreenName() {
		return screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getProfileImageUrl() {
		return profileImageUrl;
	}
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
	public int getFavouritesCount() {
		return favouritesCount;
	}
	public void setFavouritesCount(int favouritesCount) {
		this.favouritesCount = favouritesCount;
	}
	public int getFollowersCount() {
		return followersCount;
	}
	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}
	public int getFriendsCount() {
		return friendsCount;
	}
	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}
	public Boolean getVerified() {
		return verified;
	}
	public void setVerified(Boolean verified) {
		this.verified = verified;
	}
}
