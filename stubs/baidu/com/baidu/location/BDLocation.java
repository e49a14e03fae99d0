// Stand-in for Baidu Location SDK: BDLocation, one fix (the getters and type constants the app reads).
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeOffLineLocationFail = 67;
	public static final int TypeOffLineLocationNetworkFail = 68;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String province;
	private final String city;
	private final String street;

	BDLocation(int locType, double latitude, double longitude, float radius, String province, String city, String street) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.province = province;
		this.city = city;
		this.street = street;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	/** Not in the track file: null. */
	public String getCityCode() {
		return null;
	}

	/**
	 * Always null in this stub; the real SDK fills in the district when address data was
	 * requested.
	 */
	public String getDistrict() {
		return null;
	}

	public String getStreetNumber() {
		return null;
	}
}
