/*
 * Edits one profile attribute per request: type names the attribute and value carries its new
 * value, while the device and user identifiers are copied from Session at construction.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

/**
 * type: NickName, Gender, Height, Weight, Birthday, Address, CoverType.
 */
public class ModifyUserReq {
	private String devicesn;
	private String usersn;
	private String type;
	/**
	 * Always a String, so numeric attributes such as Height must be converted to text by the
	 * caller.
	 */
	private String value;

	public ModifyUserReq(String type, String value) {
		this.setDevicesn(Session.instance().getDevicesn());
		this.setUsersn(Session.instance().getUsersn());
		this.setType(type);
		this.setValue(value);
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
