/*
 * Data holder for an account profile keyed by openid and unionid, with nickname, sex, avatar URL,
 * country, province, city and a privilege value, all set and read without checks.
 */
package com.selvarix.happyskate.model;

public class WXUserInfo {
	private String openid;
	private String unionid;
	private String nickname;
	/**
	 * A primitive int, so an unset value reads as 0, the same as any code of 0.
	 */
	private int sex;
	private String headimgurl;
	private String country;
	private String province;
	private String city;
	/**
	 * Held as one String rather than a list, so a multi-valued source must be turned into text
	 * before setPrivilege.
	 */
	private String privilege;

	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getUnionid() {
		return unionid;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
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
	public String getPrivilege() {
		return privilege;
	}
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}
}
