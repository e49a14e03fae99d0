// Stand-in for Baidu Map SDK: BitmapDescriptor, a marker image (the map draws nothing, so no bitmap is kept).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
