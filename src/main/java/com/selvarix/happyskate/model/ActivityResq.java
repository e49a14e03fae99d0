/*
 * Holds one activity record: name, cover image url, type, apply and start windows as text
 * timestamps, begin and end coordinates with radii, and an applys count. Its one piece of logic is
 * isOver. It parses applyEtime with the instance's formatter and compares it with the clock kept
 * by the Session to decide whether the apply window has closed. Everything else is plain get and
 * set access.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityResq  implements Serializable{
	private int id;
	private String name;
	private String coverImgUrl;
	private String type;
	private String applyBtime;
	private String applyEtime;
	private String startBtime;
	private String startEtime;
	private double beginLng;
	private double beginLat;
	private int beginRadius;
	private double endLng;
	private double endLat;
	private int endRadius;
	private int applys;
	
	private String createTime;
	
	
	/**
	 * Parses in the JVM's default time zone. Each instance owns its own formatter, and because the
	 * field is neither static nor transient it is carried along when the object is serialized.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Returns false only while the Session time is strictly before applyEtime. For example, one
	 * second before the end gives diff -1000 and false, while the exact end time gives diff 0 and
	 * true.
	 */
	public boolean isOver(){
		try {  
		    Date creat = sdf.parse(getApplyEtime());  
		    // The Session timestamp is treated as epoch milliseconds, so the check follows that
		    // clock rather than the system clock.
		    Date now = new Date(Session.instance().getTimestamp());
		    long diff = now.getTime() - creat.getTime();
		    if(diff<0)
			  return false;
		    else
		    	return true;
		      
		   } catch (ParseException e) {  
		       
		   }  
        
		  // Reached when applyEtime does not match the yyyy-MM-dd HH:mm:ss pattern, so an
		  // unparsable end time counts as over.
		  return true;
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCoverImgUrl() {
		return coverImgUrl;
	}
	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getApplyBtime() {
		return applyBtime;
	}
	public void setApplyBtime(String applyBtime) {
		this.applyBtime = applyBtime;
	}
	public String getApplyEtime() {
		return applyEtime;
	}
	public void setApplyEtime(String applyEtime) {
		this.applyEtime = applyEtime;
	}
	public String getStartBtime() {
		return startBtime;
	}
	public void setStartBtime(String startBtime) {
		this.startBtime = startBtime;
	}
	public String getStartEtime() {
		return startEtime;
	}
	public void setStartEtime(String starEtime) {
		this.startEtime = starEtime;
	}
	public double getBeginLng() {
		return beginLng;
	}
	public void setBeginLng(double beginLng) {
		this.beginLng = beginLng;
	}
	public double getBeginLat() {
		return beginLat;
	}
	public void setBeginLat(double beginLat) {
		this.beginLat = beginLat;
	}
	public int getBeginRadius() {
		return beginRadius;
	}
	public void setBeginRadius(int beginRadius) {
		this.beginRadius = beginRadius;
	}
	public double getEndLng() {
		return endLng;
	}
	public void setEndLng(double endLng) {
		this.endLng = endLng;
	}
	public double getEndLat() {
		return endLat;
	}
	public void setEndLat(double endLat) {
		this.endLat = endLat;
	}
	public int getEndRadius() {
		return endRadius;
	}
	public void setEndRadius(int endRadius) {
		this.endRadius = endRadius;
	}
	public int getApplys() {
		return applys;
	}
	public void setApplys(int applys) {
		this.applys = applys;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	
}
