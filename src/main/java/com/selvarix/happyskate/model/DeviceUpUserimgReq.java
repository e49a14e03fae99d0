/*
 * Payload pairing a devicesn with avatar data held as a String and its suffix. There is no
 * constructor, so all three fields start null and must each be set.
 */
package com.selvarix.happyskate.model;

public class DeviceUpUserimgReq {
	private String devicesn;
	private String avatarData;
	private String avatarSuffix;
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public String getAvatarData() {
		return avatarData;
	}
	public void setAvatarData(String avatarData) {
		this.avatarData = avatarData;
	}
	public String getAvatarSuffix() {
		return avatarSuffix;
	}
	public void setAvatarSuffix(String avatarSuffix) {
		this.avatarSuffix = avatarSuffix;
	}
	
	
}
