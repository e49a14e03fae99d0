/*
 * Pairs the devicesn copied from the Session singleton when built with the likeUsersn passed to
 * its only constructor, which has no no-argument form.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class ZanReq {
	public ZanReq(String likeUsersn){
		setDevicesn(Session.instance().getDevicesn());
		setLikeUsersn(likeUsersn);
	}
	private String devicesn;
	private String likeUsersn;
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public String getLikeUsersn() {
		return likeUsersn;
	}
	public void setLikeUsersn(String likeUsersn) {
		this.likeUsersn = likeUsersn;
	}

	
}
