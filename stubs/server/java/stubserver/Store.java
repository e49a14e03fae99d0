// Stands in for the app's backend: in-memory state and every endpoint of the API (callers hold the Store's lock).
package stubserver;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Store {
	static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	static class Device {
		String devicesn, sn, imei, usersn;
	}

	static class User {
		String usersn, mobile, pwHash, nickname, avatarUrl, province, city, birthday;
		Object height, weight;
		int gender = 1, coverType = 6;
		boolean submitDetail;
	}

	static class Third {
		String platform, openid, usersn;
		long id;
		JSONObject profile;
	}

	static class Skate {
		int id, activityId;
		String usersn, type, beginTime, finishTime;
		double mileage, average;
		int elapsed;
		JSONObject skate, activity;
		JSONArray sections, gps;
	}

	static class Activity {
		int id;
		String name, coverImgUrl, type;
		long createTime, applyB, applyE, startB, startE;
		double beginLat, beginLng, endLat, endLng;
		int beginRadius, endRadius;
		Set<String> applicants = new LinkedHashSet<>();
	}

	static final int PAGE = 10;
	static final String API_HOST = "http://api.rollerapp.example";
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] PLATFORMS = { "WEIXIN", "QQ", "WEIBO" };
	static final String[] INFO_KEYS = { "weixinInfo", "qqInfo", "weiboInfo" };
	static final String[] ID_KEYS = { "weixinId", "qqId", "weiboId" };

	final Map<String, Device> devices = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final List<Third> thirds = new ArrayList<>();
	final List<Skate> skates = new ArrayList<>();
	final Map<String, Integer> skateKeys = new HashMap<>();
	final List<Activity> activities = new ArrayList<>();
	final Set<String> likes = new HashSet<>();
	final List<JSONObject> feedback = new ArrayList<>(), shares = new ArrayList<>();
	final Map<String, Object[]> blobs = new HashMap<>();
	final JSONArray versions;
	final Map<String, Function<JSONObject, Object>> routes = new HashMap<>();

	Store(JSONObject seed) {
		long start = System.currentTimeMillis();
		JSONArray acts = seed.getJSONArray("activities");
		for (int i = 0; i < acts.size(); i++) {
			JSONObject o = acts.getJSONObject(i);
			Activity a = new Activity();
			a.id = i + 1;
			a.name = o.getString("name");
			a.coverImgUrl = o.getString("coverImgUrl");
			a.type = o.getString("type");
			a.createTime = start + hours(o, "createHours");
			a.applyB = start + hours(o, "applyBeginHours");
			a.applyE = start + hours(o, "applyEndHours");
			a.startB = start + hours(o, "startBeginHours");
			a.startE = start + hours(o, "startEndHours");
			a.beginLat = o.getDoubleValue("beginLat");
			a.beginLng = o.getDoubleValue("beginLng");
			a.beginRadius = o.getIntValue("beginRadius");
			a.endLat = o.getDoubleValue("endLat");
			a.endLng = o.getDoubleValue("endLng");
			a.endRadius = o.getIntValue("endRadius");
			activities.add(a);
		}
		versions = seed.getJSONArray("versions");
		routes.put("/device/signIn", this::signIn);
		routes.put("/device/setToken", this::setToken);
		routes.put("/user/checkMobile", this::checkMobile);
		routes.put("/user/mobileRegister", this::mobileRegister);
		routes.put("/user/mobileLogin", this::mobileLogin);
		routes.put("/user/bindMobile", this::bindMobile);
		routes.put("/user/thirdParty", this::thirdParty);
		routes.put("/user/queryBind", this::queryBind);
		routes.put("/user/cancelBind", this::cancelBind);
		routes.put("/user/modifyPassword", this::modifyPassword);
		routes.put("/user/resetPassword", this::resetPassword);
		routes.put("/user/modifyUser", this::modifyUser);
		routes.put("/user/submitDetail", this::submitDetail);
		routes.put("/user/uploadAvatar", this::uploadAvatar);
		routes.put("/user/getDetail", d -> userinfo(knownUser(str(d, "usersn"))));
		routes.put("/user/getBestLevel", this::bestLevel);
		routes.put("/user/like", this::like);
		routes.put("/user/position", this::position);
		routes.put("/user/share", this::share);
		routes.put("/skate/upload", this::upload);
		routes.put("/skate/detail", this::skateDetail);
		routes.put("/skate/record/pt", this::recordPt);
		routes.put("/skate/record/hd", this::recordHd);
		routes.put("/activity/list", this::activityList);
		routes.put("/activity/getDetail", d -> activityJson(activity(d.getIntValue("activityId"))));
		routes.put("/activity/checkIn", this::checkIn);
		routes.put("/activity/checkApply", this::checkApply);
		routes.put("/activity/signUp", this::signUp);
		routes.put("/activity/cancelApply", this::cancelApply);
		for (String w : new String[] { "day", "week", "month", "love" })
			routes.put("/rank/" + w, d -> rank(w, d));
		routes.put("/feedback/post", this::feedbackPost);
		routes.put("/feedback/list", this::feedbackList);
		routes.put("/version/app", this::version);
	}

	boolean isApi(String path) {
		return routes.containsKey(path);
	}

	Object call(String path, JSONObject d) {
		return routes.get(path).apply(d);
	}

	// ---- helpers

	static long hours(JSONObject o, String key) {
		return Math.round(o.getDoubleValue(key) * 3600_000L);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String str(JSONObject d, String key) {
		String s = d == null ? null : d.getString(key);
		return s == null ? "" : s.trim();
	}

	static String first(JSONObject d, String... keys) {
		for (String k : keys)
			if (!str(d, k).isEmpty()) return str(d, k);
		return "";
	}

	static String fmt(long millis) {
		return FMT.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
	}

	static long parse(String s) {
		try {
			return LocalDateTime.parse(s, FMT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String hash(String usersn, String password) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest((usersn + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : h) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((r2 - r1) / 2), 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	User knownUser(String usersn) {
		User u = users.get(usersn);
		if (u == null) throw new Refused("用户不存在");
		return u;
	}

	/** The caller: usersn when sent, else the current user of the device. */
	User caller(JSONObject d) {
		String sn = str(d, "usersn");
		if (!sn.isEmpty()) return users.get(sn);
		Device dev = devices.get(str(d, "devicesn"));
		return dev == null || dev.usersn == null ? null : users.get(dev.usersn);
	}

	User mustCaller(JSONObject d) {
		User u = caller(d);
		if (u == null) throw new Refused("用户不存在");
		return u;
	}

	User byMobile(String mobile) {
		for (User u : users.values())
			if (mobile.equals(u.mobile)) return u;
		return null;
	}

	void bindDevice(JSONObject d, User u) {
		Device dev = devices.get(str(d, "devicesn"));
		if (dev != null) dev.usersn = u.usersn;
	}

	Third third(String platform, String usersn) {
		for (Third t : thirds)
			if (t.platform.equals(platform) && usersn.equals(t.usersn)) return t;
		return null;
	}

	Third thirdById(long id) {
		for (Third t : thirds)
			if (t.id == id) return t;
		return null;
	}

	/** Binds the third-party ids a RegisterPhoneReq carries, when the account exists and is unbound. */
	void bindThirdIds(JSONObject d, User u) {
		for (String k : ID_KEYS) {
			Third t = d.getLongValue(k) == 0 ? null : thirdById(d.getLongValue(k));
			if (t != null && t.usersn == null && third(t.platform, u.usersn) == null) t.usersn = u.usersn;
		}
	}

	User newUser(String mobile, String password) {
		User u = new User();
		u.usersn = String.valueOf(100001 + users.size());
		u.mobile = mobile;
		u.pwHash = hash(u.usersn, password);
		users.put(u.usersn, u);
		return u;
	}

	static JSONObject loginReply(User u) {
		return obj("usersn", u.usersn, "submitDetail", u.submitDetail);
	}

	List<Skate> skatesOf(String usersn, boolean hdOnly) {
		List<Skate> l = new ArrayList<>();
		for (Skate s : skates)
			if (s.usersn.equals(usersn) && (!hdOnly || "HD".equals(s.type))) l.add(s);
		l.sort(Comparator.comparingLong((Skate s) -> parse(s.beginTime)).thenComparingInt(s -> s.id).reversed());
		return l;
	}

	static <T> List<T> page(List<T> all, int pageNumber) {
		int from = (Math.max(1, pageNumber) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	Activity activity(int id) {
		for (Activity a : activities)
			if (a.id == id) return a;
		throw new Refused("活动不存在");
	}

	// ---- devices

	Object signIn(JSONObject d) {
		String sn = str(d, "sn"), imei = str(d, "imei");
		Device dev = null;
		for (Device x : devices.values())
			if (x.sn.equals(sn) && x.imei.equals(imei)) dev = x;
		if (dev == null) {
			dev = new Device();
			dev.devicesn = "D" + (10001 + devices.size());
			dev.sn = sn;
			dev.imei = imei;
			devices.put(dev.devicesn, dev);
		}
		return dev.devicesn;
	}

	Object setToken(JSONObject d) {
		if (!devices.containsKey(str(d, "devicesn"))) throw new Refused("设备不存在");
		return null;
	}

	// ---- users

	Object checkMobile(JSONObject d) {
		if (str(d, "mobile").isEmpty()) throw new Refused("手机号码不能为空");
		return byMobile(str(d, "mobile")) != null;
	}

	Object mobileRegister(JSONObject d) {
		String mobile = str(d, "mobile");
		if (mobile.isEmpty() || str(d, "password").isEmpty()) throw new Refused("手机号码和密码不能为空");
		if (byMobile(mobile) != null) throw new Refused("该手机号码已经注册");
		User u = newUser(mobile, str(d, "password"));
		bindThirdIds(d, u);
		bindDevice(d, u);
		return u.usersn;
	}

	Object mobileLogin(JSONObject d) {
		User u = byMobile(str(d, "mobile"));
		if (u == null) throw new Refused("该手机号码尚未注册");
		if (!u.pwHash.equals(hash(u.usersn, str(d, "password")))) throw new Refused("密码错误");
		bindDevice(d, u);
		return loginReply(u);
	}

	Object bindMobile(JSONObject d) {
		String mobile = str(d, "mobile");
		if (mobile.isEmpty() || str(d, "password").isEmpty()) throw new Refused("手机号码和密码不能为空");
		User u = byMobile(mobile);
		if (u == null) u = newUser(mobile, str(d, "password"));
		else if (!u.pwHash.equals(hash(u.usersn, str(d, "password")))) throw new Refused("密码错误");
		bindThirdIds(d, u);
		bindDevice(d, u);
		return loginReply(u);
	}

	Object thirdParty(JSONObject d) {
		int p = -1;
		for (int i = 0; i < 3; i++)
			if (PLATFORMS[i].equals(str(d, "loginMode")) || (str(d, "loginMode").isEmpty() && d.getJSONObject(INFO_KEYS[i]) != null)) p = i;
		JSONObject info = p < 0 ? null : d.getJSONObject(INFO_KEYS[p]);
		if (info == null || str(info, "openid").isEmpty()) throw new Refused("第三方账号信息不完整");
		Third t = null;
		for (Third x : thirds)
			if (x.platform.equals(PLATFORMS[p]) && x.openid.equals(str(info, "openid"))) t = x;
		String usersn = str(d, "usersn");
		User u = usersn.isEmpty() ? null : knownUser(usersn);
		if (u != null && t != null && t.usersn != null && !t.usersn.equals(u.usersn)) throw new Refused("该账号已绑定其他用户");
		if (t == null) {
			t = new Third();
			t.platform = PLATFORMS[p];
			t.openid = str(info, "openid");
			t.id = 1001 + thirds.size();
			thirds.add(t);
		}
		t.profile = info;
		if (u != null) {
			Third old = third(t.platform, u.usersn);
			if (old != null && old != t) old.usersn = null;
			t.usersn = u.usersn;
		} else if (t.usersn != null) u = users.get(t.usersn);
		if (u != null) bindDevice(d, u);
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < 3; i++)
			o.put(ID_KEYS[i], i == p ? t.id : 0L);
		o.put("usersn", u == null ? "" : u.usersn);
		o.put("submitDetail", u != null && u.submitDetail);
		return o;
	}

	Object queryBind(JSONObject d) {
		User u = knownUser(str(d, "usersn"));
		JSONObject o = new JSONObject(true);
		o.put("mobile", u.mobile);
		for (int i = 0; i < 3; i++) {
			Third t = third(PLATFORMS[i], u.usersn);
			if (t != null) o.put(INFO_KEYS[i], t.profile);
		}
		return o;
	}

	Object cancelBind(JSONObject d) {
		User u = knownUser(str(d, "usersn"));
		Third t = third(str(d, "bindMode"), u.usersn);
		if (t == null) throw new Refused("该账号未绑定");
		t.usersn = null;
		return null;
	}

	Object modifyPassword(JSONObject d) {
		User u = mustCaller(d);
		String oldPass = first(d, "oldPassword", "oldpass", "oldPass"), newPass = first(d, "newPassword", "newpass", "newPass");
		if (!u.pwHash.equals(hash(u.usersn, oldPass))) throw new Refused("原密码错误");
		if (newPass.isEmpty()) throw new Refused("新密码不能为空");
		u.pwHash = hash(u.usersn, newPass);
		return null;
	}

	Object resetPassword(JSONObject d) {
		User u = byMobile(str(d, "mobile"));
		if (u == null) throw new Refused("该手机号码尚未注册");
		if (str(d, "newPassword").isEmpty()) throw new Refused("新密码不能为空");
		u.pwHash = hash(u.usersn, str(d, "newPassword"));
		return null;
	}

	static Object number(String v) {
		try {
			return Integer.valueOf(v);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(v);
			} catch (NumberFormatException e2) {
				return v;
			}
		}
	}

	Object modifyUser(JSONObject d) {
		User u = mustCaller(d);
		String type = first(d, "type", "modifyType"), value = first(d, "value", "content");
		try {
			switch (type) {
			case "NickName":
				if (value.isEmpty()) throw new Refused("昵称不能为空");
				u.nickname = value;
				break;
			case "Gender":
				u.gender = Integer.parseInt(value);
				break;
			case "Height":
				u.height = number(value);
				break;
			case "Weight":
				u.weight = number(value);
				break;
			case "Birthday":
				u.birthday = value;
				break;
			case "Address":
				int dash = value.indexOf('-');
				u.province = dash < 0 ? null : value.substring(0, dash);
				u.city = dash < 0 ? value : value.substring(dash + 1);
				break;
			case "CoverType":
				int c = Integer.parseInt(value);
				if (c < 0 || c > 8) throw new Refused("背景编号无效");
				u.coverType = c;
				break;
			default:
				throw new Refused("不支持的修改类型");
			}
		} catch (NumberFormatException e) {
			throw new Refused("数值格式错误");
		}
		return userinfo(u);
	}

	Object submitDetail(JSONObject d) {
		User u = mustCaller(d);
		if (d.containsKey("nickname")) u.nickname = str(d, "nickname");
		if (d.containsKey("gender")) u.gender = d.getIntValue("gender");
		if (d.containsKey("birthday")) u.birthday = str(d, "birthday");
		if (d.containsKey("height")) u.height = d.get("height");
		if (d.containsKey("weight")) u.weight = d.get("weight");
		if (d.containsKey("province")) u.province = d.getString("province");
		if (d.containsKey("city")) u.city = d.getString("city");
		if (d.containsKey("avatarUrl")) u.avatarUrl = d.getString("avatarUrl");
		if (d.containsKey("coverType") && d.getIntValue("coverType") >= 0 && d.getIntValue("coverType") <= 8) u.coverType = d.getIntValue("coverType");
		u.submitDetail = true;
		return userinfo(u);
	}

	Object uploadAvatar(JSONObject d) {
		User u = mustCaller(d);
		byte[] bytes;
		try {
			String data = str(d, "avatarData");
			bytes = Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1));
		} catch (IllegalArgumentException e) {
			throw new Refused("头像数据无效");
		}
		if (bytes.length == 0) throw new Refused("头像数据为空");
		String suffix = str(d, "avatarSuffix").replace(".", "").toLowerCase();
		if (suffix.isEmpty()) suffix = "jpg";
		String path = "/static/avatar/" + u.usersn + "_" + (blobs.size() + 1) + "." + suffix;
		blobs.put(path, new Object[] { suffix.equals("png") ? "image/png" : "image/" + (suffix.equals("jpg") ? "jpeg" : suffix), bytes });
		u.avatarUrl = API_HOST + path;
		return u.avatarUrl;
	}

	JSONObject userinfo(User u) {
		JSONObject o = obj("usersn", u.usersn, "mobile", u.mobile, "nickname", u.nickname, "gender", u.gender,
				"avatarUrl", u.avatarUrl, "coverType", u.coverType, "province", u.province, "city", u.city,
				"birthday", u.birthday, "height", u.height, "weight", u.weight, "submitDetail", u.submitDetail);
		int n = 0;
		for (String k : likes)
			if (k.endsWith("|" + u.usersn)) n++;
		o.put("likes", n);
		return o;
	}

	/** Seconds needed to reach km along a run: linear over (0,0), the km sections, then (mileage, elapsed). */
	static double timeTo(Skate s, double km) {
		List<double[]> pts = new ArrayList<>();
		pts.add(new double[] { 0, 0 });
		for (int i = 0; i < s.sections.size(); i++) {
			JSONObject x = s.sections.getJSONObject(i);
			if (x.getIntValue("section") <= s.mileage) pts.add(new double[] { x.getIntValue("section"), x.getIntValue("elapsed") });
		}
		pts.add(new double[] { s.mileage, s.elapsed });
		double[] prev = pts.get(0);
		for (double[] p : pts) {
			if (p[0] <= prev[0]) continue;
			if (p[0] >= km) return prev[1] + (p[1] - prev[1]) * (km - prev[0]) / (p[0] - prev[0]);
			prev = p;
		}
		return s.elapsed;
	}

	static JSONObject best(String project, Object result, String updateTime, int skateId) {
		return obj("project", project, "result", String.valueOf(result), "updateTime", updateTime, "skateId", skateId);
	}

	Object bestLevel(JSONObject d) {
		User u = knownUser(str(d, "usersn"));
		List<Skate> all = skatesOf(u.usersn, false);
		double love = 0, total = 0;
		long time = 0;
		int loves = 0;
		for (Skate s : all) {
			total += s.mileage;
			time += s.elapsed;
			if ("HD".equals(s.type)) {
				love += s.mileage;
				loves++;
			}
		}
		String last = all.isEmpty() ? fmt(System.currentTimeMillis()) : all.get(0).finishTime;
		JSONArray levels = new JSONArray();
		levels.add(best("love_mileage", round2(love), last, 0));
		levels.add(best("total_mileage", round2(total), last, 0));
		levels.add(best("total_time", time, last, 0));
		Skate fast = null, far = null, longest = null;
		for (Skate s : all) {
			if (fast == null || s.average > fast.average) fast = s;
			if (far == null || s.mileage > far.mileage) far = s;
			if (longest == null || s.elapsed > longest.elapsed) longest = s;
		}
		if (fast != null) {
			levels.add(best("fastest_speed", round2(fast.average), fast.finishTime, fast.id));
			levels.add(best("farthest_distance", round2(far.mileage), far.finishTime, far.id));
			levels.add(best("longest_time", longest.elapsed, longest.finishTime, longest.id));
		}
		String[] names = { "six_point_six_shorest_time", "half_marathon_shorest_time", "all_marathon_shorest_time" };
		double[] kms = { 6.6, 21.0975, 42.195 };
		for (int i = 0; i < 3; i++) {
			Skate bs = null;
			double bt = 0;
			for (Skate s : all) {
				if (s.mileage < kms[i]) continue;
				double t = timeTo(s, kms[i]);
				if (bs == null || t < bt) {
					bs = s;
					bt = t;
				}
			}
			if (bs != null) levels.add(best(names[i], Math.round(bt), bs.finishTime, bs.id));
		}
		return obj("skateCount", all.size(), "loveCount", loves, "bestLevels", levels);
	}

	Object like(JSONObject d) {
		User likee = knownUser(str(d, "likeUsersn"));
		User liker = caller(d);
		String who = liker != null ? liker.usersn : str(d, "devicesn");
		if (who.isEmpty()) throw new Refused("设备不存在");
		likes.add(who + "|" + likee.usersn);
		return null;
	}

	Object position(JSONObject d) {
		User u = caller(d);
		if (u != null && (u.city == null || u.city.isEmpty())) {
			u.province = d.getString("province");
			u.city = d.getString("city");
		}
		return null;
	}

	Object share(JSONObject d) {
		d.put("createTime", fmt(System.currentTimeMillis()));
		shares.add(d);
		return null;
	}

	// ---- runs

	Object upload(JSONObject d) {
		JSONObject sk = d.getJSONObject("skate");
		if (sk == null) throw new Refused("刷街数据不完整");
		String usersn = first(d, "usersn");
		if (usersn.isEmpty()) usersn = str(sk, "usersn");
		User u = usersn.isEmpty() ? caller(d) : users.get(usersn);
		if (u == null) throw new Refused("用户不存在");
		String key = u.usersn + "|" + (sk.getLongValue("id") != 0 ? sk.getLongValue("id") : str(sk, "beginTime"));
		if (skateKeys.containsKey(key)) return skateKeys.get(key);
		Skate s = new Skate();
		s.id = skates.size() + 1;
		s.usersn = u.usersn;
		s.skate = (JSONObject) sk.clone();
		s.skate.put("id", s.id);
		s.skate.put("usersn", u.usersn);
		s.type = str(sk, "type");
		s.beginTime = str(sk, "beginTime");
		s.finishTime = str(sk, "finishTime");
		s.mileage = sk.getDoubleValue("mileage");
		s.average = sk.getDoubleValue("average");
		s.elapsed = sk.getIntValue("elapsed");
		s.sections = d.getJSONArray("sections") == null ? new JSONArray() : d.getJSONArray("sections");
		s.sections.sort(Comparator.comparingInt(x -> ((JSONObject) x).getIntValue("section")));
		s.gps = d.getJSONArray("gps") == null ? new JSONArray() : d.getJSONArray("gps");
		s.gps.sort(Comparator.comparingLong(x -> ((JSONObject) x).getLongValue("ctime")));
		s.activity = d.getJSONObject("activity");
		s.activityId = s.activity == null ? 0 : s.activity.getIntValue("activityId");
		skates.add(s);
		skateKeys.put(key, s.id);
		return s.id;
	}

	Skate skate(long id) {
		if (id < 1 || id > skates.size()) throw new Refused("刷街记录不存在");
		return skates.get((int) id - 1);
	}

	Object skateDetail(JSONObject d) {
		Skate s = skate(d.getLongValue("skateId"));
		return obj("skate", s.skate, "sections", s.sections, "gps", s.gps, "activity", s.activity,
				"activityId", s.activityId);
	}

	Object recordPt(JSONObject d) {
		User u = knownUser(str(d, "usersn"));
		List<Skate> all = skatesOf(u.usersn, false);
		double total = 0;
		JSONArray rows = new JSONArray();
		for (Skate s : all)
			total += s.mileage;
		for (Skate s : page(all, d.getIntValue("pageNumber")))
			rows.add(s.skate);
		return obj("totalCount", all.size(), "totalMileage", round2(total), "skates", rows);
	}

	Object recordHd(JSONObject d) {
		User u = knownUser(str(d, "usersn"));
		List<Skate> all = skatesOf(u.usersn, true);
		double total = 0;
		for (Skate s : all)
			total += s.mileage;
		JSONArray rows = new JSONArray();
		for (Skate s : page(all, d.getIntValue("pageNumber"))) {
			Activity a = null;
			for (Activity x : activities)
				if (x.id == s.activityId) a = x;
			rows.add(obj("skateId", s.id, "beginTime", s.beginTime, "finishTime", s.finishTime,
					"mileage", s.mileage, "elapsed", s.elapsed, "activityId", s.activityId,
					"activityName", a == null ? null : a.name, "coverImgUrl", a == null ? null : a.coverImgUrl));
		}
		return obj("loveMileage", round2(total), "totalCount", all.size(), "records", rows);
	}

	// ---- activities

	JSONObject activityJson(Activity a) {
		return obj("id", a.id, "name", a.name, "coverImgUrl", a.coverImgUrl, "type", a.type,
				"applyBtime", fmt(a.applyB), "applyEtime", fmt(a.applyE), "startBtime", fmt(a.startB),
				"startEtime", fmt(a.startE), "beginLat", a.beginLat, "beginLng", a.beginLng,
				"beginRadius", a.beginRadius, "endLat", a.endLat, "endLng", a.endLng, "endRadius", a.endRadius,
				"applys", a.applicants.size(), "createTime", fmt(a.createTime));
	}

	Object activityList(JSONObject d) {
		List<Activity> all = new ArrayList<>(activities);
		all.sort(Comparator.comparingLong((Activity a) -> a.startB).reversed());
		JSONArray rows = new JSONArray();
		for (Activity a : page(all, d.getIntValue("pageNumber")))
			rows.add(activityJson(a));
		return rows;
	}

	Object checkIn(JSONObject d) {
		long now = System.currentTimeMillis();
		double lat = d.getDoubleValue("lat"), lng = d.getDoubleValue("lng");
		Activity best = null;
		double bestDist = 0;
		for (Activity a : activities) {
			double dist = distance(lat, lng, a.beginLat, a.beginLng);
			if (a.startB <= now && now <= a.startE && dist <= a.beginRadius && (best == null || dist < bestDist)) {
				best = a;
				bestDist = dist;
			}
		}
		return best == null ? null : activityJson(best);
	}

	Object checkApply(JSONObject d) {
		User u = users.get(str(d, "usersn"));
		Activity a = activity(d.getIntValue("activityId"));
		return u != null && a.applicants.contains(u.usersn);
	}

	Object signUp(JSONObject d) {
		User u = knownUser(str(d, "usersn"));
		Activity a = activity(d.getIntValue("activityId"));
		long now = System.currentTimeMillis();
		if (now < a.applyB) throw new Refused("报名尚未开始");
		if (now > a.applyE) throw new Refused("报名已截止");
		if (!a.applicants.add(u.usersn)) throw new Refused("你已报名该活动");
		return null;
	}

	Object cancelApply(JSONObject d) {
		User u = knownUser(str(d, "usersn"));
		if (!activity(d.getIntValue("activityId")).applicants.remove(u.usersn)) throw new Refused("你尚未报名该活动");
		return null;
	}

	// ---- rankings

	/** Windows as ViewPhb labels them: day, week (from Monday) and month (from the 1st), each starting at 03:00. */
	static long[] window(String w) {
		LocalDateTime base = LocalDateTime.now().minusHours(3);
		LocalDateTime from = w.equals("day") ? base.toLocalDate().atTime(3, 0)
				: w.equals("week") ? base.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atTime(3, 0)
				: base.toLocalDate().withDayOfMonth(1).atTime(3, 0);
		LocalDateTime to = w.equals("day") ? from.plusDays(1) : w.equals("week") ? from.plusWeeks(1) : from.plusMonths(1);
		ZoneId z = ZoneId.systemDefault();
		return new long[] { from.atZone(z).toInstant().toEpochMilli(), to.atZone(z).toInstant().toEpochMilli() };
	}

	Object rank(String w, JSONObject d) {
		long[] win = w.equals("love") ? null : window(w);
		Map<String, Double> sums = new HashMap<>();
		for (Skate s : skates) {
			long t = parse(s.finishTime.isEmpty() ? s.beginTime : s.finishTime);
			boolean in = win == null ? "HD".equals(s.type) : t >= win[0] && t < win[1];
			if (in && users.containsKey(s.usersn)) sums.merge(s.usersn, s.mileage, Double::sum);
		}
		List<String> order = new ArrayList<>(sums.keySet());
		order.sort(Comparator.comparingDouble((String k) -> -sums.get(k)).thenComparing(k -> k));
		User me = caller(d);
		JSONArray list = new JSONArray();
		JSONObject mine = null;
		for (int i = 0; i < order.size(); i++) {
			User u = users.get(order.get(i));
			JSONObject r = obj("ranking", i + 1, "usersn", u.usersn, "nickname", u.nickname, "avatarUrl", u.avatarUrl,
					"province", u.province, "city", u.city, "mileage", round2(sums.get(u.usersn)));
			if (i < 50) list.add(r);
			if (me != null && me.usersn.equals(u.usersn)) mine = r;
		}
		return obj("rankings", list, "mine", mine);
	}

	// ---- feedback and version

	Object feedbackPost(JSONObject d) {
		if (str(d, "content").isEmpty()) throw new Refused("反馈内容不能为空");
		JSONObject o = new JSONObject(true);
		User u = caller(d);
		o.put("devicesn", str(d, "devicesn"));
		o.put("usersn", u == null ? null : u.usersn);
		o.put("content", str(d, "content"));
		o.put("createTime", fmt(System.currentTimeMillis()));
		o.put("type", "FB");
		feedback.add(o);
		return null;
	}

	Object feedbackList(JSONObject d) {
		String dev = str(d, "devicesn");
		User u = caller(d);
		JSONArray rows = new JSONArray();
		for (JSONObject f : feedback) {
			if (!dev.equals(f.getString("devicesn")) && (u == null || !u.usersn.equals(f.getString("usersn")))) continue;
			rows.add(obj("createTime", f.get("createTime"), "content", f.get("content"), "type", f.get("type")));
		}
		return rows;
	}

	Object version(JSONObject d) {
		String client = str(d, "clientType").isEmpty() ? "ANDROID" : str(d, "clientType");
		JSONObject newest = null;
		for (int i = 0; i < versions.size(); i++)
			if (client.equals(versions.getJSONObject(i).getString("clientType"))) newest = versions.getJSONObject(i);
		if (newest == null) {
			newest = new JSONObject();
			newest.put("version", "0");
			newest.put("description", "");
			newest.put("createTime", fmt(System.currentTimeMillis()));
			newest.put("forceUpdate", false);
		}
		JSONObject o = (JSONObject) newest.clone();
		o.remove("clientType");
		return o;
	}

	// ---- pages and files (GET)

	Object[] page(String path) {
		if (blobs.containsKey(path)) return blobs.get(path);
		if (path.startsWith("/static/images/") && path.endsWith(".png")) return new Object[] { "image/png", png(path) };
		String[] p = path.split("/");
		try {
			if (path.startsWith("/activity/show/") || path.startsWith("/activity/share/")) return html(activityPage(activity(Integer.parseInt(p[3]))));
			if (path.startsWith("/skate/show/")) return html(skatePage(skate(Long.parseLong(p[3]))));
		} catch (Refused | NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return null;
		}
		switch (path) {
		case "/html/protocol.html":
			return html(doc("用户协议", "<p>欢迎使用本应用。注册即表示你同意以下条款：</p><ol><li>你应提供真实的手机号码并妥善保管密码。</li>"
					+ "<li>你上传的刷街记录、头像和反馈由你负责，不得含有违法内容。</li><li>刷街时请遵守交通规则，注意自身安全。</li>"
					+ "<li>我们仅为提供排行、活动和记录服务而使用你的位置与运动数据。</li></ol>"));
		case "/html/faqs.html":
			return html(doc("常见问题", "<h3>为什么少于1公里的刷街不保存？</h3><p>不足1公里的记录不会保存或上传。</p>"
					+ "<h3>如何参加爱心刷？</h3><p>在活动页报名，活动开始后在起点区域内开始刷街即可。</p>"
					+ "<h3>排行榜怎么统计？</h3><p>日、周、月榜按当日/周一/每月1号03:00起的里程统计；爱心刷总榜统计全部活动里程。</p>"));
		case "/":
			return html(doc("刷街", "<p>记录你的每一次刷街，参加爱心刷活动，和刷友一起上榜。</p>"));
		}
		return null;
	}

	static Object[] html(String s) {
		return new Object[] { "text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8) };
	}

	static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String doc(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	String activityPage(Activity a) {
		return doc(a.name, "<img src=\"" + esc(a.coverImgUrl) + "\" style=\"width:100%\"><p>报名时间：" + fmt(a.applyB) + " 至 " + fmt(a.applyE)
				+ "</p><p>活动时间：" + fmt(a.startB) + " 至 " + fmt(a.startE) + "</p><p>起点：" + a.beginLat + "," + a.beginLng + "（" + a.beginRadius
				+ "米内）</p><p>终点：" + a.endLat + "," + a.endLng + "（" + a.endRadius + "米内）</p><p>已报名：" + a.applicants.size() + "人</p>");
	}

	String skatePage(Skate s) {
		StringBuilder pts = new StringBuilder();
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (int i = 0; i < s.gps.size(); i++) {
			JSONObject g = s.gps.getJSONObject(i);
			minLat = Math.min(minLat, g.getDoubleValue("lat"));
			maxLat = Math.max(maxLat, g.getDoubleValue("lat"));
			minLng = Math.min(minLng, g.getDoubleValue("lng"));
			maxLng = Math.max(maxLng, g.getDoubleValue("lng"));
		}
		double span = Math.max(1e-6, Math.max(maxLat - minLat, maxLng - minLng));
		for (int i = 0; i < s.gps.size(); i++) {
			JSONObject g = s.gps.getJSONObject(i);
			pts.append(Math.round((g.getDoubleValue("lng") - minLng) / span * 280 + 10)).append(',')
					.append(Math.round((maxLat - g.getDoubleValue("lat")) / span * 280 + 10)).append(' ');
		}
		return doc("刷街记录", "<p>里程：" + s.mileage + "公里</p><p>用时：" + s.elapsed / 3600 + "小时" + s.elapsed % 3600 / 60 + "分" + s.elapsed % 60
				+ "秒</p><p>均速：" + s.average + "km/h</p><p>配速：" + s.skate.getIntValue("pace") / 60 + "'" + s.skate.getIntValue("pace") % 60
				+ "\"/公里</p><p>完成时间：" + esc(s.finishTime) + "</p><svg width=\"300\" height=\"300\"><polyline fill=\"none\" stroke=\"#e60\" stroke-width=\"3\" points=\""
				+ pts.toString().trim() + "\"/></svg>");
	}

	static byte[] png(String name) {
		BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int h = name.hashCode();
		g.setPaint(new GradientPaint(0, 0, new Color(h & 0xffffff), 320, 180, new Color((h >>> 8) ^ 0x808080)));
		g.fillRect(0, 0, 320, 180);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
