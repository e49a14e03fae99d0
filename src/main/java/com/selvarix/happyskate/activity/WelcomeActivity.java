/*
 * Runs the splash screen: it prepares a local folder, sets up analytics and push registration,
 * then makes sure the server knows the device before moving on. With no stored device serial it
 * signs the device in, with a serial but no stored push token it sends the token, and with both it
 * navigates at once. Both requests answer through the handler field, which tells them apart by
 * tag, saves what succeeded to Session and calls gotoMain. The tokenString field carries the push
 * token from the request to the handler that stores it.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.Constants;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.DeviceSignReqData;
import com.selvarix.happyskate.model.SetTokenReqData;
import com.selvarix.happyskate.utils.HttpUtils;
import com.selvarix.happyskate.utils.NetworkUtils;
import com.selvarix.happyskate.utils.Session;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class WelcomeActivity extends Activity {
	String tokenString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		File path = new File(Constants.ROOT_PATH + "happyskate");
		if (!path.exists()) {
			path.mkdirs();
		}
		EimApplication.getTimestamp();

		//检测网络是否可用
		if (NetworkUtils.getNetType(this).equals("off")) {
			Toast.makeText(this, "访问网络异常", Toast.LENGTH_LONG).show();
		}
		
		//初始化友盟
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.setChannel(getMetaDate("UMENG_CHANNEL"));

		//启动信鸽
		XGPushManager.registerPush(this);
		//获取sn
		String devicesn = Session.instance().getDevicesn();
		// An empty serial means the server has never assigned one; the sign-in response supplies
		// it.
		if (devicesn.equals("")) {
			//第一次登陆
			deviceSignIn();
		} else {
			//不是第一次登陆
			tokenString = Session.instance().getDeviceToken();
			
			if (tokenString.equals("")) {
				// The token is read fresh from the push library and kept in the field so the
				// handler can persist it once the server confirms it.
				tokenString = XGPushConfig.getToken(this);
				setToken(devicesn, tokenString);
			}else {
				//跳转
				gotoMain();
			}
		}
	}
	//从MainFest下取meta数据
	private String getMetaDate(String name) {
		// Returns "happyskate" only when the package lookup fails. If the lookup succeeds but the
		// key is absent, Bundle.getString yields null and that null is returned.
		String defaultName = "happyskate";
		try {
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			defaultName = info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return defaultName;
	}

	// 设置设备TOKEN接口
	private void setToken(String devicesn, String deviceToken) {
		try {
			SetTokenReqData setTokenReqData = new SetTokenReqData(devicesn,
					deviceToken);
			HttpUtils.post("/device/setToken", setTokenReqData, handler);
		} catch (Exception e) {
			Log.e(WelcomeActivity.class.getName(), "/api/device/setToken接口内部异常，原因："
					+ e.getMessage(), e);
		}
	}

	// 设备登陆接口
	private void deviceSignIn() {
		try {
			DeviceSignReqData deviceSignReqData = new DeviceSignReqData();
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				deviceSignReqData.setImei(tm.getDeviceId());
			} catch (SecurityException e) {
				// Without the phone state permission the device signs in without its IMEI.
			}
			deviceSignReqData.setClientType("ANDROID");
			deviceSignReqData.setPhoneBrand(Build.BRAND);
			deviceSignReqData.setPhoneModel(Build.MODEL);
			deviceSignReqData.setPhonePlatform(Build.VERSION.RELEASE);
			// The Android ID goes in as the request's sn. The serial saved afterwards is the one
			// the server returns, not this value.
			deviceSignReqData.setSn(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
			
			tokenString = XGPushConfig.getToken(this);
			// A null token is left out of the request, and the handler then skips saving it.
			if (tokenString != null) {
				deviceSignReqData.setDeviceToken(tokenString);
			}

			HttpUtils.post("/device/signIn", deviceSignReqData, handler);

		} catch (Exception e) {
			// A failure before the post is only logged. No result reaches the handler, so the
			// splash screen stays open and nothing navigates.
			Log.e(WelcomeActivity.class.getName(), "/api/device/signIn接口内部异常，原因："
					+ e.getMessage(), e);
		}
	}

	// 延时后在后台线程中跳转到对应界面
	private void gotoMain() {
		// The 1.5 second pause runs on a worker thread so the main thread keeps drawing the splash
		// layout; startActivity and finish are called from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
					// Routing order: a first launch goes to FirstActivity, then a missing login
					// goes to LoginActivity. A logged-in user goes to MainActivity if personal
					// details were submitted, else to PersoninfoActivity.
					if (Session.instance().isFirstOpen()) {
						Intent intent = new Intent(WelcomeActivity.this,FirstActivity.class);
						startActivity(intent);
					}else {					
						if (Session.instance().isNotLogin()) {
							Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
							startActivity(intent);
						}else {
							//判断用户是否填写个人信息
							if (Session.instance().getSubmitDetail() == true) {
								Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
								startActivity(intent);
							}else {
								Intent intent = new Intent(WelcomeActivity.this,PersoninfoActivity.class);
								startActivity(intent);
							}
						}
					}

					WelcomeActivity.this.finish();
				} catch (Exception e) {
					// If the sleep is interrupted or navigation throws, the activity is neither
					// replaced nor finished.
					Log.e("WelcomeActivity", "启动APP线程被中止", e);
				}
			}
		}).start();
	}

	/**
	 * Created as a field on the main thread, so messages from HttpUtils are handled on the main
	 * looper, where the toasts and Session writes run.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			BasePostData httpResultData = (BasePostData) msg.obj;
			// POST_SUCCES carries a BaseResponse. POST_FAIL and POST_EEOR carry only a reason and
			// are handled identically.
			switch (msg.what) {
			// 请求成功
			case HttpUtils.POST_SUCCES: {
				BaseResponse baseResponse = (BaseResponse) httpResultData.getData();
				// 判断是否是setToken接口的返回的数据
				if (httpResultData.getTag().contains("/device/setToken")) {
					if (baseResponse.getResult()) {
						// 保存信鸽token到缓存
						Session.instance().setDeviceToken(tokenString);
					} else {
						Log.d("WelcomeActivity", "设备登陆服务器失败，原因：" + baseResponse.getMessage());
					}
					gotoMain();
				} else if (httpResultData.getTag().contains("/device/signIn")) {
					// A rejected sign-in shows the server message and stays on the splash screen
					// with nothing further scheduled.
					if (baseResponse.getResult()) {
						// 保存设备sn和信鸽token到缓存
						Session.instance().setDevicesn(baseResponse.getData().toString());
						if (tokenString != null) {
							Session.instance().setDeviceToken(tokenString);
						}
						gotoMain();
					} else {
						Toast.makeText(WelcomeActivity.this,baseResponse.getMessage(), Toast.LENGTH_LONG).show();
					}
				}

				break;
			}
			// A transport failure on setToken is tolerated and navigation continues. A failed
			// sign-in ends the activity, since the device still has no serial.
			case HttpUtils.POST_FAIL: {
				// 判断是否是setToken接口的返回的数据
				if (httpResultData.getTag().contains("/device/setToken")) {
					Log.d("WelcomeActivity", "设备登陆服务器失败，原因：" + httpResultData.getData().toString());
					gotoMain();
				} else if (httpResultData.getTag().contains("/device/signIn")) {
					Log.d("WelcomeActivity", "设备登陆服务器失败，原因：" + httpResultData.getData().toString());
					Toast.makeText(WelcomeActivity.this,"服务器正在维护!", Toast.LENGTH_LONG).show();
					WelcomeActivity.this.finish();
				}

				break;
			}
			case HttpUtils.POST_EEOR: {
				// 判断是否是setToken接口的返回的数据
				if (httpResultData.getTag().contains("/device/setToken")) {
					Log.d("WelcomeActivity", "设备登陆服务器失败，原因：" + httpResultData.getData().toString());
					gotoMain();
				} else if (httpResultData.getTag().contains("/device/signIn")) {
					Log.d("WelcomeActivity", "设备登陆服务器失败，原因：" + httpResultData.getData().toString());
					Toast.makeText(WelcomeActivity.this,"服务器正在维护!", Toast.LENGTH_LONG).show();
					WelcomeActivity.this.finish();
				}

				break;
			}
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the newest launch intent
		// rather than the first.
		setIntent(intent);
	}

}
