// Stand-in for Baidu offline TTS: DataInfoUtils; no model data is read.
package com.baidu.speechsynthesizer.publicutility;

import java.io.File;

public class DataInfoUtils {

	public static boolean verifyDataFile(String path) {
		return new File(path).isFile();
	}

	public static String getDataFileParam(String path, int type) {
		return null;
	}
}
