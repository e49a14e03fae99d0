/*
 * One record with a skateId, begin and finish times as text, mileage, an elapsed count, and an
 * activity's id, name and cover image url. It has no logic of its own, and GetUseraxsResq holds a
 * list of these.
 */
package com.selvarix.happyskate.model;

public class Hdrecord {
	/**
	 * Typed int here, while GetSkateDetailReq and the database models use long, so values stored
	 * here must stay within int range.
	 */
	private int skateId;
	private String beginTime;
	private double mileage;
	private int elapsed;
	private String finishTime;
	private String activityName;
	private int activityId;
	private String coverImgUrl;
	
	
	
	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getCoverImgUrl() {
		return coverImgUrl;
	}
	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}
	public int getSkateId() {
		return skateId;
	}
	public void setSkateId(int skateId) {
		this.skateId = skateId;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public double getMileage() {
		return mileage;
	}
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}
	public int getElapsed() {
		return elapsed;
	}
	public void setElapsed(int elapsed) {
		this.elapsed = elapsed;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	
	
}
