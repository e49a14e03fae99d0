/*
 * Runs the in-progress skating screen: a Baidu map centred on the location cached in Session, a
 * stats panel that collapses and expands, and a row of run controls that can be locked behind a
 * slide-to-unlock handle. Touches on btn_open become horizontal deltas posted to the handler. The
 * handler moves the handle, fades its hint text, and on release either unlocks the controls or
 * springs the handle back. The btn_expand click animates rel_run between its measured height and
 * 40dp, then rearranges the distance, unit and time views for the new size. lockRun is the one
 * place that maps run_lock onto control visibility, so any change to run_lock must be followed by
 * a call to it.
 */
package com.selvarix.happyskate.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RuningActivity extends ActivitySupport {

	BaiduMap mBaiduMap;
	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	@ViewInject(R.id.text)
	private TextView text;
	@ViewInject(R.id.btn_expand)
	private ImageView btn_expand;
	@ViewInject(R.id.start_run)
	private RelativeLayout start_run;

	@ViewInject(R.id.back)
	private TextView back;
	@ViewInject(R.id.start_txt)
	private TextView start_txt;
	@ViewInject(R.id.start_yse)
	private TextView start_yse;

	MapStatusUpdate msu;

	@ViewInject(R.id.acg_sp_v)
	private TextView acg_sp_v;
	@ViewInject(R.id.current_sp_v)
	private TextView current_sp_v;
	@ViewInject(R.id.distance_count)
	private TextView distance_count;
	@ViewInject(R.id.dw)
	private TextView dw;
	@ViewInject(R.id.time_count)
	private TextView time_count;
	@ViewInject(R.id.time_img)
	private ImageView time_img;
	@ViewInject(R.id.lock)
	private RelativeLayout lock;
	@ViewInject(R.id.btn_open)
	private ImageView btn_open;
	@ViewInject(R.id.btn_start)
	private ImageView btn_start;
	@ViewInject(R.id.runing_bom)
	private RelativeLayout runing_bom;
	@ViewInject(R.id.runing)
	private RelativeLayout runing;
	@ViewInject(R.id.time_line)
	private LinearLayout time_line;
	@ViewInject(R.id.rel_run)
	private RelativeLayout rel_run;

	// 停止
	@ViewInject(R.id.rel_end)
	private RelativeLayout rel_end;
	@ViewInject(R.id.btn_end)
	private ImageView btn_end;
	@ViewInject(R.id.btn_cancel)
	private ImageView btn_cancel;
	@ViewInject(R.id.rel_shut)
	private RelativeLayout rel_shut;
	// 暂停 和恢复
	@ViewInject(R.id.btn_parse)
	private ImageView btn_parse;
	@ViewInject(R.id.txt_open)
	private TextView txt_open;
	@ViewInject(R.id.btn_shut)
	private ImageView btn_shut;

	/**
	 * Only when this is not 1 does expand() rearrange the stats views after the height animation;
	 * at its starting value of 2 it does.
	 */
	int runing_state = 2;
	/**
	 * When true, lockRun hides the pause, shut and end controls and shows the lock overlay;
	 * btn_shut sets it and reaching the end of the slider clears it.
	 */
	boolean run_lock = false;
	/**
	 * Current and target heights in px for the rel_run animation; expand() swaps them after each
	 * run so the next click plays the opposite direction.
	 */
	int starh = 0;
	int endh = 0;
	/**
	 * Text sizes in px, captured once on the first expand() while dis_size is still 0, before any
	 * setTextSize call changes them.
	 */
	float dis_size = 0;
	float dw_size =0;
	float time_size = 0 ;
	/**
	 * Created in a field initializer, so it binds to the main thread's looper and runs its cases
	 * on the UI thread, just after the touch event that posted them.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Drag step: arg1 is the px moved since the previous touch event, and the handle
			// position accumulates it, clamped to 0..maxleft.
			case 1:
				// maxleft is set once, on the first drag or release, to screen width minus 140dp. For
				// example, a 1080px screen at density 3 gives 1080 - 420 = 660px of travel.
				if (maxleft == 0)
					maxleft = Utility.getMetrics(RuningActivity.this).widthPixels
							- Utility.dip2px(RuningActivity.this, 140);
				leftm += msg.arg1;
				if (leftm > maxleft)
					leftm = maxleft;
				if (leftm < 0)
					leftm = 0;
				// A fresh 60dp square params object carries the new margin on each step; the hint
				// fades linearly, e.g. leftm 330 of 660 gives alpha 0.5 and the far end gives 0.
				RelativeLayout.LayoutParams _param = new RelativeLayout.LayoutParams(
						Utility.dip2px(RuningActivity.this, 60),
						Utility.dip2px(RuningActivity.this, 60));
				_param.leftMargin = leftm;
				btn_open.setLayoutParams(_param);
				txt_open.setAlpha(1 - (float) leftm / (float) maxleft);
				break;
			// Release: applies the last delta exactly like a drag step, then chooses between
			// unlocking and springing back.
			case 2:
				if (maxleft == 0)
					maxleft = Utility.getMetrics(RuningActivity.this).widthPixels
							- Utility.dip2px(RuningActivity.this, 140);
				leftm += msg.arg1;
				if (leftm > maxleft)
					leftm = maxleft;
				if (leftm < 0)
					leftm = 0;
				RelativeLayout.LayoutParams _param1 = new RelativeLayout.LayoutParams(
						Utility.dip2px(RuningActivity.this, 60),
						Utility.dip2px(RuningActivity.this, 60));
				_param1.leftMargin = leftm;
				btn_open.setLayoutParams(_param1);
				txt_open.setAlpha(1 - (float) leftm / (float) maxleft);

				// Being within 5px of maxleft counts as the end, e.g. leftm 656 with maxleft 660
				// unlocks; the handle is then put straight back at 0 without animation.
				if (leftm > maxleft - 5) {// 滑到尽头，解锁
					run_lock = false;
					lockRun();
					leftm = 0;
					_param1.leftMargin = leftm;
					btn_open.setLayoutParams(_param1);
					txt_open.setAlpha(1 - (float) leftm / (float) maxleft);
				} else {
					// Springs the handle back over 300ms and reuses _param1 for every frame; leftm
					// keeps its released value until the animation ends.
					final ValueAnimator anim = ValueAnimator.ofInt(leftm, 0)
							.setDuration(300);
					anim.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							leftm = 0;
						}

					});
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator arg0) {
							// ofInt yields Integer values, so the string round trip recovers the
							// int margin.
							String value = arg0.getAnimatedValue().toString();
							int vv = Integer.parseInt(value);
							_param1.leftMargin = vv;
							btn_open.setLayoutParams(_param1);
							txt_open.setAlpha(1 - (float) vv / (float) maxleft);
						}
					});
					anim.start();

				}

				break;
			// Posted from onCreate so the screen starts with the controls shown and the lock
			// overlay hidden.
			case 3:
				lockRun();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * The handle's left margin in px, carried across drag steps; maxleft is its upper bound and
	 * stays 0 until first computed.
	 */
	int leftm = 0;
	int maxleft = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because the Baidu SDK must be initialised before the layout's
		// MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.activity_runing);
		ViewUtils.inject(this);

		// Needs the injected MapView, so it must follow ViewUtils.inject.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		msu = MapStatusUpdateFactory.zoomTo(17.0f);
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(Session.instance().getLocationRadius())
				.latitude(Session.instance().getLocationLatitude())
				.longitude(Session.instance().getLocationLongitude()).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);

		mBaiduMap.setTrafficEnabled(true);
		btn_open.setOnTouchListener(ontouch);

		handler.sendEmptyMessage(3);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
	 * Raw screen x of the last processed touch event; the touched view moves with every step, so
	 * view-local x would shift under the finger.
	 */
	float ondownx;
	View.OnTouchListener ontouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ondownx = event.getRawX();
				break;
			// Sends only the movement since the previous event and then advances ondownx, so the
			// handler's running sum equals the total finger travel.
			case MotionEvent.ACTION_MOVE:
				float xlen = event.getRawX();
				Message message = new Message();
				message.arg1 = (int) (xlen - ondownx);
				message.what = 1;
				if (handler != null)
					handler.sendMessage(message);
				ondownx = xlen;
				break;
			// The final delta goes out as message 2, so the handler makes the unlock or
			// spring-back decision.
			case MotionEvent.ACTION_UP:
				float xlen1 = event.getRawX();
				Message message1 = new Message();
				message1.arg1 = (int) (xlen1 - ondownx);
				message1.what = 2;
				if (handler != null)
					handler.sendMessage(message1);
				ondownx = 0;
				break;
			default:
				break;
			}
			// Consuming every event keeps MOVE and UP coming to this listener after DOWN.
			return true;
		}
	};
	/***
	 * 展开按钮点击时
	 */
	private void expand() {
		
		// Trace at density 3: the first call sets endh to 120px and starh to the measured height,
		// say 400, and animates 400 to 120. The swap leaves starh 120 and endh 400. Since starh
		// then equals 40dp it is not remeasured, so the next call animates 120 to 400.
		if (endh == 0)
			endh = Utility.dip2px(this, 40);
		if (starh != Utility.dip2px(this, 40))
			starh = rel_run.getMeasuredHeight();

		
		if(runing_state != 1 && dis_size == 0){
			dis_size = distance_count.getTextSize();
			dw_size= dw.getTextSize();
			time_size= time_count.getTextSize();
		}
		// The cast requires rel_run's parent to be a LinearLayout; this one params object is
		// changed on every animation frame.
		final LayoutParams param = (LinearLayout.LayoutParams) rel_run
				.getLayoutParams();
		final ValueAnimator anim = ValueAnimator.ofInt(starh, endh)
				.setDuration(300);
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

				if (runing_state != 1) {
					// Ending at 40dp means collapsed: distance, unit and time move onto one row
					// with smaller figures, and the clock icon is hidden.
					if (endh == Utility.dip2px(RuningActivity.this, 40)) {
						RelativeLayout.LayoutParams distance = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						distance.leftMargin = Utility.dip2px(
								RuningActivity.this, 15);
						distance.addRule(
								RelativeLayout.CENTER_VERTICAL,
								RelativeLayout.TRUE);
						distance_count.setLayoutParams(distance);

						RelativeLayout.LayoutParams dw_layout = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						dw_layout.addRule(RelativeLayout.RIGHT_OF,
								R.id.distance_count);
						dw_layout.leftMargin = Utility.dip2px(
								RuningActivity.this, 5);
						dw_layout.addRule(
								RelativeLayout.CENTER_VERTICAL,
								RelativeLayout.TRUE);
						dw.setLayoutParams(dw_layout);

						RelativeLayout.LayoutParams time_line_layout = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						time_line_layout.addRule(
								RelativeLayout.ALIGN_PARENT_RIGHT,
								RelativeLayout.TRUE);
						time_line_layout.addRule(
								RelativeLayout.CENTER_VERTICAL,
								RelativeLayout.TRUE);
						time_line_layout.rightMargin = Utility.dip2px(
								RuningActivity.this, 15);
						time_line.setLayoutParams(time_line_layout);
						
						distance_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
						dw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						time_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

						time_img.setVisibility(View.GONE);

						RelativeLayout.LayoutParams runing_b = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						runing_b.addRule(RelativeLayout.BELOW, R.id.time_line);
						runing_b.topMargin = Utility.dip2px(
								RuningActivity.this, 15);
						runing_bom.setLayoutParams(runing_b);
					} else {
						
						// Expanded: the views stack centred under one another, with the large 44sp
						// distance and the clock icon shown again.
						distance_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
						dw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						time_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						
						time_img.setVisibility(View.VISIBLE);
						
						RelativeLayout.LayoutParams distance = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						distance.topMargin = Utility.dip2px(
								RuningActivity.this, 5);
						distance.addRule(
								RelativeLayout.CENTER_HORIZONTAL,
								RelativeLayout.TRUE);
						distance_count.setLayoutParams(distance);

						RelativeLayout.LayoutParams dw_layout = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						dw_layout.addRule(RelativeLayout.BELOW,
								R.id.distance_count);
						dw_layout.addRule(RelativeLayout.CENTER_HORIZONTAL,
								RelativeLayout.TRUE);
						dw.setLayoutParams(dw_layout);

						RelativeLayout.LayoutParams time_line_layout = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						time_line_layout.addRule(RelativeLayout.BELOW,
								R.id.dw);
						time_line_layout.addRule(
								RelativeLayout.CENTER_HORIZONTAL,
								RelativeLayout.TRUE);
						time_line.setLayoutParams(time_line_layout);

						RelativeLayout.LayoutParams runing_b = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						runing_b.addRule(RelativeLayout.BELOW, R.id.time_line);
						runing_b.topMargin = 0;
						runing_bom.setLayoutParams(runing_b);
					}

				}
				// Swapping makes the next expand() animate back the other way.
				int t = starh;
				starh = endh;
				endh = t;
			}

		});
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				String value = arg0.getAnimatedValue().toString();
				int vv = Integer.parseInt(value);
				param.height = vv;
				rel_run.setLayoutParams(param);
			}
		});
		anim.start();

	}

	/**
	 * 锁定或解锁运行中的操作按钮
	 **/
	private void lockRun() {
		// INVISIBLE rather than GONE keeps the controls' space, so the layout does not shift when
		// locking.
		if (run_lock) {
			btn_parse.setVisibility(View.INVISIBLE);
			rel_shut.setVisibility(View.INVISIBLE);
			rel_end.setVisibility(View.INVISIBLE);
			lock.setVisibility(View.VISIBLE);

		} else {
			btn_parse.setVisibility(View.VISIBLE);
			rel_shut.setVisibility(View.VISIBLE);
			rel_end.setVisibility(View.VISIBLE);
			lock.setVisibility(View.INVISIBLE);
		}
	}

	@OnClick({ R.id.back, R.id.start_txt, R.id.btn_expand, R.id.btn_cancel,
			R.id.btn_end, R.id.btn_shut, R.id.btn_parse })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_expand:
			expand();
			break;
		case R.id.btn_shut:
			// Locks the controls; dragging btn_open to the end unlocks them through message 2.
			run_lock = true;
			lockRun();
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
