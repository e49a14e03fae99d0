/*
 * Holds a devicesn and a currentAid. With no constructor, currentAid starts at 0 and devicesn at
 * null until set.
 */
package com.selvarix.happyskate.model;

public class ShuttleReq {
	private String devicesn;
	private int currentAid;
	
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public int getCurrentAid() {
		return currentAid;
	}
	public void setCurrentAid(int currentAid) {
		this.currentAid = currentAid;
	}
}
