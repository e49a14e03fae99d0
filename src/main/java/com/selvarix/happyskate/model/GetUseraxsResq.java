/*
 * Holds a page of Hdrecord entries alongside a totalCount and a loveMileage.
 */
package com.selvarix.happyskate.model;

import java.util.List;

public class GetUseraxsResq {
	private double loveMileage;
	private int totalCount;
	private List<Hdrecord> records;
	
	
	public double getLoveMileage() {
		return loveMileage;
	}
	public void setLoveMileage(double loveMileage) {
		this.loveMileage = loveMileage;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * Returns the held list directly; it is null when no list was set.
	 */
	public List<Hdrecord> getRecords() {
		return records;
	}
	public void setRecords(List<Hdrecord> records) {
		this.records = records;
	}
}
