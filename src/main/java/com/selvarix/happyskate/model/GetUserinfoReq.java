/*
 * Wraps a caller-supplied usersn; the constructor stores it with no checks, so null is kept as
 * given.
 */
package com.selvarix.happyskate.model;

public class GetUserinfoReq {
	private String usersn;
	
	public GetUserinfoReq(String usersn){
		this.setUsersn(usersn);
	}
	
	public String getUsersn() {
		return usersn;
	}

	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	
	
}
