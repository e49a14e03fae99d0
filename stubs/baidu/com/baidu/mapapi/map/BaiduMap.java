// Stand-in for Baidu Map SDK: BaiduMap keeps overlays, map status and my-location data; draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private MapStatus status = new MapStatus(null, 12f);
	private MyLocationData locationData;
	private boolean myLocationEnabled;

	BaiduMap() {
	}

	/**
	 * An empty body, unlike the Baidu SDK, where this switches the map type that is shown.
	 */
	public void setMapType(int type) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.apply(status);
	}

	/**
	 * Applies the update at once, while the Baidu SDK animates the change.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = new Overlay();
		overlays.add(o);
		return o;
	}

	public void clear() {
		overlays.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	// Readers of the kept state (for tests).
	public MapStatus getMapStatus() {
		return status;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
