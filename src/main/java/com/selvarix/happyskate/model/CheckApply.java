/*
 * Pairs the Session's current usersn with a given activityId.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class CheckApply {
	private String usersn;
	private int activityId;
	
	/**
	 * Captures the usersn once, when constructed; later Session changes do not alter it.
	 */
	public CheckApply(int activityId){
		this.setUsersn(Session.instance().getUsersn());
		this.setActivityId(activityId);
	}
	
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	
}
