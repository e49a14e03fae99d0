// Stand-in for Baidu offline TTS: SpeechSynthesizer; speak logs the text (tag "SpeechSynthesizer") and keeps it in lastSpoken.
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.util.Log;

public class SpeechSynthesizer {

	/** The text of the last speak call (for tests). */
	public static volatile String lastSpoken;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer newInstance(int mode, Context context, String holder, SpeechSynthesizerListener listener) {
		return new SpeechSynthesizer();
	}

	public void setApiKey(String apiKey, String secretKey) {
	}

	public int setParam(String key, String value) {
		return 0;
	}

	public int initEngine() {
		return 0;
	}

	public int speak(String text) {
		Log.i("SpeechSynthesizer", text);
		lastSpoken = text;
		return 0;
	}
}
