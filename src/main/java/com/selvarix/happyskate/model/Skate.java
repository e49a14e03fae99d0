/*
 * Holds one recorded skating session with its owner, begin and finish times, elapsed value,
 * mileage, average, pace and type, stored through the xUtils DbUtils table annotations.
 */
package com.selvarix.happyskate.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Saved in db_skate keyed on _id (client millis) and sent as JSON, where the key is "id".
 */
@Table(name = "db_skate")
public class Skate implements Serializable {
	@Id @NoAutoIncrement @Column(column="_id")
	private long id;
	/**
	 * Blank for sessions saved without a user; Utility.updateSakte fills these from the Session
	 * after login.
	 */
	private String usersn;
	/**
	 * Times are plain strings, so their format is whatever the writer used, and nothing here
	 * parses them.
	 */
	private String beginTime;
	private String finishTime;
	private int elapsed;
	private double mileage;
	private double average;
	private int pace;
	private String type;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	public int getElapsed() {
		return elapsed;
	}
	public void setElapsed(int elapsed) {
		this.elapsed = elapsed;
	}
	public double getMileage() {
		return mileage;
	}
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}
	public double getAverage() {
		return average;
	}
	public void setAverage(double average) {
		this.average = average;
	}
	public int getPace() {
		return pace;
	}
	public void setPace(int pace) {
		this.pace = pace;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
