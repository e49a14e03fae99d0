/*
 * Holds just a usersn, taken from the Session when the no-argument constructor runs.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class GetRankLoveReq {
	private String usersn;
	
	public GetRankLoveReq(){
		this.setUsersn(Session.instance().getUsersn());
	}
	
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	
}
