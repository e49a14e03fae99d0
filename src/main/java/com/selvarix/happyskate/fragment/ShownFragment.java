/*
 * Gives tab fragments a single refresh hook, onShown, that fires whether they become visible by
 * resuming or by being unhidden.
 */
package com.selvarix.happyskate.fragment;

import android.support.v4.app.Fragment;

/**
 * 每次显示时（onResume 且未隐藏、或由隐藏变为显示）调用 onShown 刷新。
 */
public abstract class ShownFragment extends Fragment {
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			onShown();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			onShown();
		}
	}

	/**
	 * Called on the main thread from lifecycle callbacks; through onResume it always runs after
	 * onCreateView.
	 */
	protected abstract void onShown();
}
