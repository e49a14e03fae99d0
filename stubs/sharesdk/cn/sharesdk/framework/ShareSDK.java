// Stand-in for ShareSDK: ShareSDK hands out one Platform object per platform name.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Both initSDK overloads do nothing here, unlike ShareSDK, which sets itself up here;
	 * getPlatform works without them.
	 */
	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, String appKey) {
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static synchronized Platform getPlatform(String name) {
		if (platforms.isEmpty()) {
			for (Platform p : new Platform[] { new Wechat(), new WechatMoments(), new QQ(), new QZone(), new SinaWeibo() }) {
				platforms.put(p.name, p);
			}
		}
		return platforms.get(name);
	}
}
