/*
 * Tests the end of a skating run: store() writes an unfinished run into the local database and
 * Session the way recording leaves one, MainActivity is started again, and resume() accepts the
 * prompt and feeds more GPS fixes through RunTest's helpers. From there a run is ended by hand
 * through end(), which captures the DetailActivity intent, or by letting the pause timer run out.
 * The tests then check the detail screens, which local rows are removed, and the server's records,
 * which post() and serverRuns() fetch over plain HTTP. The field stored carries the distance
 * summed by the latest store() call into each test's expected figures, and RunTest's cleanup runs
 * after every test.
 */
package com.selvarix.happyskate;

import static com.selvarix.happyskate.RunTest.LNG;
import static com.selvarix.happyskate.RunTest.lat;
import static com.selvarix.happyskate.RunTest.metres;
import static com.selvarix.happyskate.RunTest.points;
import static com.selvarix.happyskate.RunTest.step;
import static com.selvarix.happyskate.RunTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.selvarix.happyskate.activity.DetailActivity;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.Activitymodel;
import com.selvarix.happyskate.model.GPSPoint;
import com.selvarix.happyskate.model.Sections;
import com.selvarix.happyskate.model.Skate;
import com.selvarix.happyskate.model.UpShuaJieReq;
import com.selvarix.happyskate.utils.DateUtils;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.view.ShareDialog;
import com.selvarix.happyskate.view.TipDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

/** Ending a run (by hand and automatically), resuming or discarding it, and the run detail, from an unfinished run stored as the app stores it. */
@RunWith(RobolectricTestRunner.class)
public class RunDetailTest {
	/**
	 * Metres summed along the fixes by the latest store() call; each call resets it.
	 */
	double stored;

	@After
	public void after() {
		// Reuses RunTest's cleanup by calling it on a new instance.
		new RunTest().after();
	}

