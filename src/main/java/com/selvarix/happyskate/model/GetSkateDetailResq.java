/*
 * Reply for one skate session, holding its summary, its sections, its GPS track as a list of
 * points and its activity id.
 */
package com.selvarix.happyskate.model;

import java.util.List;

public class GetSkateDetailResq {
	private Skate skate;
	private List<Sections> sections;
	private List<GPSPoint> gps;
	/**
	 * A primitive int, so an absent value parses as 0 rather than null.
	 */
	private int activityId;

	public Skate getSkate() {
		return skate;
	}
	public void setSkate(Skate skate) {
		this.skate = skate;
	}
	public List<Sections> getSections() {
		return sections;
	}
	public void setSections(List<Sections> sections) {
		this.sections = sections;
	}
	public List<GPSPoint> getGps() {
		return gps;
	}
	public void setGps(List<GPSPoint> gps) {
		this.gps = gps;
	}
	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
}
