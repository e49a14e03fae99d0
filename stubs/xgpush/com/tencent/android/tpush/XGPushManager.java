// Stand-in for Tencent XG push: registerPush makes a token once (a UUID); onActivityStarted gives a click result only when the
// activity's intent carries the String extra "xg.customContent" (the push's custom content, e.g. {"activityId":"12"}), else null.
package com.tencent.android.tpush;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

	public static synchronized void registerPush(Context context) {
		if (XGPushConfig.token == null) {
			XGPushConfig.token = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String content = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("xg.customContent");
		return content == null ? null : new XGPushClickedResult(content);
	}
}
