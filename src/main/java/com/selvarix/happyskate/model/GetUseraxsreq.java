/*
 * Asks for one page for a given usersn. The usersn is passed in by the caller, unlike CheckApply
 * and CancelBindReq, which read it from the Session.
 */
package com.selvarix.happyskate.model;

public class GetUseraxsreq {
	private String usersn;
	private int pageNumber;
	
	
	public GetUseraxsreq(String usersn,int pageNumber){
		this.setUsersn(usersn);
		this.setPageNumber(pageNumber);
	}
	
	
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
