/*
 * Shows four reminder options, rows jl1 to jl4, with a check image on the selected one. Picking a
 * row stores its number, 1 to 4, as the remind setting in Session at once. On opening, the check
 * is restored from the stored value.
 */
package com.selvarix.happyskate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.utils.Session;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SetsoundActivity extends ActivitySupport {

	@ViewInject(R.id.back)
	private ImageView back;

	@ViewInject(R.id.jl1)
	private RelativeLayout jl1;
	@ViewInject(R.id.jl1_sel)
	private ImageView jl1_sel;

	@ViewInject(R.id.jl2)
	private RelativeLayout jl2;
	@ViewInject(R.id.jl2_sel)
	private ImageView jl2_sel;

	@ViewInject(R.id.jl3)
	private RelativeLayout jl3;
	@ViewInject(R.id.jl3_sel)
	private ImageView jl3_sel;

	@ViewInject(R.id.jl4)
	private RelativeLayout jl4;
	@ViewInject(R.id.jl4_sel)
	private ImageView jl4_sel;

	long lastBackPressTime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_soudset);
		ViewUtils.inject(this);

		// Restores the check mark from the stored setting, which also writes that same value back.
		swithremind(Session.instance().getRemind());
	}

	/**
	 * Each case shows only its own check and saves its number; a value outside 1 to 4 changes
	 * nothing, leaving the checks as the layout set them.
	 */
	private void swithremind(int remind) {
		switch (remind) {
		case 1:
			jl1_sel.setVisibility(View.VISIBLE);
			jl2_sel.setVisibility(View.INVISIBLE);
			jl3_sel.setVisibility(View.INVISIBLE);
			jl4_sel.setVisibility(View.INVISIBLE);
			Session.instance().setRemind(1);
			break;
		case 2:
			jl1_sel.setVisibility(View.INVISIBLE);
			jl2_sel.setVisibility(View.VISIBLE);
			jl3_sel.setVisibility(View.INVISIBLE);
			jl4_sel.setVisibility(View.INVISIBLE);
			Session.instance().setRemind(2);
			break;
		case 3:
			jl1_sel.setVisibility(View.INVISIBLE);
			jl2_sel.setVisibility(View.INVISIBLE);
			jl3_sel.setVisibility(View.VISIBLE);
			jl4_sel.setVisibility(View.INVISIBLE);
			Session.instance().setRemind(3);
			break;
		case 4:
			jl1_sel.setVisibility(View.INVISIBLE);
			jl2_sel.setVisibility(View.INVISIBLE);
			jl3_sel.setVisibility(View.INVISIBLE);
			jl4_sel.setVisibility(View.VISIBLE);
			Session.instance().setRemind(4);
			break;

		default:
			break;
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

	/**
	 * Each row maps straight to its remind number, and the choice is saved on the click with no
	 * separate confirm step.
	 */
	@OnClick({ R.id.back, R.id.jl1, R.id.jl2, R.id.jl3, R.id.jl4 })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.jl1:
			swithremind(1);
			break;
		case R.id.jl2:
			swithremind(2);
			break;
		case R.id.jl3:
			swithremind(3);
			break;
		case R.id.jl4:
			swithremind(4);
			break;
		default:
			break;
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
