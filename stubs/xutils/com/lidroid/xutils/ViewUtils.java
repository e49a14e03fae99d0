// Stand-in for xUtils 2 (com.lidroid.xutils): fills @ViewInject fields and wires @OnClick methods of a screen or view.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	private static final String TAG = "ViewUtils";

	public static void inject(Activity activity) {
		inject(activity, activity, null);
	}

	public static void inject(View view) {
		inject(view, null, view);
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void inject(final Object handler, Activity activity, View root) {
		for (Field field : handler.getClass().getDeclaredFields()) {
			ViewInject vi = field.getAnnotation(ViewInject.class);
			if (vi == null) {
				continue;
			}
			try {
				View v = find(activity, root, vi.value());
				if (v == null) {
					Log.w(TAG, "no view for field " + field.getName());
					continue;
				}
				field.setAccessible(true);
				field.set(handler, v);
			} catch (Exception e) {
				Log.w(TAG, "cannot inject field " + field.getName(), e);
			}
		}
		for (final Method method : handler.getClass().getDeclaredMethods()) {
			OnClick oc = method.getAnnotation(OnClick.class);
			if (oc == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : oc.value()) {
				View v = find(activity, root, id);
				if (v == null) {
					continue;
				}
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							method.invoke(handler, view);
						} catch (InvocationTargetException e) {
							Throwable c = e.getCause();
							if (c instanceof RuntimeException) {
								throw (RuntimeException) c;
							}
							if (c instanceof Error) {
								throw (Error) c;
							}
							throw new RuntimeException(c);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
	}
}
