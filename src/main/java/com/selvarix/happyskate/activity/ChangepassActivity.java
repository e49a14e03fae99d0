/*
 * Changes the logged-in user's password. The confirm button checks the three fields, posts the old
 * and new passwords to /user/modifyPassword and shows a progress dialog, which every HTTP callback
 * dismisses. On success it finishes, calls EimApplication.exit and opens LoginActivity; a failure
 * only shows a toast.
 */
package com.selvarix.happyskate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.ChangePassReq;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改密码
 */
public class ChangepassActivity extends ActivitySupport {

	@ViewInject(R.id.old_pass)
	private EditText old_pass;

	@ViewInject(R.id.new_pass)
	private EditText new_pass;

	@ViewInject(R.id.sure_edit)
	private EditText sure_edit;

	@ViewInject(R.id.back)
	private ImageView back;

	@ViewInject(R.id.sure_button)
	private ImageView sure_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepass);
		ViewUtils.inject(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it instead of the launching one.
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

	@OnClick({ R.id.back, R.id.sure_button })
	public void click(View v) {
		switch (v.getId()) {
		// 取消，或者返回
		case R.id.back:
			finish();
			break;
		// 修改密码
		case R.id.sure_button:
			String oldpass = old_pass.getEditableText().toString();
			// Old and new passwords need at least 6 characters; for example, "abc12" (5) shows the
			// too-short toast and sends nothing.
			if (oldpass.isEmpty() || oldpass.length() < 1) {
				showToast("请输入旧密码！");
				break;
			} else if (oldpass.length() < 6) {
				showToast("旧密码不能少于6位！");
				break;
			}
			String pass = new_pass.getEditableText().toString();
			if (pass.isEmpty() || pass.length() < 1) {
				showToast("请输入新密码！");
				break;
			} else if (pass.length() < 6) {
				showToast("新密码不能少于6位！");
				break;
			}

			String spass = sure_edit.getEditableText().toString();
			if (spass.isEmpty() || spass.length() < 1) {
				showToast("请确认密码！");
				break;
			}

			// Because the confirmation must equal the new password, it also meets the 6-character
			// minimum.
			if (!spass.equals(pass)) {
				showToast("两次输入密码不一致！");
				break;
			}

			// 请求修改密码
			ChangePassReq chan = new ChangePassReq(oldpass, pass);
			// The dialog opens after the request is queued and is closed by httpPostSucces,
			// httpPosterror or httpPostfail.
			httpost("/user/modifyPassword", chan);
			// 修改密码中
			showProgressDialog("正在修改密码。。。");
			break;
		}
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {

		dismissProgressDialog();

		// If there is no data, the dialog is dismissed but no toast is shown.
		if (basePostData.getData() != null) {
			BaseResponse baseResponse = (BaseResponse) basePostData.getData();
			if (baseResponse.getResult()) {
				showToast("修改密码成功！", Toast.LENGTH_LONG);
				finish();
				EimApplication.exit();
				openActivity(LoginActivity.class);
			} else {
				showToast("修改密码失败！");
			}
		}

	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		dismissProgressDialog();
		showToast("修改密码失败！");
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		dismissProgressDialog();
		showToast("修改密码失败！");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

}
