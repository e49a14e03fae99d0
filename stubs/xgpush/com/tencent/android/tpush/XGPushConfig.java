// Stand-in for Tencent XG push: XGPushConfig.getToken gives the token made at registerPush (null before).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	static volatile String token;

	public static String getToken(Context context) {
		return token;
	}
}
