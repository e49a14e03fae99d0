/*
 * Loads the activity list page by page through HttpUtils.post. Each time the fragment is shown it
 * asks for page 1, and getActivitys asks for the page after the last loaded one. loadPage records
 * the page in flight, so the handler can tell replacing from appending. page only moves forward
 * when the reply actually held rows, and the view's loading indicator is stopped on both success
 * and failure.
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
import com.selvarix.happyskate.exception.ServiceException;
import com.selvarix.happyskate.model.ActivityReq;
import com.selvarix.happyskate.model.ActivityResq;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.utils.HttpUtils;
import com.selvarix.happyskate.view.ViewAxs;

import java.util.List;

/**
 * 爱心刷活动列表：第1页刷新替换，下一页追加；每次显示时刷新。
 */
public class AxsFragment extends ShownFragment {
	private ViewAxs viewAxs;
	// 已加载到的页
	private int page = 1;
	// 请求中的页
	private int loadPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewAxs = new ViewAxs(getActivity(), this);
		return viewAxs;
	}

	@Override
	protected void onShown() {
		getRefActivitys();
	}

	public void getRefActivitys() {
		load(1);
	}

	public void getActivitys() {
		load(page + 1);
	}

	private void load(int p) {
		// Set before posting, because the handler reads it later to decide whether to replace or
		// append.
		loadPage = p;
		try {
			HttpUtils.post("/activity/list", new ActivityReq(p), handler);
		} catch (ServiceException e) {
			// Posting threw, so no reply will reach the handler; the indicator is stopped here
			// instead.
			viewAxs.stopload();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HttpUtils.POST_SUCCES) {
				BaseResponse baseResponse = (BaseResponse) ((BasePostData) msg.obj).getData();
				if (baseResponse != null && baseResponse.getResult() && baseResponse.getData() != null) {
					List<ActivityResq> ls = JSON.parseArray(baseResponse.getData().toString(), ActivityResq.class);
					viewAxs.setData(ls, loadPage == 1);
					// An empty later page leaves page unchanged, so the next scroll retries the
					// same number. For example, with page 3 loaded, an empty page 4 keeps page at
					// 3, and the next call asks for page 4 again.
					if (loadPage == 1 || !ls.isEmpty()) {
						page = loadPage;
					}
				}
			}
			viewAxs.stopload();
		}
	};
}
