// Stand-in for Baidu Map SDK: UiSettings; draws nothing, so the compass flag is not kept.
package com.baidu.mapapi.map;

public class UiSettings {

	public void setCompassEnabled(boolean enabled) {
	}
}
