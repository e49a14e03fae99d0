/*
 * Fetches the logged-in user's profile and best records whenever the tab is shown, using one
 * handler for both requests. Replies are told apart by the request URL carried in the BasePostData
 * tag. The profile reply is cached in Session as raw JSON before the view is updated.
 */
package com.selvarix.happyskate.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.exception.ServiceException;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.BestLevelResq;
import com.selvarix.happyskate.model.GetUserinfoReq;
import com.selvarix.happyskate.model.Userinfo;
import com.selvarix.happyskate.utils.HttpUtils;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.view.ViewMy;

/**
 * 我的：登录后加载用户资料和最佳记录，每次显示时刷新。
 */
public class MyFragment extends ShownFragment {
	private ViewMy viewMy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewMy = new ViewMy((MainActivity) getActivity());
		return viewMy;
	}

	// 未登录时不加载
	@Override
	protected void onShown() {
		if (Session.instance().isNotLogin()) {
			return;
		}
		// One request object serves both endpoints, because each needs only the user's usersn.
		GetUserinfoReq getUserinfoReq = new GetUserinfoReq(Session.instance().getUsersn());
		try {
			HttpUtils.post("/user/getDetail", getUserinfoReq, handler);
			// The two posts are sent back to back, and the handler does not depend on which reply
			// arrives first.
			HttpUtils.post("/user/getBestLevel", getUserinfoReq, handler);
		} catch (ServiceException e) {
			// If the first post throws, the second is skipped, because both sit in the same try.
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Failed or errored replies are ignored, so the view keeps whatever it showed before.
			if (msg.what != HttpUtils.POST_SUCCES) {
				return;
			}
			BasePostData basePostData = (BasePostData) msg.obj;
			BaseResponse baseResponse = (BaseResponse) basePostData.getData();
			// A reply with result false or no data is dropped before any parsing.
			if (baseResponse == null || !baseResponse.getResult() || baseResponse.getData() == null) {
				return;
			}
			String data = baseResponse.getData().toString();
			if (basePostData.getTag().contains("/user/getDetail")) {
				Userinfo userinfo = JSON.parseObject(data, Userinfo.class);
				// Session stores the raw JSON string, not the parsed Userinfo.
				Session.instance().setUSerinfo(data);
				viewMy.setUerinfo(userinfo);
			} else if (basePostData.getTag().contains("/user/getBestLevel")) {
				viewMy.setBest(JSON.parseObject(data, BestLevelResq.class));
			}
		}
	};
}
