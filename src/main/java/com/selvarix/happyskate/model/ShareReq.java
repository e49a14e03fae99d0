/*
 * Request body for sharing one data item, identified by a type and an id, to a destination; it is
 * prefilled with the current Session's devicesn and usersn.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class ShareReq {
	private String devicesn;
	private String usersn;
	private String dataType;
	private long dataId;
	private String destination;

	/**
	 * Session is read once here, so a request built before login keeps the values Session held
	 * then; dataType, dataId and destination stay null or 0 until set.
	 */
	public ShareReq() {
		this.setDevicesn(Session.instance().getDevicesn());
		this.setUsersn(Session.instance().getUsersn());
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
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public long getDataId() {
		return dataId;
	}
	public void setDataId(long dataId) {
		this.dataId = dataId;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
}
