/*
 * Fetches four leaderboards each time the fragment is shown: day, week and month through a
 * category path, plus the love board. All four are posted with a no-argument GetRankLoveReq and
 * answered by one handler. The handler recovers the category from the last path segment of the
 * request tag and passes the rankings and the user's own entry to ViewPhb. It then stops the
 * matching refresh indicator.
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
import com.selvarix.happyskate.model.GetRankLoveReq;
import com.selvarix.happyskate.model.Ranking;
import com.selvarix.happyskate.model.RankingResq;
import com.selvarix.happyskate.utils.HttpUtils;
import com.selvarix.happyskate.view.ViewPhb;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜：日/周/月榜（/rank/day|week|month）和爱心刷总榜（/rank/love，视图中为 "all"）；每次显示时刷新。
 */
public class PhbFragment extends ShownFragment {
	private ViewPhb viewPhb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewPhb = new ViewPhb((MainActivity) getActivity(), this);
		return viewPhb;
	}

	@Override
	protected void onShown() {
		GetRungk("day");
		GetRungk("week");
		GetRungk("month");
		GetRungLove();
	}

	// cat: day、week、month
	public void GetRungk(String cat) {
		post("/rank/" + cat);
	}

	public void GetRungLove() {
		post("/rank/love");
	}

	private void post(String url) {
		try {
			HttpUtils.post(url, new GetRankLoveReq(), handler);
		} catch (ServiceException e) {
			// Posting threw, so this stops the same indicator the handler would have stopped for
			// this URL.
			stopref(url.endsWith("/love"));
		}
	}

	/**
	 * Love uses its own indicator; day, week and month all share the other one.
	 */
	private void stopref(boolean love) {
		if (love) {
			viewPhb.stopaxref();
		} else {
			viewPhb.stopallref();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BasePostData basePostData = (BasePostData) msg.obj;
			// For the tag "/rank/week", lastIndexOf('/') is 5, so cat is "week"; "/rank/love"
			// gives "love".
			String cat = basePostData.getTag().substring(basePostData.getTag().lastIndexOf('/') + 1);
			boolean love = cat.equals("love");
			if (msg.what == HttpUtils.POST_SUCCES) {
				BaseResponse baseResponse = (BaseResponse) basePostData.getData();
				if (baseResponse != null && baseResponse.getResult() && baseResponse.getData() != null) {
					RankingResq resq = JSON.parseObject(baseResponse.getData().toString(), RankingResq.class);
					// A missing rankings list becomes an empty one, so the view is never given
					// null.
					List<Ranking> rankings = resq.getRankings() != null ? resq.getRankings() : new ArrayList<Ranking>();
					viewPhb.setdate(rankings, resq.getMine(), love ? "all" : cat);
				}
			}
			// Runs after failures too. The day, week and month replies each call stopallref on the
			// one shared indicator, so the first of them to return stops it.
			stopref(love);
		}
	};
}
