// Stand-in for Baidu offline TTS: SpeechLogger.logD writes to android.util.Log.
package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

public class SpeechLogger {

	public static void logD(String msg) {
		Log.d("SpeechLogger", msg);
	}
}
