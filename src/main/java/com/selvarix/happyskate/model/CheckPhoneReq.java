/*
 * Pairs a mobile number with the devicesn the Session holds when the object is built.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class CheckPhoneReq {
	private String devicesn;
	private String mobile;
	
	/**
	 * The mobile value is stored exactly as passed, with no format check or trimming.
	 */
	public CheckPhoneReq(String mobile){
		this.setDevicesn(Session.instance().getDevicesn());
		this.setMobile(mobile);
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
