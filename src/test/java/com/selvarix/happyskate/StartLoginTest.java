/*
 * Robolectric tests of the splash screen, the first-open guide, phone login, the try button and
 * third-party login. They run against an HTTP API at api.rollerapp.example. api() posts to that
 * server directly to create accounts or details. type, click, toast and next drive the screens and
 * wait on the main looper for the toast or started activity the app produces. A third-party
 * account is chosen by the sharesdk.<platform>.openid and nickname properties, which clearAccounts
 * removes after each test.
 */
package com.selvarix.happyskate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvarix.happyskate.activity.BindThirdActivity;
import com.selvarix.happyskate.activity.FirstActivity;
import com.selvarix.happyskate.activity.LoginActivity;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.activity.PersoninfoActivity;
import com.selvarix.happyskate.activity.RegisterActivity;
import com.selvarix.happyskate.activity.ThirdsuccActivity;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.utils.Session;
import com.tencent.android.tpush.XGPushConfig;

import cn.smssdk.SMSSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

/** Splash, first-open guide, phone login and try, third-party login; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	/**
	 * Random phone numbers and openids, so accounts made by earlier runs do not collide.
	 */
	static final Random RND = new Random();

	@After
	public void clearAccounts() {
		Harness.settle();
		for (String p : new String[] { "QQ", "SinaWeibo", "Wechat" }) {
			System.clearProperty("sharesdk." + p + ".openid");
			System.clearProperty("sharesdk." + p + ".nickname");
		}
	}

	static Application app() {
		Application app = Harness.app();
		// The static list of EimApplication's open screens survives between tests, so it is
		// emptied by reflection.
		ReflectionHelpers.<List<?>>getStaticField(EimApplication.class, "activities").clear();
		SMSSDK.unregisterAllEventHandler(); // screens of earlier tests were never destroyed
		return app;
	}

	static String phone() {
		// Eleven digits, for example "1380" + 1234567 = 13801234567. The suffix is always 1000000
		// to 9999999.
		return "1380" + (1000000 + RND.nextInt(9000000));
	}

	/** Posts to the API stand-in directly (test setup and reading the server's view). */
	static JSONObject api(String path, Object... kv) {
		// kv alternates keys and values, so an odd count throws ArrayIndexOutOfBoundsException.
		JSONObject d = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			d.put((String) kv[i], kv[i + 1]);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.rollerapp.example" + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				// The fields are wrapped as {"data":{...}}.
				o.write(("{\"data\":" + d.toJSONString() + "}").getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String user(String phone, String pass) {
		// The data field of the registration reply is the new account's usersn, which the tests
		// compare with Session.
		return api("/user/mobileRegister", "mobile", phone, "password", pass).getString("data");
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// Clearing earlier toasts stops an old toast with the same text from satisfying toast().
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void toast(String text) {
		Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** The next screen the app starts, checked to be cls. */
	static Intent next(Class<?> cls) {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array, so the lambda can hand back the intent it polled.
		Intent[] i = new Intent[1];
		Harness.idleUntil(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
		assertEquals(cls.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	static Activity open(Class<?> cls) {
		return Harness.start(next(cls));
	}

	static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The package's launch intent opens the splash screen.
		return Harness.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	static long apiLogs(String path) {
		// Counts the API log lines that carry the request message for this path.
		return ShadowLog.getLogsForTag("API").stream().filter(l -> l.msg.contains(path + "接口请求报文")).count();
	}

	@Test
	public void splashSignsInFreshInstallAndSendsMissingToken() {
		Application app = app();
		launch();
		next(FirstActivity.class);
		String sn = Session.instance().getDevicesn();
		// A new install gets a device sn made of "D" and digits.
		assertTrue(sn, sn.matches("D\\d+"));
		assertEquals(XGPushConfig.getToken(app), Session.instance().getDeviceToken());
		assertTrue(ShadowLog.getLogsForTag("API").stream().allMatch(l -> l.msg.startsWith("https://api.rollerapp.example/")));
		Session.instance().setDeviceToken("");
		launch();
		next(FirstActivity.class);
		// Over both launches, the stored sn means there is one sign-in, and the emptied token is
		// sent once.
		assertEquals(1, apiLogs("/device/signIn"));
		assertEquals(1, apiLogs("/device/setToken"));
		assertEquals(sn, Session.instance().getDevicesn());
		assertEquals(XGPushConfig.getToken(app), Session.instance().getDeviceToken());
		// without the phone state permission the device signs in all the same
		Session.instance().setDevicesn("");
		// Denies the phone state permission in the shadow telephony manager; a fresh sn must still
		// come back.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		launch();
		next(FirstActivity.class);
		assertEquals(2, apiLogs("/device/signIn"));
		assertTrue(Session.instance().getDevicesn().matches("D\\d+"));
	}

	@Test
	public void splashRoutesByLoginAndDetails() {
		app();
		Session s = Session.instance();
		s.setDevicesn(api("/device/signIn", "sn", "r" + RND.nextInt(), "imei", "").getString("data"));
		s.setDeviceToken("t");
		// Marks the guide as seen, so the splash routes by login: a user without details goes to
		// PersoninfoActivity, and one with details to MainActivity.
		s.setFirstOpen();
		s.setUsersn(user(phone(), "secret1"));
		launch();
		next(PersoninfoActivity.class);
		s.setSubmitDetail(true);
		launch();
		next(MainActivity.class);
		// a refused token (unknown device) still routes on, and nothing is cached
		s.logout();
		s.setDevicesn("D0");
		s.setDeviceToken("");
		launch();
		next(LoginActivity.class);
		// An unknown device sn with no token still reaches login, and the token stays empty.
		assertEquals("", s.getDeviceToken());
	}

	@Test
	public void firstOpenGuidePagesToLoginOnce() {
		app();
		launch();
		Activity first = open(FirstActivity.class);
		ViewPager pager = first.findViewById(R.id.viewpaper);
		pager.setCurrentItem(1);
		Harness.idleUntil(() -> pager.getCurrentItem() == 1, 1000);
		View page = null;
		// Keeps the last pager child that has a click listener; tapping it leaves the guide.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners())
				page = pager.getChildAt(i);
		page.performClick();
		next(LoginActivity.class);
		assertTrue(first.isFinishing());
		// The guide runs only once: the next launch goes straight to login.
		assertFalse(Session.instance().isFirstOpen());
		launch();
		next(LoginActivity.class);
	}

	@Test
	public void phoneLoginRefusesWrongPasswordThenRoutesAndTryEntersMain() {
		app();
		String phone = phone(), usersn = user(phone, "secret1");
		Activity login = Harness.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.log_phone, phone);
		type(login, R.id.log_pass, "secret2");
		click(login, R.id.main_login);
		toast("密码错误");
		assertTrue(Session.instance().isNotLogin());
		type(login, R.id.log_pass, "secret1");
		click(login, R.id.main_login);
		next(PersoninfoActivity.class);
		assertEquals(usersn, Session.instance().getUsersn());
		assertEquals(phone, Session.instance().getPhone());
		login = Harness.start(new Intent(login, LoginActivity.class));
		click(login, R.id.main_try);
		next(MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void phoneLoginChecks() {
		app();
		Activity login = Harness.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		// Each row is a phone, a password and the toast expected for them: a 7-digit number, an
		// empty password, 5 characters, and a phone that is not registered.
		String[][] cases = { { "1380000", "secret1", "请输入正确的手机号码！" }, { phone(), "", "请输入密码！" },
				{ phone(), "12345", "密码不能少于6位！" }, { phone(), "secret1", "该手机号码尚未注册" } };
		for (String[] c : cases) {
			type(login, R.id.log_phone, c[0]);
			type(login, R.id.log_pass, c[1]);
			click(login, R.id.main_login);
			toast(c[2]);
		}
		String phone = phone(), usersn = user(phone, "secret1");
		api("/user/submitDetail", "usersn", usersn, "nickname", "滑手");
		type(login, R.id.log_phone, phone);
		// The password field still holds "secret1" from the last case, so only the phone changes.
		click(login, R.id.main_login);
		next(MainActivity.class);
		assertTrue(Session.instance().getSubmitDetail());
	}

	/** Taps the platform's button on a new LoginActivity, signed out, with that stand-in account. */
	static void thirdLogin(int button, String platform, String openid) {
		// Read as the platform's account for the next login; clearAccounts removes it.
		System.setProperty("sharesdk." + platform + ".openid", openid);
		System.setProperty("sharesdk." + platform + ".nickname", "滑手" + openid);
		Session.instance().logout();
		click(Harness.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), button);
	}

	@Test
	public void thirdPartyLoginBindsExistingAccountThenLogsIn() {
		app();
		String phone = phone(), usersn = user(phone, "secret1"), openid = "wx" + RND.nextInt(1 << 30);
		thirdLogin(R.id.main_wx, "Wechat", openid);
		Activity result = open(ThirdsuccActivity.class);
		assertTrue(Harness.texts(result).contains("微信登录成功"));
		// have_user leads to binding an existing phone account to this openid.
		click(result, R.id.have_user);
		Activity bind = open(BindThirdActivity.class);
		type(bind, R.id.phone_edit, phone);
		type(bind, R.id.pass, "secret2");
		click(bind, R.id.finish_button);
		toast("密码错误");
		type(bind, R.id.pass, "secret1");
		click(bind, R.id.finish_button);
		next(PersoninfoActivity.class);
		assertEquals(usersn, Session.instance().getUsersn());
		// The bound openid now logs straight into the same account.
		thirdLogin(R.id.main_wx, "Wechat", openid);
		next(PersoninfoActivity.class);
		assertEquals(usersn, Session.instance().getUsersn());
	}

	@Test
	public void thirdPartyPlatformSelectsTextsAndId() {
		app();
		String openid = "qq" + RND.nextInt(1 << 30), phone = phone();
		thirdLogin(R.id.main_qq, "QQ", openid);
		Activity result = open(ThirdsuccActivity.class);
		assertTrue(Harness.texts(result).contains("QQ登录成功"));
		// haveno_user leads to registering a new account for the openid.
		click(result, R.id.haveno_user);
		Activity reg = open(RegisterActivity.class);
		String usersn = RegisterDetailsTest.register(reg, phone, "secret1");
		thirdLogin(R.id.main_qq, "QQ", openid);
		next(PersoninfoActivity.class);
		assertEquals(usersn, Session.instance().getUsersn());
		openid = "wb" + RND.nextInt(1 << 30);
		thirdLogin(R.id.main_wb, "SinaWeibo", openid);
		result = open(ThirdsuccActivity.class);
		assertTrue(Harness.texts(result).contains("微博登录成功"));
		click(result, R.id.have_user);
		Activity bind = open(BindThirdActivity.class);
		assertTrue(Harness.texts(bind).contains("绑定微博账号"));
		api("/user/submitDetail", "usersn", usersn, "nickname", "滑手");
		type(bind, R.id.phone_edit, phone);
		type(bind, R.id.pass, "secret1");
		click(bind, R.id.finish_button);
		// Binding an account that already has details goes to MainActivity, not to the details
		// screen.
		next(MainActivity.class);
		Session.instance().setFirstOpen(); // a relaunch after binding an account with details opens main
		launch();
		next(MainActivity.class);
		thirdLogin(R.id.main_wb, "SinaWeibo", openid);
		next(MainActivity.class);
		assertEquals(usersn, Session.instance().getUsersn());
	}
}
