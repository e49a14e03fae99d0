// Stand-in for Baidu Map SDK: SDKInitializer does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context ctx) {
	}
}
