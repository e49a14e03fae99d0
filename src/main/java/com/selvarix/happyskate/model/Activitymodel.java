/*
 * Local database row in table db_activity holding begin and end times and addresses plus an
 * activityId. The ctime and skateId fields exist only on the database side. Fastjson neither
 * writes nor reads them, so JSON built from or parsed into this class carries just the times, the
 * addresses and activityId.
 */
package com.selvarix.happyskate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "db_activity")
public class Activitymodel implements Serializable{
	
	@JSONField(serialize=false, deserialize=false)
    @Id @NoAutoIncrement @Column(column="_id")
    private long ctime;               //创建时间,主键
	
	/**
	 * Kept out of JSON in both directions, so an object parsed from JSON has skateId 0 until it is
	 * set locally.
	 */
	@JSONField(serialize=false, deserialize=false)
	private long skateId;
	
	private String beginTime;
	private String beginAddress;
	private String endTime;
	private String endAddress;
	private int activityId;
	public long getCtime() {
		return ctime;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public long getSkateId() {
		return skateId;
	}
	public void setSkateId(long skateId) {
		this.skateId = skateId;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getBeginAddress() {
		return beginAddress;
	}
	public void setBeginAddress(String beginAddress) {
		this.beginAddress = beginAddress;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}
	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

}
