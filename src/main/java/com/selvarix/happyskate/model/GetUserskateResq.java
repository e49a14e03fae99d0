/*
 * Reply holding a user's skate totals and the list of sessions.
 */
package com.selvarix.happyskate.model;

import java.util.List;

public class GetUserskateResq {
	/**
	 * The primitive fields default to 0 when missing, while skates stays null if the reply omits
	 * it.
	 */
	private int totalCount;
	private double totalMileage;
	private List<Skate> skates;

	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public double getTotalMileage() {
		return totalMileage;
	}
	public void setTotalMileage(double totalMileage) {
		this.totalMileage = totalMileage;
	}
	public List<Skate> getSkates() {
		return skates;
	}
	public void setSkates(List<Skate> skates) {
		this.skates = skates;
	}
}
