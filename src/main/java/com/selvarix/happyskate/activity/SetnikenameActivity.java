/*
 * Lets the user edit their nickname. The field is prefilled from the cached Userinfo in Session.
 * Save validates the text and posts a NickName change to /user/modifyUser, and the success
 * callback writes the new name into the cached Userinfo before closing.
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
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.ModifyUserReq;
import com.selvarix.happyskate.model.Userinfo;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SetnikenameActivity extends ActivitySupport {

	@ViewInject(R.id.name_edit)
	private EditText name_edit;
	@ViewInject(R.id.save)
	private TextView save;

	@ViewInject(R.id.back)
	private ImageView back;

	/**
	 * Kept from the Save click so httpPostSucces stores the same text that was sent.
	 */
	String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nikename);
		ViewUtils.inject(this);

		// Any exception while reading the cached user leaves the field empty instead of stopping
		// the screen.
		try {
			name_edit.setText(Session.instance().getUSerinfo().getNickname());
		} catch (Exception e) {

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

	@OnClick({ R.id.back, R.id.save })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			name = name_edit.getEditableText().toString();

			// Empty input is rejected with a toast, then text that Utility.isUserName refuses; no
			// request is sent in either case.
			if (name.isEmpty() || name.length() < 1) {
				showToast("请输入昵称！");
				return;
			}

			if (!Utility.isUserName(name)) {
				showToast("请输入合法昵称");
				return;
			}
			ModifyUserReq modifyUserReq = new ModifyUserReq("NickName",
					name);
			// Whichever of the three callbacks answers dismisses this progress dialog.
			httpost("/user/modifyUser", modifyUserReq);
			showProgressDialog("正在修改");

			break;
		default:
			break;
		}
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {
		dismissProgressDialog();
		// A null data payload only dismisses the dialog, and the screen stays open.
		if (basePostData.getData() != null) {
			BaseResponse baseResponse = (BaseResponse) basePostData.getData();
			if (baseResponse.getResult()) {
				Userinfo userinfo = Session.instance().getUSerinfo();
				// Saved back as a JSON string so the session's cached user matches what was sent;
				// a missing cached user still lets the screen close.
				if (userinfo != null) {
					userinfo.setNickname(name);
					Session.instance().setUSerinfo(
							JSON.toJSONString(userinfo));
				}
				finish();
			} else {
				showToast("修改失败，原因：" + baseResponse.getMessage());
			}

		}
	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		dismissProgressDialog();
		// Errors and failures show a toast only when their tag belongs to the nickname request.
		if (basePostData.getTag().contains("/user/modifyUser")) {
			showToast("修改失败");
		}
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		dismissProgressDialog();
		if (basePostData.getTag().contains("/user/modifyUser")) {
			showToast("修改失败");
		}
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
