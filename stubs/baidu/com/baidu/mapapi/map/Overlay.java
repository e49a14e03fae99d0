// Stand-in for Baidu Map SDK: Overlay, what BaiduMap.addOverlay keeps (the options it was made from).
package com.baidu.mapapi.map;

public class Overlay {

	private final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}

	public OverlayOptions getOptions() {
		return options;
	}
}
