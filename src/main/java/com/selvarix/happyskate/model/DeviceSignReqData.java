/*
 * Plain bean describing the phone and its registration token, with no logic. Every field is a
 * String that stays null until set. Getter-based serializers such as fastjson write each field
 * under its property name, for example imei and clientType.
 */
package com.selvarix.happyskate.model;

public class DeviceSignReqData {
	private String imei;
	private String clientType;
	private String phoneBrand;
	private String phoneModel;
	private String phonePlatform;
	private String sn;
	private String deviceToken;

	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public String getPhoneBrand() {
		return phoneBrand;
	}
	public void setPhoneBrand(String phoneBrand) {
		this.phoneBrand = phoneBrand;
	}
	public String getPhoneModel() {
		return phoneModel;
	}
	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}
	public String getPhonePlatform() {
		return phonePlatform;
	}
	public void setPhonePlatform(String phonePlatform) {
		this.phonePlatform = phonePlatform;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
