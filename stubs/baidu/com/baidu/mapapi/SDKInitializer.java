// Stand-in for Baidu Map SDK: SDKInitializer; keeps the application context (BitmapDescriptorFactory.fromResource reads drawables through it).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** The context given to initialize, or null. */
	public static Context getContext() {
		return context;
	}
}
