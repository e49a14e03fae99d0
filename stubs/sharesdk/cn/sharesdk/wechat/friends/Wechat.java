// Stand-in for ShareSDK: the WeChat platform; its user info has the keys the app reads (nickname, openid, unionid, sex, ...).
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}

	@Override
	protected HashMap<String, Object> userInfo(String openid, String nickname) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("openid", openid);
		m.put("unionid", openid);
		m.put("nickname", nickname);
		m.put("sex", "1");
		m.put("city", "");
		m.put("province", "");
		m.put("country", "CN");
		m.put("headimgurl", null);
		m.put("privilege", "[]");
		return m;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
