// Stand-in for SMSSDK: getVerificationCode makes a random 4-digit code per phone and logs it (tag "SMSSDK": "code for <phone>: <code>");
// submitVerificationCode compares with it. Results go to the registered EventHandlers, posted to the main looper.
package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String verifyCode);
	}

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	/**
	 * Does nothing here and ignores the key and secret, unlike SMSSDK, which must be set up with
	 * them before requests.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * Sends no SMS and only logs the code. The country is ignored, so one phone number keeps a
	 * single code whatever country it is requested under.
	 */
	public static synchronized void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		Log.i("SMSSDK", "code for " + phone + ": " + code);
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static synchronized void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(codes.get(phone))) {
			codes.remove(phone);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"detail\":\"验证码错误\"}"));
		}
	}

	private static void report(final int event, final int result, final Object data) {
		final List<EventHandler> targets = new ArrayList<EventHandler>(handlers);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler h : targets) {
					h.afterEvent(event, result, data);
				}
			}
		});
	}
}