	/**
	 * Calls Harness.server() before connecting, and returns only the "data" member of the reply: a
	 * usersn string for registration, a page object for the record lists.
	 */
	static Object post(String path, String json) throws Exception {
		Harness.server();
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.rollerapp.example" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("data");
		}
	}

	static String user() throws Exception {
		// The suffix lies between 1000000 and 9999999, so the number always has 11 digits.
		return (String) post("/user/mobileRegister", "{\"mobile\":\"1375" + (1000000 + new Random().nextInt(9000000)) + "\",\"password\":\"123456\"}");
	}

	static JSONArray serverRuns(String usersn, String kind) throws Exception {
		JSONObject page = (JSONObject) post("/skate/record/" + kind, "{\"usersn\":\"" + usersn + "\",\"pageNumber\":1}");
		// The "pt" list keeps its runs under "skates", the other kinds under "records".
		return page.getJSONArray(kind.equals("pt") ? "skates" : "records");
	}

	/** An unfinished run as recording leaves it: rows, Session state 2, fixes 0..steps 2 s apart on line 1. */
	long store(String usersn, int activityId, int steps, boolean firstKm) throws Exception {
		DbUtils db = EimApplication.getDbUtilsInstance();
		// Ten minutes in the past; the same value serves as the Skate id, the activity's ctime and
		// skateId, and the base for the fix ctimes.
		long id = System.currentTimeMillis() - 600_000;
		Skate skate = new Skate();
		skate.setId(id);
		skate.setUsersn(usersn);
		skate.setBeginTime(DateUtils.getCurrenttime());
		db.saveOrUpdate(skate);
		Activitymodel act = new Activitymodel();
		act.setCtime(id);
		act.setSkateId(id);
		act.setBeginTime(skate.getBeginTime());
		act.setActivityId(activityId);
		db.saveOrUpdate(act);
		stored = 0;
		for (int i = 0; i <= steps; i++) {
			GPSPoint p = new GPSPoint();
			// Running total along the track: fix 0 is at 0 m and each later fix adds its distance
			// from the one before.
			stored += i == 0 ? 0 : metres(lat(i - 1), lat(i));
			// ctime id+1+i keeps the fixes after the run's own id and in step order.
			p.setCtime(id + 1 + i);
			p.setSkateId(id);
			p.setLine(1);
			p.setLat(lat(i));
			p.setLng(LNG);
			p.setTkm(stored);
			db.saveOrUpdate(p);
			// True only for the fix where the total first reaches 1000 m. At i == 0 stored is 0,
			// so lat(-1) is never evaluated.
			if (firstKm && stored >= 1000 && stored - metres(lat(i - 1), lat(i)) < 1000) {
				Sections s = new Sections();
				s.setCtime(id + 1 + i);
				s.setSkateId(id);
				s.setSection(1);
				// Fixes are 2 s apart, so the first kilometre took 2*i seconds, and for section 1
				// pace equals elapsed time.
				s.setElapsed(2 * i);
				s.setPace(2 * i);
				s.setLat(lat(i));
				s.setLng(LNG);
				db.saveOrUpdate(s);
			}
		}
		Session s = Session.instance();
		// State 2 is what makes the next start offer to resume; run time is 2 s per step, e.g. 55
		// steps restore 110 s.
		s.setRuingState(2);
		s.setSkateId(id);
		s.setRuingtime(2 * steps);
		s.setRuinglength((float) stored);
		s.setLine(1);
		return id;
	}

	/** The next start: the resume prompt, "继续", then the two fixes after it (a new line, then 17.8 m on). */
	static View resume(MainActivity m, int steps) {
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("继续上次未完的刷街？", text(tip.getWindow().getDecorView(), R.id.content));
		// sure_t is the "continue" button; the discard button is pro_t.
		tip.findViewById(R.id.sure_t).performClick();
		View run = RunTest.run(m);
		RunTest.fix(lat(steps + 1));
		step(run, lat(steps + 2));
		return run;
	}

	static List<Sections> sections(long id) throws Exception {
		// Ordered by section number, so index 0 is the first kilometre.
		return EimApplication.getDbUtilsInstance().findAll(Selector.from(Sections.class).where("skateId", "=", id).orderBy("section"));
	}

	/** Ends the run with "结束" and returns the intent it starts, parcelled at startActivity as the system does. */
	static Intent end(View run) {
		Intent[] sent = new Intent[1];
		Instrumentation inst = InstrumentationRegistry.getInstrumentation();
		// Intercepts the start of the next activity and copies its intent through a Parcel, so the
		// extras read later have been through the same serialisation as a real start.
		Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Parcel p = Parcel.obtain();
				intent.writeToParcel(p, 0);
				p.setDataPosition(0);
				sent[0] = Intent.CREATOR.createFromParcel(p);
				p.recycle();
				return null;
			}
		};
		inst.addMonitor(monitor);
		run.findViewById(R.id.btn_end).performClick();
		// The monitor is removed again so that later starts in the test are not captured.
		inst.removeMonitor(monitor);
		assertEquals(DetailActivity.class.getName(), sent[0].getComponent().getClassName());
		return sent[0];
	}

	/**
	 * Turns seconds into m'ss'' without zero padding, e.g. 114 gives 1'54'' and 65 gives 1'5''.
	 */
	static String pace(int s) {
		return s / 60 + "'" + s % 60 + "''";
	}

	@Test
	public void resumeContinueRestoresOrDiscardDeletes() throws Exception {
		RunTest.begin("100001");
		// 55 steps store 56 fixes; the two after the resume bring the total to 58.
		long id = store("100001", 0, 55, false);
		RunTest.track(LNG, lat(56), lat(57));
		MainActivity m = RunTest.main();
		long began = System.nanoTime();
		View run = resume(m, 55);
		assertTrue(RunTest.drawer(m).isMenuVisible());
		assertEquals("刷街进行中", text(run, R.id.text));
		// The track is drawn again (start marker and 55 pieces, then the piece after the new line's first fix).
		assertEquals(57, ((MapView) run.findViewById(R.id.bmapView)).getMap().getOverlays().size());
		List<GPSPoint> rows = points(id);
		assertEquals(58, rows.size());
		assertEquals(2, rows.get(56).getLine());
		assertEquals(0, rows.get(56).getTkm(), 0);
		// The second new fix continues the stored total instead of restarting it.
		assertEquals(stored + metres(lat(56), lat(57)), rows.get(57).getTkm(), 0.02);
		Harness.idleUntil(() -> text(run, R.id.distance_count).equals("1.0"), 5000);
		String[] hms = text(run, R.id.time_count).split(":");
		int t = Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
		// the run clock ticks at most once a real second since the resume
		assertTrue("restored 110 s, then a few more: " + t, t >= 112 && t <= 111 + (System.nanoTime() - began) / 1_000_000_000);
		// the resumed run is marked as running: back only closes the drawer and never exits
		assertEquals("刷街中", text(m.findViewById(R.id.start), R.id.start_txt));
		// The first back press closes the drawer; the next two must not finish the activity while
		// the run is going.
		m.onBackPressed();
		RunTest.idleFor(1000);
		assertFalse(RunTest.drawer(m).isMenuVisible());
		m.onBackPressed();
		m.onBackPressed();
		assertFalse(m.isFinishing());
		run.findViewById(R.id.btn_end).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_t).performClick();

		// A second unfinished run, this time for activity 2, which the new MainActivity offers to
		// resume and which is declined.
		long other = store("100001", 2, 3, false);
		MainActivity m2 = RunTest.main();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("放弃", text(tip.getWindow().getDecorView(), R.id.pro_t));
		tip.findViewById(R.id.pro_t).performClick();
		DbUtils db = EimApplication.getDbUtilsInstance();
		// Discarding deletes the Skate, its fixes and its activity row, and sets the run state to
		// 3.
		assertNull(db.findById(Skate.class, other));
		assertTrue(points(other).isEmpty());
		assertNull(db.findFirst(Selector.from(Activitymodel.class).where("skateId", "=", other)));
		assertEquals(3, Session.instance().getRuingState());
		assertFalse(RunTest.drawer(m2).isMenuVisible());
	}

	@Test
	public void finishedRunDetailUploadShareAndServerRecord() throws Exception {
		// A real server account, because this run is uploaded.
		String usersn = user();
		Application app = RunTest.begin(usersn);
		long id = store(usersn, 2, 56, false);
		RunTest.track(LNG, lat(57), lat(58));
		View run = resume(RunTest.main(), 56);
		double all = stored + metres(lat(57), lat(58));
		// With 56 steps stored and no section written, the first kilometre is passed after the
		// resume, so the app speaks the kilometre announcement and writes one section itself.
		assertTrue(SpeechSynthesizer.lastSpoken, SpeechSynthesizer.lastSpoken.startsWith("刷街距离1公里，平均时速"));
		assertEquals(1, sections(id).size());
		Intent finished = end(run);
		UpShuaJieReq req = (UpShuaJieReq) finished.getSerializableExtra("data");
		Skate skate = req.getSkate();
		// A run tied to an activity is typed "HD"; runs for activity 0 end up as "PT".
		assertEquals("HD", skate.getType());
		// Mileage is km rounded to two places, e.g. 1017.4 m gives round(101.74) = 102, so 1.02.
		assertEquals(Math.round(all / 10) / 100.0, skate.getMileage(), 0);
		// 57 stored fixes plus the 2 after the resume.
		assertEquals(59, req.getGps().size());
		assertEquals(2, req.getActivity().getActivityId());

		Activity d = Harness.start(finished);
		assertEquals("刷街结束", text(d.getWindow().getDecorView(), R.id.text));
		// The expected texts come from the Skate in the intent, so the local detail and the one
		// loaded from the server must show the same values.
		String[] shown = { skate.getFinishTime(), DateUtils.tiemTOString(skate.getElapsed()), skate.getMileage() + "",
				skate.getAverage() + "", pace(skate.getPace()) };
		int[] ids = { R.id.finish_time_txt, R.id.time_count, R.id.jl_count, R.id.pace_j, R.id.pace_p };
		for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(d.getWindow().getDecorView(), ids[i]));
		assertEquals(59, ((MapView) d.findViewById(R.id.bmapView)).getMap().getOverlays().size());
		ListView splits = d.findViewById(R.id.ld_list);
		assertEquals(1, splits.getAdapter().getCount());

		// The first tap on sure uploads; img_back becoming visible marks the upload as done, after
		// which the local rows are gone.
		d.findViewById(R.id.sure).performClick();
		Harness.idleUntil(() -> d.findViewById(R.id.img_back).getVisibility() == View.VISIBLE, 5000);
		DbUtils db = EimApplication.getDbUtilsInstance();
		assertNull(db.findById(Skate.class, id));
		assertTrue(points(id).isEmpty());
		assertTrue(sections(id).isEmpty());
		// After the upload, the same button opens the share dialog.
		d.findViewById(R.id.sure).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());

		JSONArray hd = serverRuns(usersn, "hd");
		assertEquals(1, hd.size());
		assertEquals(2, hd.getJSONObject(0).getIntValue("activityId"));
		// from=2 with a server skateId makes DetailActivity load the record from the server,
		// titled 记录详情.
		Activity byId = Harness.start(new Intent(app, DetailActivity.class).putExtra("from", 2).putExtra("data", hd.getJSONObject(0).getLongValue("skateId")));
		Harness.idleUntil(() -> "记录详情".equals(text(byId.getWindow().getDecorView(), R.id.text)), 5000);
		for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(byId.getWindow().getDecorView(), ids[i]));
		assertEquals(View.VISIBLE, byId.findViewById(R.id.btn_activity).getVisibility());
		assertEquals(59, ((MapView) byId.findViewById(R.id.bmapView)).getMap().getOverlays().size());
	}

	@Test
	public void autoEndAfterSixtyMinutePauseUploads() throws Exception {
		String usersn = user();
		RunTest.begin(usersn);
		store(usersn, 0, 56, false);
		RunTest.track(LNG, lat(57), lat(58));
		MainActivity m = RunTest.main();
		View run = resume(m, 56);
		double all = stored + metres(lat(57), lat(58));
		run.findViewById(R.id.btn_parse).performClick();
		// The pause counts down 3600 real seconds on the run clock: start it at its last 2 s instead.
		ReflectionHelpers.setField(run, "parse_time", 2);
		// State 3 means the run has ended and the start button reads 开始 again.
		Harness.idleUntil(() -> Session.instance().getRuingState() == 3, 10000);
		assertEquals("开始", text(m.findViewById(R.id.start), R.id.start_txt));
		Harness.idleUntil(() -> {
			try {
				return serverRuns(usersn, "pt").size() == 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 5000);
		JSONObject up = serverRuns(usersn, "pt").getJSONObject(0);
		assertEquals("PT", up.getString("type"));
		assertEquals(Math.round(all / 10) / 100.0, up.getDoubleValue("mileage"), 0);
		// At least the 112 s restored for 56 steps plus 2 s for the fixes after the resume.
		assertTrue(up.getIntValue("elapsed") >= 114);
	}

	@Test
	public void failedUploadsKeepTheRunLocalAndOfferRetry() throws Exception {
		// No server account is created for this usersn, and the test expects its uploads to fail
		// while the run stays local.
		Application app = RunTest.begin("nobody");
		long id = store("nobody", 0, 56, false);
		RunTest.track(LNG, lat(57), lat(58));
		View run = resume(RunTest.main(), 56);
		run.findViewById(R.id.btn_parse).performClick();
		ReflectionHelpers.setField(run, "parse_time", 2);
		DbUtils db = EimApplication.getDbUtilsInstance();
		Harness.idleUntil(() -> {
			try {
				// A finish time on the local Skate shows that the automatic end has run.
				return db.findById(Skate.class, id).getFinishTime() != null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 10000);
		Skate kept = db.findById(Skate.class, id);
		assertEquals("PT", kept.getType());
		assertEquals(59, points(id).size());
		assertEquals(1, sections(id).size());

		// from=3 opens a run kept locally, looked up by its id.
		Activity d = Harness.start(new Intent(app, DetailActivity.class).putExtra("from", 3).putExtra("data", id));
		assertEquals(kept.getMileage() + "", text(d.getWindow().getDecorView(), R.id.jl_count));
		d.findViewById(R.id.sure).performClick();
		Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
		Dialog retry = ShadowDialog.getLatestDialog();
		assertEquals("刷街记录上传失败", text(retry.getWindow().getDecorView(), R.id.title));
		assertEquals("马上重试", text(retry.getWindow().getDecorView(), R.id.sure_t));
		retry.findViewById(R.id.sure_t).performClick();
		// The failure dialog showing again after "马上重试" means the retry failed too, and the run
		// remains stored.
		Harness.idleUntil(() -> retry.isShowing(), 5000);
		assertNotNull(db.findById(Skate.class, id));
		assertEquals(59, points(id).size());
		// A just-finished ride whose local save fails: the upload failure does not say it is kept.
		UpShuaJieReq req = new UpShuaJieReq();
		req.setSkate(kept);
		req.setGps(points(id));
		req.setSections(sections(id));
		// Replacing db_skate with a one-column table makes the local save of a new Skate fail.
		SQLiteDatabase broken = app.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
		broken.execSQL("DROP TABLE db_skate");
		broken.execSQL("CREATE TABLE db_skate (x)");
		// from=1 passes the whole request, as for a ride that has just ended.
		Activity fresh = Harness.start(new Intent(app, DetailActivity.class).putExtra("from", 1).putExtra("data", req));
		fresh.findViewById(R.id.sure).performClick();
		Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != retry && ShadowDialog.getLatestDialog() instanceof TipDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertEquals("刷街记录未能保存至手机本地,\n请马上重试", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
	}

	@Test
	public void sectionAndPaceArithmetic() throws Exception {
		RunTest.begin("100001");
		// 112 steps with firstKm write section 1 where the stored track passes 1000 m; the app
		// adds section 2 after the resume.
		long id = store("100001", 0, 112, true);
		RunTest.track(LNG, lat(113), lat(114));
		View run = resume(RunTest.main(), 112);
		double all = stored + metres(lat(113), lat(114));
		List<Sections> km = sections(id);
		assertEquals(2, km.size());
		// 114 s means the stored track crossed 1000 m at step 57.
		assertEquals(114, km.get(0).getElapsed());
		// The second kilometre's time is its total elapsed time minus the first kilometre's 114 s.
		int p2 = km.get(1).getElapsed() - 114;
		assertEquals(p2, km.get(1).getPace());
		assertEquals(2, km.get(1).getSection());
		Intent finished = end(run);
		Skate skate = ((UpShuaJieReq) finished.getSerializableExtra("data")).getSkate();
		int t = skate.getElapsed();
		// The run's elapsed time ends within 2 s of the second section.
		assertEquals(km.get(1).getElapsed(), t, 2);
		// Average speed is m/s times 3.6, rounded to two places, in km/h.
		assertEquals(Math.round(all * 3.6 / t * 100) / 100.0, skate.getAverage(), 0.011);
		// Pace is seconds per km, truncated, e.g. 2035 m in 228 s gives 112.
		assertEquals((int) (1000 / all * t), skate.getPace(), 1);
		assertEquals(Math.round(all / 10) / 100.0, skate.getMileage(), 0);
		// Splits: the faster km is marked, the other shows how much slower it was.
		ListView splits = Harness.start(finished).findViewById(R.id.ld_list);
		// Index of the faster kilometre: 1 when the second took less than 114 s.
		int fast = p2 < 114 ? 1 : 0;
		View slow = splits.getAdapter().getView(1 - fast, null, splits), best = splits.getAdapter().getView(fast, null, splits);
		assertEquals(pace(fast == 1 ? 114 : p2), text(slow, R.id.ss_pace));
		// The slower row shows how much slower it was than the faster one.
		assertEquals("+" + pace(Math.abs(114 - p2)), text(slow, R.id.ss_add));
		assertEquals(View.VISIBLE, best.findViewById(R.id.fast_jl).getVisibility());
	}
}
