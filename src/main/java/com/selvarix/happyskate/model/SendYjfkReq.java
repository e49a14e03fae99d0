/*
 * Payload carrying free-text content together with the usersn, devicesn and a client type.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class SendYjfkReq {
	private String usersn;
	private String clientType;
	private String content;
	private String devicesn;
	
	/**
	 * Reads both devicesn and usersn from the Session and fixes clientType to the literal ANDROID.
	 * Only content comes from the caller, so a different client type needs setClientType
	 * afterwards.
	 */
	public SendYjfkReq(String content){
		this.setDevicesn(Session.instance().getDevicesn());
		this.setUsersn(Session.instance().getUsersn());
		this.setContent(content);
		this.setClientType("ANDROID");
	}
	
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	
	
}
