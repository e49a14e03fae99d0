/*
 * Keeps a process-wide list of open activities so they can be found or finished by class. The
 * single instance is created lazily under a synchronized getInstance, but the list itself is not
 * synchronized. Entries are only added by addActivity, may repeat, and leave the list only through
 * the two destroy methods, while exit finishes them all and ends the process.
 */
package com.selvarix.happyskate.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ManageActivity {
	private static ManageActivity instance;
	private List<Activity> activities = new LinkedList<Activity>();

	public static synchronized ManageActivity getInstance() {
		if (instance == null) {
			instance = new ManageActivity();
		}
		return instance;
	}

	/**
	 * 销毁除指定类外的所有的activity
	 * 
	 * @param cls
	 *            指定的类
	 */
	public void destroyActivityExcept(Class<?> cls) {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity act = iterator.next();
			// Exact class equality is used, so an instance of a subclass of cls is finished too.
			if (!act.getClass().equals(cls)) {
				act.finish();
				act = null;
				iterator.remove();
			}
		}
	}

	public boolean addActivity(Activity activity) {
		boolean isSuccess = true;
		try {
			activities.add(activity);
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Returns the first registered instance of exactly class c, or null if none matches.
	 */
	public Activity getActivity(Class<?> c) {
		Activity activity = null;
		try {
			for (Activity act : activities) {
				if (act.getClass().equals(c)) {
					activity = act;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity = null;
		}
		return activity;
	}

	public void destroyActivity(Class<?> cls) {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity act = iterator.next();
			// Matches by class name rather than Class identity, so the same class loaded by
			// another loader also counts as a match.
			if (act.getClass().getName().equals(cls.getName())) {
				act.finish();
				iterator.remove();
			}
		}
	}

	public ArrayList<Activity> getActivities(Class<?> c) {
		ArrayList<Activity> list = null;
		try {
			list = new ArrayList<Activity>();
			for (Activity act : activities) {
				if (act.getClass().equals(c)) {
					list.add(act);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	public void exit() {
		try {
			for (Activity activity : activities) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even if finishing an activity throws, so exit always ends the process; the list
			// is not cleared first.
			System.exit(0);
		}
	}
}
