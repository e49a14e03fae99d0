/*
 * Robolectric tests that drive MainActivity's run drawer with GPS fixes. Each test writes a
 * temporary track file and puts its path in the happyskate.gpsTrack property, which the location
 * client reads when it starts. The tests then reach private fields of the screen (viewRuning,
 * mMenuDrawer, runingtime, lasttime, yctime, runTimer) by reflection to read and steer the run.
 * The helpers are meant to be called in order: begin, track, main, start, countdown, then step or
 * fix. after() cancels every run clock that main() recorded and clears the track property.
 */
package com.selvarix.happyskate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.lidroid.xutils.db.sqlite.Selector;
import com.selvarix.happyskate.activity.LoginActivity;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.Activitymodel;
import com.selvarix.happyskate.model.GPSPoint;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.VersionUpdate;
import com.selvarix.happyskate.view.TipDialog;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/** The main screen, and recording a run in the bottom drawer from GPS fixes of a track file. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
	/** A straight line north in Shanghai, ~17.8 m a fix: under 11.11 m/s at the 2 s scan span. */
	static final double LNG = 121.46, STEP = 0.00016;
	/**
	 * Run views recorded by main(). The list is static and shared by every test in the class, so
	 * after() must empty it.
	 */
	static final List<View> RUNS = new ArrayList<>();

	@After
	public void after() {
		// The run clock is a java.util.Timer thread: stop it so it does not tick into the next test.
		for (View run : RUNS) {
			// Read by reflection. It is null when the run never started its clock, so the null
			// check is needed.
			Timer t = ReflectionHelpers.getField(run, "runTimer");
			if (t != null) t.cancel();
		}
		RUNS.clear();
		Harness.settle();
		// With the property gone, the location client of the next test reads no track and delivers
		// no fixes.
		System.clearProperty("happyskate.gpsTrack");
	}

	static double lat(int i) {
		// A latitude on the test line, for example lat(3) = 31.2001 + 3 × 0.00016 = 31.20058.
		return 31.2001 + i * STEP;
	}

	static Application begin(String usersn) {
		Application app = Harness.app();
		EimApplication.colsefirstLocaltion(); // else the first-fix task takes the track's first fix
		// The shadow location manager reports GPS as enabled before any screen is built.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// An empty usersn counts as signed out: the first test expects a tap on start to open
		// LoginActivity with it.
		Session.instance().setUsersn(usersn);
		return app;
	}

	static void track(double lng, double... lats) throws Exception {
		File f = File.createTempFile("track", ".txt");
		f.deleteOnExit();
		StringBuilder sb = new StringBuilder();
		// One "lat,lng" line per fix, all at the same longitude, so the track runs due north.
		for (double lat : lats) sb.append(lat).append(',').append(lng).append('\n');
		Files.writeString(f.toPath(), sb);
		System.setProperty("happyskate.gpsTrack", f.getPath());
	}

	static MainActivity main() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Recorded so that after() can cancel this run's timer.
		RUNS.add(ReflectionHelpers.getField(m, "viewRuning"));
		return m;
	}

	static View run(MainActivity m) {
		return ReflectionHelpers.getField(m, "viewRuning");
	}

	static MenuDrawer drawer(MainActivity m) {
		return ReflectionHelpers.getField(m, "mMenuDrawer");
	}

	static void idleFor(long millis) {
		// Advances only the main looper's clock; fixes are posted there, one per scan span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the location client deliver fixes (one a scan span) until the one at lat has arrived. */
	static void fix(double lat) {
		// The location task starts its client from an AsyncTask: give its worker real time too.
		for (int i = 0; i < 80 && Session.instance().getLocationLatitude() != lat; i++) {
			// Gives at most 80 rounds × 500 ms = 40 s of looper time, which is 20 fixes at a 2 s
			// span. The exact != test works because append(double) and parseDouble give back the
			// same double.
			idleFor(500);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertEquals(lat, Session.instance().getLocationLatitude(), 0);
	}

	/** The run clock ticks in real seconds: waits until 2 s ran since the last kept fix, then sends the fix. */
	static void step(View run, double lat) {
		// Both fields are run-clock seconds. The wait ends once at least 2 s separate the clock
		// from the last kept fix, so the next fix is not too early.
		Harness.idleUntil(() -> (int) ReflectionHelpers.getField(run, "runingtime")
				- (int) ReflectionHelpers.getField(run, "lasttime") >= 2, 10000);
		fix(lat);
	}

	/** Plays the countdown: Robolectric draws nothing, so this draws ready_go_c every 50 ms as the screen would. */
	static void countdown(View run) {
		View img = run.findViewById(R.id.ready_go_c);
		// A 1×1 bitmap is enough: the drawing exists only to step the view animation, and its
		// pixels are never read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 200 && run.findViewById(R.id.runing).getVisibility() != View.VISIBLE; i++) {
			idleFor(50);
			// drawChild is protected, hence the reflection. Drawing a child is what advances its
			// view animation, so the countdown frames and their end callbacks run. The loop allows
			// 200 × 50 ms = 10 s.
			ReflectionHelpers.callInstanceMethod(img.getParent(), "drawChild", ClassParameter.from(Canvas.class, canvas),
					ClassParameter.from(View.class, img), ClassParameter.from(long.class, SystemClock.uptimeMillis()));
		}
		assertEquals(View.VISIBLE, run.findViewById(R.id.runing).getVisibility());
	}

	/** Opens the drawer, takes the first fix at lat, taps start and waits for the check-in reply. */
	static View start(MainActivity m, double lat) {
		m.findViewById(R.id.start).performClick();
		View run = run(m);
		// The start button stays disabled until the first fix arrives.
		assertFalse(run.findViewById(R.id.btn_start).isEnabled());
		fix(lat);
		assertEquals("定位成功", text(run, R.id.start_yse));
		assertTrue(run.findViewById(R.id.btn_start).isEnabled());
		run.findViewById(R.id.btn_start).performClick();
		// The wait ends either when the start label leaves "开始" (an ordinary run) or when a
		// TipDialog appears (a check-in inside an activity area, as in
		// checkInInsideActivityAreaStartsActivityRun).
		Harness.idleUntil(() -> !text(m.findViewById(R.id.start), R.id.start_txt).equals("开始") || ShadowDialog.getLatestDialog() instanceof TipDialog, 5000);
		return run;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static List<GPSPoint> points(long skateId) throws Exception {
		// Ordering by _id gives the rows in insertion order.
		return EimApplication.getDbUtilsInstance().findAll(Selector.from(GPSPoint.class).where("skateId", "=", skateId).orderBy("_id"));
	}

	static double metres(double lat1, double lat2) {
		// Rounds to centimetres, for example 17.794 m × 100 = 1779.4, rounded to 1779, gives 17.79
		// m.
		return Math.round(DistanceUtil.getDistance(new LatLng(lat1, LNG), new LatLng(lat2, LNG)) * 100) / 100.0;
	}

	@Test
	public void mainScreenTabsStartBackAndVersion() throws Exception {
		Application app = begin("");
		MainActivity m = main();
		// Parallel arrays: tabs[i] must show the fragment tagged tags[i].
		int[] tabs = { R.id.main_axs, R.id.main_phb, R.id.main_more, R.id.main_my };
		String[] tags = { "AxsFragment", "PhbFragment", "MoreFragment", "MyFragment" };
		for (int i = 0; i < tabs.length; i++) {
			m.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int j = 0; j < tabs.length; j++) {
				Fragment f = m.getSupportFragmentManager().findFragmentByTag(tags[j]);
				assertEquals(i == j, m.findViewById(tabs[j]).isSelected());
				// Only the tapped tab's fragment is visible; the others are absent or hidden.
				assertEquals(tags[j], i == j, f != null && f.isVisible());
			}
		}
		// The seed's version is the app's own 1.0: no offer. Current 0.9 gets the offer until it is skipped;
		// back closes it and ends the flow without skipping.
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Waits until no receiver for finished downloads is registered, meaning no download is
		// pending.
		Harness.idleUntil(() -> shadowOf(app).getReceiversForIntent(done).isEmpty(), 5000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		new VersionUpdate(m).update("0.9");
		Harness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog backed = ShadowAlertDialog.getLatestAlertDialog();
		backed.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getReceiversForIntent(done).isEmpty());
		new VersionUpdate(m).update("0.9");
		// Waits for a dialog other than the one closed with back, which shows the offer came
		// again.
		Harness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != backed, 5000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新提示（1.0)", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		new VersionUpdate(m).update("0.9");
		Harness.idleUntil(() -> shadowOf(app).getReceiversForIntent(done).isEmpty(), 5000);
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

		while (shadowOf(app).getNextStartedActivity() != null) ;
		m.findViewById(R.id.start).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(drawer(m).isMenuVisible());
		Session.instance().setUsersn("100001");
		m.findViewById(R.id.start).performClick();
		// The drawer opens with an animation; one second of looper time lets it finish.
		idleFor(1000);
		assertTrue(drawer(m).isMenuVisible());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The first back only closes the drawer. The second back shows the exit hint. After more
		// than 3 s, the third back counts as a first press again, so the toast count rises by 2.
		// The quick fourth back finishes the screen.
		m.onBackPressed();
		idleFor(1000);
		assertFalse(drawer(m).isMenuVisible());
		int toasts = ShadowToast.shownToastCount();
		m.onBackPressed();
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		Thread.sleep(3100); // the screen times the presses by the wall clock
		m.onBackPressed();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}

	@Test
	public void recordRunPauseLockTooFastAndShortEnd() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a comma decimal separator
		Application app = begin("100001");
		// fast is 0.003° (about 333 m) north of lat(2), sent one scan span later, so it is far
		// above the speed limit. paused arrives during the pause, and r and r2 arrive after it.
		double s = lat(0), fast = lat(2) + 0.003, paused = lat(8), r = lat(9), r2 = lat(10);
		// Eight copies of the start point cover the fixes used up during check-in and the
		// countdown.
		track(LNG, s, s, s, s, s, s, s, s, lat(1), lat(2), fast, lat(3), paused, r, r2);
		MainActivity m = main();
		View run = start(m, s);
		assertEquals("刷街中", text(m.findViewById(R.id.start), R.id.start_txt));
		long id = Session.instance().getSkateId();
		Activitymodel act = EimApplication.getDbUtilsInstance().findFirst(Selector.from(Activitymodel.class).where("skateId", "=", id));
		// Activity id 0 marks an ordinary run; checkInInsideActivityAreaStartsActivityRun expects
		// 2 inside an area.
		assertEquals(0, act.getActivityId());
		countdown(run);
		assertEquals("刷街进行中", text(run, R.id.text));
		assertEquals("刷街开始", SpeechSynthesizer.lastSpoken);
		// State 2 while a run is recording; the tests expect 3 once it has ended.
		assertEquals(2, Session.instance().getRuingState());

		step(run, lat(1));
		step(run, lat(2));
		fix(fast);
		assertEquals("速度异常", ShadowToast.getTextOfLatestToast());
		step(run, lat(3));
		// The fast fix is dropped, so the distance is only the three segments of about 17.8 m
		// each, roughly 53.4 m.
		double all = metres(lat(0), lat(1)) + metres(lat(1), lat(2)) + metres(lat(2), lat(3));
		// For example, 53.4 m / 10 = 5.34, rounded to 5, then / 100 gives "0.05". String.valueOf
		// always writes a dot, so under the German default this checks that the screen does not
		// use the comma either.
		String km = String.valueOf(Math.round(all / 10) / 100.0);
		Harness.idleUntil(() -> text(run, R.id.distance_count).equals(km), 5000);
		String[] hms = text(run, R.id.time_count).split(":");
		int t = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
		// m/s × 3.6 gives km/h. The 0.011 tolerance covers a two-decimal display.
		assertEquals(all / t * 3.6, Double.parseDouble(text(run, R.id.acg_sp_v)), 0.011);
		// Seconds per km. For example, with 53.4 m in t = 8 s, 1000 / 53.4 × 8 = 149.8, truncated
		// to 149, shown as 2'29''.
		int pace = (int) (1000 / all * t);
		assertEquals(pace / 60 + "'" + pace % 60 + "''", text(run, R.id.current_sp_v));
		MapView map = run.findViewById(R.id.bmapView);
		assertEquals(4, map.getMap().getOverlays().size());

		run.findViewById(R.id.btn_parse).performClick();
		assertEquals("暂停倒计时:60分钟0秒", text(run, R.id.parse_time_txt));
		fix(paused);
		run.findViewById(R.id.btn_parse).performClick();
		fix(r);
		step(run, r2);
		List<GPSPoint> rows = points(id);
		assertEquals(6, rows.size());
		int[] lines = { 1, 1, 1, 1, 2, 2 };
		for (int i = 0; i < 6; i++) assertEquals(lines[i], rows.get(i).getLine());
		assertEquals(lat(3), rows.get(3).getLat(), 1e-6);
		assertEquals(r, rows.get(4).getLat(), 1e-6);
		assertEquals(0, rows.get(4).getTkm(), 0);
		assertEquals(all + metres(r, r2), rows.get(5).getTkm(), 0.02);

		// A long press locks the controls: the lock shows, and pause and end are hidden.
		run.findViewById(R.id.btn_shut).performLongClick();
		assertEquals(View.VISIBLE, run.findViewById(R.id.lock).getVisibility());
		assertEquals(View.INVISIBLE, run.findViewById(R.id.btn_parse).getVisibility());
		assertEquals(View.INVISIBLE, run.findViewById(R.id.rel_end).getVisibility());
		// While locked, back leaves the drawer open.
		m.onBackPressed();
		assertTrue(drawer(m).isMenuVisible());
		View thumb = run.findViewById(R.id.btn_open);
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The release comes 5000 ms after the press, by event time, at the same point: a long hold
		// on the thumb unlocks.
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5000, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, run.findViewById(R.id.lock).getVisibility());
		assertEquals(View.VISIBLE, run.findViewById(R.id.rel_end).getVisibility());

		while (shadowOf(app).getNextStartedActivity() != null) ;
		run.findViewById(R.id.btn_end).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("此次刷街记录太短,无法保存记录,\n你确定已经尽力了?", text(tip.getWindow().getDecorView(), R.id.content));
		// Opening the end dialog pauses the run; pro_t dismisses it and resumes.
		assertTrue(run.findViewById(R.id.btn_parse).isSelected());
		tip.findViewById(R.id.pro_t).performClick();
		assertFalse(run.findViewById(R.id.btn_parse).isSelected());
		run.findViewById(R.id.btn_end).performClick();
		// sure_t ends the too-short run without saving. State becomes 3, the drawer closes and no
		// screen starts.
		tip.findViewById(R.id.sure_t).performClick();
		idleFor(1000);
		assertEquals(3, Session.instance().getRuingState());
		assertEquals("开始", text(m.findViewById(R.id.start), R.id.start_txt));
		assertFalse(drawer(m).isMenuVisible());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void checkInInsideActivityAreaStartsActivityRun() throws Exception {
		begin("100001");
		// A point inside a known activity area. Four identical fixes are enough for check-in and
		// the countdown.
		double lat = 31.230416, lng = 121.473701;
		track(lng, lat, lat, lat, lat);
		MainActivity m = main();
		View run = start(m, lat);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals("你已进入人民广场公益刷街·关爱留守儿童\n的开始刷街区域", text(tip.getWindow().getDecorView(), R.id.content));
		assertEquals("开始活动", text(tip.getWindow().getDecorView(), R.id.sure_t));
		tip.findViewById(R.id.sure_t).performClick();
		assertFalse(tip.isShowing());
		countdown(run);
		Activitymodel act = EimApplication.getDbUtilsInstance().findFirst(
				Selector.from(Activitymodel.class).where("skateId", "=", Session.instance().getSkateId()));
		assertEquals(2, act.getActivityId());
	}

	@Test
	public void speedAnomalyWindow() throws Exception {
		begin("100001");
		double s = lat(0);
		// lat(30) is 29 steps (about 516 m) from lat(1), and so is far too fast. lat(40) is fast
		// too. lat(2) is back on the line and gets measured from lat(1).
		track(LNG, s, s, s, s, s, s, s, s, lat(1), lat(30), lat(40), lat(2), lat(50), lat(60));
		MainActivity m = main();
		View run = start(m, s);
		countdown(run);
		step(run, lat(1));
		int toasts = ShadowToast.shownToastCount();
		step(run, lat(30));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		step(run, lat(40));
		assertEquals("a second fast fix stays in the same window", toasts + 1, ShadowToast.shownToastCount());
		// Back on the line: measured from the last kept fix over the whole time since, so kept.
		step(run, lat(2));
		// The start point, lat(1) and lat(2): the two fast fixes were not stored.
		assertEquals(3, points(Session.instance().getSkateId()).size());
		step(run, lat(50));
		assertEquals("速度异常", ShadowToast.getTextOfLatestToast());
		assertEquals("a normal fix closed the window: a new one opens", toasts + 2, ShadowToast.shownToastCount());
		// Fast fixes kept up for 60 s end the run: the window is moved back 60 s instead of waiting a minute.
		ReflectionHelpers.setField(run, "yctime", (int) ReflectionHelpers.getField(run, "yctime") - 60);
		step(run, lat(60));
		assertEquals("速度持续异常超过一分钟，本次刷街强制结束", ShadowToast.getTextOfLatestToast());
		assertEquals("速度持续异常超过一分钟，本次刷街强制结束", SpeechSynthesizer.lastSpoken);
		assertEquals(3, Session.instance().getRuingState());
		assertEquals("开始", text(m.findViewById(R.id.start), R.id.start_txt));
	}
}
