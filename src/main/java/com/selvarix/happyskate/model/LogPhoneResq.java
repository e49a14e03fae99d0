/*
 * Holds a usersn and a submitDetail flag. The flag's getter is named getSubmitDetail, where
 * BindThirdReq uses isSubmitDetail.
 */
package com.selvarix.happyskate.model;

public class LogPhoneResq {
	private boolean submitDetail;
	private String usersn;
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public boolean getSubmitDetail() {
		return submitDetail;
	}
	public void setSubmitDetail(boolean submitDetail) {
		this.submitDetail = submitDetail;
	}
	
	
}
