/*
 * Shows which WeChat, Weibo and QQ accounts are linked to the current user and lets the user link
 * or unlink each one. On creation it posts /user/queryBind, and httpPostSucces uses the reply to
 * set each icon's selected state and label. Tapping a selected icon posts /user/cancelBind.
 * Tapping an unselected icon starts a ShareSDK authorization; the listener callbacks pass the
 * result to handler, which builds a ThirdWxRequest and posts /user/thirdParty. The fields
 * unBindModel, th_log and is_third_log tie a tap to its later callbacks, so each must be set
 * before the SDK or HTTP call it belongs to.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.BindRequest;
import com.selvarix.happyskate.model.CancelBindReq;
import com.selvarix.happyskate.model.GetUserinfoReq;
import com.selvarix.happyskate.model.QQUserInfo;
import com.selvarix.happyskate.model.ThirdWxReq;
import com.selvarix.happyskate.model.ThirdWxRequest;
import com.selvarix.happyskate.model.WBUserInfo;
import com.selvarix.happyskate.model.WXUserInfo;
import com.selvarix.happyskate.utils.Session;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class BinduserActivity extends ActivitySupport implements
		PlatformActionListener {

	/**
	 * Message codes that onCancel, onError and onComplete send to handler, so the toasts and HTTP
	 * posts that follow run on the handler's thread.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	@ViewInject(R.id.back)
	private ImageView back;

	@ViewInject(R.id.phone)
	private TextView phone;

	@ViewInject(R.id.wx_bind)
	private TextView wx_bind;

	@ViewInject(R.id.wb_bind)
	private TextView wb_bind;

	@ViewInject(R.id.wx_bindimg)
	private ImageView wx_bindimg;

	@ViewInject(R.id.wb_bindimg)
	private ImageView wb_bindimg;

	@ViewInject(R.id.qq_bind)
	private TextView qq_bind;

	@ViewInject(R.id.qq_bindimg)
	private ImageView qq_bindimg;

	/**
	 * Platform tag (WEIXIN, QQ or WEIBO) of the last tapped icon. httpPostSucces reads it to pick
	 * which row a cancelBind or thirdParty reply updates, and any other value falls into the Weibo
	 * branch.
	 */
	String unBindModel = "";

	/**
	 * Set when an authorization starts and cleared by every listener callback and handler case, so
	 * a second tap while one is pending is ignored.
	 */
	boolean is_third_log = false;

	/**
	 * Platform of the pending authorization: 1 is QQ, 2 is Weibo and 3 is WeChat. The
	 * MSG_AUTH_COMPLETE case switches on it to choose how to read the user map. It is static, so
	 * all instances share it.
	 */
	public static int th_log = 0;

	long lastBackPressTime = 0;

	/**
	 * Created on the activity's thread, so its messages are handled on the main looper even when
	 * the SDK calls the listener from another thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {// 取消授权
				is_third_log = false;
				showToast("取消授权");
			}
				break;
			case MSG_AUTH_ERROR: {// 授权失败

				is_third_log = false;
				showToast("授权失败");
			}
				break;
			case MSG_AUTH_COMPLETE: {// 授权成功

				is_third_log = false;
				showToast("授权成功");
				// This is the two-element array built in onComplete: index 0 holds the platform
				// user id from PlatformDb, and index 1 holds the SDK's user-info map.
				Object[] resObjects = (Object[]) msg.obj;// 返回用户信息
				switch (th_log) {
				case 1:// QQ

					@SuppressWarnings("unchecked")
					HashMap<String, Object> qqres = (HashMap<String, Object>) resObjects[1];// 返回用户信息
					QQUserInfo wQqUserInfo = new QQUserInfo();
					wQqUserInfo
							.setFigureurlQq1(getStringfromObj(qqres
									.get("figureurl_qq_1")));
					wQqUserInfo
							.setFigureurlQq2(getStringfromObj(qqres
									.get("figureurl_qq_2")));
					wQqUserInfo.setGender(getsexqq(qqres.get("gender")));
					// The QQ openid comes from the PlatformDb user id, not from the info map.
					wQqUserInfo
							.setOpenid(getStringfromObj(resObjects[0]));
					wQqUserInfo.setNickname(getStringfromObj(qqres
							.get("nickname")));
					ThirdWxRequest qqThirdWxRequest = new ThirdWxRequest();
					qqThirdWxRequest.setDevicesn(Session.instance()
							.getDevicesn());
					qqThirdWxRequest.setUsersn(Session.instance().getUsersn());
					// Cached in Session before the post, because the thirdParty branch of
					// httpPostSucces reads the nickname back from Session.
					Session.instance().setQQUserInfo(
							JSON.toJSONString(wQqUserInfo));
					qqThirdWxRequest.setQqInfo(wQqUserInfo);
					qqThirdWxRequest.setLoginMode("QQ");
					httpost("/user/thirdParty", qqThirdWxRequest);
					break;
				case 2:// 微博

					@SuppressWarnings("unchecked")
					HashMap<String, Object> wbres = (HashMap<String, Object>) resObjects[1];// 返回用户信息
					WBUserInfo wbUserInfo = new WBUserInfo();
					wbUserInfo
							.setDescription(getStringfromObj(wbres
									.get("description")));
					// Integer.parseInt throws NumberFormatException if a count key is missing
					// (getStringfromObj gives null) or is not numeric.
					wbUserInfo.setFavouritesCount(Integer
							.parseInt(getStringfromObj(wbres
									.get("favourites_count"))));
					wbUserInfo.setFollowersCount(Integer
							.parseInt(getStringfromObj(wbres
									.get("followers_count"))));
					// The friends count is filled from the bi_followers_count key.
					wbUserInfo.setFriendsCount(Integer.parseInt(getStringfromObj(
							wbres.get("bi_followers_count"))));
					wbUserInfo.setGender(getsexwb(wbres.get("gender")));
					wbUserInfo.setLocation(getStringfromObj(wbres
							.get("location")));
					wbUserInfo.setOpenid(getStringfromObj(wbres
							.get("id")));
					wbUserInfo.setProfileImageUrl(getStringfromObj(wbres
							.get("profile_image_url")));
					wbUserInfo.setScreenName(getStringfromObj(wbres
							.get("name")));
					// A direct cast, so the map must hold a Boolean or null under verified.
					wbUserInfo.setVerified((Boolean) wbres.get("verified"));

					ThirdWxRequest wbThirdWxRequest = new ThirdWxRequest();
					wbThirdWxRequest.setDevicesn(Session.instance()
							.getDevicesn());
					wbThirdWxRequest.setUsersn(Session.instance().getUsersn());
					Session.instance().setWBUserInfo(
							JSON.toJSONString(wbUserInfo));
					wbThirdWxRequest.setWeiboInfo(wbUserInfo);
					wbThirdWxRequest.setLoginMode("WEIBO");
					httpost("/user/thirdParty", wbThirdWxRequest);

					break;
				case 3:// 微信

					@SuppressWarnings("unchecked")
					HashMap<String, Object> res = (HashMap<String, Object>) resObjects[1];// 返回用户信息
					WXUserInfo wxUserInfo = new WXUserInfo();
					wxUserInfo
							.setCity(getStringfromObj(res.get("city")));
					wxUserInfo.setCountry(getStringfromObj(res
							.get("country")));
					wxUserInfo.setHeadimgurl(getStringfromObj(res
							.get("headimgurl")));
					wxUserInfo.setNickname(getStringfromObj(res
							.get("nickname")));
					wxUserInfo.setOpenid(getStringfromObj(res
							.get("openid")));
					wxUserInfo.setPrivilege(getStringfromObj(res
							.get("privilege")));
					wxUserInfo.setProvince(getStringfromObj(res
							.get("province")));
					wxUserInfo.setUnionid(getStringfromObj(res
							.get("unionid")));
					// getsexN parses the value, so sex must be present and numeric.
					wxUserInfo.setSex(getsexN(res.get("sex")));

					Session.instance().setWXUserInfo(
							JSON.toJSONString(wxUserInfo));
					/************* 第三方绑定 ************/
					ThirdWxRequest mThirdWxRequest = new ThirdWxRequest();
					mThirdWxRequest.setDevicesn(Session.instance()
							.getDevicesn());
					mThirdWxRequest.setUsersn(Session.instance().getUsersn());
					mThirdWxRequest.setWeixinInfo(wxUserInfo);
					mThirdWxRequest.setLoginMode("WEIXIN");
					httpost("/user/thirdParty", mThirdWxRequest);

				}

			}
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binduser);
		ViewUtils.inject(this);
		// The phone label is only set when a usersn exists, and the queryBind reply replaces it
		// with the server's mobile number.
		if (StringUtils.isNotBlank(Session.instance().getUsersn())) {
			phone.setText("手机号码 (" + Session.instance().getPhone() + ")");
		}
		Query();
		// Initialised here, before any icon tap can call ShareSDK.getPlatform.
		ShareSDK.initSDK(this);

	}

	/**
	 * Sends the session usersn. The reply arrives in httpPostSucces, while an error or failure
	 * closes the screen.
	 */
	private void Query() {

		GetUserinfoReq getUserinfoReq = new GetUserinfoReq(Session.instance()
				.getUsersn());

		httpost("/user/queryBind", getUserinfoReq);

	}

	/**
	 * Sends only the tag in unBindModel, so click must set it before calling this.
	 */
	private void unBind() {

		CancelBindReq uBindReq = new CancelBindReq(unBindModel);

		httpost("/user/cancelBind", uBindReq);

	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {

		BaseResponse baseResponse = (BaseResponse) basePostData.getData();

		// Replies are routed by checking whether the request tag contains each endpoint path.
		if (basePostData.getTag().contains("/user/queryBind")) {
			if (baseResponse.getResult()) {
				BindRequest bindRequest = JSON.parseObject(baseResponse
						.getData().toString(), BindRequest.class);
				phone.setText("手机号码 (" + bindRequest.getMobile() + ")");
				// All three icons are cleared before being set again, so a platform the server no
				// longer reports shows as unbound.
				wx_bindimg.setSelected(false);
				wb_bindimg.setSelected(false);
				qq_bindimg.setSelected(false);
				if (bindRequest.getWeixinInfo() != null) {
					wx_bindimg.setSelected(true);
					wx_bind.setText("微信账号 ("
							+ bindRequest.getWeixinInfo().getNickname() + ")");
					// The server's copy of each linked profile replaces the Session cache.
					Session.instance().setWXUserInfo(
							JSON.toJSONString(bindRequest.getWeixinInfo()));
				}

				if (bindRequest.getQqInfo() != null) {
					qq_bindimg.setSelected(true);
					qq_bind.setText("QQ账号 ("
							+ bindRequest.getQqInfo().getNickname() + ")");
					Session.instance().setQQUserInfo(
							JSON.toJSONString(bindRequest.getQqInfo()));
				}
				if (bindRequest.getWeiboInfo() != null) {
					wb_bindimg.setSelected(true);
					wb_bind.setText("新浪微博 ("
							+ bindRequest.getWeiboInfo().getScreenName() + ")");
					Session.instance().setWBUserInfo(
							JSON.toJSONString(bindRequest.getWeiboInfo()));
				}
			} else {
				showToast("获取绑定信息失败！");
				finish();
			}

		} else if (basePostData.getTag()
				.contains("/user/cancelBind")) {
			if (baseResponse.getResult()) {
				showToast("解绑成功！");
				// For example, a tap on the selected WeChat icon sets WEIXIN, so a successful
				// reply here clears only the WeChat row.
				if (unBindModel.equals("WEIXIN")) {
					wx_bindimg.setSelected(false);
					wx_bind.setText("微信账号 (未绑定)");
				} else if (unBindModel.equals("QQ")) {
					qq_bindimg.setSelected(false);
					qq_bind.setText("QQ账号 (未绑定)");
				} else {
					wb_bindimg.setSelected(false);
					wb_bind.setText("新浪微博 (未绑定)");
				}
			} else {
				showToast("解绑失败！");
			}
		} else if (basePostData.getTag().contains(
				"/user/thirdParty")) {
			if (baseResponse.getResult()) {
				ThirdWxReq thirdWxReq = JSON.parseObject(baseResponse.getData()
						.toString(), ThirdWxReq.class);
				// unBindModel was also set by the tap that started authorization, so here it names
				// the platform just linked. The label uses the profile cached in Session by
				// handler.
				if (unBindModel.equals("WEIXIN")) {
					Session.instance().setWxId(thirdWxReq.getWeixinId());
					wx_bindimg.setSelected(true);
					wx_bind.setText("微信账号 ("
							+ Session.instance().getWxUSerinfo().getNickname()
							+ ")");
				} else if (unBindModel.equals("QQ")) {
					Session.instance().setqqId(thirdWxReq.getQqId());
					qq_bindimg.setSelected(true);
					qq_bind.setText("QQ账号 ("
							+ Session.instance().getQQUserInfo().getNickname()
							+ ")");
				} else {
					Session.instance().setWbId(thirdWxReq.getWeiboId());
					wb_bindimg.setSelected(true);
					wb_bind.setText("微博账号 ("
							+ Session.instance().getWBUserInfo()
									.getScreenName() + ")");
				}
			} else {
				showToast(baseResponse.getMessage());
			}
		}

	}

	/**
	 * Matches httpPostfail. A queryBind problem closes the screen, as a false result does on the
	 * success path.
	 */
	@Override
	public void httpPosterror(BasePostData basePostData) {

		if (basePostData.getTag().contains("/user/queryBind")) {
			showToast("获取绑定信息失败！");
			finish();
		} else if (basePostData.getTag().contains("/user/cancelBind")) {
			showToast("解绑失败！");
		} else if (basePostData.getTag().contains("/user/thirdParty")) {
			showToast("绑定失败！");
		}else if (basePostData.getTag().contains("/user/bindMobile")) {
			showToast("绑定失败！");
		}

	}

	@Override
	public void httpPostfail(BasePostData basePostData) {

		if (basePostData.getTag().contains("/user/queryBind")) {
			showToast("获取绑定信息失败！");
			finish();
		} else if (basePostData.getTag().contains("/user/cancelBind")) {
			showToast("解绑失败！");
		} else if (basePostData.getTag().contains("/user/thirdParty")) {
			showToast("绑定失败！");
		}else if (basePostData.getTag().contains("/user/bindMobile")) {
			showToast("绑定失败！");
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@OnClick({ R.id.back, R.id.wb_bindimg, R.id.wx_bindimg, R.id.qq_bindimg })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.wx_bindimg:
			unBindModel = "WEIXIN";
			// A selected icon means the account is linked, so the tap unlinks it; otherwise it
			// starts authorization unless one is already pending.
			if (wx_bindimg.isSelected()) {
				unBind();
			} else {
				if (!is_third_log) {
					is_third_log = true;
					showToast("正在跳转绑定，请稍候", Toast.LENGTH_LONG);
					th_log = 3;
					Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME); // 获取平台对象
					// Only WeChat drops a still-valid stored authorization, which forces a fresh
					// login; Weibo and QQ reuse theirs.
					if (wechat.isValid()) { // 判断授权信息是否有效
						wechat.removeAccount(); // 移除授权信息
					}
					wechat.setPlatformActionListener(this);
					wechat.authorize(); // 授权
					// Asks for the current user's profile. The listener only acts on
					// ACTION_USER_INFOR callbacks, which come from this request.
					wechat.showUser(null);
				}
			}

			break;
		case R.id.wb_bindimg:

			unBindModel = "WEIBO";
			if (wb_bindimg.isSelected()) {
				unBind();
			} else {
				if (!is_third_log) {
					is_third_log = true;
					showToast("正在跳转绑定，请稍候", Toast.LENGTH_LONG);
					th_log = 2;
					Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
					sina.setPlatformActionListener(this);
					sina.authorize(); // 授权
					sina.showUser(null);
				}
			}
			break;
		case R.id.qq_bindimg:

			unBindModel = "QQ";

			if (qq_bindimg.isSelected()) {
				unBind();
			} else {
				if (!is_third_log) {
					showToast("正在跳转绑定，请稍候", Toast.LENGTH_LONG);
					is_third_log = true;
					th_log = 1;
					Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
					qq.setPlatformActionListener(this);
					qq.authorize();
					qq.showUser(null);
				}
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * Returns 1 when the value is "m" or null and 0 otherwise; for example, "f" gives 0.
	 */
	private int getsexwb(Object mObject) {
		int sex = 1;
		if (mObject != null && !mObject.toString().equals("m")) {
			sex = 0;
		}
		return sex;
	}

	/**
	 * Returns 1 when the value is the Chinese word for male or null, and 0 for any other string.
	 */
	private int getsexqq(Object mObject) {
		int sex = 1;
		if (mObject != null && !mObject.toString().equals("男")) {
			sex = 0;
		}
		return sex;
	}

	/**
	 * Returns 0 for 2 and 1 for any other number, so 1 or 0 both give 1. A null value throws
	 * NullPointerException.
	 */
	private int getsexN(Object mObject) {

		return Integer.parseInt(mObject.toString()) == 2 ? 0 : 1;
	}

	/**
	 * Keeps null as null rather than turning it into the text "null".
	 */
	private String getStringfromObj(Object mObject) {
		return mObject == null ? null : mObject.toString();
	}

	/**
	 * Every listener callback clears is_third_log first. Only ACTION_USER_INFOR results reach
	 * handler, so for other actions the flag is simply reset.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		is_third_log = false;
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		is_third_log = false;
		if (action == Platform.ACTION_USER_INFOR) {

			// The platform user id is read from the SDK's stored authorization data; handler uses
			// it as the QQ openid.
			PlatformDb platDB = platform.getDb();// 获取数平台数据DB
			// 通过DB获取各种数据
			String id = platDB.getUserId();

			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { id, res };
			handler.sendMessage(msg);

		}
	}

	/**
	 * The throwable is not passed on; handler only shows a generic failure toast.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		is_third_log = false;
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}

	}

}
