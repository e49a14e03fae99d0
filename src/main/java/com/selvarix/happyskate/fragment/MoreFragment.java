/*
 * Builds the ViewMore screen on the hosting MainActivity and re-reads its settings rows on every
 * showing, so changes made elsewhere appear.
 */
package com.selvarix.happyskate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.view.ViewMore;

/**
 * 更多：每次显示时刷新提示频率和退出登录行。
 */
public class MoreFragment extends ShownFragment {
	private ViewMore viewMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast means this fragment may only be attached to MainActivity.
		viewMore = new ViewMore((MainActivity) getActivity());
		return viewMore;
	}

	@Override
	protected void onShown() {
		viewMore.initDate();
		viewMore.initloginout();
	}
}
