// Stand-in for ShareSDK: the WeChat Moments platform (share only; its user info is the WeChat one).
package cn.sharesdk.wechat.moments;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}

	@Override
	protected HashMap<String, Object> userInfo(String openid, String nickname) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("openid", openid);
		m.put("nickname", nickname);
		return m;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
