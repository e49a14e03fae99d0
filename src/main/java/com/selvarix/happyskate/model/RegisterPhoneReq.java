/*
 * Payload with devicesn, mobile and password, plus qqId, weixinId and weiboId held as long values.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class RegisterPhoneReq {
	private String devicesn;
	private String mobile;
	private String password;
	private long qqId;
	private long weixinId;
	private long weiboId;
	public long getQqId() {
		return qqId;
	}
	public void setQqId(long qqId) {
		this.qqId = qqId;
	}
	public long getWeixinId() {
		return weixinId;
	}
	public void setWeixinId(long weixinId) {
		this.weixinId = weixinId;
	}
	public long getWeiboId() {
		return weiboId;
	}
	public void setWeiboId(long weiboId) {
		this.weiboId = weiboId;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * Only devicesn, mobile and password are set here. The three id fields stay 0 unless their
	 * setters are called, so an object built this way reads 0 for all of them.
	 */
	public RegisterPhoneReq(String mobile,String password){
		this.setDevicesn(Session.instance().getDevicesn());
		this.setMobile(mobile);
		this.setPassword(password);
	}
	
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	
}
