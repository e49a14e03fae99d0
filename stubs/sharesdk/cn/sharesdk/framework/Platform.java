// Stand-in for ShareSDK: Platform. The signed-in account comes from the system properties "sharesdk.<NAME>.openid" and
// "sharesdk.<NAME>.nickname" (NAME: Wechat, WechatMoments, QQ, QZone, SinaWeibo). With no openid set, authorize and showUser
// report onCancel; otherwise authorize makes the platform valid and showUser reports onComplete(ACTION_USER_INFOR) with the
// user-info map. share logs the params (tag "ShareSDK") and reports onComplete(ACTION_SHARE). Callbacks are posted to the main looper.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;
	public static final int SHARE_APPS = 7;

	final String name;
	private final PlatformDb db = new PlatformDb();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;
	private boolean valid;

	protected Platform(String name) {
		this.name = name;
	}

	/** The user-info map this platform reports for an account (share-only platforms: none). */
	protected HashMap<String, Object> userInfo(String openid, String nickname) {
		return new HashMap<String, Object>();
	}

	public boolean isValid() {
		return valid;
	}

	public void removeAccount() {
		valid = false;
		db.userId = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void authorize() {
		signIn(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		signIn(ACTION_USER_INFOR);
	}

	private void signIn(final int action) {
		final String openid = System.getProperty("sharesdk." + name + ".openid");
		final String nickname = System.getProperty("sharesdk." + name + ".nickname");
		final PlatformActionListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (openid == null) {
					if (l != null) {
						l.onCancel(Platform.this, action);
					}
					return;
				}
				valid = true;
				db.userId = openid;
				if (l != null) {
					l.onComplete(Platform.this, action,
							action == ACTION_USER_INFOR ? userInfo(openid, nickname) : new HashMap<String, Object>());
				}
			}
		});
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", "share to " + name + ": " + params.values);
		final PlatformActionListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	public static class ShareParams {

		final Map<String, Object> values = new LinkedHashMap<String, Object>();

		public void setShareType(int type) {
			values.put("shareType", type);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String url) {
			values.put("imageUrl", url);
		}

		public void setImagePath(String path) {
			values.put("imagePath", path);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setTitleUrl(String url) {
			values.put("titleUrl", url);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String url) {
			values.put("siteUrl", url);
		}
	}
}
