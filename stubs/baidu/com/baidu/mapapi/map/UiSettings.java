// Stand-in for Baidu Map SDK: UiSettings keeps the compass flag.
package com.baidu.mapapi.map;

public class UiSettings {

	private boolean compass;

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public boolean isCompassEnabled() {
		return compass;
	}
}
