// Stand-in for Baidu Map SDK: PolylineOptions (width, color, points); a renderer option, nothing is kept.
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {

	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		return this;
	}
}
