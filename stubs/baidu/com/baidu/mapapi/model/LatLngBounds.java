// Stand-in for Baidu Map SDK: LatLngBounds and its Builder (include, build); an empty builder gives bounds with no corners.
package com.baidu.mapapi.model;

public class LatLngBounds {

	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	/** The centre of the bounds, or null when empty. */
	public LatLng getCenter() {
		if (northeast == null) {
			return null;
		}
		return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
	}

	public static class Builder {

		private double n, e, s, w;
		private boolean any;

		public Builder include(LatLng p) {
			if (!any) {
				n = s = p.latitude;
				e = w = p.longitude;
				any = true;
			} else {
				n = Math.max(n, p.latitude);
				s = Math.min(s, p.latitude);
				e = Math.max(e, p.longitude);
				w = Math.min(w, p.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			return any ? new LatLngBounds(new LatLng(n, e), new LatLng(s, w)) : new LatLngBounds(null, null);
		}
	}
}
