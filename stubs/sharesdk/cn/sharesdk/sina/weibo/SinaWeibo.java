// Stand-in for ShareSDK: the Sina Weibo platform; its user info has id, name, gender, counts, verified, ... as the app reads them.
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}

	@Override
	protected HashMap<String, Object> userInfo(String openid, String nickname) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("id", openid);
		m.put("name", nickname);
		m.put("gender", "m");
		m.put("description", "");
		m.put("location", "");
		m.put("profile_image_url", null);
		m.put("favourites_count", 0);
		m.put("followers_count", 0);
		m.put("bi_followers_count", 0);
		m.put("verified", Boolean.FALSE);
		return m;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
