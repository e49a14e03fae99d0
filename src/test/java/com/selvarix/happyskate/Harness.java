package com.selvarix.happyskate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.utils.Session;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** Shared by the tests and the launcher: the API stand-in behind the proxy setting, and driving screens. */
public class Harness {
	private static ApiServer server;

	/** Starts the API stand-in once per JVM and points the app's hosts at it. */
	public static ApiServer server() {
		if (server == null) {
			server = ApiServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			System.setProperty("http.nonProxyHosts", "");
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(server.tlsProxyPort()));
		}
		return server;
	}

	/** Fresh app state for a test: the singletons hold the previous test's context. */
	public static Application app() {
		server();
		ReflectionHelpers.setStaticField(Session.class, "g_data", null);
		ReflectionHelpers.setStaticField(EimApplication.class, "dbUtils", null);
		ReflectionHelpers.<java.util.List<?>>getStaticField(EimApplication.class, "activities").clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION");
		return app;
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive from worker threads). */
	public static void idleUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until no request of the app is in flight and all replies are handled (none lands in a later test). */
	public static void settle() {
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpUtils"))
				&& shadowOf(Looper.getMainLooper()).isIdle(), 10000);
	}

	/** Waits for the next screen the app starts and creates it; null when none comes. */
	public static Activity nextScreen(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		try {
			idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
		} catch (AssertionError e) {
			return null;
		}
		return start(next[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a person sees on a screen. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
