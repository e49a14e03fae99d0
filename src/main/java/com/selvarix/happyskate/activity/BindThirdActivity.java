/*
 * Binds the third-party account the user just logged in with to a phone number and password.
 * LoginActivity.th_log picks the provider: 1 is QQ, 2 is Weibo, and any other value is WeChat. It
 * decides both the title and which Session id goes into the bindMobile request. On a successful
 * reply the returned usersn and submit-detail flag are saved to Session. The user is then taken to
 * the main screen or to the personal-info form.
 */
package com.selvarix.happyskate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.BindThirdReq;
import com.selvarix.happyskate.model.RegisterPhoneReq;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//将第三方账号绑定到手机号
public class BindThirdActivity extends ActivitySupport {

	@ViewInject(R.id.back)
	private ImageView back;

	@ViewInject(R.id.text)
	private TextView text;

	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;

	@ViewInject(R.id.pass)
	private EditText pass;

	@ViewInject(R.id.finish_button)
	private ImageView finish_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindthird);
		ViewUtils.inject(this);
		if (LoginActivity.th_log == 1) {
			text.setText("绑定QQ账号");
		} else if (LoginActivity.th_log == 2) {
			text.setText("绑定微博账号");
		} else {
			text.setText("绑定微信账号");
		}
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

	@OnClick({ R.id.back, R.id.finish_button })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.finish_button:
			String phone = phone_edit.getEditableText().toString();
			// The phone is validated first; the password is checked only for a number that
			// Utility.isMobile accepts.
			if (phone != null && Utility.isMobile(phone)) {
				String spass = pass.getEditableText().toString();
				// Both tests catch an empty field; a non-empty password must then reach 6
				// characters, so "12345" is rejected.
				if (spass.isEmpty() || spass.length() < 1) {
					showToast("请输入密码！");
				} else {
					if (spass.length() < 6) {
						showToast("密码不能少于6位！");
					} else {
						 RegisterPhoneReq registerPhoneReq = new RegisterPhoneReq(phone, spass);
						 if (LoginActivity.th_log == 1){ 
							 registerPhoneReq.setQqId(Session.instance().getqqId());
						 }else if(LoginActivity.th_log == 2){ 
							 registerPhoneReq.setWeiboId(Session.instance().getWbId());
						 }else { 
							 registerPhoneReq.setWeixinId(Session.instance().getWxId());
						 }
						 // Saved before the request is sent, so the session keeps this phone even
						 // if binding fails.
						 Session.instance().setPhone(phone);
						 httpost("/user/bindMobile", registerPhoneReq);
					}
				}
			} else {
				showToast("请输入正确的手机号码！");
			}
			break;
		case R.id.back:
			finish();
			break;

		}

	}
	@Override
	public void httpPostSucces(BasePostData basePostData) {
		super.httpPostSucces(basePostData);
		if (basePostData.getData() != null) {
			BaseResponse baseResponse = (BaseResponse) basePostData.getData();

			if (baseResponse.getResult()) {
				// The reply data is turned back into JSON text and parsed for the user serial and
				// the submit-detail flag.
				BindThirdReq bindThirdReq = JSON.parseObject(baseResponse.getData().toString(), BindThirdReq.class);
				Session.instance().setUsersn(bindThirdReq.getUsersn());
				Session.instance().setSubmitDetail(bindThirdReq.isSubmitDetail());
				Utility.updateSakte();
				if (bindThirdReq.isSubmitDetail()) {
					// Opens MainActivity only when EimApplication holds no instance of it, so a
					// second copy is not stacked; this screen closes either way.
					if (EimApplication.getActivity(MainActivity.class) == null) {
						openActivity(MainActivity.class);
					}
					finish();
				} else {
					openActivity(PersoninfoActivity.class);
					finish();
				}
			} else {
				// A rejected bind shows the server's own message.
				showToast(baseResponse.getMessage());
			}
		}
	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		// Error and failure replies show the same generic server-error toast.
		showToast("服务器错误！");
	}
	@Override
	public void httpPostfail(BasePostData basePostData) {
		showToast("服务器错误！");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
