/*
 * Carries only a devicesn, which stays null until setDevicesn is called.
 */
package com.selvarix.happyskate.model;

public class DevicesnReq {
	private String devicesn;

	public String getDevicesn() {
		return devicesn;
	}

	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	
	
}
