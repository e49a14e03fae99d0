/*
 * Payload pairing a given activity id with the devicesn held by the Session.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class GetActivityDeatailReq {
	 private String devicesn;
	 private int activityId;
	 
	 /**
	  * The actid argument becomes activityId; devicesn is read from the Session only here, at
	  * construction.
	  */
	 public GetActivityDeatailReq(int actid){
		 this.setDevicesn(Session.instance().getDevicesn());
		 this.setActivityId(actid);
	 }
	 
	 
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
}
