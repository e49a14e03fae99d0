/*
 * One tracked point stored in table db_gps. It holds a line number, lat and lng, and two further
 * numeric readings, mhz and tkm. skateId lives only on the local side because fastjson ignores it.
 * ctime is the hand-assigned key and also travels in JSON.
 */
package com.selvarix.happyskate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "db_gps")
public class GPSPoint implements Serializable {
	private int line;
	private double lat;
    private double lng;
    private double mhz;
    private double tkm;
    /**
     * Excluded from JSON both ways, so a point parsed from JSON has skateId 0 until the caller
     * sets it.
     */
    @JSONField(serialize=false, deserialize=false)
    private long skateId;

    @Id @NoAutoIncrement @Column(column="_id")
    private long ctime;               //创建时间,主键
    
    
    public int getLine() {
		return line;
	}
	public void setLine(int line) {
		this.line = line;
	}
	public double getMhz() {
		return mhz;
	}
	public void setMhz(double mhz) {
		this.mhz = mhz;
	}
	public double getTkm() {
		return tkm;
	}
	public void setTkm(double tkm) {
		this.tkm = tkm;
	}
	public long getSkateId() {
		return skateId;
	}
	public void setSkateId(long skateId) {
		this.skateId = skateId;
	}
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
    public long getCtime() {
        return ctime;
    }
    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
