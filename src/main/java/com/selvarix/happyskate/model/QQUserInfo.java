/*
 * Bean holding the user fields read after a QQ login: the openid, the nickname, gender as an int
 * and two figure URL strings.
 */
package com.selvarix.happyskate.model;

public class QQUserInfo {
	private String openid;
	private String nickname;
	/**
	 * A primitive int, so an absent gender reads as 0.
	 */
	private int gender;
	private String figureurlQq1;
	private String figureurlQq2;

	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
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
	public String getFigureurlQq1() {
		return figureurlQq1;
	}
	public void setFigureurlQq1(String figureurlQq1) {
		this.figureurlQq1 = figureurlQq1;
	}
	public String getFigureurlQq2() {
		return figureurlQq2;
	}
	public void setFigureurlQq2(String figureurlQq2) {
		this.figureurlQq2 = figureurlQq2;
	}
}
