/*
 * Signs the user in by phone and password through /user/mobileLogin, or through QQ, Weibo or
 * WeChat via ShareSDK. A third-party attempt sets th_log, authorizes and requests the user's
 * profile. The PlatformActionListener callbacks pass the outcome to handler, which builds the
 * matching profile object, caches it in Session as JSON and posts /user/thirdParty. Both kinds of
 * reply end in loginOk, which stores usersn and the detail flag and opens either the main screen
 * or the profile form. A third-party account without a usersn goes to ThirdsuccActivity instead.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.LogPhoneReq;
import com.selvarix.happyskate.model.LogPhoneResq;
import com.selvarix.happyskate.model.QQUserInfo;
import com.selvarix.happyskate.model.ThirdWxReq;
import com.selvarix.happyskate.model.ThirdWxRequest;
import com.selvarix.happyskate.model.WBUserInfo;
import com.selvarix.happyskate.model.WXUserInfo;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 登录：手机号码登录、第三方（QQ/微博/微信）登录、注册、忘记密码、试用
 */
public class LoginActivity extends ActivitySupport implements
		PlatformActionListener {

	/**
	 * Message codes that the ShareSDK callbacks send to handler.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	@ViewInject(R.id.log_phone)
	private EditText log_phone;
	@ViewInject(R.id.log_pass)
	private EditText log_pass;

	/**
	 * 1 QQ, 2 微博, 3 微信；RegisterActivity 和 BindThirdActivity 据此取第三方账号 id
	 */
	public static int th_log = 0;

	/**
	 * Blocks a second authorization while one is in progress. Every callback clears it, and
	 * handler clears it again.
	 */
	boolean is_third_log = false;

	private String phone;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTH_CANCEL:// 取消授权
				is_third_log = false;
				showToast("取消授权");
				break;
			case MSG_AUTH_ERROR:// 授权失败
				is_third_log = false;
				showToast("授权失败");
				break;
			case MSG_AUTH_COMPLETE:// 授权成功
				is_third_log = false;
				showToast("授权成功");
				// resObjects is the pair built in onComplete: the platform user id, then the
				// profile map. The branch is chosen by th_log, the platform tapped most recently.
				Object[] resObjects = (Object[]) msg.obj;
				ThirdWxRequest thirdWxRequest = new ThirdWxRequest();
				thirdWxRequest.setDevicesn(Session.instance().getDevicesn());
				switch (th_log) {
				case 1:// QQ
					@SuppressWarnings("unchecked")
					HashMap<String, Object> qqres = (HashMap<String, Object>) resObjects[1];
					QQUserInfo wQqUserInfo = new QQUserInfo();
					wQqUserInfo.setFigureurlQq1(getStringfromObj(qqres
							.get("figureurl_qq_1")));
					wQqUserInfo.setFigureurlQq2(getStringfromObj(qqres
							.get("figureurl_qq_2")));
					wQqUserInfo.setGender(getsexqq(qqres.get("gender")));
					// The QQ openid comes from the platform database's user id, not from the
					// profile map.
					wQqUserInfo.setOpenid(getStringfromObj(resObjects[0]));
					wQqUserInfo.setNickname(getStringfromObj(qqres
							.get("nickname")));
					Session.instance().setQQUserInfo(
							JSON.toJSONString(wQqUserInfo));
					thirdWxRequest.setQqInfo(wQqUserInfo);
					thirdWxRequest.setLoginMode("QQ");
					break;
				case 2:// 微博
					@SuppressWarnings("unchecked")
					HashMap<String, Object> wbres = (HashMap<String, Object>) resObjects[1];
					WBUserInfo wbUserInfo = new WBUserInfo();
					wbUserInfo.setDescription(getStringfromObj(wbres
							.get("description")));
					// Weibo counts are parsed from their string forms. friendsCount is filled from
					// bi_followers_count.
					wbUserInfo.setFavouritesCount(Integer
							.parseInt(getStringfromObj(wbres
									.get("favourites_count"))));
					wbUserInfo.setFollowersCount(Integer
							.parseInt(getStringfromObj(wbres
									.get("followers_count"))));
					wbUserInfo.setFriendsCount(Integer.parseInt(getStringfromObj(wbres
							.get("bi_followers_count"))));
					wbUserInfo.setGender(getsexwb(wbres.get("gender")));
					wbUserInfo.setLocation(getStringfromObj(wbres
							.get("location")));
					wbUserInfo.setOpenid(getStringfromObj(wbres.get("id")));
					wbUserInfo.setProfileImageUrl(getStringfromObj(wbres
							.get("profile_image_url")));
					wbUserInfo.setScreenName(getStringfromObj(wbres
							.get("name")));
					// verified is cast directly from the map as a Boolean, not converted through
					// getStringfromObj.
					wbUserInfo.setVerified((Boolean) wbres.get("verified"));
					Session.instance().setWBUserInfo(
							JSON.toJSONString(wbUserInfo));
					thirdWxRequest.setWeiboInfo(wbUserInfo);
					thirdWxRequest.setLoginMode("WEIBO");
					break;
				default:// 微信
					@SuppressWarnings("unchecked")
					HashMap<String, Object> res = (HashMap<String, Object>) resObjects[1];
					WXUserInfo wxUserInfo = new WXUserInfo();
					wxUserInfo.setCity(getStringfromObj(res.get("city")));
					wxUserInfo.setCountry(getStringfromObj(res.get("country")));
					wxUserInfo.setHeadimgurl(getStringfromObj(res
							.get("headimgurl")));
					wxUserInfo.setNickname(getStringfromObj(res
							.get("nickname")));
					wxUserInfo.setOpenid(getStringfromObj(res.get("openid")));
					wxUserInfo.setPrivilege(getStringfromObj(res
							.get("privilege")));
					wxUserInfo.setProvince(getStringfromObj(res
							.get("province")));
					wxUserInfo.setUnionid(getStringfromObj(res.get("unionid")));
					// getsexN maps the WeChat sex value 2 to 0 and any other number to 1.
					wxUserInfo.setSex(getsexN(res.get("sex")));
					Session.instance().setWXUserInfo(
							JSON.toJSONString(wxUserInfo));
					thirdWxRequest.setWeixinInfo(wxUserInfo);
					thirdWxRequest.setLoginMode("WEIXIN");
					break;
				}
				// 不带 usersn：登录而非绑定
				httpost("/user/thirdParty", thirdWxRequest);
				showProgressDialog("正在登录");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		ShareSDK.initSDK(this);
	}

	@OnClick({ R.id.main_login, R.id.main_regiter, R.id.img_forget,
			R.id.main_try, R.id.main_qq, R.id.main_wb, R.id.main_wx })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.main_login:
			// The trimmed phone number is kept so it can be saved to Session once the login
			// succeeds.
			phone = log_phone.getEditableText().toString().trim();
			if (phone.isEmpty() || !Utility.isMobile(phone)) {
				showToast("请输入正确的手机号码！");
				return;
			}
			String pass = log_pass.getEditableText().toString();
			if (pass.isEmpty()) {
				showToast("请输入密码！");
				return;
			}
			// Password checks run in order: empty first, then shorter than six characters. For
			// example, "12345" gets the length message.
			if (pass.length() < 6) {
				showToast("密码不能少于6位！");
				return;
			}
			closeInput();
			httpost("/user/mobileLogin", new LogPhoneReq(phone, pass));
			showProgressDialog("正在登录");
			break;
		case R.id.main_regiter:
			openActivity(RegisterActivity.class);
			break;
		case R.id.img_forget:
			openActivity(ForgetpassActivity.class);
			break;
		case R.id.main_try:
			// Guest entry reuses a MainActivity that is already running instead of stacking a
			// second one. This screen finishes either way.
			if (EimApplication.getActivity(MainActivity.class) == null) {
				openActivity(MainActivity.class);
			}
			finish();
			break;
		case R.id.main_qq:
			thirdLogin(1, QQ.NAME);
			break;
		case R.id.main_wb:
			thirdLogin(2, SinaWeibo.NAME);
			break;
		case R.id.main_wx:
			thirdLogin(3, Wechat.NAME);
			break;
		}
	}

	private void thirdLogin(int type, String name) {
		// 授权进行中时忽略点击
		if (is_third_log) {
			return;
		}
		is_third_log = true;
		showToast("正在跳转登录，请稍候", Toast.LENGTH_LONG);
		th_log = type;
		Platform platform = ShareSDK.getPlatform(this, name);
		// For WeChat, a stored valid authorization is removed first, so the user authorizes again.
		// QQ and Weibo keep an existing one.
		if (type == 3 && platform.isValid()) {
			platform.removeAccount();
		}
		platform.setPlatformActionListener(this);
		platform.authorize();
		// The listener forwards only ACTION_USER_INFOR results. The outcome of this profile
		// request, not of authorize, is what drives the login post.
		platform.showUser(null);
	}

	/**
	 * 登录成功：保存 usersn，已填写个人信息进入主界面，否则进入个人信息填写
	 */
	private void loginOk(String usersn, boolean submitDetail) {
		// usersn and the detail flag are saved before the next screen opens. These are the values
		// that FirstActivity's routing later checks.
		Session.instance().setUsersn(usersn);
		Session.instance().setSubmitDetail(submitDetail);
		Utility.updateSakte();
		if (submitDetail) {
			if (EimApplication.getActivity(MainActivity.class) == null) {
				openActivity(MainActivity.class);
			}
		} else {
			// Without submitted details, the user is sent to the profile form even if MainActivity
			// is already open.
			openActivity(PersoninfoActivity.class);
		}
		finish();
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {
		dismissProgressDialog();
		if (basePostData.getData() == null) {
			return;
		}
		BaseResponse baseResponse = (BaseResponse) basePostData.getData();
		if (!baseResponse.getResult()) {
			showToast(baseResponse.getMessage());
			return;
		}
		if (basePostData.getTag().contains("/user/mobileLogin")) {
			// The response data is a JSON string that is parsed again into LogPhoneResq.
			LogPhoneResq logPhoneResq = JSON.parseObject(baseResponse
					.getData().toString(), LogPhoneResq.class);
			Session.instance().setPhone(phone);
			loginOk(logPhoneResq.getUsersn(), logPhoneResq.getSubmitDetail());
		} else if (basePostData.getTag().contains("/user/thirdParty")) {
			ThirdWxReq thirdWxReq = JSON.parseObject(baseResponse.getData()
					.toString(), ThirdWxReq.class);
			// th_log still holds the platform from the request, so the id returned for that
			// platform is the one kept.
			if (th_log == 1) {
				Session.instance().setqqId(thirdWxReq.getQqId());
			} else if (th_log == 2) {
				Session.instance().setWbId(thirdWxReq.getWeiboId());
			} else {
				Session.instance().setWxId(thirdWxReq.getWeixinId());
			}
			// StringUtils.isNotBlank treats a null, empty or whitespace-only usersn the same way.
			if (StringUtils.isNotBlank(thirdWxReq.getUsersn())) {
				loginOk(thirdWxReq.getUsersn(), thirdWxReq.getSubmitDetail());
			} else {
				// 第三方账号尚未绑定手机号：选择绑定已有账号或注册
				openActivity(ThirdsuccActivity.class);
			}
		}
	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		dismissProgressDialog();
		showToast("登录失败！");
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		httpPosterror(basePostData);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private int getsexwb(Object mObject) {
		// A Weibo gender of "m", or no value at all, gives 1; any other value, such as "f", gives
		// 0.
		return mObject != null && !mObject.toString().equals("m") ? 0 : 1;
	}

	private int getsexqq(Object mObject) {
		// A QQ gender of "男", or no value at all, gives 1; any other value, such as "女", gives 0.
		return mObject != null && !mObject.toString().equals("男") ? 0 : 1;
	}

	private int getsexN(Object mObject) {
		return Integer.parseInt(mObject.toString()) == 2 ? 0 : 1;
	}

	private String getStringfromObj(Object mObject) {
		// Keeps null as null instead of turning it into "null", so absent fields stay unset.
		return mObject == null ? null : mObject.toString();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		is_third_log = false;
		// The flag is cleared for every action, but only a cancelled profile request shows a
		// toast.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		is_third_log = false;
		if (action == Platform.ACTION_USER_INFOR) {
			PlatformDb platDB = platform.getDb();
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// The platform user id goes first, because the QQ branch takes its openid from this
			// slot.
			msg.obj = new Object[] { platDB.getUserId(), res };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		is_third_log = false;
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
	}
}
