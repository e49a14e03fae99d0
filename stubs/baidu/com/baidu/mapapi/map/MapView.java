// Stand-in for Baidu Map SDK: MapView, a FrameLayout holding a ZoomControls (child 0) and a logo ImageView (child 1); draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ZoomControls(context));
		addView(new ImageView(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	// The screen's lifecycle, handed on by the activity; this stand-in renders nothing, so holds nothing to pause or release.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
