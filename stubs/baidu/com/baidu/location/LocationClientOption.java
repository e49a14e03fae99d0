// Stand-in for Baidu Location SDK: LocationClientOption; only the scan span is used by the stand-in client.
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public void setTimeOut(int ms) {
	}
}
