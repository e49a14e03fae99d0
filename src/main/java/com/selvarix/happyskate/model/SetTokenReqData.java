/*
 * Pairs a devicesn with a device token. Unlike the requests that read from the Session, both
 * values here are supplied by the caller.
 */
package com.selvarix.happyskate.model;

public class SetTokenReqData {
	/**
     * 设备的编号.
     */
    private String devicesn;
    /**
     * 设备的token.
     */
	private String deviceToken;
  
    /**
     * Assigns both fields directly instead of through the setters, storing null if null is passed.
     */
    public SetTokenReqData(String devicesn,String token) {
        this.devicesn = devicesn;
        this.deviceToken = token;
    }

    public String getDevicesn() {
        return devicesn;
    }

    public void setDevicesn(String devicesn) {
        this.devicesn = devicesn;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String devicetoken) {
        this.deviceToken = devicetoken;
    }

	
}
