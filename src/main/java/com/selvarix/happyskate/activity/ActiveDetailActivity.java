/*
 * Shows one skating activity's web page and lets a logged-in user sign up for it or cancel. The
 * activity id comes either from the launching intent's "data" extra in onCreate or from a push
 * notification's custom content in onResume. Both paths load the page and post checkApply and
 * getDetail requests. Every reply lands in httpPostSucces, which branches on the request tag and
 * keeps the enlist button's selected state and text in step with the server. The share button and
 * the checkApply branch both read mActivityResq, which only the getDetail reply fills.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.model.ActivityResq;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.CheckApply;
import com.selvarix.happyskate.model.GetActivityDeatailReq;
import com.selvarix.happyskate.model.ShareReq;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.view.ShareDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 活动详情
 * 
 * 
 */
public class ActiveDetailActivity extends ActivitySupport {

	/**
	 * Id sent in every request and page URL here; replaced whenever a push payload carries a
	 * parsable "activityId".
	 */
	int activityid;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.share)
	private ImageView share;
	@ViewInject(R.id.content_web)
	private WebView content_web;
	/**
	 * 报名按钮
	 */
	@ViewInject(R.id.enlist)
	private TextView enlist;

	ShareDialog shareDialog;
	/**
	 * Stays null until a getDetail reply parses, so until then the share button does nothing and
	 * checkApply treats the activity as not over.
	 */
	ActivityResq mActivityResq;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deatailactivity);
		ViewUtils.inject(this);
		share.setVisibility(View.VISIBLE);
		content_web.getSettings().setJavaScriptEnabled(true);
		content_web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		content_web.setHorizontalScrollBarEnabled(false);
		content_web.getSettings().setSupportZoom(true);
		content_web.getSettings().setBuiltInZoomControls(true);
		content_web.setInitialScale(300);
		content_web.setHorizontalScrollbarOverlay(false);
		content_web.getSettings().setDefaultTextEncodingName("UTF-8");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The long extra is narrowed to int; getLong gives 0 when the key is absent, so a
			// bundle without "data" requests activity 0.
			activityid = (int) bundle.getLong("data");
			content_web.loadUrl("http://api.rollerclub.example/activity/show/"
					+ activityid);
			// checkApply is posted before getDetail, but their replies may come in either order; a
			// later getDetail reply for an ended activity overwrites the button with "活动结束"
			// regardless.
			checkbm();
			GetActivityDeatailReq gDeatailReq = new GetActivityDeatailReq(ActiveDetailActivity.this.activityid);
			httpost("/activity/getDetail", gDeatailReq);
		

		}
		// Dismissed either when the page reports 100 percent progress or by the first successful
		// HTTP reply, whichever comes first.
		showProgressDialog("正在加载");
		content_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					dismissProgressDialog();
				}
			}
		});
		shareDialog = new ShareDialog(ActiveDetailActivity.this);

	}

	private void checkbm() {
		CheckApply checkApply = new CheckApply(ActiveDetailActivity.this.activityid);
		httpost("/activity/checkApply", checkApply);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shareDialog != null) {
			// Cleared each time the screen returns to the foreground, e.g. after coming back from
			// a share target.
			shareDialog.isshrare = false;
		}
		// Gives a non-null result only when the screen was opened by tapping a push notification.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String Customcontentstring = click.getCustomContent();
			if (StringUtils.isNotBlank(Customcontentstring)) {
				try {
					// Expects a payload such as {"activityId":"12"} giving 12; a missing key or
					// non-numeric value throws, is caught, and leaves the earlier id and page in
					// place.
					activityid = Integer.parseInt(JSON.parseObject(Customcontentstring).getString("activityId"));
					content_web.loadUrl("http://api.rollerclub.example/activity/show/"
							+ activityid);
					checkbm();
					GetActivityDeatailReq gDeatailReq = new GetActivityDeatailReq(ActiveDetailActivity.this.activityid);
					httpost("/activity/getDetail", gDeatailReq);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@OnClick({ R.id.back, R.id.share, R.id.enlist })
	@SuppressLint("ResourceAsColor")
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			if (mActivityResq != null) {
				ShareReq shareReq = new ShareReq();
				shareReq.setDataType("Activity");
				shareReq.setDataId(mActivityResq.getId());
				shareDialog.showDialog("将此次爱心刷活动分享至", mActivityResq.getName(),
						mActivityResq.getName(), "http://api.rollerclub.example/activity/share/"
						+ mActivityResq.getId(),
						mActivityResq.getCoverImgUrl(), shareReq);
			}
			break;
		case R.id.enlist:
			// An empty usersn means nobody is logged in, so the user is sent to login and no
			// request is posted.
			if (Session.instance().getUsersn().equals("")) {
				openActivity(LoginActivity.class);
				return;
			}
			// A selected button posts cancelApply only while its text is "取消报名"; when it reads
			// "活动结束" a tap sends nothing.
			if (enlist.isSelected()) {
				if (enlist.getText().equals("取消报名")) {
					CheckApply checkApply = new CheckApply(activityid);
					httpost("/activity/cancelApply", checkApply);
				}
			} else {
				CheckApply checkApply = new CheckApply(activityid);
				httpost("/activity/signUp", checkApply);
			}
			break;

		}
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {
		dismissProgressDialog();
		if (basePostData.getTag().contains("/activity/signUp")) {
			if (basePostData.getData() != null) {
				BaseResponse baseResponse = (BaseResponse) basePostData
						.getData();
				if (baseResponse.getResult()) {
					showToast("报名成功！");
					enlist.setSelected(true);
					enlist.setText("取消报名");
				} else {
					showToast("报名失败！");
				}
			} else {
				showToast("报名失败！");
			}
		} else if (basePostData.getTag()
				.contains("/activity/checkApply")) {
			// Skipped once the activity is known to be over, so "活动结束" is not replaced by a
			// sign-up label.
			if (basePostData.getData() != null && (mActivityResq == null || !mActivityResq.isOver())) {
				BaseResponse baseResponse = (BaseResponse) basePostData
						.getData();
				if (baseResponse.getResult()) {
					// The inner data is cast to Boolean: true means this user has already applied.
					if ((Boolean) baseResponse.getData()) {
						enlist.setSelected(true);
						enlist.setText("取消报名");
					}else{
						enlist.setSelected(false);
						enlist.setText("活动报名");
						
					}

				}
			}

		} else if (basePostData.getTag().contains(
				"/activity/cancelApply")) {
			if (basePostData.getData() != null) {
				BaseResponse baseResponse = (BaseResponse) basePostData
						.getData();
				if (baseResponse.getResult()) {
					showToast("取消报名成功！");
					enlist.setSelected(false);
					enlist.setText("活动报名");
				} else {
					showToast("取消报名失败！");
				}
			} else {
				showToast("取消报名失败！");
			}
		}else if (basePostData.getTag().contains("/activity/getDetail")) {

			if (basePostData.getData() != null) {
				BaseResponse baseResponse = (BaseResponse) basePostData.getData();
				if (baseResponse.getResult()) {
					try {
						// The payload is turned back into JSON text with toString and parsed as
						// ActivityResq; on failure a toast is shown and mActivityResq keeps its
						// earlier value.
						mActivityResq = JSON.parseObject(baseResponse.getData().toString(),ActivityResq.class);
						if (mActivityResq.isOver()) {
							enlist.setSelected(true);
							enlist.setText("活动结束");
						}

					} catch (Exception e) {
						showToast("活动详情加载失败");
					}

				}
			}
		}
	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		// Only signUp and cancelApply failures reach the user; checkApply and getDetail errors are
		// just logged.
		Log.d("RegisterActivity", basePostData.getData().toString());
		if (basePostData.getTag().contains("/activity/signUp")) {
			showToast("报名失败！");
		} else if (basePostData.getTag().contains(
				"/activity/cancelApply")) {
			showToast("取消报名失败！");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	@Override
	public void httpPostfail(BasePostData basePostData) {
		Log.d("RegisterActivity", basePostData.getData().toString());
		if (basePostData.getTag().contains("/activity/signUp")) {
			showToast("报名失败！");
		} else if (basePostData.getTag().contains(
				"/activity/cancelApply")) {
			showToast("取消报名失败！");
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
