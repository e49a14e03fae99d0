// Stand-in for ShareSDK: the QZone platform (share only; its user info is the QQ one).
package cn.sharesdk.tencent.qzone;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone() {
		super(NAME);
	}

	@Override
	protected HashMap<String, Object> userInfo(String openid, String nickname) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("nickname", nickname);
		m.put("gender", "男");
		return m;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
