/*
 * One section entry stored in table db_sections, with a section number, elapsed and pace as ints,
 * and a lat and lng pair. Like GPSPoint, it keeps skateId out of JSON and uses a hand-set ctime as
 * its key.
 */
package com.selvarix.happyskate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "db_sections")
public class Sections implements Serializable {
	private int section;
	private int elapsed;
	private int pace;
	private double lat;
	private double lng;
    /**
     * An object parsed from JSON has skateId 0 until the caller sets it locally.
     */
    @JSONField(serialize=false, deserialize=false)
    private long skateId;

    @Id @NoAutoIncrement @Column(column="_id")
    private long ctime;               //创建时间,主键

    public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public long getSkateId() {
        return skateId;
    }
    public void setSkateId(long skateId) {
        this.skateId = skateId;
    }
	public int getSection() {
		return section;
	}
	public void setSection(int section) {
		this.section = section;
	}
	public int getElapsed() {
		return elapsed;
	}
	public void setElapsed(int elapsed) {
		this.elapsed = elapsed;
	}
	public int getPace() {
		return pace;
	}
	public void setPace(int pace) {
		this.pace = pace;
	}
	public long getCtime() {
        return ctime;
    }
    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

}
