/*
 * Runs one skating session on a map screen, moving from ready (state 1) to running (state 2) and
 * then to stopped (state 3). StartAnimation creates the session records and plays a countdown that
 * ends in Start. Start runs a one-second Timer that counts elapsed time and refreshes distance,
 * speed and pace, while updateLoc turns each location fix into GPS points, distance, per-kilometre
 * sections and map polylines. The timer thread, the location callback, the click handlers and the
 * lock slider all read and write the same fields (runing_state, isparse, runingtime, all_leng and
 * the point lists). A session ends through btn_end, which hands the result to the detail screen,
 * or when the pause countdown expires, which uploads the result; both paths then call stop to
 * reset everything.
 */
package com.selvarix.happyskate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.activity.DetailActivity;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.exception.ServiceException;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.Activitymodel;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.GPSPoint;
import com.selvarix.happyskate.model.Sections;
import com.selvarix.happyskate.model.Skate;
import com.selvarix.happyskate.model.UpShuaJieReq;
import com.selvarix.happyskate.utils.DateUtils;
import com.selvarix.happyskate.utils.HttpUtils;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Inflates activity_runing into itself and needs a MainActivity host, because it calls that host's
 * closeRunView, startRun, speakText, showToast and CheckActivitys.
 */
public class ViewRuning extends LinearLayout {

	// 顶部
	// 关闭页面
	@ViewInject(R.id.back)
	private TextView back;
	// 提示点击结束
	@ViewInject(R.id.disshow)
	private TextView disshow;
	// 醒目调整
	@ViewInject(R.id.rel_run)
	private RelativeLayout rel_run;
	// 运行数据
	@ViewInject(R.id.runing)
	private RelativeLayout runing;

	@ViewInject(R.id.distance_count)
	private TextView distance_count;
	@ViewInject(R.id.dw)
	private TextView dw;
	@ViewInject(R.id.time_img)
	private ImageView time_img;
	@ViewInject(R.id.time_line)
	private LinearLayout time_line;
	@ViewInject(R.id.time_count)
	private TextView time_count;
	@ViewInject(R.id.runing_bom)
	private RelativeLayout runing_bom;
	@ViewInject(R.id.acg_sp_v)
	private TextView acg_sp_v;
	@ViewInject(R.id.current_sp_v)
	private TextView current_sp_v;
	// 展开
	@ViewInject(R.id.btn_expand)
	private ImageView btn_expand;
	// 准备
	@ViewInject(R.id.ready_go)
	private RelativeLayout ready_go;
	@ViewInject(R.id.ready_go_c)
	private ImageView ready_go_c;

	// 准备
	@ViewInject(R.id.start_run)
	private RelativeLayout start_run;
	@ViewInject(R.id.start_yse)
	private TextView start_yse;
	@ViewInject(R.id.start_txt)
	private TextView start_txt;
	@ViewInject(R.id.text)
	private TextView text;
	// 准备
	@ViewInject(R.id.btn_start)
	private ImageView btn_start;
	// 取消
	@ViewInject(R.id.btn_cancel)
	private ImageView btn_cancel;
	// 解锁
	@ViewInject(R.id.lock)
	private RelativeLayout lock;
	/****** h滑动按钮 *******/
	// 结束刷街
	@ViewInject(R.id.rel_end)
	private RelativeLayout rel_end;
	@ViewInject(R.id.btn_end)
	private ImageView btn_end;
	// 暂停
	@ViewInject(R.id.btn_parse)
	private ImageView btn_parse;

	@ViewInject(R.id.txt_open)
	private TextView txt_open;

	// 滑动
	@ViewInject(R.id.rel_shut)
	private RelativeLayout rel_shut;

	@ViewInject(R.id.btn_shut)
	private ImageView btn_shut;

	@ViewInject(R.id.btn_open)
	private ImageView btn_open;

	// 暂停倒计时
	@ViewInject(R.id.btn_p_tip)
	private LinearLayout btn_p_tip;

	@ViewInject(R.id.parse_time_txt)
	private TextView parse_time_txt;

	@ViewInject(R.id.sdyx_txt)
	private TextView sdyx_txt;
	/**
	 * Tick counter for the blinking speed warning in sdyc; its value modulo 4 picks the colour,
	 * and the blinking stops once it reaches 15.
	 */
	int clo;

	// 地图
	@ViewInject(R.id.bmapView)
	private MapView mMapView;

	/**
	 * Map controller taken from mMapView in initview; every overlay, camera move and my-location
	 * update goes through it.
	 */
	BaiduMap mBaiduMap;

	/**
	 * Reused for every camera change: first the zoom-to-17 in initview, then each recentre on a
	 * location.
	 */
	MapStatusUpdate msu;
	/**
	 * Begin and end record of the current session, tied to skate by skateId; null outside a
	 * session after stop.
	 */
	Activitymodel mActivitymodel;

	// 运行状态 1为刚刚进入准备状态 2运行状态 3中断状态
	int runing_state = 1;

	/**
	 * Host activity, kept so the view can call back into it from clicks, timer ticks and location
	 * updates.
	 */
	MainActivity mContext;

	// 判断当前是否为锁定状态
	public boolean run_lock = false;

	/**
	 * Per-second session timer; non-null only between Start and stop.
	 */
	Timer runTimer = null;

	/**
	 * The view builds itself in the constructor, so it is usable as soon as it is created.
	 */
	public ViewRuning(MainActivity context) {
		super(context);
		initview(context);
	}

	private void initview(MainActivity context) {
		this.mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.activity_runing, this);
		ViewUtils.inject(this);
		sdyx_txt.setVisibility(GONE);
		mBaiduMap = mMapView.getMap();

		initMapView();

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 普通地图MAP_TYPE_

		msu = MapStatusUpdateFactory.zoomTo(17.0f);// 地图放大倍率
		mBaiduMap.setMapStatus(msu);

		mBaiduMap.setMyLocationEnabled(true);

		btn_open.setOnTouchListener(ontouch);

		// Message 3 runs initGPS on the main thread after construction; pasegpsLists is still
		// empty at this point, so it only clears the list.
		handler.sendEmptyMessage(3);

		// runing_state is 1 here, so the ready panel is shown with Start disabled until the first
		// location fix arrives.
		UpdateState();

