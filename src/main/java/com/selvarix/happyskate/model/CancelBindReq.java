/*
 * Payload naming a bindMode together with the current usersn.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class CancelBindReq {
	private String usersn;
	private String bindMode;
	
	/**
	 * Reads the usersn from the Session at construction, so it reflects whatever the Session holds
	 * at that moment.
	 */
	public CancelBindReq(String mode){
		this.setBindMode(mode);
		this.setUsersn(Session.instance().getUsersn());
	}
	
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public String getBindMode() {
		return bindMode;
	}
	public void setBindMode(String bindMode) {
		this.bindMode = bindMode;
	}
	
	
}
