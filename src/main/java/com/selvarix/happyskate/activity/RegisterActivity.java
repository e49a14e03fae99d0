/*
 * Registers a user by phone number. The send-code button first posts the number to the server to
 * check whether it is already registered, and only a "false" reply requests an SMS code and starts
 * a 60-second countdown on the button. SMS SDK callbacks come in through the EventHandler, which
 * forwards them to the Handler as what=1 messages. A successful code request installs a receiver
 * that fills in the code from incoming SMS, and a confirmed code posts the registration with
 * phone, password and a third-party id. A successful registration reply stores the returned user
 * serial in Session, closes LoginActivity and opens PersoninfoActivity.
 */
package com.selvarix.happyskate.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.CheckPhoneReq;
import com.selvarix.happyskate.model.RegisterPhoneReq;
import com.selvarix.happyskate.task.SMSReceiver;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 手机号码注册窗口
 */
public class RegisterActivity extends ActivitySupport {
	@ViewInject(R.id.reg_button)
	private ImageView reg_button;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.reg_fsyzm)
	private Button reg_fsyzm;
	@ViewInject(R.id.reg_phone)
	private EditText reg_phone;
	@ViewInject(R.id.reg_jy)
	private EditText reg_jy;
	@ViewInject(R.id.user_xy)
	private TextView user_xy;
	@ViewInject(R.id.pass_edit)
	private EditText pass_edit;
	@ViewInject(R.id.sure_edit)
	private EditText sure_edit;
	/**
	 * Read when the send-code button is clicked, then reused for code submission and registration,
	 * so editing the field afterwards has no effect on them.
	 */
	private String phone;
	/**
	 * Set only once the password checks in click pass; the handler reads it when the code is
	 * confirmed.
	 */
	private String pass;
	/**
	 * At most one receiver is kept: a new code request unregisters the previous one, and onDestroy
	 * unregisters the last.
	 */
	private BroadcastReceiver smsReceiver;
	/**
	 * Runs on the main thread and handles three message kinds: 1 carries an SMS SDK callback
	 * (event in arg1, result in arg2, payload in obj), 2 shows the seconds left from arg1, and 3
	 * restores the button after the countdown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 回调结果
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) { // 提交验证码成功
						RegisterPhoneReq registerPhoneReq = new RegisterPhoneReq(
								phone, pass);
						// A th_log of 1 attaches the QQ id and 2 the Weibo id; any other value
						// attaches the WeChat id from Session.
						if (LoginActivity.th_log == 1) {
							registerPhoneReq.setQqId(Session.instance().getqqId());
						} else if (LoginActivity.th_log == 2) {
							registerPhoneReq.setWeiboId(Session.instance()
									.getWbId());
						} else {
							registerPhoneReq.setWeixinId(Session.instance()
									.getWxId());
						}

						// The reply reaches httpPostSucces with a tag containing this path.
						httpost("/user/mobileRegister", registerPhoneReq);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { // 获取验证码成功,会有短信验证码过来
						Toast.makeText(getApplicationContext(), "发送验证码成功",
								Toast.LENGTH_SHORT).show();
						// 注册短信广播接收器，收到验证码后自动填入
						if (smsReceiver != null) {
							unregisterReceiver(smsReceiver);
						}
						smsReceiver = new SMSReceiver(
								new SMSSDK.VerifyCodeReadListener() {
									@Override
									public void onReadVerifyCode(
											final String verifyCode) {
										// The listener is not assumed to run on the UI thread, so
										// the field is filled and locked there.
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
					} else {
						((Throwable) data).printStackTrace();
					}

				} else {
					// 处理错误
					showToast("验证码错误！");
				}
				break;
			case 2:
				reg_fsyzm.setText("重新发送(" + msg.arg1 + ")");
				break;
			// Sent once after the countdown thread ends, re-enabling the button so a new code can
			// be requested.
			case 3:
				reg_fsyzm.setText("获取验证码");
				reg_fsyzm.setSelected(false);
				reg_fsyzm.setEnabled(true);
				break;
			}

		}
	};
	/**
	 * Repackages each callback as a what=1 message instead of touching views, handing the result
	 * to the main-thread handler.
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
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		// The SDK is initialized before the handler is registered; handlers stay registered until
		// onDestroy removes them all.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// 注册一个事件回调，用于处理发送验证码操作的结果
		SMSSDK.registerEventHandler(eventHandler);
		String start = "注册即表示我同意“爱心刷”的 服务条款，隐私条款，用户协议";
		SpannableStringBuilder s = new SpannableStringBuilder(start);
		// Colours the text red from the first "服" to the end, so only the terms part is
		// highlighted.
		int index = start.indexOf("服");
		s.setSpan(new ForegroundColorSpan(0xffff0000), index, start.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		user_xy.setText(s);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@OnClick({ R.id.back, R.id.reg_fsyzm, R.id.reg_button, R.id.user_xy })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reg_fsyzm:
			phone = reg_phone.getEditableText().toString();
			// An empty field or one that Utility.isMobile rejects stops here, before any server
			// request.
			if (phone.isEmpty() || !Utility.isMobile(phone)) {
				Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			} else {
				CheckPhoneReq checkPhoneReq = new CheckPhoneReq(phone);
				// No code is requested yet; sendYzm runs only if the reply says the number is not
				// registered.
				httpost("/user/checkMobile", checkPhoneReq);
			}
			break;
		case R.id.reg_button:
			String yzm = reg_jy.getEditableText().toString();
			if (yzm.isEmpty() || yzm.length() < 1) {
				Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
				return;
			}
			pass = pass_edit.getEditableText().toString();
			if (pass.isEmpty() || pass.length() < 1) {
				Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			// For example, "abc12" (5 characters) is rejected and "abc123" passes.
			if (pass.length() < 6) {
				Toast.makeText(this, "密码不能少于6位！", Toast.LENGTH_SHORT).show();
				return;
			}
			String spass = sure_edit.getEditableText().toString();
			if (spass.isEmpty() || spass.length() < 1) {
				Toast.makeText(this, "请确认密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Once this last check passes, the code is submitted with country code 86 and the
			// saved phone; registration happens only when the SDK reports success.
			if (!spass.equals(pass)) {
				Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
				return;
			}
			// 校验验证码
			SMSSDK.submitVerificationCode("86", phone, yzm);
			break;
		case R.id.user_xy:
			Bundle bundle = new Bundle();
			bundle.putInt("from", 1);
			openActivity(UserXyActivity.class, bundle);
		break;
		}
	}

	/**
	 * 发送验证码，并开始60秒的重发倒计时
	 */
	private void sendYzm() {
		// The result comes back through eventHandler, where success shows a toast and installs the
		// SMS receiver.
		SMSSDK.getVerificationCode("86", phone);
		reg_fsyzm.setSelected(true);
		reg_fsyzm.setEnabled(false);
		reg_fsyzm.setText("重新发送(60)");
		// A background thread sends one what=2 message per second with counts from 60 down to 1,
		// then what=3, so the label runs from "重新发送(60)" to "重新发送(1)".
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 60; i > 0; i--) {
					Message msg = new Message();
					msg.arg1 = i;
					msg.what = 2;
					handler.sendMessage(msg);
					if (i <= 0) {
						break;
					}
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
		// Replies without data, or with a false result, produce no visible response.
		if (basePostData.getData() != null) {
			BaseResponse baseResponse = (BaseResponse) basePostData.getData();
			if (baseResponse.getResult()) {
				if (basePostData.getTag().contains("/user/checkMobile")) {
					// The server data is compared as the string "false", meaning the number is
					// free; any other value shows the already-registered toast.
					if (baseResponse.getData().toString().equals("false")) {
						sendYzm();
					} else {
						Toast.makeText(this, "该手机号码已经注册！", Toast.LENGTH_SHORT)
								.show();
					}
				} else if (basePostData.getTag().contains(
						"/user/mobileRegister")) {
					// Closes the login screen, saves the returned data as the user serial, then
					// opens the profile screen and finishes this one.
					EimApplication.ActivityFinish(LoginActivity.class);
					Session.instance()
							.setUsersn(baseResponse.getData().toString());
					Utility.updateSakte();
					openActivity(PersoninfoActivity.class);
					finish();
				}

			}

		}

	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		// Errors and failures are only logged under the RegisterActivity tag.
		Log.d("RegisterActivity", basePostData.getData().toString());
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		Log.d("RegisterActivity", basePostData.getData().toString());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver installed after a code request, then unregisters every SMS SDK
		// event handler, not only this activity's.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		SMSSDK.unregisterAllEventHandler();
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen directly instead of relying on the default back handling.
		finish();
	}
}
