// Stand-in for Baidu Map SDK: OverlayOptions, the base of MarkerOptions and PolylineOptions.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
