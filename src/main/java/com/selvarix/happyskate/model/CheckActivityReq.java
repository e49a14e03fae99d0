/*
 * Request body pairing a coordinate with the device and user identifiers taken from Session at
 * construction.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class CheckActivityReq {
	private String devicesn;
	private String usersn;
	private double lng;
	private double lat;

	/**
	 * The arguments are longitude then latitude, the reverse of the common lat-first order, so
	 * callers must pass them in that order.
	 */
	public CheckActivityReq(double lng, double lat) {
		this.setDevicesn(Session.instance().getDevicesn());
		this.setUsersn(Session.instance().getUsersn());
		this.setLng(lng);
		this.setLat(lat);
	}

	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
}
