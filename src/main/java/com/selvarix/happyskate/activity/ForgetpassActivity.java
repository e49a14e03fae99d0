/*
 * Lets a registered user reset a forgotten password. The typed number is first posted to
 * /user/checkMobile, and only a "true" reply makes SMSSDK send a code and starts a 60-second
 * resend countdown. SMSSDK events reach handler through eventHandler as what 1 messages. A
 * completed code submission opens NewpassActivity with the phone number and closes this screen.
 * After a code is sent, an SMS receiver fills the code box from the incoming message. onDestroy
 * releases both the receiver and the SMSSDK handlers.
 */
package com.selvarix.happyskate.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.CheckPhoneReq;
import com.selvarix.happyskate.task.SMSReceiver;
import com.selvarix.happyskate.utils.Utility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 忘记密码：已注册的手机号验证短信验证码后进入设置新密码
 */
public class ForgetpassActivity extends ActivitySupport {
	@ViewInject(R.id.reg_phone)
	private EditText reg_phone;
	@ViewInject(R.id.reg_jy)
	private EditText reg_jy;
	@ViewInject(R.id.reg_fsyzm)
	private Button reg_fsyzm;
	/**
	 * Set when the send button is tapped, then reused on submit and passed to NewpassActivity. The
	 * code is therefore checked against the number it was sent to, even if the field is edited
	 * afterwards.
	 */
	private String phone;
	private BroadcastReceiver smsReceiver;

	/**
	 * what 1 短信SDK结果，2 倒计时（arg1 为剩余秒数），3 倒计时结束
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 holds the SMSSDK event and arg2 the result, as packed by eventHandler. Any
				// result other than complete, whether for sending or for submitting, shows the
				// wrong-code toast.
				if (msg.arg2 == SMSSDK.RESULT_COMPLETE) {
					if (msg.arg1 == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) { // 验证码正确
						Bundle bundle = new Bundle();
						bundle.putString("phone", phone);
						openActivity(NewpassActivity.class, bundle);
						finish();
					} else if (msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						showToast("发送验证码成功");
						// 收到验证码短信后自动填入
						if (smsReceiver == null) {
							// The receiver is created and registered only once per screen, so a
							// resend reuses it. Once it fills the code, the box is disabled and
							// can no longer be edited.
							smsReceiver = new SMSReceiver(
									new SMSSDK.VerifyCodeReadListener() {
										@Override
										public void onReadVerifyCode(
												final String verifyCode) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													reg_jy.setText(verifyCode);
													reg_jy.setEnabled(false);
												}
											});
										}
									});
							registerReceiver(smsReceiver, new IntentFilter(
									"android.provider.Telephony.SMS_RECEIVED"));
						}
					} else {
						((Throwable) msg.obj).printStackTrace();
					}
				} else {
					showToast("验证码错误！");
				}
				break;
			case 2:
				reg_fsyzm.setText("重新发送(" + msg.arg1 + ")");
				break;
			case 3:
				reg_fsyzm.setText("获取验证码");
				reg_fsyzm.setSelected(false);
				reg_fsyzm.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * Forwards every SMSSDK result to handler as a what 1 message, so the UI reacts to it through
	 * handler.
	 */
	EventHandler eventHandler = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass);
		ViewUtils.inject(this);
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// Registered here and released by unregisterAllEventHandler in onDestroy.
		SMSSDK.registerEventHandler(eventHandler);
	}

	@OnClick({ R.id.back, R.id.reg_fsyzm, R.id.reg_button })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reg_fsyzm:
			phone = reg_phone.getEditableText().toString();
			if (phone.isEmpty() || !Utility.isMobile(phone)) {
				showToast("请输入正确的手机号码！");
			} else {
				// 先确认手机号已注册，再发送验证码
				httpost("/user/checkMobile", new CheckPhoneReq(phone));
			}
			break;
		case R.id.reg_button:
			String yzm = reg_jy.getEditableText().toString();
			// phone stays null until a send has been attempted, so submitting before asking for a
			// code shows the same prompt as an empty code.
			if (phone == null || yzm.isEmpty()) {
				showToast("请输入验证码！");
				return;
			}
			// The country code is fixed at "86". The outcome arrives later through eventHandler,
			// not from this call.
			SMSSDK.submitVerificationCode("86", phone, yzm);
			break;
		}
	}

	/**
	 * 发送验证码，并开始60秒的重发倒计时
	 */
	private void sendYzm() {
		SMSSDK.getVerificationCode("86", phone);
		// The button stays disabled for the whole countdown until message 3 re-enables it.
		reg_fsyzm.setSelected(true);
		reg_fsyzm.setEnabled(false);
		reg_fsyzm.setText("重新发送(60)");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Counts from 60 down to 1 on a background thread, one second apart, sending the
				// remaining seconds as what 2. It then sends what 3 to restore the button; the
				// first tick shows 重新发送(60).
				for (int i = 60; i > 0; i--) {
					Message msg = new Message();
					msg.arg1 = i;
					msg.what = 2;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(3);
			}
		}).start();
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {
		// A reply with result false shows the server's message. A successful reply with a
		// different tag is ignored.
		if (basePostData.getData() != null) {
			BaseResponse baseResponse = (BaseResponse) basePostData.getData();
			if (baseResponse.getResult()
					&& basePostData.getTag().contains("/user/checkMobile")) {
				// 服务器返回 "true" 表示该号码已注册
				if (baseResponse.getData().toString().equals("true")) {
					sendYzm();
				} else {
					showToast("该手机号码尚未注册！");
				}
			} else if (!baseResponse.getResult()) {
				showToast(baseResponse.getMessage());
			}
		}
	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		Log.d("ForgetpassActivity", String.valueOf(basePostData.getData()));
		showToast("服务器错误！");
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		Log.d("ForgetpassActivity", String.valueOf(basePostData.getData()));
		showToast("服务器错误！");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		// Removes every registered SMSSDK handler, not only this screen's.
		SMSSDK.unregisterAllEventHandler();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
