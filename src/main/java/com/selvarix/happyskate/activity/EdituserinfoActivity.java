/*
 * Edits the cached profile one field at a time. onResume reloads the Userinfo from Session and
 * redraws it. A wheel choice comes back through handler, which records the pending field and value
 * and posts /user/modifyUser; a new avatar is posted to /user/uploadAvatar. Only after the server
 * reports success does httpPostSucces apply the pending change with PersoninfoActivity.apply,
 * write the whole object back to Session as JSON and redraw. A failed change therefore never
 * reaches the screen or the cache.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.DeviceUpUserimgReq;
import com.selvarix.happyskate.model.ModifyUserReq;
import com.selvarix.happyskate.model.Userinfo;
import com.selvarix.happyskate.utils.ImageLoaderOperate;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.view.CircleImageView;
import com.selvarix.happyskate.view.WheelDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 编辑个人信息：每项修改后提交 /user/modifyUser，并更新缓存的用户信息
 */
public class EdituserinfoActivity extends ActivitySupport {
	@ViewInject(R.id.userimg)
	private CircleImageView userimg;
	@ViewInject(R.id.name_txt)
	private TextView name_txt;
	@ViewInject(R.id.sexy_txt)
	private TextView sexy_txt;
	@ViewInject(R.id.high_txt)
	private TextView high_txt;
	@ViewInject(R.id.tz_txt)
	private TextView tz_txt;
	@ViewInject(R.id.birt_txt)
	private TextView birt_txt;
	@ViewInject(R.id.szd_txt)
	private TextView szd_txt;

	private Userinfo userinfo;
	private WheelDialog wheelDialog;
	/** 当前滚轮对应的修改类型，以及已提交待确认的类型和值 */
	private String wheelType;
	/**
	 * modType and modValue hold the change that is waiting for its reply. The success handler
	 * reads them instead of anything in the response, so a second edit posted before the first
	 * reply overwrites them.
	 */
	private String modType;
	private String modValue;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The wheel is dismissed for every message. Only what == 2 carries a chosen value, so
			// any other code just closes the dialog.
			wheelDialog.dismiss();
			if (msg.what == 2) {
				String value = (String) msg.obj;
				if (wheelType.equals("Gender")) {
					// Gender is sent as "1" or "0" instead of the label, because apply parses it
					// as an int and show tests getGender() == 1. For example, picking 女 sends "0".
					value = value.equals("男") ? "1" : "0";
				}
				modType = wheelType;
				modValue = value;
				httpost("/user/modifyUser", new ModifyUserReq(modType, modValue));
				showProgressDialog("正在修改");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editinfo);
		ViewUtils.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从昵称、密码页面返回时刷新
		userinfo = Session.instance().getUSerinfo();
		// With nothing cached, a blank Userinfo still lets show() and the wheels read default
		// field values.
		if (userinfo == null) {
			userinfo = new Userinfo();
		}
		show();
	}

	private void show() {
		ImageLoaderOperate.getInstance(this).loaderUserImage(
				userinfo.getAvatarUrl(), userimg);
		name_txt.setText(userinfo.getNickname());
		sexy_txt.setText(userinfo.getGender() == 1 ? "男" : "女");
		// A height or weight of zero counts as unset and shows as empty; 175 shows as "175cm".
		high_txt.setText(userinfo.getHeight() > 0 ? userinfo.getHeight() + "cm" : "");
		tz_txt.setText(userinfo.getWeight() > 0 ? userinfo.getWeight() + "kg" : "");
		birt_txt.setText(userinfo.getBirthday());
		// A province stored as the literal string "null" is treated like a missing one, so only
		// the city is shown.
		if (userinfo.getProvince() == null || "null".equals(userinfo.getProvince())) {
			szd_txt.setText(userinfo.getCity());
		} else {
			szd_txt.setText(userinfo.getProvince() + " " + userinfo.getCity());
		}
	}

	private void showWheel(String type) {
		wheelType = type;
		if (wheelDialog == null) {
			wheelDialog = new WheelDialog(this, handler);
		}
		// wheelType is set before the wheel opens because handler reads it when the choice comes
		// back. The shared builder preselects the current value from userinfo.
		PersoninfoActivity.showWheel(wheelDialog, type, userinfo);
	}

	@OnClick({ R.id.back, R.id.edit_userimg, R.id.edit_name, R.id.edit_sexy,
			R.id.edit_high, R.id.edit_tz, R.id.edit_birt, R.id.edit_szd,
			R.id.edit_pass })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.edit_userimg:
			PersoninfoActivity.choosePhoto(this);
			break;
		case R.id.edit_name:
			openActivity(SetnikenameActivity.class);
			break;
		case R.id.edit_sexy:
			showWheel("Gender");
			break;
		case R.id.edit_high:
			showWheel("Height");
			break;
		case R.id.edit_tz:
			showWheel("Weight");
			break;
		case R.id.edit_birt:
			showWheel("Birthday");
			break;
		case R.id.edit_szd:
			showWheel("Address");
			break;
		case R.id.edit_pass:
			openActivity(ChangepassActivity.class);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// avatarReq returns null when the pick was cancelled or produced no bitmap, so no upload
		// is sent. When it succeeds it has already shown the new image in userimg.
		DeviceUpUserimgReq req = PersoninfoActivity.avatarReq(this, requestCode,
				resultCode, data, userimg);
		if (req != null) {
			httpost("/user/uploadAvatar", req);
			showProgressDialog("正在上传头像");
		}
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {
		dismissProgressDialog();
		if (basePostData.getData() == null) {
			return;
		}
		BaseResponse baseResponse = (BaseResponse) basePostData.getData();
		if (!baseResponse.getResult()) {
			showToast("修改失败，原因：" + baseResponse.getMessage());
			return;
		}
		// The tag is matched against the request path to tell which post this reply answers.
		if (basePostData.getTag().contains("/user/uploadAvatar")) {
			// The response data is taken as the new avatar address and is also stored on its own
			// in Session.
			userinfo.setAvatarUrl(baseResponse.getData().toString());
			Session.instance().setAvatarUrl(userinfo.getAvatarUrl());
		} else if (basePostData.getTag().contains("/user/modifyUser")) {
			PersoninfoActivity.apply(userinfo, modType, modValue);
		}
		// Both branches end by saving the whole userinfo as JSON, which keeps the cached profile
		// and the screen in step.
		Session.instance().setUSerinfo(JSON.toJSONString(userinfo));
		show();
	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		dismissProgressDialog();
		showToast("修改失败");
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		// A failure is handled the same way as an error: the dialog closes and a generic toast is
		// shown.
		httpPosterror(basePostData);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
