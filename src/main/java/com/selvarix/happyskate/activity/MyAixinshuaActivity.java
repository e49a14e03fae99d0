/*
 * Shows one user's activity records, fetched page by page from "/skate/record/hd", with that
 * user's name, avatar, total count and total mileage at the top. onCreate takes the user, name and
 * avatar from the intent extras and requests page 1. Pull-to-refresh resets the page to 1 and
 * load-more advances it, and both send the same request through httpost. Every reply arrives in
 * httpPostSucces, httpPosterror or httpPostfail, which read the isref and isload flags to decide
 * whether the reply replaces or extends the list and which spinner to stop. The adapter and each
 * JlView row read from the shared list ls.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.GetUseraxsResq;
import com.selvarix.happyskate.model.GetUseraxsreq;
import com.selvarix.happyskate.model.Hdrecord;
import com.selvarix.happyskate.utils.ImageLoaderOperate;
import com.selvarix.happyskate.view.CircleImageView;
import com.selvarix.happyskate.view.XListView;
import com.lidroid.xutils.ViewUtils;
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

public class MyAixinshuaActivity extends ActivitySupport implements XListView.IXListViewListener {

	@ViewInject(R.id.z_cs)
	private TextView z_cs;
	@ViewInject(R.id.z_lc)
	private TextView z_lc;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.my_sj_list)
	private XListView my_sj_list;
	@ViewInject(R.id.peo_img)
	private CircleImageView peo_img ;

	myBaseAdapter adapter;
	/**
	 * Page number sent with each request; it starts at 0 and is raised to 1 before the first
	 * request, so requested pages begin at 1.
	 */
	int page = 0;
	/**
	 * User identifier from the intent's "user" extra; it stays null when the activity starts
	 * without extras and is then sent as is.
	 */
	String usern;
	/**
	 * Holds every record shown; the adapter keeps this same list object, so changes here appear
	 * after notifyDataSetChanged.
	 */
	List<Hdrecord> ls = new ArrayList<Hdrecord>();

	/**
	 * US symbols keep the decimal separator a dot, which Double.parseDouble in twoPoint needs.
	 */
	DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pel_aixinshua);
		ViewUtils.inject(this);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String n = b.getString("name");
			String img = b.getString("img");
			name.setText(n);
			ImageLoaderOperate.getInstance(this).loaderUserImage(img, peo_img);
			usern = b.getString("user");
		}
		my_sj_list.setPullLoadEnable(true);
		my_sj_list.setPullRefreshEnable(true);
		my_sj_list.setXListViewListener(this);
		// Raises page from 0 to 1 so the first request asks for page 1.
		page++;
		getrecode();

	}

	private void getrecode() {
		GetUseraxsreq g = new GetUseraxsreq(usern, page);
		httpost("/skate/record/hd", g);
	}

	@Override
	protected void onResume() {
		super.onResume();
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

		}
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {
		// The first successful reply builds the adapter and sets the header totals; later replies
		// only change the list, depending on whether isref or isload started them.
		if (basePostData.getData() != null) {
			BaseResponse res = (BaseResponse) basePostData.getData();
			if (res.getResult()) {
				GetUseraxsResq g = JSON.parseObject(res.getData().toString(), GetUseraxsResq.class);
				if (adapter == null) {
					ls.addAll(g.getRecords());
					adapter = new myBaseAdapter(ls);
					my_sj_list.setAdapter(adapter);
					z_cs.setText(g.getTotalCount() + "");
					z_lc.setText(twoPoint(g.getLoveMileage()) + "");
					// Turns load-more off once the list holds the server total, e.g. a total of 8
					// with 8 records held.
					if (g.getTotalCount()<=ls.size()) {
						my_sj_list.setPullLoadEnable(false);
					}
				} else {
					if (isload) {
						ls.addAll(g.getRecords());
						adapter.ls = ls;
						adapter.notifyDataSetChanged();
						if (g.getTotalCount()<=ls.size()) {
							my_sj_list.setPullLoadEnable(false);
						}
					}
					if (isref) {
						ls.clear();
						ls.addAll(g.getRecords());
						adapter.ls = ls;
						adapter.notifyDataSetChanged();
						// After a refresh, load-more is turned back on only while the server total
						// exceeds the records now held.
						my_sj_list.setPullLoadEnable(g.getTotalCount()>ls.size());
					}
				}
			}
		}
		// Runs for every reply, including one with a false result or null data, so the spinner
		// stops and the guard flag clears.
		if(isload){
			isload=false;
			my_sj_list.stopLoadMore();
		}
		if(isref){
			isref=false;
			my_sj_list.stopRefresh();
		}
	}

	/**
	 * Rounds the absolute value to two decimals by formatting and parsing back, e.g. -3.456
	 * becomes "3.46" and then 3.46; "#.00" drops a zero integer part, so 0.5 formats as ".50",
	 * which still parses to 0.5.
	 */
	private double twoPoint(double d) {
		return Double.parseDouble(df.format(Math.abs(d)));
	}

	/**
	 * Clears the same flags as the end of httpPostSucces, so a failed request does not leave
	 * refresh or load-more blocked.
	 */
	@Override
	public void httpPosterror(BasePostData basePostData) {
		if(isload){
			isload=false;
			my_sj_list.stopLoadMore();
		}
		if(isref){
			isref=false;
			my_sj_list.stopRefresh();
		}
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		if(isload){
			isload=false;
			my_sj_list.stopLoadMore();
		}
		if(isref){
			isref=false;
			my_sj_list.stopRefresh();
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
	 * The isref guard ignores further pulls until the current refresh reply arrives; page returns
	 * to 1 so that reply replaces the list.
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
	 * The isload guard keeps one load-more in flight; page is raised before sending, so the
	 * request after page 1 asks for page 2.
	 */
	@Override
	public void onLoadMore(View v) {
		if (!isload) {
			isload = true;
			page++;
			getrecode();
		}
	}

	private class myBaseAdapter extends BaseAdapter {
		public List<Hdrecord> ls = new ArrayList<Hdrecord>();

		public myBaseAdapter(List<Hdrecord> ls) {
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
			// getView creates only JlView rows, so a recycled convertView is cast back to JlView.
			JlView view = null;
			if (convertView == null) {
				view = new JlView(MyAixinshuaActivity.this);
				convertView = view;
			} else {
				view = (JlView) convertView;
			}
			view.setDate(ls.get(position));
			// The record is stored as the tag so the click listener reads the record of the row's
			// current position, even after the row is reused.
			view.setTag(ls.get(position));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Hdrecord rHdrecord = (Hdrecord) v.getTag();
					Bundle b = new Bundle();
					// Passes "from" 2 and the record's skate id to DetailActivity.
					b.putInt("from", 2);
					b.putLong("data", rHdrecord.getSkateId() );
					openActivity(DetailActivity.class, b);
				}
			});
			return convertView;
		}
	}

	/**
	 * Row view for one record, showing its name, start date, mileage, elapsed time and cover image
	 * from the item_myaxs layout.
	 */
	public class JlView extends LinearLayout {
		private TextView activity_length;
		private TextView activity_name;
		private TextView activity_starttime;
		Context mContext;
		String DATE_FORMAT = "yyyy/MM/dd";
		String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
		private ImageView activity_img;
		private TextView activity_time;

		public JlView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			mContext = context;
			LayoutInflater.from(context).inflate(R.layout.item_myaxs, this);
			activity_name = (TextView) findViewById(R.id.activity_name);
			activity_starttime = (TextView) findViewById(R.id.activity_starttime);
			activity_time = (TextView) findViewById(R.id.activity_time);
			activity_length = (TextView) findViewById(R.id.activity_length);
			activity_img = (ImageView) findViewById(R.id.activity_img);
		}

		public void setDate(Hdrecord item) {
			activity_name.setText(item.getActivityName());
			activity_starttime.setText("参与时间:  " + coverttime(item.getBeginTime()));
			activity_length.setText("贡献里程:  " + item.getMileage() + "km");
			activity_time.setText("总共耗时:  " + getdwtime(item.getElapsed()));
			ImageLoaderOperate.getInstance(mContext).loaderImage(item.getCoverImgUrl(), activity_img);
		}

		/**
		 * Turns seconds into hours and minutes, leaving out hours when they are zero and dropping
		 * leftover seconds, e.g. 3725 gives "1小时2分钟" and 59 gives "0分钟".
		 */
		private String getdwtime(int d) {
			String r = "";
			int h = d / 3600;
			if (h > 0) {
				r += h + "小时";
			}
			int min = (d % 3600) / 60;
			r += min + "分钟";
			return r;
		}

		/**
		 * Reformats a "yyyy-MM-dd HH:mm:ss" time as "yyyy/MM/dd" and returns an empty string when
		 * the text does not parse.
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
