package com.selvarix.happyskate;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
