/*
 * Shows the app version and routes each tap on the about screen. The agreement and FAQ rows both
 * open UserXyActivity and are told apart only by the "from" extra (1 or 2). The phone and email
 * rows pass whatever their labels display to the dialer or the mail app.
 */
package com.selvarix.happyskate.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.utils.Utility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于：版本号、用户协议、常见问题、联系电话和邮箱
 */
public class AboutActivity extends ActivitySupport {
	@ViewInject(R.id.version)
	private TextView version;
	@ViewInject(R.id.about_phone_txt)
	private TextView about_phone_txt;
	@ViewInject(R.id.about_email_txt)
	private TextView about_email_txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		version.setText("版本 " + Utility.getVersion(this));
	}

	@OnClick({ R.id.back, R.id.about_yhxy, R.id.about_cjwt, R.id.about_phone,
			R.id.about_email })
	public void click(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.about_yhxy:
			bundle.putInt("from", 1);
			openActivity(UserXyActivity.class, bundle);
			break;
		case R.id.about_cjwt:
			bundle.putInt("from", 2);
			openActivity(UserXyActivity.class, bundle);
			break;
		case R.id.about_phone:
			// The number is read from the label when the row is tapped, so the layout text is
			// exactly what gets dialed. ACTION_DIAL only fills in the dialer and does not place
			// the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ about_phone_txt.getText())));
			break;
		case R.id.about_email:
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
					+ about_email_txt.getText())));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
