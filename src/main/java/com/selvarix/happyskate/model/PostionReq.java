/*
 * Position upload body with the identifiers, a latitude and longitude pair, and the address parts.
 * Unlike the request beans that fill identifiers from Session, it has only the default
 * constructor, so the caller must set devicesn and usersn.
 */
package com.selvarix.happyskate.model;

public class PostionReq {
	private String devicesn;
	private String usersn;
	/**
	 * Declared lat before lng, the reverse of CheckActivityReq's constructor order, so each should
	 * be set by name to avoid swapping them.
	 */
	private double lat;
	private double lng;
	private String province;
	private String city;
	private String street;
	private String district;
	private String streetNumber;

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
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getStreetNumber() {
		return streetNumber;
	}
	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}
}
