/*
 * Mutable holder for a login request: a loginMode, devicesn and usersn string plus three user-info
 * objects, each read and written through its own getter and setter. Unlike the request classes
 * that read from Session, its constructor fills in nothing, so every field stays null until the
 * caller sets it.
 */
package com.selvarix.happyskate.model;

/**
 * 第三方登录请求消息封装
 */
public class ThirdWxRequest {
	//登录方式
	private String loginMode;
	//设备编号
	private String devicesn;
	//用户编号
	private String usersn;
	//微信用户 授权信息 
	private WXUserInfo weixinInfo;
	//QQ 授权信息 
	private QQUserInfo qqInfo;
	//微博用户授权信息
	private WBUserInfo weiboInfo;
	public String getLoginMode() {
		return loginMode;
	}
	public void setLoginMode(String loginMode) {
		this.loginMode = loginMode;
	}
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public WXUserInfo getWeixinInfo() {
		return weixinInfo;
	}
	public void setWeixinInfo(WXUserInfo weixinInfo) {
		this.weixinInfo = weixinInfo;
	}
	public QQUserInfo getQqInfo() {
		return qqInfo;
	}
	public void setQqInfo(QQUserInfo qqInfo) {
		this.qqInfo = qqInfo;
	}
	public WBUserInfo getWeiboInfo() {
		return weiboInfo;
	}
	public void setWeiboInfo(WBUserInfo weiboInfo) {
		this.weiboInfo = weiboInfo;
	}

	
	
}
