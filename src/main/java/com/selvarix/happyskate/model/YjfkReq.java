/*
 * Holds only a devicesn, which the constructor copies from the Session singleton; setDevicesn can
 * replace it afterwards.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

/**
 * 意见反馈请求消息封装
 */
public class YjfkReq {
	public YjfkReq(){
		this.setDevicesn(Session.instance().getDevicesn());
	}
	//设备编号
	private String devicesn;

	public String getDevicesn() {
		return devicesn;
	}

	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
}
