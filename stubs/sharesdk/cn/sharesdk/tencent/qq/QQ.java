// Stand-in for ShareSDK: the QQ platform; its user info has nickname, gender and figureurl_qq_1/2 (the openid is the PlatformDb user id).
package cn.sharesdk.tencent.qq;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}

	@Override
	protected HashMap<String, Object> userInfo(String openid, String nickname) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("nickname", nickname);
		m.put("gender", "男");
		m.put("figureurl_qq_1", null);
		m.put("figureurl_qq_2", null);
		return m;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
