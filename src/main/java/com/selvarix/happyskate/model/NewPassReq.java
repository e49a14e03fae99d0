/*
 * Payload with a devicesn, a mobile number and a newPassword.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class NewPassReq {
	private String devicesn;
	private String mobile;
	private String newPassword;
	public String getNewPassword() {
		return newPassword;
	}
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	/**
	 * devicesn comes from the Session at construction. mobile and newPassword are stored
	 * unchanged, with no check for null or length.
	 */
	public NewPassReq(String mobile,String newPassword){
		this.setDevicesn(Session.instance().getDevicesn());
		this.setMobile(mobile);
		this.setNewPassword(newPassword);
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
