/*
 * Upload request that bundles a usersn with a Skate, an Activitymodel, a list of Sections and a
 * list of GPSPoint values. Only usersn is filled in on construction, from whatever the Session
 * singleton holds at that moment, and setUsersn can still replace it.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

import java.io.Serializable;
import java.util.List;

/**
 * 刷鞋数据上传请求消息封装
 */
public class UpShuaJieReq implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible edits; changing it makes
	 * earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 6286773730258675605L;

	public UpShuaJieReq(){
		setUsersn(Session.instance().getUsersn());
	}
	//用户编号usersn id
	private String usersn;
	//鞋子信息
	private Skate skate;
	//活动对象
	private Activitymodel activity;
	//区间信息
	private List<Sections> sections;
	//刷鞋过程3D GPS数据
	private List<GPSPoint>gps;
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public Skate getSkate() {
		return skate;
	}
	public void setSkate(Skate skate) {
		this.skate = skate;
	}
	public Activitymodel getActivity() {
		return activity;
	}
	public void setActivity(Activitymodel activity) {
		this.activity = activity;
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
}