		tipDialog = new TipDialog(mContext, tiponClickListener);
		// A long press on the slider handle locks the controls; returning false lets the normal
		// click handling continue.
		btn_shut.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				run_lock = true;
				lockRun();
				return false;
			}
		});
	}

	/**
	 * Hides the map's zoom control child and turns on the compass. The MapView must contain a
	 * ZoomControls child, otherwise setVisibility is called on null and throws
	 * NullPointerException.
	 */
	private void initMapView() {
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(GONE);

		int count = mMapView.getChildCount();
		View scale = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				scale = child;
				break;
			}
		}
		scale.setVisibility(GONE);

		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);

		// Removes whatever child sits at index 1 of the MapView, so this depends on the order in
		// which the map SDK adds its children.
		mMapView.removeViewAt(1);
	}

	/**
	 * starh and endh are the two ends of the panel height animation, and expand swaps them after
	 * each run so that calls alternate between collapsing and expanding.
	 */
	int starh = 0;
	int endh = 0;
	/**
	 * Text sizes of the distance, unit and time labels, captured once the first time expand runs
	 * outside the ready state.
	 */
	float dis_size = 0;
	float dw_size = 0;
	float time_size = 0;

	/**
	 * Animates rel_run between its full measured height and 40dp over 300 ms. Example: the panel
	 * is 600px tall and 40dp is 120px. The first call animates 600 to 120, and then the ends are
	 * swapped. The second call finds starh equal to 40dp, keeps it, and animates 120 to 600.
	 */
	private void expand() {

		if (endh == 0) {
			endh = Utility.dip2px(mContext, 40);
		}

		// When starh already holds the collapsed height it is kept, because the panel is
		// collapsed; otherwise the current measured height is taken as the starting value.
		if (starh == Utility.dip2px(mContext, 40)) {

		} else {
			starh = rel_run.getMeasuredHeight();
		}

		if (runing_state != 1 && dis_size == 0) {
			dis_size = distance_count.getTextSize();
			dw_size = dw.getTextSize();
			time_size = time_count.getTextSize();

		}

		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rel_run
				.getLayoutParams();

		ValueAnimator animator = ValueAnimator.ofInt(starh, endh).setDuration(
				300);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

				// In the ready state only the height changes. Otherwise a collapse (endh of 40dp)
				// puts distance, unit and time on one compact row and hides the clock icon, and an
				// expand stacks them centred again with the larger distance text.
				if (runing_state != 1) {
					if (endh == Utility.dip2px(mContext, 40)) {

						// 距离
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.leftMargin = Utility.dip2px(mContext, 15);
						lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
						distance_count.setLayoutParams(lp);

						// 单位
						RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp2.addRule(RelativeLayout.RIGHT_OF, R.id.distance_count);
						lp2.leftMargin = Utility.dip2px(mContext, 5);
						lp2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
						dw.setLayoutParams(lp2);

						// 时间
						RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
						lp3.addRule(RelativeLayout.CENTER_VERTICAL, -1);

						lp3.rightMargin = Utility.dip2px(mContext, 15);
						time_line.setLayoutParams(lp3);
						distance_count.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								24);
						dw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						time_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
						time_img.setVisibility(View.GONE);

						RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						lp4.addRule(RelativeLayout.BELOW, R.id.time_line);
						lp4.topMargin = Utility.dip2px(mContext, 15);
						runing_bom.setLayoutParams(lp4);

					} else {
						// 距离
						distance_count.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								44);
						dw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						time_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						time_img.setVisibility(View.VISIBLE);

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.topMargin = Utility.dip2px(mContext, 5);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
						distance_count.setLayoutParams(lp);

						// 单位
						RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp2.addRule(RelativeLayout.BELOW, R.id.distance_count);
						lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
						dw.setLayoutParams(lp2);

						// 时间
						RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp3.addRule(RelativeLayout.BELOW, R.id.dw);
						lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
						time_line.setLayoutParams(lp3);

						RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						lp4.addRule(RelativeLayout.BELOW, R.id.time_line);
						lp4.topMargin = 0;
						runing_bom.setLayoutParams(lp4);

					}
				}

				// Swapping the ends makes the next expand call run in the opposite direction.
				int s = starh;
				starh = endh;
				endh = s;

			}

		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// The animator was built with ofInt, so the animated value is an Integer and
				// parsing its text gives the same pixel height.
				layoutParams.height = Integer.parseInt(valueAnimator
						.getAnimatedValue().toString());
				rel_run.setLayoutParams(layoutParams);
			}
		});
		animator.start();

	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden controls' space, so the layout does not shift
	 * when the lock overlay toggles.
	 */
	private void lockRun() {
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

	@OnClick({ R.id.back, R.id.disshow, R.id.btn_expand, R.id.btn_start,
			R.id.btn_cancel, R.id.btn_parse, R.id.btn_end })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 返回收起页
			if (!run_lock) {
				// While locked, back does nothing; only the slider unlock (handler message 2)
				// clears run_lock.
				mContext.closeRunView();
			}
			break;
	
		case R.id.disshow:
			// 关闭刷街页面
			mContext.closeRunView();
			break;
	
		case R.id.btn_expand:
			// 展开收起刷街页面
			if (btn_expand.isSelected()) {
				btn_expand.setSelected(false);
			} else {
				btn_expand.setSelected(true);
			}
			// The selected state only changes the button image; expand toggles the panel whatever
			// that state is.
			expand();
			break;
		// Starting is delegated to the host with the last session coordinates; this view is not
		// moved out of the ready state here.
		case R.id.btn_start:
			// 开始刷街
			mContext.CheckActivitys(Session.instance().getLocationLongitude(),
					Session.instance().getLocationLatitude());
			break;
		case R.id.btn_cancel:
			// 取消
			mContext.closeRunView();
			break;
		case R.id.btn_parse:
			// 暂停
			parse();
			break;
		case R.id.btn_end:
			// 结束刷街
			// 判断是否满足保存刷街条件
			if (all_leng >= 1000) {
				skate.setFinishTime(DateUtils.getCurrenttime());
				skate.setElapsed(runingtime);
				skate.setMileage(twoPoint(all_leng / 1000));
				// Metres per second times 3.6 gives kilometres per hour.
				double avgspeed = (all_leng / runingtime) * 3.6;
				skate.setAverage(twoPoint(avgspeed));
				int ppace = (int) (1000 / all_leng * runingtime);
				skate.setPace(ppace);

				UpShuaJieReq upShuaJieReq = new UpShuaJieReq();
				upShuaJieReq.setGps(gpsLists);

				// 判断是否是活动
				if (isacticity) {
					skate.setType("HD");
				} else {
					skate.setType("PT");
				}
				mActivitymodel.setEndTime(DateUtils.getCurrenttime());
				mActivitymodel.setEndAddress(Session.instance().getAddress());
				upShuaJieReq.setActivity(mActivitymodel);

				try {
					// The local save happens before the handoff, and a DbException is swallowed so
					// the detail screen still opens.
					EimApplication.getDbUtilsInstance().saveOrUpdate(skate);
					EimApplication.getDbUtilsInstance().saveOrUpdate(
							mActivitymodel);
				} catch (DbException e) {
				}
				// 判断是否有公里点数
				if (SectionsLists.size() == 0) {
					Sections sections = new Sections();
					sections.setCtime(DateUtils.currentMillis());
					sections.setSkateId(skate.getId());
					sections.setElapsed(runingtime);
					sections.setSection(SectionsLists.size() + 1);
					sections.setPace(runingtime);
					SectionsLists.add(sections);

					sections.setLat(sixPoint(lastLocation.getLatitude()));
					sections.setLng(sixPoint(lastLocation.getLongitude()));

				}
				upShuaJieReq.setSections(SectionsLists);
				upShuaJieReq.setSkate(skate);

				// from=1 and the full request under "data" are the extras passed to
				// DetailActivity.
				Bundle bundle = new Bundle();
				bundle.putInt("from", 1);
				bundle.putSerializable("data", upShuaJieReq);
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				// stop runs after startActivity, so the session is reset and the run view is
				// closed.
				stop();

			} else {
				// A short run is paused first, so time does not keep counting while the dialog is
				// open; the dialog buttons are handled by tiponClickListener.
				if (!isparse) {
					parse();
				}
				tipDialog
						.show("提示",
								"此次刷街记录太短,无法保存记录,\n你确定已经尽力了?",
								"取消", "确定");

			}
			break;

		default:
			break;

		}
	}

	/**
	 * Toggles pause. Entering a pause resets the countdown to 3600 seconds (shown as 60分钟0秒) and
	 * moves currentline on, so the next recorded point starts a new track segment that is not
	 * joined to the old one. Leaving a pause hides the countdown and keeps the line number.
	 */
	private void parse() {
		if (isparse) {
			isparse = false;
			btn_p_tip.setVisibility(View.INVISIBLE);
			rel_shut.setVisibility(View.VISIBLE);
		} else {
			isparse = true;
			parse_time = 60 * 60;
			rel_shut.setVisibility(View.INVISIBLE);
			btn_p_tip.setVisibility(View.VISIBLE);
			parse_time_txt.setText("暂停倒计时:" + parse_time / 60 + "分钟"
					+ parse_time % 60 + "秒");

			currentline++;
			// The line number is stored in Session so that Continue can start yet another segment
			// after a restart.
			Session.instance().setLine(currentline);

		}
		btn_parse.setSelected(isparse);

	}

	/**
	 * Sets panel visibility and labels for runing_state: 1 is first entry, 2 is running and 3 is
	 * ready again after stop. In states 1 and 3 Start stays disabled until updateLoc gets a fix.
	 */
	private void UpdateState() {
		switch (runing_state) {
		case 1:
			// 进入准备刷街状态运行日志清空
			disshow.setVisibility(View.INVISIBLE);
			back.setVisibility(View.INVISIBLE);
			start_run.setVisibility(View.VISIBLE);
			runing.setVisibility(View.INVISIBLE);
			ready_go.setVisibility(View.INVISIBLE);

			start_yse.setText("正在定位...");
			text.setText("准备就绪");
			start_txt.setVisibility(View.INVISIBLE);
			btn_start.setEnabled(false);
			btn_p_tip.setVisibility(View.INVISIBLE);

			time_count.setText(DateUtils.tiemTOString(runingtime));
			acg_sp_v.setText("0.00");// 平均速度
			distance_count.setText("0.00");// 刷街距离
			current_sp_v.setText("0'00''");// 当前配速
			break;

		case 2:
			// 刷街中
			disshow.setVisibility(View.VISIBLE);
			back.setVisibility(View.INVISIBLE);
			runing.setVisibility(View.VISIBLE);
			start_run.setVisibility(View.INVISIBLE);
			ready_go.setVisibility(View.INVISIBLE);

			// 初始暂停解锁状态
			run_lock = false;
			isparse = false;

			text.setText("刷街进行中");
			btn_parse.setSelected(isparse);
			lockRun();

			break;
		case 3:
			// 刷街结束后重新准备
			back.setVisibility(View.INVISIBLE);
			disshow.setVisibility(View.INVISIBLE);
			start_run.setVisibility(View.VISIBLE);
			runing.setVisibility(View.INVISIBLE);

			start_yse.setText("正在定位...");
			text.setText("准备就绪");
			ready_go.setVisibility(View.INVISIBLE);
			start_txt.setVisibility(View.INVISIBLE);
			btn_start.setEnabled(false);
			btn_p_tip.setVisibility(View.INVISIBLE);

			// The next fix then recentres the map and enables Start again.
			isFirstLoc = true;

			break;
		default:
			break;
		}
	}

	/*** logic ***/

	Skate skate;

	/**
	 * True for an activity run; it selects the "HD" type over "PT" when the skate is finalised.
	 */
	boolean isacticity = false;

	/**
	 * Creates the skate record, whose id is the current time in milliseconds, and an Activitymodel
	 * linked to it by skateId. Both are saved and the id is put in Session so Continue can find
	 * them. The activity id is set only for activity runs, and Continue relies on it being above 0
	 * to restore isacticity. Then the countdown animation starts.
	 */
	public void StartAnimation(boolean misacticity, int activityid) {

		isacticity = misacticity;
		skate = new Skate();
		skate.setId(DateUtils.currentMillis());
		Session.instance().setSkateId(skate.getId());
		skate.setBeginTime(DateUtils.getCurrenttime());
		skate.setUsersn(Session.instance().getUsersn());

		mContext.startRun(true);

		mActivitymodel = new Activitymodel();
		mActivitymodel.setCtime(DateUtils.currentMillis());
		mActivitymodel.setSkateId(skate.getId());
		mActivitymodel.setBeginTime(DateUtils.getCurrenttime());
		mActivitymodel.setBeginAddress(Session.instance().getAddress());

		if (isacticity) {
			mActivitymodel.setActivityId(activityid);
		}
		// 显示准备刷街动画并初始化刷街数据
		ready_go.setVisibility(View.VISIBLE);

		try {
			EimApplication.getDbUtilsInstance().saveOrUpdate(skate);
			EimApplication.getDbUtilsInstance().saveOrUpdate(mActivitymodel);
		} catch (DbException e) {
		}

		// Each pass shrinks the image from full size to nothing around its centre over one second;
		// fillAfter false lets the image return to full size for the next pass.
		Animation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(1000);

		anim.setRepeatCount(0);

		anim.setFillAfter(false);

		anim.setStartOffset(0);

		ready_go_c.setImageResource(R.drawable.img_flash3);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// t starts at 3 and drops at the end of each pass: 2 shows flash2, 1 shows flash1,
				// 0 shows the go image, and -1 hides the overlay, resets t, moves to state 2 and
				// calls Start. The sequence is four one-second passes that reuse one Animation
				// object.
				t--;
				if (t == 0) {
					ready_go_c.setImageResource(R.drawable.img_flash3go);
					ready_go_c.setAnimation(animation);
					animation.startNow();
				} else if (t == -1) {
					ready_go.setVisibility(View.INVISIBLE);
					t = 3;
					runing_state = 2;
					Session.instance().setRuingState(runing_state);
					Start();

				} else if (t == 1) {
					ready_go_c.setImageResource(R.drawable.img_flash1);

					ready_go_c.setAnimation(animation);
					animation.startNow();
				} else if (t == 2) {

					ready_go_c.setImageResource(R.drawable.img_flash2);

					ready_go_c.setAnimation(animation);
					animation.startNow();
				}
			}
		});
		ready_go_c.setAnimation(anim);
		anim.startNow();

	}

	// 开始刷街
	public void Start() {
		UpdateState();
		// 语音播报
		mContext.speakText("刷街开始");
		// A resumed run has already passed its earlier steps: only the next one is announced.
		tipsound = (int) (all_leng / getSound()) * getSound();
		// The task first fires after one second and then once a second, on the Timer's own thread,
		// so every UI change is posted through runOnUiThread.
		runTimer = new Timer();
		runTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				if (!isparse) {
					// Elapsed time and distance are written to Session on every tick, which is
					// what Continue restores after a restart.
					runingtime++;
					// 实时保存数据
					Session.instance().setRuingtime(runingtime);
					Session.instance().setRuinglength((float) all_leng);
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// While isActivitypase is false the counters keep running but the
							// labels are not refreshed.
							if (isActivitypase) {
								time_count.setText(DateUtils
										.tiemTOString(runingtime));
								// runingtime is at least 1 here. Before any distance, 1000/0.0 is
								// infinity, the int cast gives Integer.MAX_VALUE, and getPpace
								// shows 0'00''.
								double avgspeed = (all_leng / runingtime) * 3.6;
								acg_sp_v.setText(""
										+ twoPoint(avgspeed));// 平均速度
								distance_count.setText(""
										+ twoPoint(all_leng / 1000));// 刷街距离
								int ppace = (int) (1000 / all_leng * runingtime);
								current_sp_v.setText(getPpace(ppace));// 平均配速
							}

						}
					});

				} else {
					// While paused the ticks count the pause down instead; after 3600 ticks, one
					// hour, the session is uploaded and stopped.
					parse_time--;

					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							parse_time_txt.setText("暂停倒计时:" + parse_time / 60
									+ "分钟" + parse_time % 60 + "秒");
							if (parse_time == 0) {
								update();
								stop();
							}

						}
					});

				}

			}
		}, 1000, 1000);
	}

	// 上传刷街数据，失败时保存到本地
	private void update() {
		// 判断刷街的距离 1000以上保存否者不保存
		if (all_leng >= 1000) {
			skate.setFinishTime(DateUtils.getCurrenttime());
			skate.setElapsed(runingtime);
			skate.setMileage(twoPoint(all_leng / 1000));
			double avgspeed = (all_leng / runingtime) * 3.6;
			skate.setAverage(twoPoint(avgspeed));
			int ppace = (int) (1000 / all_leng * runingtime);
			skate.setPace(ppace);

			UpShuaJieReq upShuaJieReq = new UpShuaJieReq();
			upShuaJieReq.setGps(gpsLists);

			// 是否是活动
			if (!isacticity) {
				skate.setType("PT");
			} else {
				skate.setType("HD");
			}

			mActivitymodel.setEndTime(DateUtils.getCurrenttime());
			mActivitymodel.setEndAddress(Session.instance().getAddress());
			upShuaJieReq.setActivity(mActivitymodel);

			// 判断是否有公里点数
			if (SectionsLists.size() == 0) {
				Sections sections = new Sections();
				sections.setCtime(DateUtils.currentMillis());
				sections.setSkateId(skate.getId());
				sections.setElapsed(runingtime);
				sections.setSection(SectionsLists.size() + 1);
				sections.setPace(runingtime);
				SectionsLists.add(sections);

				sections.setLat(sixPoint(lastLocation.getLatitude()));
				sections.setLng(sixPoint(lastLocation.getLongitude()));

			}

			upShuaJieReq.setSections(SectionsLists);

			upShuaJieReq.setSkate(skate);
			try {
				HttpUtils.post("/skate/upload", upShuaJieReq,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// The callback runs after stop has cleared the fields, so it uses
								// only the captured request object.
								if (200 != arg0.statusCode) {
									savedb(upShuaJieReq);
								} else {
									String result = arg0.result;
									if (result != null) {
										BaseResponse baseResponse = JSON
												.parseObject(result,
														BaseResponse.class);
										if (!baseResponse.getResult()) {
											savedb(upShuaJieReq);
										}
									} else {
										savedb(upShuaJieReq);
									}
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								savedb(upShuaJieReq);
							}
						});
			} catch (ServiceException e) {
			}

		}
	}

	/**
	 * Writes the skate, its GPS points, its sections and, when present, its activity record. The
	 * writes stop at the first DbException, which is caught without further action.
	 */
	private void savedb(UpShuaJieReq upShuaJieReq) {
		try {
			DbUtils db = EimApplication.getDbUtilsInstance();
			db.saveOrUpdate(upShuaJieReq.getSkate());
			db.saveOrUpdateAll(upShuaJieReq.getGps());
			db.saveOrUpdateAll(upShuaJieReq.getSections());
			if (upShuaJieReq.getActivity() != null) {
				db.saveOrUpdate(upShuaJieReq.getActivity());
			}
		} catch (DbException e) {
		}
	}

	/**
	 * @Title: stop
	 * @Description: 停止收起页面，初始化刷街数据
	 * @return void
	 */
	public void stop() {
		// 刷街状态定为结束状态
		
		runing_state = 3;
		// Clears every per-run value so the next StartAnimation or Continue starts from zero;
		// runing_state is set to 3 first, so UpdateState below shows the ready-again panel.
		lastLng = null;
		lastPoint = null;
		lasttime = 0;
		runingtime = 0;
		all_leng = 0;
		skate = null;
		lastLocation = null;
		gpsLists.clear();
		SectionsLists = new ArrayList<Sections>();
		currentline = 1;

		Session.instance().setLine(currentline);

		Session.instance().setRuingState(runing_state);
		mContext.startRun(false);
		mActivitymodel = null;
		mContext.closeRunView();
		// Cancelling the timer ends both the elapsed-time counting and the pause countdown.
		if (runTimer != null) {
			runTimer.cancel();
			runTimer = null;
		}
		tipsound = 0;
		isyc = false;
		yctime = 0;
		// Removes every marker and polyline drawn for the run.
		mBaiduMap.clear();
		time_count.setText(DateUtils.tiemTOString(runingtime));
		acg_sp_v.setText(twoPoint(0) + "");// 平均速度
		distance_count.setText("0.00");// 刷街距离
		current_sp_v.setText(getPpace(0));// 平均配速
		UpdateState();
		// 关闭定位图层
		EimApplication.colseLocaltion();
		isFirstLoc = true;
		// Overrides the text set by UpdateState just above.
		start_yse.setText("定位中...");
		start_txt.setVisibility(View.INVISIBLE);
		btn_start.setEnabled(false);
	}

	// 继续上次没完成的刷街记录
	public void Continue() {
		try {
			// 取到当前的刷街数据
			long skateid = Session.instance().getSkateId();
			skate = EimApplication.getDbUtilsInstance().findById(Skate.class,
					skateid);
			gpsLists = EimApplication.getDbUtilsInstance().findAll(
					Selector
							.from(GPSPoint.class)
							.where("skateId", "=", skateid)
							.orderBy("_id"));
			SectionsLists = EimApplication.getDbUtilsInstance().findAll(
					Selector.from(Sections.class).where("skateId", "=",
							skateid));
			if (SectionsLists == null) {
				SectionsLists = new ArrayList<Sections>();
			}
			mActivitymodel = EimApplication
					.getDbUtilsInstance()
					.findFirst(
							Selector.from(Activitymodel.class).where("skateId",
									"=", skateid));
			// An activity run is recognised by a stored activity id above 0, as set by
			// StartAnimation.
			isacticity = mActivitymodel != null && mActivitymodel.getActivityId() > 0;

			all_leng = Session.instance().getRuinglength();
			runingtime = Session.instance().getRuingtime();

			// 设置地图需要定位的GPS点
			if (gpsLists.size() > 0) {
				lastPoint = gpsLists.get(gpsLists.size() - 1);
				lastLng = new LatLng(lastPoint.getLat(), lastPoint.getLng());
				LatLng loc = new LatLng(gpsLists.get(0).getLat(), gpsLists
						.get(0).getLng());
				BitmapDescriptor bdA = BitmapDescriptorFactory
						.fromResource(R.drawable.icn_go);
				OverlayOptions firstLocMark = new MarkerOptions()
						.position(loc).icon(bdA).zIndex(12)
						.draggable(false);
				msu = MapStatusUpdateFactory.newLatLng(loc);
				mBaiduMap.animateMapStatus(msu);
				mBaiduMap.addOverlay(firstLocMark);
			}
			// Setting lasttime to the restored time makes the first speed check after resuming
			// measure from now, not from the last saved point.
			lasttime = runingtime;
			runing_state = 2;
			mContext.startRun(true);

			// Going one past the saved line makes new points start a separate segment, so no line
			// is drawn across the gap while the app was away.
			currentline = Session.instance().getLine() + 1;
			// The restored points are copied into the buffer so initGPS can draw them as
			// consecutive segments, after which the buffer is emptied.
			pasegpsLists.addAll(gpsLists);
			initGPS();
			Start();
		} catch (DbException e) {
		}

	}

	/**
	 * Maps the announcement setting to a step in metres: 2 gives 1000, 3 gives 2000, 4 gives 5000,
	 * and any other value gives 500.
	 */
	private int getSound() {
		int sound = 500;
		switch (Session.instance().getRemind()) {
		case 2:
			sound = 1 * 1000;
			break;
		case 3:
			sound = 2 * 1000;
			break;
		case 4:
			sound = 5 * 1000;
			break;

		default:
			break;
		}
		return sound;

	}

	/**
	 * @Title: updateLoc
	 * @Description: 百度返回的定位数据值 更新值如果符合我们的要求则执行刷街逻辑
	 * @param lastBDLocation
	 * @return void
	 */
	public void updateLoc(BDLocation lastBDLocation) {
		if (lastBDLocation == null) {
			return;
		}
		LatLng loc = new LatLng(lastBDLocation.getLatitude(),
				lastBDLocation.getLongitude());
		switch (runing_state) {
		case 1:
			// 初定位刷街状态
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(lastBDLocation.getRadius())
					. // 设置定位数据的精度信息，单位：米
					latitude(lastBDLocation.getLatitude())
					.longitude(lastBDLocation.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				msu = MapStatusUpdateFactory.newLatLng(loc);
				mBaiduMap.animateMapStatus(msu);
				isFirstLoc = false;

				start_yse.setText("定位成功");
				start_txt.setVisibility(View.VISIBLE);
				btn_start.setEnabled(true);
			}

			break;

		case 2:
			// 刷街状态

			mBaiduMap.setMyLocationEnabled(false);
			// A fix with exactly the same coordinates as the previous one is dropped before
			// anything is recorded or timed.
			if (lastLocation != null
					&& (lastLocation.getLatitude() == lastBDLocation
							.getLatitude())
					&& (lastLocation.getLongitude() == lastBDLocation
							.getLongitude())) {
				return;
			}
			// Stored even while paused, so the ending code always has the latest coordinates for a
			// fallback section.
			lastLocation = lastBDLocation;

			if (isparse) {
				// 暂停中不记录轨迹

			} else {

				// The first point of a run gets the start marker and a distance and speed of zero;
				// no line is drawn because there is no earlier point.
				if (gpsLists.size() == 0) {
					// 第一个点 减无跳动线
					BitmapDescriptor bdA = BitmapDescriptorFactory
							.fromResource(R.drawable.icn_go);
					OverlayOptions firstLocMark = new MarkerOptions()
							.position(loc).icon(bdA).zIndex(12)
							.draggable(false);
					mBaiduMap.addOverlay(firstLocMark);
					// 第一个点 减无跳动线
					lastPoint = covert(lastBDLocation, 0, 0);
					gpsLists.add(lastPoint);
					lastLng = loc;
					try {
						EimApplication.getDbUtilsInstance().saveOrUpdate(
								lastPoint);
					} catch (DbException e) {
					}

				} else {
					// A line number different from the last point's means a pause ended or the run
					// was resumed. The point starts a new segment without adding distance, and
					// lasttime is reset so the paused time does not lower the next speed.
					if (lastPoint.getLine() != currentline) {
						// 重New画线
						// 第一个点 减无跳动线
						GPSPoint pGpsPoint = covert(lastBDLocation, 0, 0);
						try {
							EimApplication.getDbUtilsInstance().saveOrUpdate(
									pGpsPoint);
						} catch (DbException e) {
						}

						lastPoint = pGpsPoint;
						gpsLists.add(lastPoint);

						lasttime = runingtime;
						lastLng = loc;
					} else {

						// 计算两个GPS的距离 /判断速度是否异常
						double jl = getJl(lastLng, loc);

						// 速度超过 11.11 米/秒 视为异常
						if (twoPoint(jl / Math.max(1, runingtime - lasttime)) > 11.11) {
							// 速度异常
							if (isyc) {
								// Once the abnormal streak reaches 60 seconds of elapsed time the
								// run is stopped without saving. Inside the streak the spoken
								// warning fires only when a fix lands on a multiple of 5 seconds
								// from the streak start.
								if ((runingtime - yctime) >= 60) {
									// 速度持续异常，强制结束
									mContext.speakText("速度持续异常超过一分钟，本次刷街强制结束");
									mContext.showToast("速度持续异常超过一分钟，本次刷街强制结束");
									stop();
								} else {
									if ((runingtime - yctime) % 5 == 0) {
										mContext.speakText("超过正常刷街速度，一分钟后刷街将中止");
										if (isActivitypase) {
											sdyc();
										}

									}
								}

							} else {
								// The first abnormal fix only marks the streak start; lasttime is
								// not advanced on abnormal fixes, so the time gap keeps growing
								// until a normal fix arrives.
								isyc = true;
								yctime = runingtime;
								mContext.showToast("速度异常");
							}

						} else {
							if (isyc) {
								isyc = false;
								yctime = 0;
							}
							all_leng += jl;
							// An announcement is due once the distance passes the last announced
							// mark by more than one step. Example: a 500 m step, tipsound 0 and
							// 520 m gives a new tipsound of 500, spoken as 0.5 km together with
							// the rounded average speed.
							if (all_leng - tipsound > getSound()) {
								tipsound += getSound();
								double avgspeed = twoPoint((all_leng / runingtime) * 3.6);
								if (avgspeed >= 10.00) {
									mContext.speakText("刷街距离" + getDoubleLc(tipsound)
											+ "公里，平均时速" + avgspeed + "公里/小时，超过全国平均刷街速度，你好棒哟");
								} else {
									mContext.speakText("刷街距离" + getDoubleLc(tipsound)
											+ "公里，平均时速" + avgspeed + "公里/小时，低于全国平均刷街速度，你要加油哟");
								}

							}

							// A section is made each time the distance reaches the next whole
							// kilometre; one fix adds at most one section. Its pace is the time
							// since the previous section, or the whole elapsed time for the first
							// one.
							if (all_leng >= (SectionsLists.size() + 1) * 1000) {
								// 保存里程点数到数据库
								Sections sections = new Sections();
								sections.setCtime(DateUtils.currentMillis());
								sections.setSkateId(skate.getId());
								sections.setElapsed(runingtime);
								if (SectionsLists.size() == 0) {
									sections.setPace(runingtime);
								} else {
									int elaps = runingtime
											- SectionsLists.get(
													SectionsLists.size() - 1)
													.getElapsed();
									sections.setPace(elaps);
								}

								sections.setLat(sixPoint(lastBDLocation
										.getLatitude()));
								sections.setLng(sixPoint(lastBDLocation
										.getLongitude()));
								sections.setSection(SectionsLists.size() + 1);
								try {
									EimApplication.getDbUtilsInstance()
											.saveOrUpdate(sections);
								} catch (DbException e) {
								}
								SectionsLists.add(sections);
							}
							// 正常画线

							GPSPoint pGpsPoint = covert(lastBDLocation,
									twoPoint(all_leng),
									twoPoint(jl / Math.max(1, runingtime - lasttime)));
							try {
								EimApplication.getDbUtilsInstance()
										.saveOrUpdate(pGpsPoint);
							} catch (DbException e) {
							}
							gpsLists.add(pGpsPoint);

							// When drawing is on, one segment is added from the previous point,
							// coloured by speed, and the map follows the skater. Any points
							// buffered while drawing was off are drawn by a queued message 3.
							if (isActivitypase) {
								if (pasegpsLists.size() > 0) {
									handler.sendEmptyMessage(3);// 绘制之前数据
								}
								List<LatLng> locs = new ArrayList<LatLng>();
								locs.add(lastLng);
								locs.add(loc);
								OverlayOptions ooPolyline = new PolylineOptions()
										.width(6)
										.color(Utility.getRunLinColor(pGpsPoint
												.getMhz())).points(locs);
								mBaiduMap.addOverlay(ooPolyline);
								// 当前坐标
								msu = MapStatusUpdateFactory.newLatLng(loc);
								mBaiduMap.animateMapStatus(msu);
							} else {
								// While drawing is off, points are buffered, and the last drawn
								// point goes in first so the later redraw joins the existing
								// track.
								if (pasegpsLists.size() == 0 && lastPoint != null) {
									pasegpsLists.add(lastPoint);
								}
								pasegpsLists.add(pGpsPoint);
							}

							// These three values define where the next segment starts and the time
							// base for the next speed check.
							lastPoint = pGpsPoint;
							lasttime = runingtime;
							lastLng = loc;

						}

					}

				}

			}

			break;
		// After a stop, the first new fix recentres the map and enables Start again, and the
		// position dot is turned back on.
		case 3:
			// 初定位刷街状态 更新地图
			if (isFirstLoc) {
				msu = MapStatusUpdateFactory.newLatLng(loc);
				mBaiduMap.animateMapStatus(msu);
				isFirstLoc = false;
				start_yse.setText("定位成功");
				start_txt.setVisibility(View.VISIBLE);
				btn_start.setEnabled(true);
			}
			mBaiduMap.setMyLocationEnabled(true);
			MyLocationData locData2 = new MyLocationData.Builder()
					.accuracy(lastBDLocation.getRadius())
					. // 设置定位数据的精度信息，单位：米
					latitude(lastBDLocation.getLatitude())
					.longitude(lastBDLocation.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData2);

			break;
		default:
			break;
		}
	}

	// 速度异常时闪烁提示文字
	private void sdyc() {
		Timer timer = new Timer();
		clo = 1;
		sdyx_txt.setVisibility(View.VISIBLE);
		TimerTask taskcc = new TimerTask() {

			@Override
			public void run() {
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (clo % 4 == 0) {
							sdyx_txt.setText(textColor(Color.parseColor("#FFFFFF")));
						} else if (clo % 4 == 1) {
							sdyx_txt.setText(textColor(Color.parseColor("#0000FF")));
						} else if (clo % 4 == 2) {
							sdyx_txt.setText(textColor(Color.parseColor("#FF0000")));
						} else if (clo % 4 == 3) {
							sdyx_txt.setText(textColor(Color.parseColor("#000000")));
						} else if (clo % 4 == 4) {
							sdyx_txt.setText(textColor(Color.parseColor("#008000")));
						}
						clo++;
						if (clo >= 15) {
							timer.cancel();
							sdyx_txt.setVisibility(GONE);
						}
					}
				});

			}
		};
		timer.schedule(taskcc, 0, 200);
	}

	/**
	 * Colours the whole warning text with one span.
	 */
	private SpannableStringBuilder textColor(int color) {
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append("速度异常");
		style.setSpan(new ForegroundColorSpan(color), 0, style.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	// 语音播报
	int tipsound = 0;// 已提示的距离

	/**
	 * Formats metres as kilometres rounded down to the nearest half: 2500 and 2999 both give
	 * "2.5", and 3000 gives "3".
	 */
	private String getDoubleLc(int tipsound2) {
		int i = tipsound2 / 1000;
		if (tipsound2 % 1000 >= 500) {
			return new StringBuilder().append(i).append(".5").toString();
		}
		return new StringBuilder().append(i).toString();
	}

	/***********GPS 暂停点数******************/
	private void initGPS() {
		if (pasegpsLists != null && pasegpsLists.size() > 1) {
			LatLng lastloc = null;
			for (int i = 0; i < pasegpsLists.size(); i++) {

				GPSPoint pGpsPoint = pasegpsLists.get(i);
				LatLng loc = new LatLng(pGpsPoint.getLat(), pGpsPoint.getLng());
				if (i != 0) {
					List<LatLng> locs = new ArrayList<LatLng>();
					locs.add(lastloc);
					locs.add(loc);
					OverlayOptions ooPolyline = new PolylineOptions().width(6)
							.color(Utility.getRunLinColor(pGpsPoint.getMhz()))
							.points(locs);
					mBaiduMap.addOverlay(ooPolyline);
				}
				lastloc = loc;
			}
		}

		pasegpsLists.clear();

	}

	/**
	 * Shows seconds per kilometre as minutes'seconds''. For example, 245 shows as 4'5'', because
	 * seconds are not zero-padded. Anything above 6000 seconds, including the infinite pace cast
	 * to MAX_VALUE, shows as 0'00''.
	 */
	private String getPpace(int time) {
		if (time > 6000) {
			return "0'00''";
		}
		return new StringBuilder().append((time / 60)).append("'")
				.append(time % 60).append("''").toString();
	}

	/**
	 * Snapshots a fix as a GPSPoint with six-decimal coordinates, the current line number and the
	 * skate id, so skate must be non-null when this is called.
	 */
	private GPSPoint covert(BDLocation lastBDLocation, double tkm, double mhz) {
		GPSPoint p = new GPSPoint();
		p.setCtime(DateUtils.currentMillis());
		p.setLat(sixPoint(lastBDLocation.getLatitude()));
		p.setLng(sixPoint(lastBDLocation.getLongitude()));
		p.setLine(currentline);
		p.setMhz(mhz);
		p.setTkm(tkm);
		p.setSkateId(skate.getId());
		return p;
	}

	boolean isFirstLoc = true;// 是否首次定位
	boolean isparse = false;
	/**
	 * Pause countdown in seconds, reset to 3600 each time a pause starts.
	 */
	int parse_time = 60 * 60;
	/**
	 * Remaining countdown steps for StartAnimation; it goes 3, 2, 1, 0, -1 and then resets to 3.
	 */
	int t = 3;

	LatLng lastLng = null;
	GPSPoint lastPoint = null;
	/**
	 * Elapsed seconds at the last accepted point; the next speed check divides distance by
	 * runingtime minus this value.
	 */
	int lasttime = 0;
	int runingtime = 0;
	/**
	 * Total accepted distance in metres; displays divide it by 1000 for kilometres.
	 */
	double all_leng = 0;
	BDLocation lastLocation = null;
	List<Sections> SectionsLists = new ArrayList<Sections>();
	List<GPSPoint> gpsLists = new ArrayList<GPSPoint>();
	/**
	 * Points waiting to be drawn: filled by Continue, or by updateLoc while isActivitypase is
	 * false, and emptied by initGPS.
	 */
	List<GPSPoint> pasegpsLists = new ArrayList<GPSPoint>();

	/**
	 * Segment number stamped on each point; parse and Continue raise it so later points are not
	 * joined to earlier ones.
	 */
	int currentline = 1;
	
	/**
	 * When false, label refreshes and map drawing are suspended and new points are buffered in
	 * pasegpsLists.
	 */
	public boolean isActivitypase=true;

	/******************* 异常判断 ****************************/
	boolean isyc = false;
	/**
	 * Elapsed second at which the current abnormal-speed streak began.
	 */
	int yctime;

	/**
	 * Rounds the absolute value to two decimals by formatting and parsing it back; if parsing
	 * fails the input comes back unchanged. Example: 15.678 becomes "15.68", which parses to
	 * 15.68. The "#.00" pattern writes 0.5 as ".50", and that still parses to 0.5.
	 */
	private double twoPoint(double d) {
		try {
			d = Double.parseDouble(df.format(Math.abs(d)));
		} catch (Exception e) {

		}
		return d;
	}

	/**
	 * Rounds to six decimals, keeping the sign, for stored coordinates.
	 */
	private double sixPoint(double d) {
		return Double.parseDouble(df6.format(d));
	}

	/**
	 * US symbols make the decimal separator a dot, so Double.parseDouble can read the formatted
	 * text under any device locale.
	 */
	DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
	DecimalFormat df6 = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * Distance in metres from the Baidu map utility, rounded to centimetres.
	 */
	private double getJl(LatLng loc1, LatLng loc2) {

		return twoPoint(DistanceUtil.getDistance(loc1, loc2));

	}

	/**
	 * Main-thread handler. Message 1 moves the unlock handle by a drag delta, message 2 finishes
	 * the drag, and message 3 redraws buffered points. The maximum offset is worked out lazily as
	 * screen width minus 140dp; for example, 1080 px minus 420 px gives 660, and an offset of 330
	 * fades the hint text to alpha 0.5.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (maxleft == 0) {
					maxleft = Utility.getMetrics(mContext).widthPixels
							- Utility.dip2px(mContext, 140);
				}
				// The offset is clamped to the range 0 to maxleft, so dragging past either end
				// does not move the handle further.
				leftm += msg.arg1;
				if (leftm > maxleft) {
					leftm = maxleft;
				}
				if (leftm < 0) {
					leftm = 0;
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						Utility.dip2px(mContext, 60), Utility.dip2px(mContext,
								60));
				layoutParams.leftMargin = leftm;
				btn_open.setLayoutParams(layoutParams);
				txt_open.setAlpha(1 - ((float) leftm / (float) maxleft));
				break;
			case 2:
				if (maxleft == 0) {
					maxleft = Utility.getMetrics(mContext).widthPixels
							- Utility.dip2px(mContext, 140);
				}
				leftm += msg.arg1;
				if (leftm > maxleft) {
					leftm = maxleft;
				}
				if (leftm < 0) {
					leftm = 0;
				}
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						Utility.dip2px(mContext, 60), Utility.dip2px(mContext,
								60));

				layoutParams2.leftMargin = leftm;
				btn_open.setLayoutParams(layoutParams2);
				txt_open.setAlpha(1 - ((float) leftm / (float) maxleft));

				if (leftm > (maxleft - 5)) { // -5只是弥补精度偏差 等于为解锁 .
					run_lock = false;
					lockRun();

					// After unlocking, the handle jumps back to the start at once, so the slider
					// is ready for the next lock.
					leftm = 0;
					layoutParams2.leftMargin = leftm;
					btn_open.setLayoutParams(layoutParams2);
					txt_open.setAlpha(1 - ((float) leftm / (float) maxleft));
				} else {
					final RelativeLayout.LayoutParams final_layoutParams = layoutParams2;
					// Released short of the end, the handle slides back to 0 over 300 ms, and
					// leftm is reset only when the slide finishes.
					ValueAnimator animator2 = ValueAnimator.ofInt(leftm, 0)
							.setDuration(300);
					animator2
							.addListener(new AnimatorListenerAdapter() {

								@Override
								public void onAnimationEnd(Animator animation) {
									leftm = 0;
								}
							});
					animator2
							.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

								@Override
								public void onAnimationUpdate(
										ValueAnimator valueAnimator) {

									int v = Integer.parseInt(valueAnimator
											.getAnimatedValue().toString());

									final_layoutParams.leftMargin = v;
									btn_open.setLayoutParams(final_layoutParams);
									txt_open.setAlpha(1 - ((float) v / (float) maxleft));
								}
							});
					animator2.start();

				}
				break;
			case 3:
				initGPS();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Current handle offset in pixels, and its upper limit, computed on first use.
	 */
	int leftm = 0;
	int maxleft = 0;

	float ondownx;
	/**
	 * Turns a drag on the handle into pixel deltas taken from raw screen X. Each move sends the
	 * change since the previous event, and the release sends the last change. Returning true
	 * consumes the whole gesture, so the handle keeps getting move and up events.
	 */
	View.OnTouchListener ontouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ondownx = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = event.getRawX();
				Message message = new Message();
				message.arg1 = (int) (x - ondownx);
				message.what = 1;
				if (handler != null) {
					handler.sendMessage(message);
				}
				ondownx = x;

				break;
			case MotionEvent.ACTION_UP:
				float x1 = event.getRawX();
				Message message1 = new Message();
				message1.arg1 = (int) (x1 - ondownx);
				message1.what = 2;
				if (handler != null) {
					handler.sendMessage(message1);
				}
				ondownx = 0;
				break;
			}
			return true;
		}
	};

	/**
	 * Confirmation shown when ending a run shorter than 1000 metres.
	 */
	public TipDialog tipDialog;
	/**
	 * The short-run dialog is shown only after the run was paused. pro_t toggles pause back off
	 * and continues the run, while sure_t toggles it and then stops the run without saving. Either
	 * way the dialog is dismissed if still showing.
	 */
	View.OnClickListener tiponClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pro_t:

				ViewRuning.this.parse();
				break;
			case R.id.sure_t:
				ViewRuning.this.parse();
				ViewRuning.this.stop();
				break;

			default:
				break;
			}
			if (tipDialog.isShowing()) {
				tipDialog.dismiss();
			}
		}
	};

}
