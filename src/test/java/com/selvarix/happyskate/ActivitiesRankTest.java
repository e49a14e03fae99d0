/*
 * Robolectric end-to-end tests that drive the real screens for activities, rankings, another
 * skater's profile and sharing against a local HTTP API. Helpers seed that API with registered
 * accounts, sign-ups and uploaded runs, sign in through the app's own login screens, and read list
 * rows back as their visible texts. Each test first calls Harness.app(), then seeds data, then
 * clicks, drags and opens screens. Assertions follow Harness.settle or nextScreen calls and check
 * texts, visibility, started intents and the server's records. Activity ids 2, 3 and 12 and their
 * titles are expected to exist on the server already.
 */
package com.selvarix.happyskate;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selvarix.happyskate.activity.ActiveDetailActivity;
import com.selvarix.happyskate.activity.DetailActivity;
import com.selvarix.happyskate.activity.LoginActivity;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.activity.PeopleDetailActivity;
import com.selvarix.happyskate.activity.WelcomeActivity;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.ActivityResq;
import com.selvarix.happyskate.model.Activitymodel;
import com.selvarix.happyskate.model.Skate;
import com.selvarix.happyskate.model.UpShuaJieReq;
import com.selvarix.happyskate.utils.HttpUtils;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.view.ViewAxs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** Activities tab and detail, rankings tab, another skater, share. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesRankTest {
	/**
	 * Millisecond units used for countdowns, run times and ranking windows.
	 */
	static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
	/**
	 * Same pattern as the app's time strings in the default time zone; getApplyEtime values are
	 * parsed back with it too.
	 */
	static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** POSTs the app's envelope to the API stand-in (through the proxy setting) and returns the reply's data. */
	static Object api(String path, Object... kv) throws Exception {
		JSONObject d = new JSONObject();
		// kv alternates key and value; an odd-length list throws on kv[i + 1], and keys must be
		// Strings.
		for (int i = 0; i < kv.length; i += 2) d.put((String) kv[i], kv[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.rollerapp.example" + path).openConnection();
		c.setDoOutput(true);
		// The pairs go under "data" in the request body, e.g.
		// {"data":{"usersn":"…","activityId":3}}.
		c.getOutputStream().write(new JSONObject().fluentPut("data", d).toJSONString().getBytes(UTF_8));
		JSONObject r = JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8));
		// Fails the test with the path and the server's message unless the reply's result is true.
		assertTrue(path + " " + r.getString("message"), r.getBooleanValue("result"));
		return r.get("data");
	}

	/** A registered account with its details submitted: {phone, usersn, nickname}. */
	static String[] user(String nick, String province, String city, int cover, int gender) throws Exception {
		// The suffix lies in 10,000,000 to 99,999,998, so each phone has 11 digits and calls
		// almost never repeat an account.
		String phone = "138" + (10_000_000 + new Random().nextInt(89_999_999));
		// The registration reply's data is the new usersn.
		String sn = api("/user/mobileRegister", "mobile", phone, "password", "123456").toString();
		// substring(7) adds the last four digits of the phone, so nicknames stay distinct between
		// accounts.
		nick += phone.substring(7);
		api("/user/submitDetail", "usersn", sn, "nickname", nick, "province", province, "city", city, "coverType", cover, "gender", gender);
		return new String[] { phone, sn, nick };
	}

	/** Launches the app (device sign-in), signs in on its login screen and returns the main screen. */
	static MainActivity login(String phone) {
		Session.instance().setFirstOpen();
		Harness.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		// Allows 8 s for the screen the welcome screen starts, which signIn then fills in.
		return signIn(Harness.nextScreen(8000), phone);
	}

	static MainActivity signIn(Activity login, String phone) {
		((EditText) login.findViewById(R.id.log_phone)).setText(phone);
		((EditText) login.findViewById(R.id.log_pass)).setText("123456");
		login.findViewById(R.id.main_login).performClick();
		// The cast fails the test if signing in does not lead to MainActivity.
		return (MainActivity) Harness.nextScreen(8000);
	}

	/** Uploads a run of a user as the app builds it (UpShuaJieReq through HttpUtils.post). */
	static void run(String usersn, double km, long finish, int activityId) throws Exception {
		UpShuaJieReq req = new UpShuaJieReq();
		req.setUsersn(usersn);
		Skate s = new Skate();
		// The run id is its finish time, so runs in one test need distinct finish times.
		s.setId(finish);
		s.setUsersn(usersn);
		// Every run lasts 30 minutes, so the average of km * 2 is km/h, and pace is seconds per
		// km, e.g. 3.5 km gives 514.
		s.setBeginTime(F.format(finish - 1800_000));
		s.setFinishTime(F.format(finish));
		s.setElapsed(1800);
		s.setMileage(km);
		s.setAverage(km * 2);
		s.setPace((int) (1800 / km));
		// The type code depends only on whether an activity id above 0 is given; the activity is
		// attached only in that case.
		s.setType(activityId > 0 ? "HD" : "PT");
		req.setSkate(s);
		if (activityId > 0) {
			Activitymodel a = new Activitymodel();
			a.setActivityId(activityId);
			req.setActivity(a);
		}
		// A one-element array lets the anonymous callback set the flag.
		boolean[] done = { false };
		HttpUtils.post("/skate/upload", req, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> r) {
				done[0] = JSON.parseObject(r.result).getBooleanValue("result");
			}

			// A failure leaves done false, so the wait below never sees completion.
			public void onFailure(HttpException e, String m) {
			}
		});
		Harness.idleUntil(() -> done[0], 5000);
	}

	/** A finger drag of dy pixels on a view (pull down: dy > 0). */
	static void drag(View v, float dy) {
		// Pending main-thread work runs first so the view is laid out before the touches arrive.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A pull down starts near the top and a pull up near the bottom, e.g. dy 400 moves from 20
		// to 420 and dy -400 from 600 to 200.
		float y = dy > 0 ? 20 : 600;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Ten equal moves 1 ms apart, e.g. 40 px each for dy 400.
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, y + dy, 0));
		Harness.settle();
	}

	static Adapter rows(ListView l) {
		// A ListView with headers or footers wraps its adapter; unwrapping makes index 0 the first
		// data row rather than a header.
		return l.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() : l.getAdapter();
	}

	static List<String> row(ListView l, int i) {
		// Builds a fresh row view (no convertView) and returns its texts in order.
		return Harness.texts(rows(l).getView(i, null, l));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Activity open(Class<?> type, Bundle extras) {
		Activity a = Harness.start(new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras));
		Harness.settle();
		return a;
	}

	/** Row i of a ranking list: position 0 is the caller's own row. */
	static int find(ListView l, String nick) {
		// Starts at 1 because position 0 is the caller's own row; returns -1 when the nickname is
		// absent.
		for (int i = 1; i < rows(l).getCount(); i++) if (row(l, i).contains(nick)) return i;
		return -1;
	}

	static double km(List<String> row) {
		// The greedy regex keeps the text between the last ": " and the unit, e.g. "...: 6.25公里"
		// gives 6.25; rows without a mileage label give -1.
		for (String t : row) if (t.contains("里程: ")) return Double.parseDouble(t.replaceAll(".*: (.*)公里", "$1"));
		return -1;
	}

	/** Every ranking row is ranked by its position, ordered by mileage, highest first. */
	static void assertOrdered(ListView l) {
		for (int i = 1; i < rows(l).getCount(); i++) {
			// The first text of each data row must be its rank, equal to its position.
			assertEquals(String.valueOf(i), row(l, i).get(0));
			// Mileage may not rise from one row to the next.
			assertTrue(i == 1 || km(row(l, i)) <= km(row(l, i - 1)));
		}
	}

	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void activitiesTabListsCountdownsEndedAndCountsPagesAndOpensDetail() throws Exception {
		Harness.app();
		String[] me = user("活动", "上海", "黄浦", 1, 1), other = user("报名", "上海", "徐汇", 1, 1);
		MainActivity main = login(me[0]);
		main.findViewById(R.id.main_axs).performClick();
		Harness.settle();
		ListView list = main.findViewById(R.id.axs_list);
		// The first page holds ten activities.
		assertEquals(10, list.getAdapter().getCount());
		// newest start first: activity 12 has its apply deadline days ahead, activity 2 has passed it
		View first = rows(list).getView(0, null, list), last = rows(list).getView(9, null, list);
		assertTrue(Harness.texts(first).contains("前滩夜刷·为爱加速"));
		long left = F.parse(((ActivityResq) list.getAdapter().getItem(0)).getApplyEtime()).getTime() - System.currentTimeMillis();
		// Days and hours to the deadline as two digits each, e.g. 3 days 5 hours is "0305".
		assertEquals(String.format("%02d%02d", left / DAY, left % DAY / HOUR),
				((TextView) first.findViewById(R.id.day)).getText() + "" + ((TextView) first.findViewById(R.id.hour)).getText());
		// An open activity shows the countdown and sign-up parts but not the ended mark.
		assertTrue(shown(first, R.id.activity_over_time) && shown(first, R.id.activity_bm) && !shown(first, R.id.activity_over));
		assertTrue(Harness.texts(last).contains("人民广场公益刷街·关爱留守儿童"));
		assertTrue(shown(last, R.id.activity_over_txt) && shown(last, R.id.activity_over) && !shown(last, R.id.activity_bm)
				&& !shown(last, R.id.activity_over_time));
		// another skater signs up for activity 3 (row 8): pulling the list down shows one more applicant
		int applys = Integer.parseInt(String.join("", row(list, 8)).replaceAll(".*人数为(\\d+)人.*", "$1"));
		api("/activity/signUp", "usersn", other[1], "activityId", 3);
		drag(main.findViewById(R.id.main_pull_refresh_view), 400);
		assertTrue(row(list, 8).contains("参加活动人数为" + (applys + 1) + "人"));
		// pulling up at the end loads page 2: the two older, ended activities
		list.setSelection(9);
		drag(main.findViewById(R.id.main_pull_refresh_view), -400);
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(row(list, 11).contains("外滩爱心夜刷·为山区儿童送温暖"));
		assertTrue(shown(rows(list).getView(10, null, list), R.id.activity_over));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking the newest activity must start its detail screen with id 12 as a long extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(ActiveDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getLongExtra("data", 0));
	}

	@Test
	public void activityDetailFollowsApplyStateSignsUpAndCancelsAndOpensFromPush() throws Exception {
		Harness.app();
		String[] me = user("详情", "上海", "静安", 1, 1);
		Bundle three = new Bundle();
		three.putLong("data", 3);
		// logged out, signing up asks to log in first
		open(ActiveDetailActivity.class, three).findViewById(R.id.enlist).performClick();
		signIn(Harness.nextScreen(3000), me[0]);
		Activity d = open(ActiveDetailActivity.class, three);
		TextView enlist = d.findViewById(R.id.enlist);
		assertEquals("活动报名", enlist.getText().toString());
		enlist.performClick();
		Harness.settle();
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		// A successful sign-up selects the button and switches it to the cancel label.
		assertTrue(enlist.isSelected() && enlist.getText().toString().equals("取消报名"));
		// the server's /activity/checkApply now says applied
		d = open(ActiveDetailActivity.class, three);
		TextView again = d.findViewById(R.id.enlist);
		assertTrue(again.isSelected() && again.getText().toString().equals("取消报名"));
		again.performClick();
		Harness.settle();
		assertEquals("取消报名成功！", ShadowToast.getTextOfLatestToast());
		// assertFalse of the OR means the button is unselected and shows the sign-up label again.
		assertFalse(again.isSelected() || !again.getText().toString().equals("活动报名"));
		// Signing up again leaves the server in the applied state that the push-opened screen
		// checks below.
		again.performClick();
		Harness.settle();
		// a clicked push carries the activity id in its custom content
		Bundle push = new Bundle();
		// The push form carries the id as a JSON string, not a long "data" extra.
		push.putString("xg.customContent", "{\"activityId\":\"3\"}");
		TextView pushed = open(ActiveDetailActivity.class, push).findViewById(R.id.enlist);
		assertTrue(pushed.isSelected() && pushed.getText().toString().equals("取消报名"));
		// past its apply deadline an activity shows it has ended, and the button does nothing
		Bundle two = new Bundle();
		two.putLong("data", 2);
		TextView ended = open(ActiveDetailActivity.class, two).findViewById(R.id.enlist);
		ended.performClick();
		Harness.settle();
		// After the click, the ended activity still shows the selected, ended state.
		assertTrue(ended.isSelected() && ended.getText().toString().equals("活动结束"));
	}

	@Test
	public void rankingsTabListsDayWeekMonthAndLoveByMileageWithOwnRowRefreshesAndOpensPerson() throws Exception {
		Harness.app();
		String[] a = user("甲", "上海", "浦东", 1, 1), b = user("乙", "江苏", "苏州", 1, 1), c = user("丙", "浙江", "宁波", 1, 2);
		long now = System.currentTimeMillis();
		// Today: b 6.25, a 3.5, c 2.0; b's 4.0 km run is 40 days old and belongs to activity 3, as
		// does c's run.
		run(a[1], 3.5, now - 1000, 0);
		run(b[1], 6.25, now - 2000, 0);
		run(b[1], 4.0, now - 40 * DAY, 3);
		run(c[1], 2.0, now - 3000, 3);
		MainActivity main = login(a[0]);
		main.findViewById(R.id.main_phb).performClick();
		Harness.settle();
		int[] tabs = { R.id.phb_today, R.id.phb_week, R.id.phb_month }, lists = { R.id.phb_day_list, R.id.phb_week_list, R.id.phb_month_list };
		String[] labels = { "今日里程: ", "本周里程: ", "本月里程: " };
		for (int i = 0; i < 3; i++) {
			main.findViewById(tabs[i]).performClick();
			ListView l = main.findViewById(lists[i]);
			assertEquals(View.VISIBLE, l.getVisibility());
			assertOrdered(l);
			// the run of 40 days ago is in none of these windows
			int pa = find(l, a[2]), pb = find(l, b[2]), pc = find(l, c[2]);
			// Expected order is b, then a, then c, in each of the day, week and month lists.
			assertTrue(pb < pa && pa < pc);
			assertTrue(row(l, pb).containsAll(List.of(b[2], "江苏-苏州", labels[i] + "6.25公里")));
			// The own row repeats a's rank, nickname, region and mileage after its first text.
			assertEquals(List.of(String.valueOf(pa), a[2], "上海-浦东", labels[i] + "3.5公里"), row(l, 0).subList(1, 5));
		}
		main.findViewById(R.id.phb_axs).performClick();
		ListView love = main.findViewById(R.id.phb_axs_list);
		assertOrdered(love);
		// The charity list counts only activity runs, regardless of age: b's 4.0 beats c's 2.0,
		// and a has none.
		assertTrue(find(love, b[2]) < find(love, c[2]) && find(love, a[2]) == -1);
		assertTrue(row(love, find(love, b[2])).contains("总里程: 4.0公里"));
		assertTrue(row(love, 0).contains("你还没有爱心刷记录哦"));
		// a new run, then pulling the day list down
		run(a[1], 5.0, System.currentTimeMillis(), 0);
		main.findViewById(R.id.phb_all).performClick();
		main.findViewById(R.id.phb_today).performClick();
		ListView day = main.findViewById(R.id.phb_day_list);
		drag(day, 400);
		assertTrue(find(day, a[2]) < find(day, b[2]) && row(day, 0).contains("今日里程: 8.5公里"));
		rows(day).getView(find(day, b[2]), null, day).performClick();
		Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(PeopleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(b[1], next.getStringExtra("data"));
		// the own row drawn in a recycled data row opens nobody
		rows(day).getView(0, rows(day).getView(find(day, b[2]), null, day), day).performClick();
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
	}

	@Test
	public void personShowsProfileLikesOnceAndOpensBestsAndCharityRuns() throws Exception {
		// Expected texts below still use points, so the screens' number formatting must not follow
		// the locale.
		Locale.setDefault(Locale.GERMANY); // a comma decimal separator
		Harness.app();
		String[] p = user("她", "浙江", "杭州", 3, 2), v = user("看", "上海", "长宁", 1, 1);
		long now = System.currentTimeMillis();
		run(p[1], 5.5, now - HOUR, 0);
		// Totals: 5.5 + 3.0 = 8.5 km over two half-hour runs, i.e. 1.0 hour, 3.0 km of it for an
		// activity.
		run(p[1], 3.0, now - 2 * HOUR, 3);
		login(v[0]);
		Bundle who = new Bundle();
		who.putString("data", p[1]);
		Activity pd = open(PeopleDetailActivity.class, who);
		assertEquals(List.of(p[2], "浙江.杭州", "8.5公里.1.0小时", "0", "她的爱心刷记录"),
				List.of(text(pd, R.id.peo_name), text(pd, R.id.peo_city), text(pd, R.id.peo_data), text(pd, R.id.zan), text(pd, R.id.aixin_txt)));
		// Cover type 3 must select the back_4 background.
		assertEquals(R.drawable.back_4, shadowOf(pd.findViewById(R.id.back_img).getBackground()).getCreatedFromResId());
		// a like counts once: stored on the device, a second tap, even on a reopened screen, is refused
		pd.findViewById(R.id.zan).performClick();
		Harness.settle();
		assertTrue(pd.findViewById(R.id.zan).isSelected() && text(pd, R.id.zan).equals("1"));
		Activity again = open(PeopleDetailActivity.class, who);
		assertTrue(again.findViewById(R.id.zan).isSelected() && text(again, R.id.zan).equals("1"));
		again.findViewById(R.id.zan).performClick();
		Harness.settle();
		assertEquals("你已赞过该用户！", ShadowToast.getTextOfLatestToast());
		// The server records exactly one like despite the two taps.
		assertEquals(1, ((JSONObject) api("/user/getDetail", "usersn", p[1])).getIntValue("likes"));
		pd.findViewById(R.id.best).performClick();
		Activity best = Harness.nextScreen(3000);
		// The fastest speed is 11.0 km/h because run() sets the average to 5.5 * 2.
		assertEquals(List.of(p[2], "8.5", "3.0", "1.0", "5.5km", "11.0km/h"), List.of(text(best, R.id.name), text(best, R.id.z_lc),
				text(best, R.id.z_axlc), text(best, R.id.z_time), text(best, R.id.least_count), text(best, R.id.fast_count)));
		pd.findViewById(R.id.aixin).performClick();
		Activity axs = Harness.nextScreen(3000);
		Harness.settle();
		// One charity run of 3.0 km.
		assertEquals(List.of(p[2], "1", "3.0"), List.of(text(axs, R.id.name), text(axs, R.id.z_cs), text(axs, R.id.z_lc)));
		ListView records = axs.findViewById(R.id.my_sj_list);
		assertTrue(row(records, 0).containsAll(List.of("世纪公园环湖爱心刷", "贡献里程:  3.0km")));
	}

	@Test
	public void shareOfRunActivityAndAppReachesEveryDestinationAndIsRecorded() throws Exception {
		Harness.app();
		String[] u = user("分享", "上海", "杨浦", 1, 1);
		MainActivity main = login(u[0]);
		// a run kept on the phone is uploaded from its detail screen, whose button then shares it
		long now = System.currentTimeMillis();
		Skate s = new Skate();
		s.setId(now);
		s.setUsersn(u[1]);
		s.setBeginTime(F.format(now - HOUR));
		s.setFinishTime(F.format(now));
		s.setElapsed(3600);
		s.setMileage(12.5);
		s.setType("PT");
		// The run exists only in the local database until the detail screen uploads it.
		EimApplication.getDbUtilsInstance().saveOrUpdate(s);
		Bundle local = new Bundle();
		local.putInt("from", 3);
		local.putLong("data", now);
		Activity run = open(DetailActivity.class, local);
		run.findViewById(R.id.sure).performClick();
		Harness.settle();
		// The uploaded run's server id, read from the first page of plain runs, is the id its
		// shares must record.
		long skateId = ((JSONObject) api("/skate/record/pt", "usersn", u[1], "pageNumber", 1)).getJSONArray("skates").getJSONObject(0).getLongValue("id");
		Bundle three = new Bundle();
		three.putLong("data", 3);
		Activity act = open(ActiveDetailActivity.class, three);
		main.findViewById(R.id.main_more).performClick();
		Harness.settle();
		// The five destination buttons correspond one to one with the five codes below.
		int[] dests = { R.id.wx, R.id.wxpyq, R.id.qq, R.id.qqzone, R.id.wb };
		List<String> expected = new ArrayList<>();
		for (String code : new String[] { "WX_F", "WX_C", "QQ_F", "QQ_C", "WB" })
			for (String item : new String[] { "Skate:" + skateId, "Activity:3", "App:0" }) expected.add(item + ":" + code);
		for (int dest : dests) {
			for (View button : new View[] { run.findViewById(R.id.sure), act.findViewById(R.id.share), main.findViewById(R.id.more_tjhy) }) {
				button.performClick();
				Dialog share = ShadowDialog.getLatestDialog();
				share.findViewById(dest).performClick();
				Harness.settle();
				// Choosing a destination closes the share dialog.
				assertFalse(share.isShowing());
			}
		}
		List<String> recorded = new ArrayList<>();
		// Reads the server's recorded shares by reflection on its fields, then keeps only this
		// user's entries.
		List<JSONObject> shares = ReflectionHelpers.getField(ReflectionHelpers.getField(Harness.server(), "store"), "shares");
		for (JSONObject r : shares)
			if (u[1].equals(r.getString("usersn"))) recorded.add(r.getString("dataType") + ":" + r.getLongValue("dataId") + ":" + r.getString("destination"));
		assertEquals(expected, recorded);
		for (String platform : new String[] { "Wechat:", "WechatMoments:", "QQ:", "QZone:", "SinaWeibo:" })
			assertEquals(3, ShadowLog.getLogsForTag("ShareSDK").stream().filter(l -> l.msg.startsWith("share to " + platform)).count());
	}

	@Test
	public void rulesCountdownEndedStateAndRankingWindows() throws Exception {
		Application app = Harness.app();
		long now = System.currentTimeMillis();
		// Sets the time that the countdown and isOver are judged against.
		Session.instance().setTimestamp(now);
		ViewAxs.ActivityView v = new ViewAxs(app, null).new ActivityView(app);
		ActivityResq a = new ActivityResq();
		// 1 day, 2 h, 5 min and 30 s ahead shows "01", "02", "05"; the leftover seconds are
		// dropped.
		a.setApplyEtime(F.format(now + DAY + 2 * HOUR + 5 * MIN + 30_000));
		v.setDate(a);
		assertEquals(List.of("01", "02", "05"), List.of(((TextView) v.findViewById(R.id.day)).getText().toString(),
				((TextView) v.findViewById(R.id.hour)).getText().toString(), ((TextView) v.findViewById(R.id.minute)).getText().toString()));
		assertTrue(shown(v, R.id.activity_over_time) && shown(v, R.id.activity_bm) && !shown(v, R.id.activity_over_txt));
		a.setApplyEtime(F.format(now - 1000));
		v.setDate(a);
		assertTrue(shown(v, R.id.activity_over_txt) && shown(v, R.id.activity_over) && !shown(v, R.id.activity_over_time) && !shown(v, R.id.activity_bm));
		// ended is judged on server time: the deadline itself counts as ended, and so does a deadline that does not parse
		long t = F.parse(F.format(now)).getTime();
		a.setApplyEtime(F.format(t));
		Session.instance().setTimestamp(t - 1000);
		assertFalse(a.isOver());
		Session.instance().setTimestamp(t);
		assertTrue(a.isOver());
		a.setApplyEtime("");
		assertTrue(a.isOver());
		// a day runs from 03:00 to 02:59, a week from Monday 03:00, a month from the 1st 03:00
		String[] w = user("窗", "上海", "闵行", 1, 1);
		// Going back 3 h before taking the date puts 01:30 on the 10th into the day from 03:00 on
		// the 9th, while 10:00 on the 10th gives 03:00 on the 10th.
		LocalDateTime dayStart = LocalDateTime.now().minusHours(3).toLocalDate().atTime(3, 0);
		long from = dayStart.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// 4.0 km one minute before the day starts counts toward yesterday; 1.5 km just after
		// counts toward today; 9.0 km falls outside every window.
		run(w[1], 4.0, from - MIN, 0);
		run(w[1], 1.5, from + 1000, 0);
		run(w[1], 9.0, from - 40 * DAY, 0);
		Activity login = Harness.start(new Intent(app, LoginActivity.class));
		// Reaches MainActivity without entering a phone or password.
		login.findViewById(R.id.main_try).performClick();
		MainActivity main = (MainActivity) Harness.nextScreen(3000);
		main.findViewById(R.id.main_phb).performClick();
		Harness.settle();
		ListView day = main.findViewById(R.id.phb_day_list), week = main.findViewById(R.id.phb_week_list), month = main.findViewById(R.id.phb_month_list);
		assertEquals(1.5, km(row(day, find(day, w[2]))), 0);
		// On a Monday the 4.0 km run lies in the previous week, leaving 1.5; otherwise the week
		// holds 5.5. The month works the same way on the 1st.
		assertEquals(dayStart.getDayOfWeek() == DayOfWeek.MONDAY ? 1.5 : 5.5, km(row(week, find(week, w[2]))), 0);
		assertEquals(dayStart.getDayOfMonth() == 1 ? 1.5 : 5.5, km(row(month, find(month, w[2]))), 0);
		assertTrue(row(day, 0).contains("你今日还没有刷街记录"));
	}
}
