/*
 * Robolectric tests that drive the More tab, profile editing, third-party account binding, logout,
 * password change, the running screen's lock and the nickname rules, and check both the screens
 * and the records kept by the ApiServer that Harness starts. Most tests begin with login, which
 * registers an account through post, starts the launcher, walks the guide and signs in, leaving
 * the MainActivity controller in main for more() to use. Screens are followed by polling the next
 * started activity (open, next), and replies from worker threads are awaited with
 * Harness.idleUntil. Harness.app() must run before any post so the proxy properties are set and
 * the previous test's singletons are dropped. clear() waits for requests still in flight and
 * removes the system properties the tests set to steer share sign-in and the GPS track.
 */
package com.selvarix.happyskate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvarix.happyskate.activity.*;
import com.selvarix.happyskate.utils.Session;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** The More tab, editing the profile, RuningActivity; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoreProfileTest {
	/**
	 * Platform names used as keys of the sharesdk.<name>.openid and .nickname system properties; a
	 * test sets both to make a sign-in on that platform succeed, and without them the sign-in is
	 * cancelled (see bindStatePerPlatform). Their order matches the qq, wb and wx view arrays in
	 * bindAccounts.
	 */
	private static final String[] SHARE = { "QQ", "SinaWeibo", "Wechat" };
	/**
	 * An 8-digit random suffix, 10000000 to 99999999, so that phones ("139" + tag, 11 digits) and
	 * nicknames differ between tests that share one server for the whole JVM.
	 */
	private final String tag = String.valueOf(new Random().nextInt(90000000) + 10000000);
	/**
	 * Set by signIn, and replaced in logout after the guest entry; more() and the tests read the
	 * current main screen from it.
	 */
	private ActivityController<MainActivity> main;
	private String usersn;

	/** Lets the requests still in flight answer within this test. */
	@After
	public void clear() {
		// Waits until no HttpUtils thread is alive and the main looper is idle, so that a late
		// reply cannot reach the next test's fresh singletons.
		Harness.settle();
		// The properties are removed even for a test that failed before using them, so a later
		// test's sign-in is not quietly authorised.
		for (String p : SHARE) {
			System.clearProperty("sharesdk." + p + ".openid");
			System.clearProperty("sharesdk." + p + ".nickname");
		}
		System.clearProperty("happyskate.gpsTrack");
	}

	/**
	 * Returns the whole reply object; callers pick "data" themselves. The request goes to a fixed
	 * host name, and only the proxy properties set by Harness.server() send it to the local
	 * ApiServer, so Harness.app() or Harness.server() must have run first. Any I/O or parse
	 * failure is rethrown unchecked to fail the test.
	 */
	static JSONObject post(String path, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.rollerapp.example" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The server's current profile of the signed-in account, used to check that edits made on
	 * screen were really sent.
	 */
	JSONObject detail() {
		return post("/user/getDetail", "{\"usersn\":\"" + usersn + "\"}").getJSONObject("data");
	}

	/**
	 * Polls for up to 5 s until the app starts an activity, checks that it is of the expected
	 * class, and builds it through setup (create, start, resume). If nothing starts in time,
	 * idleUntil throws an AssertionError.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		Harness.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup();
	}

	static <T extends Activity> T next(Class<T> type) {
		return open(type).get();
	}

	/**
	 * The root must be an Activity or a View; any other type fails the cast, and an id missing
	 * from the layout fails with a null view.
	 */
	static void click(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		v.performClick();
	}

	static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Waits until the newest toast shows this exact text; an older toast with the same text would
	 * satisfy it at once.
	 */
	static void toast(String text) {
		Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** An account registered on the stand-in, signed in through the splash, the guide and LoginActivity. */
	void login(String phone, String pass) {
		// Called first so the proxy points at the ApiServer and the session, database and activity
		// list of the previous test are cleared.
		Application app = Harness.app();
		usersn = post("/user/mobileRegister", "{\"mobile\":\"" + phone + "\",\"password\":\"" + pass + "\"}").getString("data");
		// The nickname is "滑手" plus the last four digits of tag; editProfile expects exactly this
		// on the edit screen.
		post("/user/submitDetail", "{\"usersn\":\"" + usersn + "\",\"nickname\":\"滑手" + tag.substring(4) + "\"}");
		// The launch intent opens the splash, which goes on to FirstActivity; next waits up to 5 s
		// for it.
		Harness.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ViewGroup pager = next(FirstActivity.class).findViewById(R.id.viewpaper);
		// Each guide page is clicked in turn, which ends the guide and leads to LoginActivity.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		signIn(phone, pass);
	}

	void signIn(String phone, String pass) {
		// Also used alone, after a password change, when the app has returned to LoginActivity by
		// itself.
		LoginActivity login = next(LoginActivity.class);
		((TextView) login.findViewById(R.id.log_phone)).setText(phone);
		((TextView) login.findViewById(R.id.log_pass)).setText(pass);
		click(login, R.id.main_login);
		main = open(MainActivity.class);
	}

	/**
	 * The fragment transaction started by the tab click only runs once the main looper is idled,
	 * so the fragment can be found by its tag after that.
	 */
	View more() {
		click(main.get(), R.id.main_more);
		shadowOf(Looper.getMainLooper()).idle();
		return main.get().getSupportFragmentManager().findFragmentByTag("MoreFragment").getView();
	}

	String phone() {
		return "139" + tag;
	}

	@Test
	public void bindAccounts() {
		String phone = phone();
		login(phone, "pass123");
		click(more(), R.id.edit_userimg);
		BinduserActivity bind = next(BinduserActivity.class);
		// Without this wait the reply could overwrite the row after the assertion.
		Harness.settle(); // the session's number is shown before the queryBind reply
		assertEquals("手机号码 (" + phone + ")", text(bind, R.id.phone));
		// Index i links the image that toggles a binding (selected means bound), the row that
		// shows its label, and SHARE[i].
		int[] imgs = { R.id.qq_bindimg, R.id.wb_bindimg, R.id.wx_bindimg }, rows = { R.id.qq_bind, R.id.wb_bind, R.id.wx_bind };
		String[] labels = { "QQ账号 (", "微博账号 (", "微信账号 (" };
		for (int i = 0; i < 3; i++) {
			assertFalse(bind.findViewById(imgs[i]).isSelected());
			// The openid and nickname the platform sign-in will report; the row then shows the
			// nickname, for example "QQ12345678)" after the prefix.
			System.setProperty("sharesdk." + SHARE[i] + ".openid", "o" + SHARE[i] + tag);
			System.setProperty("sharesdk." + SHARE[i] + ".nickname", SHARE[i] + tag);
			click(bind, imgs[i]);
			View img = bind.findViewById(imgs[i]);
			Harness.idleUntil(img::isSelected, 5000);
			assertEquals(labels[i] + SHARE[i] + tag + ")", text(bind, rows[i]));
		}
		// Opened again, the state comes from /user/queryBind.
		BinduserActivity again = (BinduserActivity) Harness.start(new Intent(bind, BinduserActivity.class));
		// The wx image is the last one bound, so once it is selected the whole queryBind reply has
		// been applied.
		Harness.idleUntil(() -> again.findViewById(R.id.wx_bindimg).isSelected(), 5000);
		assertTrue(again.findViewById(R.id.qq_bindimg).isSelected());
		// Filled from /user/queryBind, the weibo row uses a different label prefix from the one
		// shown right after binding in the loop above.
		assertEquals("新浪微博 (SinaWeibo" + tag + ")", text(again, R.id.wb_bind));
		// Clicking an already selected image unbinds that platform; only the wx binding is
		// removed, so the server keeps qqInfo and drops weixinInfo.
		click(again, R.id.wx_bindimg);
		Harness.idleUntil(() -> !again.findViewById(R.id.wx_bindimg).isSelected(), 5000);
		assertEquals("微信账号 (未绑定)", text(again, R.id.wx_bind));
		JSONObject bound = post("/user/queryBind", "{\"usersn\":\"" + usersn + "\"}").getJSONObject("data");
		assertNull(bound.get("weixinInfo"));
		assertEquals("QQ" + tag, bound.getJSONObject("qqInfo").getString("nickname"));
	}

	@Test
	public void voicePromptsAndRemindLevels() {
		login(phone(), "pass123");
		View more = more();
		// 1 km is the level a new install starts with.
		assertEquals("1公里", text(more, R.id.tspl_txt));
		String[] labels = { "0.5公里", "1公里", "2公里", "5公里" };
		int[] rows = { R.id.jl1, R.id.jl2, R.id.jl3, R.id.jl4 }, ticks = { R.id.jl1_sel, R.id.jl2_sel, R.id.jl3_sel, R.id.jl4_sel };
		int[] steps = { 500, 1000, 2000, 5000 };
		// Going from index 3 down to 0 changes the level on each round, starting away from the
		// default index 1, and leaves 0.5 km (index 0) as the last choice, which is checked again
		// after the loop.
		for (int i = 3; i >= 0; i--) {
			click(more, R.id.more_tspl);
			SetsoundActivity set = next(SetsoundActivity.class);
			click(set, rows[i]);
			for (int j = 0; j < 4; j++) {
				assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, set.findViewById(ticks[j]).getVisibility());
			}
			click(set, R.id.back);
			assertTrue(set.isFinishing());
			// Pausing and resuming the main screen makes the More tab reload its label and the
			// running panel reload its prompt distance in metres, for example 5000 for the 5 km
			// row.
			main.pause().resume();
			assertEquals(labels[i], text(more, R.id.tspl_txt));
			Object runPanel = ReflectionHelpers.getField(main.get(), "viewRuning");
			assertEquals(steps[i], (int) ReflectionHelpers.callInstanceMethod(runPanel, "getSound"));
		}
		// The chosen level is ticked when the screen opens again.
		click(more, R.id.more_tspl);
		assertEquals(View.VISIBLE, next(SetsoundActivity.class).findViewById(R.id.jl1_sel).getVisibility());
		// Voice prompts are on by default; one click turns them off.
		CheckBox sound = more.findViewById(R.id.tz_Toggle);
		assertTrue(sound.isChecked());
		sound.performClick();
		// Cleared so that a null afterwards proves speakText produced no speech while prompts are
		// off.
		SpeechSynthesizer.lastSpoken = null;
		main.get().speakText("刷街开始");
		assertNull(SpeechSynthesizer.lastSpoken);
		// A new MainActivity reads the stored setting, so the unchecked box proves the choice
		// outlives the screen.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(restarted, R.id.main_more);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBox) restarted.findViewById(R.id.tz_Toggle)).isChecked());
	}

	@Test
	public void aboutPagesAndMoreRows() {
		login(phone(), "pass123");
		View more = more();
		click(more, R.id.more_about);
		AboutActivity about = next(AboutActivity.class);
		assertEquals("版本 1.0", text(about, R.id.version));
		// Each row of the about screen opens UserXyActivity with its own page address and title;
		// index i links url, row and title.
		String[] urls = { "http://api.rinkapp.example/html/protocol.html", "http://api.rinkapp.example/html/faqs.html" };
		int[] rows = { R.id.about_yhxy, R.id.about_cjwt };
		String[] titles = { "用户协议", "常见问题" };
		for (int i = 0; i < 2; i++) {
			click(about, rows[i]);
			UserXyActivity page = next(UserXyActivity.class);
			assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.content_web)).getLastLoadedUrl());
			assertEquals(titles[i], text(page, R.id.text));
		}
		// 清除缓存 removes the cover pictures the activities tab cached
		click(main.get(), R.id.main_axs);
		// The activities tab loads this cover picture into the image loader's disk cache; the file
		// is awaited before clearing so its deletion proves something.
		File cover = ImageLoader.getInstance().getDiskCache().get("http://api.rollerclub.example/static/images/activity_12.png");
		Harness.idleUntil(cover::exists, 5000);
		click(more(), R.id.more_clear);
		// Clearing is checked right after the click, with no idling, so it happens synchronously
		// on the main thread.
		assertEquals("清理成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(cover.exists());
		click(more, R.id.more_hp);
		// The rate row opens the store page of the app's package through an ACTION_VIEW intent.
		Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.selvarix.happyskate", rate.getDataString());
		// An older installed version is offered the server's newer one.
		Application app = RuntimeEnvironment.getApplication();
		// The installed version is lowered to 0.9 so that the server's 1.0 counts as newer and the
		// update dialog appears.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// No dialog may exist before the click, so the one awaited below comes from the version
		// check.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(more, R.id.more_version);
		Harness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新提示（1.0)", shadowOf(offer).getTitle().toString());
		// Share the app: the WeChat share is recorded and the panel closes.
		click(more, R.id.more_tjhy);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.wx).performClick();
		// Choosing the wx target closes the share panel, and the app logs the recorded share under
		// ShareTag once the server has answered.
		Harness.idleUntil(() -> !share.isShowing() && !ShadowLog.getLogsForTag("ShareTag").isEmpty(), 5000);
		assertTrue(ShadowLog.getLogsForTag("ShareTag").get(0).msg.startsWith("分享记录成功"));
	}

	@Test
	public void feedback() {
		login(phone(), "pass123");
		click(more(), R.id.more_yjfk);
		YjfkActivity fk = next(YjfkActivity.class);
		TextView input = fk.findViewById(R.id.fk_txt);
		// An empty message is refused with a toast and nothing is sent.
		click(fk, R.id.send);
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		String[] sent = { "第一条" + tag, "第二条" + tag };
		for (String s : sent) {
			input.setText(s);
			click(fk, R.id.send);
			// Each sent message is listed in fk_content once the server answers, and the input box
			// is emptied for the next message.
			Harness.idleUntil(() -> Harness.texts(fk.findViewById(R.id.fk_content)).contains(s), 5000);
			assertEquals("", input.getText().toString());
		}
		// A fresh screen loads the list from the server; the first message must come before the
		// second, so the list is in sending order.
		YjfkActivity again = (YjfkActivity) Harness.start(new Intent(fk, YjfkActivity.class));
		Harness.idleUntil(() -> Harness.texts(again.findViewById(R.id.fk_content)).contains(sent[1]), 5000);
		List<String> listed = Harness.texts(again.findViewById(R.id.fk_content));
		assertTrue(listed.indexOf(sent[0]) >= 0 && listed.indexOf(sent[0]) < listed.indexOf(sent[1]));
	}

	@Test
	public void logout() {
		login(phone(), "pass123");
		View out = more().findViewById(R.id.edit_pass);
		assertEquals(View.VISIBLE, out.getVisibility());
		out.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Harness.texts(confirm.getWindow().getDecorView()).contains("是否立即退出登录?"));
		// pro_t closes the dialog and keeps the session.
		confirm.findViewById(R.id.pro_t).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(Session.instance().isNotLogin());
		out.performClick();
		// sure_t ends the session, finishes the main screen and starts WelcomeActivity, which in
		// turn leads to LoginActivity.
		confirm.findViewById(R.id.sure_t).performClick();
		assertTrue(Session.instance().isNotLogin());
		assertTrue(main.get().isFinishing());
		next(WelcomeActivity.class);
		// main_try enters the app without an account; the edit_pass row, visible while signed in,
		// is then gone from the More tab.
		click(next(LoginActivity.class), R.id.main_try);
		main = open(MainActivity.class);
		assertEquals(View.GONE, more().findViewById(R.id.edit_pass).getVisibility());
	}

	@Test
	public void editProfile() {
		login(phone(), "pass123");
		// The edit screen shows the profile loaded into the session, so that load must finish
		// before it opens.
		Harness.idleUntil(() -> Session.instance().getUSerinfo() != null, 5000);
		click(main.get(), R.id.img_set);
		ActivityController<EdituserinfoActivity> edit = open(EdituserinfoActivity.class);
		EdituserinfoActivity ed = edit.get();
		assertEquals("滑手" + tag.substring(4), text(ed, R.id.name_txt));
		click(ed, R.id.edit_name);
		SetnikenameActivity nick = next(SetnikenameActivity.class);
		((TextView) nick.findViewById(R.id.name_edit)).setText("新名字" + tag);
		click(nick, R.id.save);
		Harness.idleUntil(nick::isFinishing, 5000);
		// The edit screen refreshes its rows on resume, which is how the new nickname reaches
		// name_txt.
		edit.pause().resume();
		assertEquals("新名字" + tag, text(ed, R.id.name_txt));
		// Gender, height, weight, birthday and place, each picked on the wheels.
		int[] rows = { R.id.edit_sexy, R.id.edit_high, R.id.edit_tz, R.id.edit_birt, R.id.edit_szd };
		int[] shown = { R.id.sexy_txt, R.id.high_txt, R.id.tz_txt, R.id.birt_txt, R.id.szd_txt };
		// Wheel indexes for each row, one per wheel used. The expected texts imply the offsets:
		// height index 75 shows 175cm, weight 25 shows 65kg, and birthday 50, 4, 19 shows
		// 1990-05-20, so month and day indexes start at zero.
		int[][] picks = { { 1 }, { 75 }, { 25 }, { 50, 4, 19 }, { 1, 2 } };
		String[] want = { "女", "175cm", "65kg", "1990-05-20", "上海 浦东新区" };
		int[] wheels = { R.id.wheel1, R.id.wheel2, R.id.wheel3 };
		for (int i = 0; i < rows.length; i++) {
			click(ed, rows[i]);
			Dialog wheel = ShadowDialog.getLatestDialog();
			for (int w = 0; w < picks[i].length; w++) {
				((WheelView) wheel.findViewById(wheels[w])).setCurrentItem(picks[i][w]);
			}
			wheel.findViewById(R.id.sure).performClick();
			// A final copy of i for the lambda; each pick is confirmed with the sure button and
			// the row text is awaited because it changes after the save reply.
			int row = i;
			Harness.idleUntil(() -> want[row].equals(text(ed, shown[row])), 5000);
		}
		// The avatar from the camera.
		click(ed, R.id.edit_userimg);
		// The first item of the photo choice dialog starts a camera request for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(ed).getNextStartedActivityForResult().intent;
		// The camera's reply carries a 48 by 48 bitmap in the "data" extra, which the app uploads
		// and then stores as the avatar URL.
		shadowOf(ed).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		Harness.idleUntil(() -> !Session.instance().getAvatarUrl().isEmpty(), 5000);
		JSONObject user = detail();
		assertEquals(Session.instance().getAvatarUrl(), user.getString("avatarUrl"));
		assertEquals("新名字" + tag, user.getString("nickname"));
		// The gender index 1 picked above is stored on the server as 0.
		assertEquals(0, user.getIntValue("gender"));
		assertEquals(175, user.getIntValue("height"));
		assertEquals(65, user.getIntValue("weight"));
		assertEquals("1990-05-20", user.getString("birthday"));
		assertEquals("上海", user.getString("province"));
		assertEquals("浦东新区", user.getString("city"));
		List<String> again = Harness.texts(Harness.start(new Intent(ed, EdituserinfoActivity.class)));
		for (String w : want) {
			assertTrue(w, again.contains(w));
		}
	}

	@Test
	public void changePassword() {
		String phone = phone();
		login(phone, "pass123");
		Harness.idleUntil(() -> Session.instance().getUSerinfo() != null, 5000);
		click(main.get(), R.id.img_set);
		click(next(EdituserinfoActivity.class), R.id.edit_pass);
		ChangepassActivity change = next(ChangepassActivity.class);
		// The wrong old password comes first, so the failure is seen while the account still has
		// pass123; the new and confirm fields are filled once and kept for both attempts.
		String[] olds = { "wrong12", "pass123" };
		((TextView) change.findViewById(R.id.new_pass)).setText("newpass1");
		((TextView) change.findViewById(R.id.sure_edit)).setText("newpass1");
		for (String old : olds) {
			((TextView) change.findViewById(R.id.old_pass)).setText(old);
			click(change, R.id.sure_button);
			// Only the success toast is followed by the app closing the main screen and going back
			// to LoginActivity.
			toast(old.equals("wrong12") ? "修改密码失败！" : "修改密码成功！");
		}
		// Signing in again with newpass1 proves the server took the new password.
		assertTrue(main.get().isFinishing());
		signIn(phone, "newpass1");
		assertFalse(Session.instance().isNotLogin());
	}

	@Test
	public void runingScreenShowsLastFix() throws Exception {
		// One line of latitude, longitude and place names; its path goes into happyskate.gpsTrack,
		// which the app reads for its location, and clear() removes the property again.
		File track = File.createTempFile("track", ".txt");
		Files.write(track.toPath(), "31.230416,121.473701,上海市,上海市,人民大道".getBytes(StandardCharsets.UTF_8));
		System.setProperty("happyskate.gpsTrack", track.getPath());
		Application app = Harness.app();
		// The fix is read asynchronously, so the session latitude stays 0 until it arrives.
		Harness.idleUntil(() -> Session.instance().getLocationLatitude() != 0, 5000);
		RuningActivity run = Robolectric.buildActivity(RuningActivity.class, new Intent(app, RuningActivity.class)).setup().get();
		BaiduMap map = ((MapView) run.findViewById(R.id.bmapView)).getMap();
		MyLocationData at = map.getLocationData();
		assertEquals(31.230416, at.latitude, 1e-9);
		assertEquals(121.473701, at.longitude, 1e-9);
		assertTrue(map.isMyLocationEnabled());
		// The map is centred on the fix at zoom 17, with the location layer on.
		assertEquals(17f, map.getMapStatus().zoom, 0.01);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(run.findViewById(R.id.btn_shut).isShown());
		// btn_shut locks the screen: the lock bar shows and btn_parse hides.
		click(run, R.id.btn_shut);
		assertEquals(View.VISIBLE, run.findViewById(R.id.lock).getVisibility());
		assertFalse(run.findViewById(R.id.btn_parse).isShown());
		View thumb = run.findViewById(R.id.btn_open);
		// Down and up at the same point (x 0) is a tap, which leaves the screen locked.
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("a tap does not unlock", run.findViewById(R.id.btn_parse).isShown());
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The up event at x 5000 is a long drag of the thumb, which unlocks: btn_parse shows again
		// and the lock hides.
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5000, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(run.findViewById(R.id.btn_parse).isShown());
		assertFalse(run.findViewById(R.id.lock).isShown());
		// Reached only when every assertion passed, so a failing run leaves the temporary file
		// behind.
		track.delete();
	}

	@Test
	public void nicknameRules() {
		Application app = Harness.app();
		SetnikenameActivity nick = Robolectric.buildActivity(SetnikenameActivity.class, new Intent(app, SetnikenameActivity.class)).setup().get();
		TextView name = nick.findViewById(R.id.name_edit);
		// Pairs of input and expected toast, where null means no toast, so the name is accepted.
		// Refused are the empty name, a space, a '!', and 17 latin letters; accepted are an
		// underscore with digits, and 16 Chinese characters.
		String[][] cases = { { "", "请输入昵称！" }, { "滑手 一号", "请输入合法昵称" }, { "skater!", "请输入合法昵称" },
				{ "abcdefghijklmnopq", "请输入合法昵称" }, { "刷街_2015", null }, { "一二三四五六七八九十一二三四五六", null } };
		for (String[] c : cases) {
			// Reset before each case so a toast from the previous case cannot stand for this one.
			ShadowToast.reset();
			name.setText(c[0]);
			click(nick, R.id.save);
			// The input is the assertion message, naming the failing case.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void bindStatePerPlatform() {
		// Run before the posts below so they reach the ApiServer; login later resets the app again
		// but keeps the server's data.
		Harness.app();
		String other = post("/user/mobileRegister", "{\"mobile\":\"137" + tag + "\",\"password\":\"pass123\"}").getString("data");
		// A second account, phone "137" + tag, takes the QQ openid "q" + tag, so this user's
		// attempt to bind the same openid must be refused.
		post("/user/thirdParty", "{\"usersn\":\"" + other + "\",\"loginMode\":\"QQ\",\"qqInfo\":{\"openid\":\"q" + tag + "\",\"nickname\":\"别人\"}}");
		login(phone(), "pass123");
		// The weibo binding is made directly on the server, so the screen can only learn it from
		// /user/queryBind.
		post("/user/thirdParty", "{\"usersn\":\"" + usersn + "\",\"loginMode\":\"WEIBO\",\"weiboInfo\":{\"openid\":\"w" + tag
				+ "\",\"screenName\":\"微博" + tag + "\"}}");
		BinduserActivity bind = (BinduserActivity) Harness.start(new Intent(main.get(), BinduserActivity.class));
		Harness.idleUntil(() -> bind.findViewById(R.id.wb_bindimg).isSelected(), 5000);
		assertEquals("新浪微博 (微博" + tag + ")", text(bind, R.id.wb_bind));
		assertFalse(bind.findViewById(R.id.qq_bindimg).isSelected());
		assertFalse(bind.findViewById(R.id.wx_bindimg).isSelected());
		assertEquals("QQ账号 (未绑定)", text(bind, R.id.qq_bind));
		// No QQ account signed in: cancelled. A QQ account bound to someone else: refused.
		click(bind, R.id.qq_bindimg);
		// With no sharesdk.QQ properties set the platform sign-in is cancelled.
		toast("取消授权");
		// Now the sign-in reports the openid the other account already holds.
		System.setProperty("sharesdk.QQ.openid", "q" + tag);
		System.setProperty("sharesdk.QQ.nickname", "别人");
		click(bind, R.id.qq_bindimg);
		toast("该账号已绑定其他用户");
		assertFalse(bind.findViewById(R.id.qq_bindimg).isSelected());
		assertEquals("QQ账号 (未绑定)", text(bind, R.id.qq_bind));
		// The refusal leaves the other account's QQ binding in place.
		assertNotNull(post("/user/queryBind", "{\"usersn\":\"" + other + "\"}").getJSONObject("data").get("qqInfo"));
	}
}
