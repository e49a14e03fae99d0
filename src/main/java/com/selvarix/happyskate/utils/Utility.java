/*
 * Static helpers for dp-to-pixel conversion, a speed-to-colour ramp for track lines, reading and
 * comparing version names, phone and nickname pattern checks, and assigning unowned local Skate
 * rows to the session user.
 */
package com.selvarix.happyskate.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.Skate;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Utility {
	// 速度上限（米/秒），超过视为异常，颜色取最快色
	private static final double MAX_SPEED = 11.11;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest value for positive inputs: 3 dp at
		// density 1.5 gives 4.5 + 0.5, which becomes 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 轨迹颜色：由慢到快 绿→黄→红
	 * @param mhz 速度（米/秒）
	 */
	public static int getRunLinColor(double mhz) {
		double r = Math.max(0, Math.min(1, mhz / MAX_SPEED));
		// Red climbs while green stays full up to half speed, then green falls: 2.78 m/s gives r ≈
		// 0.25, red 127, green 255; 8.33 m/s gives red 255, green 127; blue is always 0.
		int red = r < 0.5 ? (int) (510 * r) : 255;
		int green = r < 0.5 ? 255 : (int) (510 * (1 - r));
		return 0xFF000000 | (red << 16) | (green << 8);
	}

	// 当前版本
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 比较版本号（如 1.2.10 与 1.2.9）
	 * @return 新版本高于当前版本时为 true
	 */
	public static boolean checkVersion(String newVersion, String currentVersion) {
		if (StringUtils.isBlank(newVersion)) {
			return false;
		}
		String[] n = newVersion.split("\\.");
		// A null current version becomes "", which splits into one empty segment read as 0, so any
		// new version with a non-zero segment counts as newer.
		String[] c = StringUtils.defaultString(currentVersion).split("\\.");
		for (int i = 0; i < Math.max(n.length, c.length); i++) {
			// Missing segments count as 0 and non-digits are dropped, so 1.2 against 1.2.0 gives
			// false, and 1.3 against 1.2.9 gives true at the second segment.
			int a = i < n.length ? toInt(n[i]) : 0;
			int b = i < c.length ? toInt(c[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private static int toInt(String s) {
		String d = s.replaceAll("\\D", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	// 手机号码
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	// 昵称：中文、字母、数字、下划线，1-16位
	public static boolean isUserName(String name) {
		return name != null && name.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,16}$");
	}

	// 登录后把未登录时记录的本地刷街归到当前用户
	public static void updateSakte() {
		String usersn = Session.instance().getUsersn();
		// A DbException ends the pass silently; rows saved before it keep the new usersn.
		try {
			DbUtils db = EimApplication.getDbUtilsInstance();
			List<Skate> skates = db.findAll(Selector.from(Skate.class));
			if (skates == null) {
				return;
			}
			for (Skate skate : skates) {
				if (StringUtils.isBlank(skate.getUsersn())) {
					skate.setUsersn(usersn);
					db.saveOrUpdate(skate);
				}
			}
		} catch (DbException e) {
		}
	}
}
