/*
 * App-wide constants: the paths used for external files and downloads, and the log tags.
 */
package com.selvarix.happyskate.global;

import android.os.Environment;

import java.io.File;

public class Constants {
	// 外部存储根目录（以分隔符结尾）
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
	// 安装包目录：相对外部存储根目录，DownloadManager 的公共目录类型与之同名
	public static final String APK_INSTALL_PATH = Environment.DIRECTORY_DOWNLOADS;

	/**
	 * Categories for log output; API is the only one.
	 */
	public enum LogTag {
		API
	}
}
