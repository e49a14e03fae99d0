/*
 * Request body for one page of activities, holding a devicesn and a page number.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class ActivityReq {
	 private String devicesn;
	 private int pageNumber;
	
	
	/**
	 * Copies the devicesn from the shared Session once, at construction, so a later change in the
	 * Session does not reach this object.
	 */
	public ActivityReq(int pageNumber){
		this.setDevicesn(Session.instance().getDevicesn());
		this.setPageNumber(pageNumber);
	}
	
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	
	
}
