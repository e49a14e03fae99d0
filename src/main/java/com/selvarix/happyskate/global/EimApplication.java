/*
 * Keeps process-wide state in static fields: the application context, lazily created DbUtils and
 * HttpUtils singletons, two location tasks and the list of open activities. onCreate sets the
 * context first, initialises the map SDK and starts a one-shot location task. Continuous location
 * is started and stopped through openLocaltion and colseLocaltion. Activities add and remove
 * themselves through ActivitySupport, so the list can be searched or finished by class.
 */
package com.selvarix.happyskate.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.selvarix.happyskate.task.LocaltionTask;
import com.selvarix.happyskate.utils.DateUtils;
import com.selvarix.happyskate.utils.Session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用入口：全局 Context、DbUtils/HttpUtils 单例、定位任务以及打开中的界面列表。
 */
public class EimApplication extends Application {
	private static Context mcontext;
	private static DbUtils dbUtils;
	private static HttpUtils httpUtils;
	private static LocaltionTask firstLocaltionTask;
	private static LocaltionTask localtionTask;
	/**
	 * Copy-on-write, so the loops below can finish and remove activities while iterating without a
	 * ConcurrentModificationException.
	 */
	private static List<Activity> activities = new CopyOnWriteArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mcontext = getApplicationContext();
		// The context is set before this call and the DbUtils setup, because both read it.
		SDKInitializer.initialize(mcontext);
		getDbUtilsInstance();
		getHttpUtilsInstance();
		// 首次定位：取到位置后上传并由 Session 关闭
		firstLocaltionTask = new LocaltionTask(mcontext, true);
		firstLocaltionTask.execute();
	}

	public static Context getMcontext() {
		return mcontext;
	}

	/**
	 * synchronized makes the null check and the creation atomic, so two threads cannot build two
	 * instances.
	 */
	public static synchronized DbUtils getDbUtilsInstance() {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(mcontext);
		}
		return dbUtils;
	}

	public static synchronized HttpUtils getHttpUtilsInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	// 打开持续定位
	public static void openLocaltion() {
		// Any running task is stopped first, so this method never leaves two continuous tasks
		// running.
		colseLocaltion();
		localtionTask = new LocaltionTask(mcontext, false);
		localtionTask.execute();
	}

	// 关闭持续定位
	public static void colseLocaltion() {
		stopLocaltion(localtionTask);
		localtionTask = null;
	}

	// 关闭首次定位
	public static void colsefirstLocaltion() {
		stopLocaltion(firstLocaltionTask);
		firstLocaltionTask = null;
	}

	private static void stopLocaltion(LocaltionTask task) {
		if (task == null) {
			return;
		}
		// Cancelling the task does not stop the location client, so its listener is also
		// unregistered and the client stopped.
		task.cancel(true);
		if (task.mLocationClient != null) {
			task.mLocationClient.unRegisterLocationListener(task.myListener);
			task.mLocationClient.stop();
		}
	}

	static void addActivity(Activity activity) {
		activities.add(activity);
	}

	static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static Activity getActivity(Class<?> cls) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	public static void ActivityFinish(Class<?> cls) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
				// Removing during iteration is allowed here: the loop walks the old snapshot, so
				// every matching instance gets finished.
				activities.remove(activity);
			}
		}
	}

	// 关闭所有界面，不结束进程（调用方随后可能打开新界面）
	public static void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared directly because finished activities only remove themselves later,
		// in onDestroy.
		activities.clear();
	}

	// 尚无服务器时间时先以本机时间为准，之后每次接口返回都会刷新
	public static long getTimestamp() {
		Session session = Session.instance();
		// Checks that the key exists rather than its value, so the first call seeds the timestamp
		// from the device clock.
		if (!session.getSharedPreferences().contains("timestamp")) {
			session.setTimestamp(DateUtils.currentMillis());
		}
		return session.getTimestamp();
	}
}
