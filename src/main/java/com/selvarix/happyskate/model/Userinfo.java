/*
 * Plain profile holder whose fields are copied in and out through getters and setters, with no
 * validation of any value.
 */
package com.selvarix.happyskate.model;

/**
 * Profile from /user/getDetail; with usersn set it is also the /user/submitDetail request. birthday is yyyy-MM-dd.
 */
public class Userinfo {
	private String usersn;
	private String nickname;
	private String avatarUrl;
	/**
	 * coverType and gender are raw ints whose codes are defined outside this class; nothing here
	 * checks their range, and an unset value reads as 0.
	 */
	private int coverType;
	private int gender;
	/**
	 * Kept as a string, so a malformed date is only caught by whatever code parses it.
	 */
	private String birthday;
	private int height;
	private int weight;
	private String province;
	private String city;
	/**
	 * Changes only through setLikes; this class does not react to likes stored in UserZan.
	 */
	private int likes;

	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public int getCoverType() {
		return coverType;
	}
	public void setCoverType(int coverType) {
		this.coverType = coverType;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
}
