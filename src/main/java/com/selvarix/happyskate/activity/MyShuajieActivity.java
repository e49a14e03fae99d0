/*
 * Lists the signed-in user's own skating records: finished records still stored only in the local
 * database come first, followed by records paged from the server at "/skate/record/pt". Every
 * onResume reloads the local rows and requests server page 1. The upload button sends local
 * records one at a time to "/skate/upload"; each success deletes the local rows, moves the record
 * into the server part of the list and sends the next one. Replies to both requests share the same
 * callbacks and are told apart by the tag path. isfirst, isref and isload record which kind of
 * list request is pending.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.Activitymodel;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.GPSPoint;
import com.selvarix.happyskate.model.GetUseraxsreq;
import com.selvarix.happyskate.model.GetUserskateResq;
import com.selvarix.happyskate.model.Sections;
import com.selvarix.happyskate.model.Skate;
import com.selvarix.happyskate.model.UpShuaJieReq;
import com.selvarix.happyskate.utils.DateUtils;
import com.selvarix.happyskate.utils.ImageLoaderOperate;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.view.CircleImageView;
import com.selvarix.happyskate.view.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyShuajieActivity extends ActivitySupport implements XListView.IXListViewListener {

	@ViewInject(R.id.z_cs)
	private TextView z_cs;
	@ViewInject(R.id.z_lc)
	private TextView z_lc;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.upload)
	private ImageView upload;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.unified)
	private ImageView unified;
	@ViewInject(R.id.my_sj_list)
	private XListView my_sj_list;
	@ViewInject(R.id.my_upload)
	private RelativeLayout my_upload;
	@ViewInject(R.id.peo_img)
	private CircleImageView peo_img ;
	
	myBaseAdapter adapter;
	int page = 0;
	/**
	 * Finished records still held only in the local database; uploads take them from this list by
	 * upindex.
	 */
	List<Skate> locList = new ArrayList<>();
	/**
	 * Records received from the server across the pages loaded so far.
	 */
	List<Skate> intList = new ArrayList<>();
	/**
	 * Set while the request made by initdate is pending, so that reply sets the header totals and
	 * replaces intList instead of appending to it.
	 */
	boolean isfirst=false;
	DbUtils db = EimApplication.getDbUtilsInstance();
	DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shuajie);
		ViewUtils.inject(this);
		my_upload.setVisibility(View.VISIBLE);
		my_sj_list.setPullLoadEnable(true);
		my_sj_list.setPullRefreshEnable(true);
		my_sj_list.setXListViewListener(this);
		try {
			name.setText(Session.instance().getUSerinfo().getNickname());
		} catch (Exception e) {
		}
		ImageLoaderOperate.getInstance(this).loaderUserImage(Session.instance().getUSerinfo().getAvatarUrl(), peo_img);
		// The adapter is created here because onCreate runs before onResume, whose initdate fills
		// it.
		adapter = new myBaseAdapter();
		my_sj_list.setAdapter(adapter);

	}

	/**
	 * Runs on every onResume and after a failed upload, so the screen is rebuilt from the database
	 * and page 1.
	 */
	private void initdate() {
		// 查询本地列表
		try {
			locList = EimApplication
					.getDbUtilsInstance()
					.findAll(Selector.from(Skate.class).where("usersn", "=", Session.instance().getUsersn())
							.and("finishTime", "is not ", null));
		} catch (DbException e) {
		}
		// When no local rows are found, addloc is skipped and the adapter keeps its earlier local
		// rows.
		if (locList != null && locList.size() > 0) {
			adapter.addloc(locList);
			adapter.notifyDataSetChanged();
		}
		page=1;
		isfirst=true;
		getrecode();
	}

	private void getrecode() {
		GetUseraxsreq g = new GetUseraxsreq(Session.instance().getUsersn(), page);
		httpost("/skate/record/pt", g);
	}
	
	/**
	 * Index into locList of the record being uploaded; it stays 0 during a run because each
	 * uploaded record is removed from the list.
	 */
	int upindex;
	// 上传
	private void uploadSkate() {
		try {
			// Sends the record together with its GPS points that have an mhz value, its sections
			// and its first activity row.
			Skate skate = locList.get(upindex);
			if (skate != null) {
				List<GPSPoint> GPSPointLists = db.findAll(Selector.from(GPSPoint.class)
						.where("skateId", "=", skate.getId()).and("mhz", "is not ", null));
				List<Sections> sectionsLists = db
						.findAll(Selector.from(Sections.class).where("skateId", "=", skate.getId()));
				Activitymodel mActivitymodel = db.findFirst(Selector.from(Activitymodel.class).where("skateId", "=", skate.getId()));

				UpShuaJieReq req = new UpShuaJieReq();
				req.setSkate(skate);
				req.setActivity(mActivitymodel);
				req.setGps(GPSPointLists);
				req.setSections(sectionsLists);
				httpost("/skate/upload", req);
			}
		} catch (DbException e1) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		initdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@OnClick({ R.id.back, R.id.upload })
	@SuppressLint("ResourceAsColor")
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.upload:
			if (locList != null && locList.size() > 0) {
				showProgressDialog("正在上传");
				// Uploads start at the head of locList, and each successful reply triggers the
				// next one.
				upindex=0;
				uploadSkate();
			} else {
				showToast("无可上传刷街记录");
			}
			break;

		}
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {
		// Both requests land here, so the tag path decides whether this is an upload reply or a
		// record page.
		if (basePostData.getTag().contains("/skate/upload")) {
			if (basePostData.getData() != null) {
				BaseResponse baseResponse = (BaseResponse) basePostData.getData();
				if (baseResponse.getResult()) {
					Skate skate = locList.get(upindex);
					if (skate != null) {
						try {
							// 删除本地刷街记录及其分段、轨迹点和活动记录
							db.delete(skate);
							db.delete(Sections.class, WhereBuilder.b("skateId", "=", skate.getId()));
							db.delete(GPSPoint.class, WhereBuilder.b("skateId", "=", skate.getId()));
							db.delete(Activitymodel.class, WhereBuilder.b("skateId", "=", skate.getId()));
						} catch (Exception e) {
						}
					}
					// The response data holds the server id of the uploaded record; it replaces
					// the local id, so the row then passes the server id with "from" 2.
					int skateid = Integer.parseInt(baseResponse.getData().toString());
					skate.setId(skateid);
					// Removing the uploaded record shifts the next one to upindex 0; e.g. with 3
					// local records, 2 remain after the first success and 0 < 2 sends the next.
					locList.remove(upindex);
					// The adapter keeps its own copies, so the shortened locList is copied again
					// and the uploaded record is put at the top of the server rows.
					adapter.addloc(locList);
					adapter.addintitems(skate);
					adapter.notifyDataSetChanged();

					if (upindex < locList.size()) {
						uploadSkate();
					} else {
						dismissProgressDialog();
						showToast("数据记录上传成功");
					}

				} else {
					dismissProgressDialog();
					showToast("上传失败，原因：" + baseResponse.getMessage());
					// Reloads both lists so the rows match what is left in the database.
					initdate();
				}
			} else {
				dismissProgressDialog();
				showToast("上传失败，原因：服务器返回数据为空");
			}
		} else if(basePostData.getTag().contains("/skate/record/pt")){
			BaseResponse res = (BaseResponse) basePostData.getData();
			if (res.getResult()) {
				GetUserskateResq g = JSON.parseObject(res.getData().toString(), GetUserskateResq.class);
				if(g!=null){
					// Header totals come only from the reply to initdate's request, not from
					// refresh or load-more replies.
					if(isfirst){
						z_cs.setText(g.getTotalCount()+"");
						z_lc.setText(twoPoint(g.getTotalMileage())+"");
					}
					if(g.getSkates()!=null&&g.getSkates().size()>0){
						// A refresh or first load replaces the server rows, while a load-more page
						// is appended; a page with no skates leaves the rows unchanged.
						if(isref||isfirst){
							intList.clear();
						}
						intList.addAll(g.getSkates());
						// Load-more stays on only while the server total is larger than the held count.
						my_sj_list.setPullLoadEnable(g.getTotalCount()>intList.size());
						adapter.addint(intList);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			
			// Cleared on every record reply whatever its result, like the refresh and load-more
			// flags below.
			isfirst=false;
			if(isload){
				isload=false;
				my_sj_list.stopLoadMore();
			}
			if(isref){
				isref=false;
				my_sj_list.stopRefresh();
			}
		}
	}

	private double twoPoint(double d) {
		return Double.parseDouble(df.format(Math.abs(d)));
	}

	/**
	 * An upload error ends the run and reloads the lists; a record-page error only clears the
	 * pending flags.
	 */
	@Override
	public void httpPosterror(BasePostData basePostData) {
		if (basePostData.getTag().contains("/skate/upload")) {
			dismissProgressDialog();
			showToast("上传失败，接口请求错误");
			initdate();
		}else if(basePostData.getTag().contains("/skate/record/pt")){
			isfirst=false;
			if(isload){
				isload=false;
				my_sj_list.stopLoadMore();
			}
			if(isref){
				isref=false;
				my_sj_list.stopRefresh();
			}
		}
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		if (basePostData.getTag().contains("/skate/upload")) {
			dismissProgressDialog();
			showToast("上传失败，接口请求失败");
			initdate();
		}else if(basePostData.getTag().contains("/skate/record/pt")){
			isfirst=false;
			if(isload){
				isload=false;
				my_sj_list.stopLoadMore();
			}
			if(isref){
				isref=false;
				my_sj_list.stopRefresh();
			}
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

	boolean isref = false;
	boolean isload = false;

	/**
	 * Sets page back to 1; because isfirst is false, the reply replaces intList without touching
	 * the header totals.
	 */
	@Override
	public void onRefresh(View v) {
		if (!isref) {
			isref = true;
			page = 1;
			getrecode();
		}
	}

	/**
	 * Asks for the next page, whose skates are appended to intList.
	 */
	@Override
	public void onLoadMore(View v) {
		if (!isload) {
			isload = true;
			page++;
			getrecode();
		}
	}

	/**
	 * Shows local rows at positions 0 to locls.size()-1 and server rows after them, each kind held
	 * in its own copied list.
	 */
	private class myBaseAdapter extends BaseAdapter {
		List<Skate> locls = new ArrayList<Skate>();
		List<Skate> intls = new ArrayList<Skate>();

		public myBaseAdapter() {
		}

		@Override
		public int getCount() {
			// E.g. 2 local and 5 server records give 7 rows, and position 3 shows intls entry 1.
			return locls.size() + intls.size();
		}

		public void addloc(List<Skate> loc) {
			locls.clear();
			if (loc != null && loc.size() > 0) {
				locls.addAll(loc);
			}
		}

		/**
		 * Puts a just-uploaded record at the top of the server rows until the next page reply
		 * replaces them.
		 */
		public void addintitems(Skate skate) {
			if (skate != null) {
				intls.add(0,skate);
			}
		}

		public void addint(List<Skate> list) {
			intls.clear();
			if (list != null && list.size() > 0) {
				intls.addAll(list);
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than a record; rows take their record from the view tag
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JlView view = null;
			if (convertView == null) {
				view = new JlView(MyShuajieActivity.this);
				convertView = view;
			} else {
				view = (JlView) convertView;
			}
			if (position < locls.size()) {// 未上传的本地记录
				view.setLocDate(locls.get(position));
				view.setTag(locls.get(position));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Skate skate = (Skate) v.getTag();
						Bundle b = new Bundle();
						// Local rows pass "from" 3 with the local id, while server rows below pass
						// 2.
						b.putInt("from", 3);
						b.putLong("data", skate.getId());
						openActivity(DetailActivity.class, b);
					}
				});
			} else {// 上传的
				view.setDate(intls.get(position - locls.size()));
				view.setTag(intls.get(position - locls.size()));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Skate skate = (Skate) v.getTag();
						Bundle b = new Bundle();
						b.putInt("from", 2);
						b.putLong("data", skate.getId());
						openActivity(DetailActivity.class, b);
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Row showing mileage, elapsed time and finish date from the item_mysj layout; the refush icon
	 * marks records stored only locally.
	 */
	public class JlView extends LinearLayout {

		private TextView ss_pace;
		private TextView s_jl;
		private TextView s_ecs;
		Context mContext;
		private ImageView refush;
		String DATE_FORMAT = "yyyy/MM/dd";
		String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

		public JlView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			mContext = context;
			LayoutInflater.from(context).inflate(R.layout.item_mysj, this);
			s_jl = (TextView) findViewById(R.id.s_jl);
			s_ecs = (TextView) findViewById(R.id.s_ecs);
			ss_pace = (TextView) findViewById(R.id.ss_pace);
			refush = (ImageView) findViewById(R.id.refush);

		}

		public void setDate(Skate item) {

			s_jl.setText(item.getMileage() + " km");
			s_ecs.setText(DateUtils.tiemTOString(item.getElapsed()));
			ss_pace.setText(coverttime(item.getFinishTime()));
			// A row can be reused for either a local or a server record, so each setter sets the
			// icon's visibility itself.
			refush.setVisibility(View.GONE);

		}

		public void setLocDate(Skate item) {
			s_jl.setText(item.getMileage() + " km");
			s_ecs.setText(DateUtils.tiemTOString(item.getElapsed()));
			ss_pace.setText(coverttime(item.getFinishTime()));
			refush.setVisibility(View.VISIBLE);
		}

		/**
		 * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy/MM/dd" and gives an empty string when parsing
		 * fails.
		 */
		private String coverttime(String d) {
			DateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
			DateFormat df2 = new SimpleDateFormat(DATE_FORMAT);
			String s = "";
			try {
				Date date = df.parse(d);
				s = df2.format(date);
			} catch (ParseException e) {

			}
			return s;
		}

	}

}
