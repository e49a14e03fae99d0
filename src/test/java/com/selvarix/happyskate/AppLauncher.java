package com.selvarix.happyskate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command (see README): starts the API stand-in, launches the manifest's launcher inside
 * Robolectric and follows every screen the app itself starts, printing its name and visible texts.
 * Not a test: surefire runs it only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() {
		Application app = Harness.app();
		System.out.println("API stand-in on 127.0.0.1:" + Harness.server().port());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Harness.start(intent);
		while (screen != null) {
			System.out.println("== " + screen.getClass().getSimpleName() + " " + Harness.texts(screen));
			screen = Harness.nextScreen(Long.getLong("launcher.waitMillis", 5000));
		}
	}
}
