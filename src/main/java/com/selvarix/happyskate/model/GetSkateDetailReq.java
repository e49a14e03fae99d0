/*
 * Pairs a long skateId with the Session's devicesn. Both are fixed at construction unless the
 * setters replace them.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class GetSkateDetailReq {
	private String devicesn;
	private long skateId;
	
	public GetSkateDetailReq(long id){
		this.setDevicesn(Session.instance().getDevicesn());
		this.setSkateId(id);
	}
	
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public long getSkateId() {
		return skateId;
	}
	public void setSkateId(long skateId) {
		this.skateId = skateId;
	}
	
	
}
