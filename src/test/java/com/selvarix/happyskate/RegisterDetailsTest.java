/*
 * Robolectric tests that drive the registration, forgotten-password and personal-details screens
 * by typing and clicking through StartLoginTest's helpers, then check the result in Session and on
 * the server through api(). SMS codes are read back from the SMSSDK log by code(), and register()
 * chains phone, code, passwords and submit for other tests to reuse. Wheel pickers and the cover
 * picker are worked on whichever dialog was shown last, so each helper call must come straight
 * after the click that opens it. Every test starts the app with StartLoginTest.app(), and
 * Harness.settle() runs after each one.
 */
package com.selvarix.happyskate;

import static com.selvarix.happyskate.StartLoginTest.api;
import static com.selvarix.happyskate.StartLoginTest.click;
import static com.selvarix.happyskate.StartLoginTest.next;
import static com.selvarix.happyskate.StartLoginTest.open;
import static com.selvarix.happyskate.StartLoginTest.phone;
import static com.selvarix.happyskate.StartLoginTest.toast;
import static com.selvarix.happyskate.StartLoginTest.type;
import static com.selvarix.happyskate.StartLoginTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selvarix.happyskate.activity.ForgetpassActivity;
import com.selvarix.happyskate.activity.LoginActivity;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.activity.NewpassActivity;
import com.selvarix.happyskate.activity.PersoninfoActivity;
import com.selvarix.happyskate.activity.RegisterActivity;
import com.selvarix.happyskate.utils.Session;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Register with SMS code, forgotten password, personal details, position upload; and their checks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDetailsTest {

	@After
	public void after() {
		Harness.settle();
	}

	/**
	 * Starts LoginActivity directly from the application context and returns it; the
	 * forgotten-password test calls it again to get a fresh login screen after the reset.
	 */
	static Activity login() {
		return Harness.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	/** The code the SMS stand-in sent to phone. */
	static String code(String phone) {
		// A one-element array lets the polling lambda hand the code back, since a lambda cannot
		// assign a local variable.
		String[] c = new String[1];
		Harness.idleUntil(() -> {
			// Every poll rescans the whole SMSSDK log, so if a phone received more than one code
			// the last matching line wins; the code is the text after the last space, e.g. "code
			// for 13750001234: 4821" gives "4821".
			for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SMSSDK"))
				if (l.msg.startsWith("code for " + phone + ": "))
					c[0] = l.msg.substring(l.msg.lastIndexOf(' ') + 1);
			return c[0] != null;
		}, 5000);
		return c[0];
	}

	static void passwords(Activity a, String pass, String sure) {
		type(a, R.id.pass_edit, pass);
		type(a, R.id.sure_edit, sure);
	}

	/** Registers phone on a RegisterActivity (code from the SMS log); returns the new usersn. */
	static String register(Activity reg, String phone, String pass) {
		// The phone must be typed before the code is requested, and the code is read back from the
		// log before the form is submitted.
		type(reg, R.id.reg_phone, phone);
		click(reg, R.id.reg_fsyzm);
		type(reg, R.id.reg_jy, code(phone));
		passwords(reg, pass, pass);
		click(reg, R.id.reg_button);
		// The usersn is read from Session only after PersoninfoActivity has opened, which is when
		// registration has finished.
		next(PersoninfoActivity.class);
		return Session.instance().getUsersn();
	}

	/** A GSM SMS-DELIVER PDU carrying text as UCS-2. */
	static byte[] pdu(String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// UTF-16BE gives UCS-2 for these characters, two bytes each, so a 10-character text yields
		// 20 bytes of user data.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// The header entries are written unchanged; only the last one varies, the user-data length
		// in bytes, and write(int) keeps just its low 8 bits.
		for (int b : new int[] { 0, 4, 8, 0x81, 0x01, 0x96, 0, 0, 0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23, ud.length })
			o.write(b);
		o.write(ud, 0, ud.length);
		return o.toByteArray();
	}

	@Test
	public void registerWithSmsCode() {
		StartLoginTest.app();
		click(login(), R.id.main_regiter);
		Activity reg = open(RegisterActivity.class);
		String phone = phone();
		type(reg, R.id.reg_phone, phone);
		click(reg, R.id.reg_fsyzm);
		toast("发送验证码成功");
		String code = code(phone);
		// Once a code has been sent, the send button turns into a countdown that starts at 60.
		assertEquals("重新发送(60)", ((TextView) reg.findViewById(R.id.reg_fsyzm)).getText().toString());
		// Picks a code that surely differs from the real one: "1111" when the real code is "0000",
		// otherwise "0000".
		type(reg, R.id.reg_jy, code.equals("0000") ? "1111" : "0000");
		passwords(reg, "secret1", "secret1");
		click(reg, R.id.reg_button);
		toast("验证码错误！");
		// Delivers the real code as an incoming SMS; the screen is expected to fill it into the
		// code field and lock that field.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu("【爱心刷】验证码：" + code + "，5分钟内有效") });
		reg.sendBroadcast(sms);
		TextView field = reg.findViewById(R.id.reg_jy);
		Harness.idleUntil(() -> code.equals(field.getText().toString()), 2000);
		assertFalse(field.isEnabled());
		// The passwords are still filled in from the failed attempt, so this submit carries the
		// correct code.
		click(reg, R.id.reg_button);
		next(PersoninfoActivity.class);
		// Logging in through the API gives the server's usersn for this phone, which must equal
		// the one Session now holds.
		JSONObject login = api("/user/mobileLogin", "mobile", phone, "password", "secret1").getJSONObject("data");
		assertEquals(login.getString("usersn"), Session.instance().getUsersn());
	}

	@Test
	public void numberAndPasswordChecks() {
		StartLoginTest.app();
		String known = phone();
		// Registers this number on the server first, so requesting a code for it hits the "already
		// registered" check.
		user(known, "secret1");
		Activity reg = Harness.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		// An 11-digit number that starts with 2 is refused before any code is sent.
		type(reg, R.id.reg_phone, "23800001111");
		click(reg, R.id.reg_fsyzm);
		toast("请输入正确的手机号码！");
		type(reg, R.id.reg_phone, known);
		click(reg, R.id.reg_fsyzm);
		toast("该手机号码已经注册！");
		// Each row gives code, password, confirmation and the expected toast; each row fixes the
		// field the previous row left wrong, so the rows reach the checks one after another in the
		// order the screen runs them.
		String[][] cases = { { "", "", "", "请输入验证码！" }, { "1234", "", "", "请输入密码！" },
				{ "1234", "12345", "12345", "密码不能少于6位！" }, { "1234", "secret1", "", "请确认密码！" },
				{ "1234", "secret1", "secret2", "两次输入密码不一致！" } };
		for (String[] c : cases) {
			type(reg, R.id.reg_jy, c[0]);
			passwords(reg, c[1], c[2]);
			click(reg, R.id.reg_button);
			toast(c[3]);
		}
		Activity forget = Harness.start(new Intent(reg, ForgetpassActivity.class));
		type(forget, R.id.reg_phone, phone());
		click(forget, R.id.reg_fsyzm);
		toast("该手机号码尚未注册！");
		// A fresh number that was never registered passes the local password checks in the last
		// row and then fails on the server.
		Activity newpass = Harness.start(new Intent(reg, NewpassActivity.class).putExtra("phone", phone()));
		String[][] newCases = { { "12345", "12345", "密码不能少于6位！" }, { "secret1", "secret2", "两次输入密码不一致！" },
				{ "secret1", "secret1", "修改密码失败！" } };
		for (String[] c : newCases) {
			passwords(newpass, c[0], c[1]);
			click(newpass, R.id.sure_button);
			toast(c[2]);
		}
	}

	@Test
	public void forgottenPasswordResetThenLogsIn() {
		StartLoginTest.app();
		// The usersn returned at creation is kept to prove that the later login reaches the same
		// account.
		String phone = phone(), usersn = user(phone, "secret1");
		click(login(), R.id.img_forget);
		Activity forget = open(ForgetpassActivity.class);
		type(forget, R.id.reg_phone, phone);
		click(forget, R.id.reg_fsyzm);
		type(forget, R.id.reg_jy, code(phone));
		click(forget, R.id.reg_button);
		Activity newpass = open(NewpassActivity.class);
		passwords(newpass, "newpass1", "newpass1");
		click(newpass, R.id.sure_button);
		toast("修改密码成功！");
		// A successful reset finishes the new-password screen.
		assertTrue(newpass.isFinishing());
		Activity login = login();
		type(login, R.id.log_phone, phone);
		type(login, R.id.log_pass, "newpass1");
		click(login, R.id.main_login);
		next(PersoninfoActivity.class);
		assertEquals(usersn, Session.instance().getUsersn());
	}

	/** Sets the wheels of the open WheelDialog and confirms. */
	static void wheels(int... items) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Values go to wheel1, wheel2 and wheel3 in that order; wheels beyond the values given are
		// left where they are.
		int[] ids = { R.id.wheel1, R.id.wheel2, R.id.wheel3 };
		for (int i = 0; i < items.length; i++)
			((WheelView) d.findViewById(ids[i])).setCurrentItem(items[i]);
		d.findViewById(R.id.sure).performClick();
		// Waits for the dialog to close, so the field under it has been updated before the caller
		// goes on.
		Harness.idleUntil(() -> !d.isShowing(), 1000);
	}

	@Test
	public void personalDetailsSubmittedToServer() {
		StartLoginTest.app();
		String usersn = user(phone(), "secret1");
		// Setting the usersn directly puts the app in the state of a just-registered user without
		// going through registration.
		Session.instance().setUsersn(usersn);
		Activity p = Harness.start(new Intent(RuntimeEnvironment.getApplication(), PersoninfoActivity.class));
		type(p, R.id.name_edit, "滑板少年");
		click(p, R.id.xb_woman);
		click(p, R.id.high_edit);
		// Wheel index 75 appears as "175cm"; likewise 25 gives "65kg" and 55, 5, 14 give
		// "1995-06-15" in the combined check below.
		wheels(75);
		click(p, R.id.tz_edit);
		wheels(25);
		click(p, R.id.csrq_edit);
		wheels(55, 5, 14);
		click(p, R.id.szd_edit);
		wheels(3); // only the province turned: its first city
		// Province index 3 with its first city gives "浙江 杭州".
		assertTrue(Harness.texts(p).contains("浙江 杭州"));
		click(p, R.id.szd_edit);
		// Province index 1 with city index 2 gives "上海 浦东新区", replacing the earlier choice.
		wheels(1, 2);
		click(p, R.id.change_back);
		Dialog back = ShadowDialog.getLatestDialog();
		GridView grid = back.findViewById(R.id.img_grid);
		// The cover chosen at grid position 2 reaches the server as coverType 2.
		grid.performItemClick(null, 2, 2);
		back.findViewById(R.id.sure).performClick();
		Harness.idleUntil(() -> !back.isShowing(), 1000);
		assertTrue(Harness.texts(p).containsAll(java.util.List.of("175cm", "65kg", "1995-06-15", "上海 浦东新区")));
		click(p, R.id.up_button);
		next(MainActivity.class);
		assertTrue(Session.instance().getSubmitDetail());
		JSONObject u = api("/user/getDetail", "usersn", usersn).getJSONObject("data");
		assertEquals("滑板少年", u.getString("nickname"));
		// Choosing xb_woman is sent as gender 0.
		assertEquals(0, u.getIntValue("gender"));
		assertEquals(175, u.getIntValue("height"));
		assertEquals(65, u.getIntValue("weight"));
		assertEquals("1995-06-15", u.getString("birthday"));
		assertEquals("上海", u.getString("province"));
		assertEquals("浦东新区", u.getString("city"));
		assertEquals(2, u.getIntValue("coverType"));
	}

	@Test
	public void positionUploadedOnFirstFix() throws Exception {
		File track = File.createTempFile("track", ".txt");
		// The two fixes lie in different cities, so a server city of 杭州市 shows that the first fix
		// was uploaded and the second was not used for it.
		Files.writeString(track.toPath(), "30.2741,120.1551,浙江省,杭州市,延安路\n30.2745,120.1555,浙江省,宁波市,中山路\n");
		// The track property is set before StartLoginTest.app() so that the app sees it when it
		// starts.
		System.setProperty("happyskate.gpsTrack", track.getPath());
		try {
			StartLoginTest.app();
			String usersn = user(phone(), "secret1");
			Session.instance().setUsersn(usersn);
			Harness.idleUntil(() -> "杭州市".equals(api("/user/getDetail", "usersn", usersn).getJSONObject("data").getString("city")), 5000);
			assertEquals("浙江省", api("/user/getDetail", "usersn", usersn).getJSONObject("data").getString("province"));
			assertEquals(30.2741, Session.instance().getLocationLatitude(), 1e-9);
			assertEquals(0, Session.instance().getLocationCitycode()); // the fix carries no city code
		} finally {
			// Clearing the property in finally keeps other tests from getting this track even when
			// an assertion fails.
			System.clearProperty("happyskate.gpsTrack");
			track.delete();
		}
	}
}
