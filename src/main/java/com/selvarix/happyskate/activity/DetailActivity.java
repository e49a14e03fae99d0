/*
 * Shows one finished skating ride on a map, with a slide-out list of per-section splits, and lets
 * the user discard, upload or share it. onCreate reads the int "from" extra to pick the data
 * source: 1 takes an UpShuaJieReq passed in, 2 asks the server for the ride by id and fills the
 * fields in httpPostSucces, and 3 loads the ride, GPS points, sections and activity from the local
 * database. Each path ends in initdata, which fills the summary texts and draws the route through
 * initGPS, and in initRightView, which finds the fastest section and binds the split list. The
 * fields holding the ride and the flags isshare, iskm, tipstate and savedLocally are shared by the
 * click handler, the HTTP callbacks and the tip-dialog listener. For a ride not yet shared, the
 * confirm button saves it locally and then uploads it; a successful upload deletes the local copy
 * and turns the button into a share button.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.Activitymodel;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.GPSPoint;
import com.selvarix.happyskate.model.GetSkateDetailReq;
import com.selvarix.happyskate.model.GetSkateDetailResq;
import com.selvarix.happyskate.model.Sections;
import com.selvarix.happyskate.model.ShareReq;
import com.selvarix.happyskate.model.Skate;
import com.selvarix.happyskate.model.UpShuaJieReq;
import com.selvarix.happyskate.utils.DateUtils;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.selvarix.happyskate.view.ShareDialog;
import com.selvarix.happyskate.view.TipDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

@SuppressLint("InflateParams")
public class DetailActivity extends ActivitySupport {

	@ViewInject(R.id.bmapView)
	private MapView bmapView;
	BaiduMap mBaiduMap;
	// 侧滑
	private MenuDrawer mMenuDrawer;
	
	/**
	 * Holds the last map status update; after initGPS it is the route bounds, which the target
	 * button replays.
	 */
	MapStatusUpdate msu ;
	ShareDialog shareDialog;
	
	View rightView;
	LinearLayout jl_content;
	TextView no_jl;
	ListView ld_list;
	/**
	 * True while the numbered section markers are on the map; toggled by btn_km.
	 */
	boolean iskm = false;
	/**
	 * Chooses what the confirm button does: share when true, save locally and upload when false.
	 */
	boolean isshare = false;
	
	@ViewInject(R.id.img_back)
	private ImageView img_back;
	@ViewInject(R.id.del)
	private ImageView del;
	@ViewInject(R.id.text)
	private TextView text;
	@ViewInject(R.id.sure)
	private ImageView sure;
	
	@ViewInject(R.id.btn_km)
	private ImageView btn_km;
	@ViewInject(R.id.btn_activity)
	private ImageView btn_activity;
	
	@ViewInject(R.id.btn_tabulation)
	private ImageView btn_tabulation;
	@ViewInject(R.id.btn_target)
	private ImageView btn_target;
	@ViewInject(R.id.back)
	private TextView back;
	
	@ViewInject(R.id.finish_time_txt)
	private TextView finish_time_txt;
	
	@ViewInject(R.id.time_count)
	private TextView time_count;
	
	@ViewInject(R.id.jl_count)
	private TextView jl_count;
	
	
	@ViewInject(R.id.pace_j)
	private TextView pace_j;
	@ViewInject(R.id.pace_p)
	private TextView pace_p;
	
	public TipDialog tipDialog;
	/**
	 * Selects what the tip dialog's confirm button does: 1 retries the upload, 2 closes the screen
	 * without saving.
	 */
	int tipstate = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout goes through the drawer rather than setContentView, with the split list as a
		// right-hand overlay menu opened from the bezel.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.RIGHT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		mMenuDrawer.setContentView(R.layout.activity_detail);
		rightView=LayoutInflater.from(this).inflate(R.layout.view_detailld,
				null, false);
		mMenuDrawer.setMenuView(rightView);
		mMenuDrawer.setDropShadow(R.drawable.shadow);
		mMenuDrawer.setMenuSize(Session.instance().sw);

		// Must run after the drawer's content view is set, because the @ViewInject fields stay
		// null until then and are used straight after.
		ViewUtils.inject(this);
		 
		btn_activity.setVisibility(android.view.View.GONE);
		
		del.setVisibility(android.view.View.GONE);
		img_back.setVisibility(android.view.View.GONE);
		del.setVisibility(android.view.View.GONE);
		back.setVisibility(android.view.View.GONE);
		
		mBaiduMap = bmapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		
		
		 // Starting zoom before any route is known; initGPS later replaces the view with the
		 // route's bounds.
		 msu = MapStatusUpdateFactory.zoomTo(16.0f);
		 mBaiduMap.setMapStatus(msu);
		 initMapView();
		
		
		Bundle bundle = getIntent().getExtras();
		// Any value other than 1, 2 or 3 loads no ride, so only the dialogs and the menu back
		// button are set up.
		form = bundle.getInt("from");
		shareDialog=new ShareDialog(this);
		if (form == 1) {
			// From 1: the ride just finished arrives whole, so it can be drawn at once and still
			// needs saving and uploading.
			upShuaJieReq = (UpShuaJieReq) bundle.getSerializable("data");
			skate = upShuaJieReq.getSkate();
			gpsLists = upShuaJieReq.getGps();
			selectionLists = upShuaJieReq.getSections();
			isshare=false;
			initdata();
			initRightView();
		} else if (form == 2) {
			// From 2: only the id arrives; the screen fills in when the /skate/detail reply
			// reaches httpPostSucces, and the ride is treated as already uploaded, so confirm
			// shares.
			skateid = bundle.getLong("data");
			GetSkateDetailReq gDetailReq = new GetSkateDetailReq(skateid);
			gDetailReq.setDevicesn(Session.instance().getDevicesn());
			httpost("/skate/detail", gDetailReq);
			isshare=true;
			sure.setImageResource(R.drawable.share_button);
			showProgressDialog("正在加载");
		} else if (form == 3) {

			try {
				long id = bundle.getLong("data");
				// From 3: every stored part is queried by the same skateId, and an UpShuaJieReq is
				// rebuilt so the save-and-upload path of case 1 works unchanged.
				gpsLists = db.findAll(Selector.from(GPSPoint.class).where("skateId", "=", id));
				selectionLists = db.findAll(Selector.from(Sections.class).where("skateId", "=", id));
				skate = db.findById(Skate.class, id);
				Activitymodel mActivitymodel=db.findFirst(Selector.from(Activitymodel.class).where("skateId", "=", id));
				upShuaJieReq =new UpShuaJieReq();
				upShuaJieReq.setActivity(mActivitymodel);
				upShuaJieReq.setGps(gpsLists);
				upShuaJieReq.setSkate(skate);
				upShuaJieReq.setSections(selectionLists);
				
				initdata();
				initRightView();
			} catch (DbException e) {
				// Nothing to show or upload without the stored ride.
				showToast("刷街记录读取失败");
				finish();
			}
			// Set outside the try, so it is false even when the load failed and finish was called.
			isshare=false;
		}

		// Created after the data paths, so the dialog's clicks go to tiponClickListener, which
		// reads tipstate at click time.
		tipDialog = new TipDialog(this, tiponClickListener);
		del.setVisibility(android.view.View.GONE);
		// This back arrow lives in the drawer's menu view and differs from the injected back
		// field; it only closes the menu.
		ImageView back = (ImageView) rightView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mMenuDrawer.isMenuVisible()) {
							mMenuDrawer.closeMenu();
						}
					}
				});
	}
	
	/**
	 * 隐藏地图缩放控件
	 */
	private void initMapView() {
		// Finds the map's ZoomControls child and hides it, turns on the compass, then removes the
		// map child at index 1.
		View child = null;
		int childCount = bmapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = bmapView.getChildAt(i);
			if (view instanceof ZoomControls) {
				child = view;
				break;
			}
		}

		child.setVisibility(android.view.View.GONE);

		View Scalechild = null;
		int count = bmapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = bmapView.getChildAt(i);
			if (view instanceof ZoomControls) {
				Scalechild = view;
				break;
			}
		}

		Scalechild.setVisibility(android.view.View.GONE);
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		bmapView.removeViewAt(1);
	}
	
	
	int form;
	Skate skate;
	long skateid;
	
	long activityId;
	List<GPSPoint> gpsLists;
	List<Sections> selectionLists;
	Sections fasSections;
	/**
	 * The fastest section is the one with the lowest pace, and a tie keeps the earlier one: paces
	 * 300, 280, 280 pick the second. An empty or null list shows the no_jl placeholder and binds
	 * no adapter, so JlView never runs without fasSections.
	 */
	private void initRightView() {
		jl_content=(LinearLayout) rightView.findViewById(R.id.jl_content);
		ld_list=(ListView) rightView.findViewById(R.id.ld_list);
		
		no_jl=(TextView) rightView.findViewById(R.id.no_jl) ;
		
		if(selectionLists!=null&&selectionLists.size()>=1){
			no_jl.setVisibility(android.view.View.INVISIBLE);
			jl_content.setVisibility(android.view.View.VISIBLE);
			for(int i=0;i<selectionLists.size();i++){
				Sections fass=selectionLists.get(i);
				if(fasSections==null){
					fasSections=fass;
				}else{
					if(fass.getPace()<fasSections.getPace()){
						fasSections=fass;
					}
				}
			}
			ld_list.setAdapter(new myBaseAdapter(selectionLists));
		}else{
			no_jl.setVisibility(android.view.View.VISIBLE);
			jl_content.setVisibility(android.view.View.INVISIBLE);
		}
		
	}
	
	/**
	 * The three branches fill the same summary fields and differ only in title and buttons: form 1
	 * offers the discard back button, forms 2 and 3 a plain back arrow. The activity button
	 * appears only in form 2 with activityId above 0. Any exception, such as a null skate, ends in
	 * a toast.
	 */
	private void initdata() {
		try {
			if (form == 1) {
				
				text.setText("刷街结束");
				img_back.setVisibility(android.view.View.GONE);
				del.setVisibility(android.view.View.GONE);
				back.setVisibility(android.view.View.VISIBLE);
				finish_time_txt.setText(skate.getFinishTime());
				time_count.setText(DateUtils.tiemTOString(skate.getElapsed()));
				jl_count.setText(skate.getMileage()+"");
				pace_j.setText(skate.getAverage() +"");
				pace_p.setText(getPpace(skate.getPace()));
				initGPS();
			} else if (form == 2) {
				
				text.setText("记录详情");
				img_back.setVisibility(android.view.View.VISIBLE);
				del.setVisibility(android.view.View.GONE);
				back.setVisibility(android.view.View.GONE);
				finish_time_txt.setText(skate.getFinishTime());
				time_count.setText(DateUtils.tiemTOString(skate.getElapsed()));
				jl_count.setText(skate.getMileage()+"");
				pace_j.setText(skate.getAverage()+"");
				pace_p.setText(getPpace(skate.getPace()));
				if(activityId>0)
				btn_activity.setVisibility(android.view.View.VISIBLE);
				initGPS();
			} else if (form == 3) {
				text.setText("记录详情");
				img_back.setVisibility(android.view.View.VISIBLE);
				del.setVisibility(android.view.View.GONE);
				back.setVisibility(android.view.View.GONE);
				
				finish_time_txt.setText(skate.getFinishTime());
				time_count.setText(DateUtils.tiemTOString(skate.getElapsed()));
				jl_count.setText(skate.getMileage()+"");
				pace_j.setText(skate.getAverage()+"");
				pace_p.setText(getPpace(skate.getPace()));
				
				initGPS();
			}
		} catch (Exception e) {
			showToast("刷街记录读取失败");
		}
	}
	
	/**
	 * Fewer than two points draws nothing and leaves msu at its earlier value. Only points with
	 * positive latitude and longitude count. Neighbouring kept points with the same line value are
	 * joined by a 6-pixel segment coloured from the point's getMhz, and a change of line value
	 * leaves a gap.
	 */
	private void initGPS(){
		if(gpsLists==null||gpsLists.size()<=1){
			return;
		}
		GPSPoint lastPoint=null;
		LatLng lastloc=null;
		  
		LatLngBounds.Builder boundsBuilder=new LatLngBounds.Builder();
		for(int i=0;i<gpsLists.size();i++){
			GPSPoint pGpsPoint=gpsLists.get(i);
			if(pGpsPoint!=null&&(pGpsPoint.getLat()>0)&&(pGpsPoint.getLng()>0)){
				LatLng loc = new LatLng(pGpsPoint.getLat(), pGpsPoint.getLng());
				boundsBuilder.include(loc);
				//第一次
				if(i==0){
					BitmapDescriptor bdA = BitmapDescriptorFactory
							.fromResource(R.drawable.icn_go);
				    OverlayOptions firstLocMark =new MarkerOptions().position(loc)
				      .icon(bdA).zIndex(12).draggable(false);
				    mBaiduMap.addOverlay(firstLocMark);
				}else{
					//和上个点在同一直线上
					if(lastPoint!=null&&pGpsPoint.getLine()==lastPoint.getLine()){
						List<LatLng> locs = new ArrayList<LatLng>();
						locs.add(lastloc);
						locs.add(loc);
						OverlayOptions ooPolyline = new PolylineOptions().width(6).color(Utility.getRunLinColor(pGpsPoint.getMhz())).points(locs);
						mBaiduMap.addOverlay(ooPolyline);
					}
				}
				//最后一个
				if(i==gpsLists.size()-1){
					BitmapDescriptor bdA = BitmapDescriptorFactory
							.fromResource(R.drawable.icn_end);
				    OverlayOptions lastLocMark =new MarkerOptions().position(loc)
				      .icon(bdA).zIndex(12).draggable(false);
				    mBaiduMap.addOverlay(lastLocMark);
				}
				lastloc=loc;
				lastPoint=pGpsPoint;
			}
		}
		// Fits the camera to every kept point and stores the update, so the target button can
		// return to this view.
		msu = MapStatusUpdateFactory.newLatLngBounds(boundsBuilder.build());
		mBaiduMap.animateMapStatus(msu);
		
		// For forms 1 and 3 a zoom to 16 follows the bounds fit and overrides its zoom level; only
		// server-loaded rides keep the fitted zoom.
		if(form!=2)
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		
	}

	/**
	 * Formats seconds as minutes and seconds: 330 gives "5'30''". Seconds are not zero-padded, so
	 * 305 gives "5'5''".
	 */
	private String getPpace(int time){
		return time / 60 + "'" + time % 60 + "''";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bmapView.onResume();
		if(shareDialog!=null)
			shareDialog.isshrare=false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		bmapView.onPause();
	}

	@OnClick({ R.id.back, R.id.img_back, R.id.del, R.id.btn_tabulation,
			R.id.btn_target,R.id.btn_km,R.id.btn_activity,R.id.sure})
	@SuppressLint("ResourceAsColor")
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Discard and delete both set tipstate 2, so confirming closes the screen without
			// saving or uploading.
			tipstate = 2;
			tipDialog.show("提示", "确定要放弃本次刷机记录？", "取消", "确定");
			break;
		case R.id.img_back:
			finish();
			break;
		
		case R.id.del:
			tipstate = 2;
			tipDialog.show("提示", "确定要删除本次刷机记录？", "取消", "确定");
			break;
			
		case R.id.btn_tabulation:
			mMenuDrawer.openMenu(true);
			break;
			
		case R.id.btn_target:
			mBaiduMap.animateMapStatus(msu);
			break;
		case R.id.btn_km:
			//切换显示
			
			if(!iskm){
				iskm=true;
				if(selectionLists!=null&&selectionLists.size()>0){
					for(int i=0;i<selectionLists.size();i++){
						Sections fass=selectionLists.get(i);
						LatLng loc = new LatLng(fass.getLat(), fass.getLng());
						 @SuppressWarnings("deprecation")
						TextView textView=new TextView(this);
						 textView.setPadding(5, 0, 5, 0);
						 textView.setGravity(Gravity.CENTER);
						 textView.setTextColor(getResources().getColor(R.color.white));
						 textView.setText(fass.getSection()+"");
						 textView.setBackgroundResource(R.drawable.icn_number);
						 BitmapDescriptor bdA = BitmapDescriptorFactory.fromView(textView);
					OverlayOptions sectionMark =new MarkerOptions().position(loc)
				      .icon(bdA).zIndex(1).draggable(false);
				    mBaiduMap.addOverlay(sectionMark);
					}
				}
			}else{
				iskm=false;
				// Turning the markers off clears every overlay, the route included, so initGPS
				// redraws the route and its start and end markers.
				mBaiduMap.clear();
				initGPS();
			}
			btn_km.setSelected(iskm);
			break;
		case R.id.btn_activity:
			Bundle bundle=new Bundle();
			bundle.putLong("data", activityId);
			openActivity(ActiveDetailActivity.class, bundle);
			break;	
		case R.id.sure:
			// The share link and request use skateid, which in forms 1 and 3 is set only by a
			// successful upload, the step that also sets isshare.
			if(isshare){
				if(skate!=null){
					ShareReq shareReq=new ShareReq();
					shareReq.setDataType("Skate");
					shareReq.setDataId(skateid);
					shareDialog.showDialog("将此次刷街记录分享至", 
							"我用爱心刷刷了"+skate.getMileage()+"公里", 
							"用时:"+DateUtils.tiemTOString(skate.getElapsed())+"\n时速:"+skate.getAverage()+"km/h\n配速:"+getPpace(skate.getPace())+"/km",
							"http://api.rollerapp.example/skate/show/"+skateid, 
							"http://api.rollerapp.example/static/images/skate_share.png", 
							shareReq);
				}
				
			}else{
				// Saving before the upload keeps the ride if the upload fails; savedLocally then
				// picks the wording of the failure dialog.
				try {
					db.saveOrUpdate(skate);
					db.saveOrUpdateAll(upShuaJieReq.getGps());
					db.saveOrUpdateAll(upShuaJieReq.getSections());
					if(upShuaJieReq.getActivity()!=null)
						db.saveOrUpdate(upShuaJieReq.getActivity());
					savedLocally = true;
				} catch (DbException e) {
					savedLocally = false;
				} 
				UPload();
			}
		}
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {
		dismissProgressDialog();
		if (basePostData.getTag().contains("/skate/upload")) {
			BaseResponse baseResponse = (BaseResponse) basePostData.getData();
			if (baseResponse.getResult()) {
				// The server returns the new ride id as its data; it is parsed as an int and
				// widened into the long skateid.
				skateid = Integer.parseInt(baseResponse.getData().toString());
				try {
					// Once uploaded, the local copies of the ride, its points, sections and any
					// activity are deleted; a database error only shows a toast and the screen
					// still switches to share mode.
					db.delete(skate);
					db.deleteAll(upShuaJieReq.getGps());
					db.deleteAll(upShuaJieReq.getSections());
					if(upShuaJieReq.getActivity()!=null)
						db.delete(upShuaJieReq.getActivity());
				} catch (DbException e) {
					if(e!=null)
					showToast(e.getMessage());
				} 
				isshare=true;
				img_back.setVisibility(android.view.View.VISIBLE);
				del.setVisibility(android.view.View.GONE);
				back.setVisibility(android.view.View.GONE);
				sure.setImageResource(R.drawable.share_button);
			} else {
				UPfaile();
			}
		}else if(basePostData.getTag().contains("/skate/detail")){
			BaseResponse baseResponse = (BaseResponse) basePostData.getData();
			if (baseResponse.getResult()) {
				// The detail reply's data is turned back into a JSON string and parsed into
				// GetSkateDetailResq before the shared fields are replaced.
				GetSkateDetailResq getSkateDetailResq=JSON.parseObject(baseResponse.getData().toString(),GetSkateDetailResq.class);
				skate=getSkateDetailResq.getSkate();
				selectionLists=getSkateDetailResq.getSections();
				gpsLists= getSkateDetailResq.getGps();
			activityId=getSkateDetailResq.getActivityId();
				initdata();
				initRightView();
			} else {
				showToast(baseResponse.getMessage());
			}
		}
	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		dismissProgressDialog();
		Log.d("RegisterActivity", basePostData.getData().toString());
		if (basePostData.getTag().contains("/skate/upload")) {
			UPfaile();
		}
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		dismissProgressDialog();
		Log.d("RegisterActivity", basePostData.getData().toString());
		if (basePostData.getTag().contains("/skate/upload")) {
			UPfaile();
		}
	}

	// 刷街数据上传
	UpShuaJieReq upShuaJieReq;
	DbUtils db = EimApplication.getDbUtilsInstance();

	/** Whether the last local save before an upload worked; the failure dialog only then says the ride is kept. */
	boolean savedLocally;

	/**
	 * tipstate 1 makes the dialog's confirm button retry the upload; any other button just
	 * dismisses it and leaves the local copy, if one was saved.
	 */
	private void UPfaile() {
		tipstate = 1;
		tipDialog.show("刷街记录上传失败", savedLocally ? "刷街记录已保存至手机本地,建议稍后\n在WIFI环境下再试或在意见反馈中\n联系我们处理"
				: "刷街记录未能保存至手机本地,\n请马上重试", "稍后上传","马上重试");
	}
	
	/**
	 * Sends the whole UpShuaJieReq; the outcome arrives later through the HTTP callbacks, matched
	 * by the "/skate/upload" tag.
	 */
	private void UPload() {
		showProgressDialog("正在上传");
		httpost("/skate/upload", upShuaJieReq);
	}
	
	View.OnClickListener tiponClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the dialog's confirm button (sure_t) acts; every click, confirm included, then
			// dismisses the dialog.
			switch (v.getId()) {
			case R.id.sure_t:
				//重试
				if (tipstate == 1) {
					UPload();
				//直接取消
				} else if (tipstate == 2) {
					finish();
				}
				break;
			}
			if (tipDialog.isShowing()) {
				tipDialog.dismiss();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		bmapView.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes the split drawer first and leaves the screen only when it is already closed.
		if (mMenuDrawer.isMenuVisible()) {
			mMenuDrawer.closeMenu();
		} else {
			finish();
		}
	}
	
	/**
	 * One split row. setDate reads the outer fasSections, which initRightView sets before the
	 * adapter is attached, and marks the fastest row with the fast_jl badge.
	 */
	public class JlView extends LinearLayout {

		private TextView s_jl;
		private TextView s_ecs;
		private TextView ss_pace;
		private TextView ss_add;
		private TextView fast_jl;
		Context mContext;

		public JlView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			mContext = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.item_ld, this);
			s_jl = (TextView) findViewById(R.id.s_jl);
			s_ecs = (TextView) findViewById(R.id.s_ecs);
			ss_pace = (TextView) findViewById(R.id.ss_pace);
			ss_add = (TextView) findViewById(R.id.ss_add);
			fast_jl = (TextView) findViewById(R.id.fast_jl);
		}

		public void setDate(Sections item) {
			s_jl.setText(item.getSection() + "");
			s_ecs.setText(DateUtils.tiemTOString(item.getElapsed()));
			ss_pace.setText(getPpace(item.getPace()));
			// Rows are matched to the fastest section by section number. Other rows show their
			// gap: a pace of 310 against a fastest of 280 shows "+0'30''".
			if(item.getSection()==fasSections.getSection()){
				ss_add.setVisibility(android.view.View.INVISIBLE);
				fast_jl.setVisibility(android.view.View.VISIBLE);
			}else{
				ss_add.setVisibility(android.view.View.VISIBLE);
				fast_jl.setVisibility(android.view.View.INVISIBLE);
				ss_add.setText("+"+getPpace(item.getPace()-fasSections.getPace()));
			}
		}
	}

	private class myBaseAdapter extends BaseAdapter {
		List<Sections> ls = new ArrayList<Sections>();

		public myBaseAdapter(List<Sections> ls) {
			// Keeps the caller's list itself, so the rows follow selectionLists as it was when
			// bound.
			this.ls = ls;
		}

		@Override
		public int getCount() {
			return ls.size();
		}

		@Override
		public Object getItem(int position) {
			return ls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JlView view = null;
			if (convertView == null) {
				view = new JlView(DetailActivity.this);
				convertView = view;
			} else {
				view = (JlView) convertView;
			}
			view.setDate(ls.get(position));
			return convertView;
		}
	}
}
