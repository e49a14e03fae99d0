/*
 * Robolectric tests of the My tab, the my runs list and the charity runs list, with runs recorded
 * locally the way the run screen stores them and then uploaded through the app to the ApiServer
 * that Harness starts. register resets the app, registers an account and sets its nickname and
 * avatar; logIn signs in through LoginActivity; save writes a Skate with one Sections row, plus an
 * Activitymodel row for charity runs, into the app's database. Tests then open screens by clicking
 * rows and reading the next started intent, and poll with Harness.idleUntil for counts, totals and
 * list rows filled in from server replies. after() waits until every request has been answered so
 * none lands in the next test.
 */
package com.selvarix.happyskate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.selvarix.happyskate.activity.*;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.*;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.view.ViewMy;
import com.selvarix.happyskate.view.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** My tab, my runs, my charity runs, against the API stand-in with runs uploaded through the app. */
@RunWith(RobolectricTestRunner.class)
public class MyRunsTest {
	/**
	 * FMT formats the begin and finish times stored in a Skate; DAY is the date format the
	 * expected best-record dates are compared in.
	 */
	static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), DAY = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * ACT2 is the title expected on rows of runs saved with activity 2; AVATAR is the avatar sent
	 * at registration, whose disk-cache file proves the My tab fetched it.
	 */
	static final String ACT2 = "人民广场公益刷街·关爱留守儿童", AVATAR = "http://api.rollerapp.example/static/images/me9.png";
	Application app;
	DbUtils db;
	Random rnd = new Random();
	/**
	 * "138" followed by 10000000 to 99999998, so each test instance registers a new 11-digit phone
	 * on the shared server.
	 */
	String phone = "138" + (10000000 + rnd.nextInt(89999999));
	/**
	 * Now cut to whole seconds, matching FMT's precision, then moved back 40 to 339 days; runs
	 * made by save sit one hour apart from here.
	 */
	long base = System.currentTimeMillis() / 1000 * 1000 - (40 + rnd.nextInt(300)) * 86400_000L;

	@After
	public void after() {
		// Waits for in-flight requests and their handling to finish before the next test resets
		// the app.
		Harness.settle();
	}

	/** Test setup: a phone account with details filled in, posted to the stand-in through the proxy. */
	String register(String nick) throws Exception {
		// Must come first: it points the proxy at the ApiServer and clears the singletons, so the
		// database instance taken next is new.
		app = Harness.app();
		db = EimApplication.getDbUtilsInstance();
		// This post wraps its body as {"data": ...} and returns the reply's "data" as a string,
		// here the new account's usersn.
		String usersn = post("/user/mobileRegister", "{\"mobile\":\"" + phone + "\",\"password\":\"abc123\"}");
		post("/user/submitDetail", "{\"usersn\":\"" + usersn + "\",\"nickname\":\"" + nick + "\",\"avatarUrl\":\"" + AVATAR + "\"}");
		return usersn;
	}

	static String post(String path, String data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.rollerapp.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
		}
		// Any failure is thrown as a checked exception, which the test methods declare.
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("data");
	}

	/** Logs in through LoginActivity; returns the main screen it opens (or null when one exists). */
	ActivityController<MainActivity> logIn() {
		// Built directly rather than reached through the launcher, so no splash or guide is
		// involved.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) l.findViewById(R.id.log_phone)).setText(phone);
		((EditText) l.findViewById(R.id.log_pass)).setText("abc123");
		l.findViewById(R.id.main_login).performClick();
		// LoginActivity finishes once the login reply is handled; only then is its next intent, if
		// any, looked at.
		Harness.idleUntil(l::isFinishing, 5000);
		Intent next = shadowOf(app).getNextStartedActivity();
		// Null when login started no activity, which is the case when a main screen already exists
		// and login just returns to it.
		return next == null ? null : Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** A finished local run as the run screen stores it; charity runs carry activity 2. */
	Skate save(String usersn, int i, double km, int secs, double avg, boolean hd) throws Exception {
		// An empty usersn makes a run recorded while signed out, which the login gives to the
		// user.
		Skate s = new Skate();
		// Run i starts i hours after base; its id is that start in millis and keys the section and
		// activity rows too.
		s.setId(base + i * 3600_000L);
		s.setUsersn(usersn);
		s.setBeginTime(FMT.format(new Date(s.getId())));
		s.setFinishTime(FMT.format(new Date(s.getId() + secs * 1000L)));
		s.setElapsed(secs);
		s.setMileage(km);
		s.setAverage(avg);
		// Whole seconds per km, cut down: 1800 s over 10.0 km gives 180, and 10805 s over 43.0 km
		// gives 251.
		s.setPace((int) (secs / km));
		s.setType(hd ? "HD" : "PT");
		db.saveOrUpdate(s);
		Sections sec = new Sections();
		sec.setCtime(s.getId());
		sec.setSkateId(s.getId());
		// A single section whose time equals the pace.
		sec.setSection(1);
		sec.setElapsed((int) (secs / km));
		db.saveOrUpdate(sec);
		// Charity runs get type HD and a link to activity 2; plain runs get type PT and no link.
		if (hd) {
			Activitymodel a = new Activitymodel();
			a.setCtime(s.getId());
			a.setSkateId(s.getId());
			a.setActivityId(2);
			db.saveOrUpdate(a);
		}
		return s;
	}

	<T extends Activity> ActivityController<T> open(View row, Class<T> type) {
		// Works only when the click starts the activity synchronously; otherwise next is null and
		// the assertion fails with an exception.
		row.performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** My runs opened from the my tab, upload pressed, all local runs sent. */
	void uploadAll(MainActivity main) {
		// Opened from the my_sj row of the My tab; its upload button sends every local run.
		ActivityController<MyShuajieActivity> sj = open(main.findViewById(R.id.my_sj), MyShuajieActivity.class);
		sj.get().findViewById(R.id.upload).performClick();
		// Up to 10 s, since each run is posted separately.
		Harness.idleUntil(() -> "数据记录上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The screen is torn down so the caller can resume the main screen, which then reloads
		// counts from the server.
		sj.pause().stop().destroy();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<View> rows(XListView list) {
		// XListView wraps its adapter with header and footer; only the wrapped adapter's rows are
		// the runs.
		HeaderViewListAdapter h = (HeaderViewListAdapter) list.getAdapter();
		List<View> out = new ArrayList<>();
		// Each row is built anew with no view to reuse, so it reflects the adapter's current data.
		for (int i = 0; i < h.getWrappedAdapter().getCount(); i++)
			out.add(h.getWrappedAdapter().getView(i, null, list));
		return out;
	}

	static View footer(XListView list) {
		// The footer is the last position of the outer adapter; clicking its content loads the
		// next page, and it is GONE once all runs are held.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}

	static boolean local(View row) {
		// refush is shown only on rows of local runs not yet uploaded.
		return row.findViewById(R.id.refush).getVisibility() == View.VISIBLE;
	}

	/**
	 * Three runs are saved before sign-in: 43.0 km in 10805 s, 10.0 km in 1800 s at 20.0 km/h, and
	 * a 5.0 km charity run in 1500 s.
	 */
	@Test
	public void myTabShowsProfileCountsAndServerBestsAndOpensRuns() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a comma decimal separator
		String usersn = register("滑板少年");
		// recorded before logging in: the login gives them to the user
		save("", 1, 43.0, 10805, 14.32, false);
		Skate fast = save("", 2, 10.0, 1800, 20.0, false);
		save("", 3, 5.0, 1500, 12.0, true);
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// main_try enters as a guest; each of the nine rows clicked below then sends the guest to
		// LoginActivity.
		l.findViewById(R.id.main_try).performClick();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		MainActivity main = mc.get();
		for (int id : new int[] { R.id.img_set, R.id.my_sj, R.id.my_love, R.id.my_fast, R.id.my_least, R.id.my_long, R.id.my_sixtime,
				R.id.my_fivetime, R.id.my_tentime }) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// Paused so that, as in the app, the main screen sits under LoginActivity while the login
		// runs.
		mc.pause();
		// The login also gives the three signed-out runs to this user.
		assertNull(logIn()); // the main screen exists: login just returns to it
		assertEquals(usersn, Session.instance().getUsersn());
		mc.resume();
		Harness.idleUntil(() -> text(main, R.id.user_name).equals("滑板少年"), 5000);
		// The file is awaited because the image loads on a worker thread.
		File avatar = ImageLoader.getInstance().getDiskCache().get(AVATAR); // the avatar was fetched
		Harness.idleUntil(() -> avatar.exists(), 5000);
		mc.pause();
		uploadAll(main);
		mc.resume();
		// 3 runs, 1 of them charity with 5.0 km; total 43 + 10 + 5 = 58.0 km and 10805 + 1800 +
		// 1500 = 14105 s, which over 3600 is 3.918 hours, shown as 3.92.
		Harness.idleUntil(() -> text(main, R.id.sj_count).equals("3"), 5000);
		assertEquals("1", text(main, R.id.love_count));
		assertEquals("5.0", text(main, R.id.ax_lc_count));
		assertEquals("58.0", text(main, R.id.all_lc_count));
		assertEquals("3.92", text(main, R.id.all_time_count)); // 14105 s
		assertEquals("20.0km/h", text(main, R.id.fast_count));
		// The fastest run's date is taken from its finish time, 1800 s after its id.
		assertEquals(DAY.format(new Date(fast.getId() + 1800_000)), text(main, R.id.fast_time));
		assertEquals("43.0km", text(main, R.id.least_count));
		// The longest run, 10805 s, is shown as 3h0min5sec.
		assertEquals("3h0min5sec", text(main, R.id.long_count));
		assertEquals("19min", text(main, R.id.sixtime_count)); // 6.6 km of the 10 km run: 1188 s
		// 1h28min and 2h56min equal 10805 s scaled by 21.0975/43 (about 5301 s) and 42.195/43
		// (about 10603 s), with the seconds dropped.
		assertEquals("1h28min", text(main, R.id.fivetime_count));
		assertEquals("2h56min", text(main, R.id.tentime_count));
		// The fastest-speed and the my_least rows open DetailActivity for their own runs, shown by
		// their mileage.
		Activity detail = open(main.findViewById(R.id.my_fast), DetailActivity.class).get();
		Harness.idleUntil(() -> Harness.texts(detail).contains("10.0"), 5000);
		Activity far = open(main.findViewById(R.id.my_least), DetailActivity.class).get();
		Harness.idleUntil(() -> Harness.texts(far).contains("43.0"), 5000);
	}

	@Test
	public void myRunsListLocalFirstThenServerPagesAndUploadMovesRuns() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a comma decimal separator
		String usersn = register("刷街达人");
		MainActivity main = logIn().get();
		Harness.idleUntil(() -> text(main, R.id.user_name).equals("刷街达人"), 5000);
		// Run i covers i km in 600·i s, so the 11 runs total 1 + 2 + … + 11 = 66 km.
		for (int i = 1; i <= 11; i++)
			save(usersn, i, i, 600 * i, 6.0, false);
		ActivityController<MyShuajieActivity> c = open(main.findViewById(R.id.my_sj), MyShuajieActivity.class);
		MyShuajieActivity sj = c.get();
		XListView list = sj.findViewById(R.id.my_sj_list);
		// The server holds no runs yet, so its total reads 0.0 while all 11 local rows are listed.
		Harness.idleUntil(() -> text(sj, R.id.z_lc).equals("0.0"), 5000);
		assertEquals(11, rows(list).size());
		assertTrue(local(rows(list).get(10)));
		sj.findViewById(R.id.upload).performClick();
		Harness.idleUntil(() -> "数据记录上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(11, rows(list).size());
		// After upload the list shows server runs only; with 11 on the server and a page size of
		// 10 the top row is not local.
		assertFalse(local(rows(list).get(0)));
		// Uploading deletes the local runs and their sections from the database.
		assertNull(db.findFirst(Selector.from(Skate.class).where("usersn", "=", usersn)));
		assertNull(db.findFirst(Selector.from(Sections.class).where("skateId", "=", base + 3600_000L)));
		// A new local run of 2.5 km, saved after the upload, stays out of the server's totals.
		save(usersn, 12, 2.5, 900, 10.0, false);
		c.pause().resume();
		// The count and the 66.0 km total come from the server alone; the 2.5 km local run is not
		// in them.
		Harness.idleUntil(() -> text(sj, R.id.z_cs).equals("11"), 5000);
		// 11 rows: the local run on top, then the server's first page of 10, newest (11.0 km)
		// first.
		assertEquals("66.0", text(sj, R.id.z_lc));
		List<View> rows = rows(list);
		assertEquals(11, rows.size());
		assertTrue(local(rows.get(0)));
		assertTrue(Harness.texts(rows.get(0)).contains("2.5 km"));
		assertTrue(Harness.texts(rows.get(1)).contains("11.0 km")); // newest server run first
		assertFalse(local(rows.get(1)));
		// The next page brings the last server run, 1.0 km, as row 12; with all 11 held the footer
		// hides.
		footer(list).performClick();
		Harness.idleUntil(() -> rows(list).size() == 12, 5000);
		assertTrue(Harness.texts(rows(list).get(11)).contains("1.0 km"));
		assertEquals(View.GONE, footer(list).getVisibility()); // all 11 held
		// A refresh reloads only the first page and turns load-more back on, so the footer can
		// bring row 12 again.
		sj.onRefresh(list);
		Harness.idleUntil(() -> rows(list).size() == 11, 5000);
		footer(list).performClick(); // load-more is on again after the refresh
		Harness.idleUntil(() -> rows(list).size() == 12, 5000);
		assertTrue(Harness.texts(rows(list).get(11)).contains("1.0 km"));
	}

	@Test
	public void myCharityRunsShowActivityPagesAndOpenDetail() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a comma decimal separator
		String usersn = register("爱心刷手");
		ActivityController<MainActivity> mc = logIn();
		MainActivity main = mc.get();
		Harness.idleUntil(() -> text(main, R.id.user_name).equals("爱心刷手"), 5000);
		// Charity run i takes 1500 + 60·i s, so the newest, i = 11, takes 2160 s, which is 36
		// minutes.
		for (int i = 1; i <= 11; i++)
			save(usersn, i, 5.0, 1500 + i * 60, 12.0, true);
		// A plain run that must not appear in the charity list.
		save(usersn, 12, 3.0, 900, 12.0, false);
		mc.pause();
		uploadAll(main);
		mc.resume();
		MyAixinshuaActivity ax = open(main.findViewById(R.id.my_love), MyAixinshuaActivity.class).get();
		XListView list = ax.findViewById(R.id.my_sj_list);
		// 11 charity runs of 5.0 km each, 55.0 km in total; the plain 3.0 km run is not counted.
		Harness.idleUntil(() -> text(ax, R.id.z_cs).equals("11"), 5000);
		assertEquals("爱心刷手", text(ax, R.id.name));
		assertEquals("55.0", text(ax, R.id.z_lc));
		List<View> rows = rows(list);
		// The first page holds 10 rows, and its top row is the newest run, hence 36 minutes.
		assertEquals(10, rows.size());
		List<String> t = Harness.texts(rows.get(0));
		assertTrue(t.toString(), t.contains(ACT2) && t.contains("贡献里程:  5.0km") && t.contains("总共耗时:  36分钟"));
		ImageView cover = rows.get(0).findViewById(R.id.activity_img);
		Harness.idleUntil(() -> cover.getDrawable() != null, 5000);
		// The footer loads the 11th row and then hides; after a refresh the list is back to 10 and
		// load-more works again.
		footer(list).performClick();
		Harness.idleUntil(() -> rows(list).size() == 11, 5000);
		assertEquals(View.GONE, footer(list).getVisibility());
		ax.onRefresh(list);
		Harness.idleUntil(() -> rows(list).size() == 10, 5000);
		footer(list).performClick(); // load-more is on again after the refresh
		Harness.idleUntil(() -> rows(list).size() == 11, 5000);
		// Row 11 is the oldest charity run; its detail page shows its 5.0 km.
		Activity d = open(rows(list).get(10), DetailActivity.class).get();
		Harness.idleUntil(() -> Harness.texts(d).contains("记录详情"), 5000);
		assertTrue(Harness.texts(d).contains("5.0"));
	}

	/**
	 * A guest main screen fed a hand-made best-records reply through ViewMy.setBest, with no
	 * server involved.
	 */
	@Test
	public void bestRecordsFormatAndOnlyRowsWithARecordOpenIt() {
		app = Harness.app();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The My tab's fragment view holds ViewMy as its first child.
		ViewMy my = (ViewMy) ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("MyFragment").getView()).getChildAt(0);
		// A usersn makes the rows act as signed in, so a click opens nothing rather than
		// LoginActivity while no record exists.
		Session.instance().setUsersn("100001");
		main.findViewById(R.id.my_fast).performClick();
		assertNull(shadowOf(app).getNextStartedActivity()); // no record yet
		// Cases: a negative total mileage, a total time in seconds, a fastest speed without run, a
		// longest time with run 7, a 6.6 km time with run 8 but an empty date, and a half-marathon
		// result that is not a number.
		my.setBest(JSON.parseObject("{skateCount:2,loveCount:0,bestLevels:[{project:'love_mileage',result:'0'},"
				+ "{project:'total_mileage',result:'-3.456'},{project:'total_time',result:'5400'},{project:'fastest_speed',result:'18.5',updateTime:''},"
				+ "{project:'longest_time',result:'3599',updateTime:'2024-05-06 07:08:09',skateId:7},"
				+ "{project:'six_point_six_shorest_time',result:'7259',updateTime:'',skateId:8},{project:'half_marathon_shorest_time',result:'null',updateTime:'bad'}]}",
				BestLevelResq.class));
		assertEquals("2", text(main, R.id.sj_count));
		assertEquals("0.0", text(main, R.id.ax_lc_count));
		// -3.456 is shown without its sign and rounded to two places.
		assertEquals("3.46", text(main, R.id.all_lc_count));
		// 5400 s is shown as 1.5 hours.
		assertEquals("1.5", text(main, R.id.all_time_count));
		assertEquals("18.5km/h", text(main, R.id.fast_count));
		// 3599 s becomes 59min59sec, and its update time is cut to the DAY date.
		assertEquals("59min59sec", text(main, R.id.long_count));
		assertEquals("2024/05/06", text(main, R.id.long_time));
		assertEquals("2h0min", text(main, R.id.sixtime_count)); // seconds dropped
		// The unreadable result and date leave both texts empty.
		assertEquals("", text(main, R.id.fivetime_count));
		assertEquals("", text(main, R.id.fivetime_time));
		// Neither a record lacking a run id nor a row with no record starts an activity.
		main.findViewById(R.id.my_fast).performClick(); // a record without a run
		main.findViewById(R.id.my_tentime).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The longest-time row has run 7, so it opens DetailActivity with data 7 and from 2, the
		// mode for server runs.
		main.findViewById(R.id.my_long).performClick();
		Intent d = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), d.getComponent().getClassName());
		assertEquals(7L, d.getExtras().getLong("data"));
		assertEquals(2, d.getExtras().getInt("from"));
	}

	@Test
	public void myRunsListOnlyFinishedOwnLocalRunsFirstAndPagingEndsAtTheTotal() throws Exception {
		String usersn = register("排序测试");
		MainActivity main = logIn().get();
		Harness.idleUntil(() -> text(main, R.id.user_name).equals("排序测试"), 5000);
		Skate up = save(usersn, 1, 8.0, 2400, 12.0, false);
		Skate stay = save(usersn, 2, 3.0, 900, 12.0, false);
		// A run whose finish time is removed counts as still running and is left out of the list,
		// as is the run saved for usersn "1"; that leaves 2 rows.
		Skate going = save(usersn, 3, 1.0, 300, 12.0, false);
		going.setFinishTime(null);
		db.saveOrUpdate(going);
		save("1", 4, 2.0, 600, 12.0, false);
		ActivityController<MyShuajieActivity> c = open(main.findViewById(R.id.my_sj), MyShuajieActivity.class);
		XListView list = c.get().findViewById(R.id.my_sj_list);
		Harness.idleUntil(() -> text(c.get(), R.id.z_lc).equals("0.0"), 5000);
		assertEquals(2, rows(list).size());
		// The top row is the older finished run, 8.0 km; its detail screen has an upload button,
		// sure.
		DetailActivity detail = open(rows(list).get(0), DetailActivity.class).get(); // the local run's detail uploads it
		assertEquals(up.getId(), detail.getIntent().getExtras().getLong("data"));
		// Once uploaded the run is removed from the database, which the poll below waits for.
		detail.findViewById(R.id.sure).performClick();
		Harness.idleUntil(() -> {
			try {
				return db.findById(Skate.class, up.getId()) == null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 5000);
		// Resuming reloads: 1 server run and 1 local run.
		c.pause().resume();
		Harness.idleUntil(() -> text(c.get(), R.id.z_cs).equals("1"), 5000);
		List<View> rows = rows(list);
		assertEquals(2, rows.size());
		// The local 3.0 km run comes first, then the uploaded 8.0 km run from the server.
		assertTrue(local(rows.get(0)) && Harness.texts(rows.get(0)).contains("3.0 km"));
		assertTrue(!local(rows.get(1)) && Harness.texts(rows.get(1)).contains("8.0 km"));
		// One server run out of a total of 1, so paging stops at once.
		assertEquals(View.GONE, footer(list).getVisibility()); // 1 of 1 held
		rows.get(0).performClick();
		// A local row passes its Skate id as data; a server row passes from 2 and the server's
		// record id.
		assertEquals(stay.getId(), shadowOf(app).getNextStartedActivity().getExtras().getLong("data"));
		rows.get(1).performClick();
		Intent server = shadowOf(app).getNextStartedActivity();
		assertEquals(2, server.getExtras().getInt("from"));
		// The server's first page of plain runs, whose first entry must be the uploaded run.
		String pt = post("/skate/record/pt", "{\"usersn\":\"" + usersn + "\",\"pageNumber\":1}");
		assertEquals(JSON.parseObject(pt).getJSONArray("skates").getJSONObject(0).getLongValue("id"), server.getExtras().getLong("data"));
		// No charity runs were made, so this list shows 0 runs, 0.0 km and no load-more footer.
		MyAixinshuaActivity ax = open(main.findViewById(R.id.my_love), MyAixinshuaActivity.class).get();
		Harness.idleUntil(() -> text(ax, R.id.z_lc).equals("0.0"), 5000);
		assertEquals("0", text(ax, R.id.z_cs));
		assertEquals(View.GONE, footer(ax.findViewById(R.id.my_sj_list)).getVisibility());
	}
}
