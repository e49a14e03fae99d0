/*
 * Payload carrying devicesn, mobile and password.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class LogPhoneReq {
	private String devicesn;
	private String mobile;
	private String password;
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * Sets devicesn from the Session first, then the two arguments as passed; any field can still
	 * be replaced later through its setter.
	 */
	public LogPhoneReq(String mobile,String password){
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
