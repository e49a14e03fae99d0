// Stand-in for Umeng analytics: MobclickAgent does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}
}
