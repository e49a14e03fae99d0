/*
 * Two-field payload with a usersn and a submitDetail flag; the flag reads false until set.
 */
package com.selvarix.happyskate.model;

public class BindThirdReq {

	private String usersn;
	private boolean submitDetail;
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public boolean isSubmitDetail() {
		return submitDetail;
	}
	public void setSubmitDetail(boolean submitDetail) {
		this.submitDetail = submitDetail;
	}
	
	
	
}
