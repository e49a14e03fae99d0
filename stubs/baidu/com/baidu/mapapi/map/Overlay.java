// Stand-in for Baidu Map SDK: Overlay, what BaiduMap.addOverlay keeps.
package com.baidu.mapapi.map;

public class Overlay {

	Overlay() {
	}
}
