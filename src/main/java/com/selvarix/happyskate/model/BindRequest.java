/*
 * Groups a mobile number with weixin, QQ and weibo user info objects into one payload. There is no
 * constructor, so any of the four fields left unset stays null.
 */
package com.selvarix.happyskate.model;

public class BindRequest {
	private String mobile;
	private WXUserInfo weixinInfo;
	private QQUserInfo qqInfo;
	private WBUserInfo weiboInfo;
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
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
