/*
 * Holds one leaderboard row: a position number, the user's identifiers and display fields, a
 * location and a mileage value, each read and written through a plain getter and setter with no
 * checks.
 */
package com.selvarix.happyskate.model;

public class Ranking {
	/**
	 * Set by whoever builds the row; nothing here ties it to the object's index in a list of
	 * rankings.
	 */
	private int ranking;
	private String usersn;
	private String nickname;
	private String avatarUrl;
	private String province;
	private String city;
	private double mileage;

	public int getRanking() {
		return ranking;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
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
	public double getMileage() {
		return mileage;
	}
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}
}
