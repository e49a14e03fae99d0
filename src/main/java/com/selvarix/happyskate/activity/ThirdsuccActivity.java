/*
 * Screen shown after a third-party login succeeds: it labels which provider was used and sends the
 * user either to bind an existing account or to register. The label is chosen once in onCreate
 * from the static LoginActivity.th_log.
 */
package com.selvarix.happyskate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 第三方登录成功但未绑定手机号：已有账号去绑定，没有账号去注册
 */
public class ThirdsuccActivity extends ActivitySupport {

	@ViewInject(R.id.text)
	private TextView text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdsucc);
		ViewUtils.inject(this);
		// 1 selects QQ and 2 selects Weibo; any other value falls through to WeChat.
		if (LoginActivity.th_log == 1) {
			text.setText("QQ登录成功");
		} else if (LoginActivity.th_log == 2) {
			text.setText("微博登录成功");
		} else {
			text.setText("微信登录成功");
		}
	}

	@OnClick({ R.id.back, R.id.have_user, R.id.haveno_user })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.have_user:
			openActivity(BindThirdActivity.class);
			// Finishing right after starting the next screen means pressing back there does not
			// return here.
			finish();
			break;
		case R.id.haveno_user:
			openActivity(RegisterActivity.class);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
