/*
 * Shows a pull-to-refresh list of activities and hands refresh and load-more gestures to the
 * owning fragment, which fetches the data and passes it back through setData, then calls stopload.
 * The list held here is the same object the adapter reads, so setData changes what the adapter
 * shows once it is notified. The isRefresh and isLoadMore flags record which gesture is pending,
 * so stopload ends only that animation. Each row is an ActivityView that shows either a countdown
 * to the sign-up end time or an ended state, and tapping a row opens the detail screen with that
 * item's id.
 */
package com.selvarix.happyskate.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.activity.ActiveDetailActivity;
import com.selvarix.happyskate.fragment.AxsFragment;
import com.selvarix.happyskate.model.ActivityResq;
import com.selvarix.happyskate.utils.ImageLoaderOperate;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewAxs extends LinearLayout implements XListView.IXListViewListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private Context mContext;
	@ViewInject(R.id.axs_list) private ListView axs_list;
	@ViewInject(R.id.main_pull_refresh_view) private PullToRefreshView main_pull_refresh_view;
	myBaseAdapter mAdapter;
	/**
	 * Passed by reference to mAdapter and read by the item click handler; reassigning this field
	 * instead of changing the list in place would leave the adapter showing the old list.
	 */
	List<ActivityResq> lists = new ArrayList<ActivityResq>();
	/**
	 * Set when a gesture starts a fetch and cleared by stopload.
	 */
	boolean isRefresh = false;
    boolean isLoadMore = false;
	private AxsFragment mAxsFragment;
	public ViewAxs(Context context,AxsFragment axsFragment) {
		super(context);
		initview(context);
		mAxsFragment = axsFragment;
	}
	
	private void initview(Context context) {
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_axs, this);
		// Fills the @ViewInject fields from the inflated layout, so it has to run after inflate
		// and before the lines below use main_pull_refresh_view and axs_list.
		ViewUtils.inject(this);
		main_pull_refresh_view.setOnHeaderRefreshListener(this);
		main_pull_refresh_view.setOnFooterRefreshListener(this);
		mAdapter = new myBaseAdapter(lists);
		axs_list.setAdapter(mAdapter);
		axs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				Intent i = new Intent(mContext,ActiveDetailActivity.class);
				Bundle bundle = new Bundle();
		        // Passes the item's id under the key "data"; position indexes lists directly
		        // because the adapter shows lists in the same order.
		        bundle.putLong("data", lists.get(position).getId());
		        i.putExtras(bundle);
	            mContext.startActivity(i);
			}
		});
	}
	
	public void setData(List<ActivityResq> ls,boolean isref){
		// isref true replaces the contents, as for a pull-down refresh, and false appends a
		// further page; an empty ls with isref true leaves the list empty.
		if(isref){lists.clear();}
		lists.addAll(ls);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Ends only the animations whose flags are set, so a call with neither pending does nothing.
	 */
	public void stopload(){
		if(isLoadMore){
			isLoadMore = false;
			main_pull_refresh_view.onFooterRefreshComplete();
		}
		if(isRefresh){
			isRefresh = false;
			main_pull_refresh_view.onHeaderRefreshComplete();
		}
	}

	/**
	 * The XListView callbacks take the same steps as the PullToRefreshView ones below: set the
	 * flag, then ask the fragment to fetch.
	 */
	@Override
	public void onRefresh(View v) {
		isRefresh = true;
		mAxsFragment.getRefActivitys();
	}

	@Override
	public void onLoadMore(View v) {
		isLoadMore = true;
		mAxsFragment.getActivitys();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isLoadMore = true;
		mAxsFragment.getActivitys();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isRefresh = true;
		mAxsFragment.getRefActivitys();
	}
	
	public class myBaseAdapter extends BaseAdapter{
		public List<ActivityResq> list;
		public myBaseAdapter(List<ActivityResq> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ActivityView view;
            // Rows are recycled, and only ActivityView instances are created here, so a non-null
            // convertView can be cast back and refilled.
            if (convertView == null)
            {
            	convertView = view = new ActivityView(mContext);
            }
            else
            {
                view = (ActivityView) convertView;
            }
            if (position < list.size())
            {
                view.setDate(list.get(position));
            }
            return convertView;
		}
		
	}
	public class ActivityView extends LinearLayout{
		Context mContext;
		private ImageView activity_img;
		private LinearLayout activity_over_time;
		private TextView activity_name;
		private TextView activity_pels;
		private TextView activity_bm;
		private TextView activity_start_txt;
		private TextView activity_over_txt;
		private TextView activity_over;
		private TextView minute;
		private TextView hour;
		private TextView day;
		public ActivityView(Context context) {
			super(context);
			init(context);
		}
		private void init(Context context){
			mContext = context;
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.view_activity, this);
			activity_img = (ImageView) findViewById(R.id.activity_img);
			activity_over_time = (LinearLayout) findViewById(R.id.activity_over_time);
			activity_name = (TextView) findViewById(R.id.activity_name);
			activity_pels = (TextView) findViewById(R.id.activity_pels);
			activity_bm = (TextView) findViewById(R.id.activity_bm);
			activity_start_txt = (TextView) findViewById(R.id.activity_start_txt);
			activity_over_txt = (TextView) findViewById(R.id.activity_over_txt);
			activity_over = (TextView) findViewById(R.id.activity_over);
			minute = (TextView) findViewById(R.id.minute);
			hour = (TextView) findViewById(R.id.hour);
			day = (TextView) findViewById(R.id.day);
		}
		
		public void setDate(ActivityResq item){
			activity_name.setText(item.getName());
			SimpleDateFormat sdf= new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			try {
				// A null or unreadable end time throws here and lands in the catch below.
				Date applyEnd = sdf.parse(item.getApplyEtime());
				long diff = System.currentTimeMillis() - applyEnd.getTime();
				// A negative diff means the sign-up end is still ahead; zero or more means it has
				// been reached.
				if(diff <0){
					long days =0, hours =0, min =0;
					long DAY_MILLS = 24 * 60 * 60 * 1000;
			        long HOURS_MILLS = 60 * 60 * 1000;
			        long MIN_MILLS = 60 * 1000;
			        
		            // Division and % truncate toward zero, so with a negative diff each part comes
		            // out negative and Math.abs gives its size. For example, 1 day 2 h 5 min 30 s
		            // ahead is diff -93,930,000, which gives days -1, remainder -7,530,000, hours
		            // -2, remainder -330,000 and min -5, shown as 01, 02 and 05, with the seconds
		            // dropped.
		            days = diff / DAY_MILLS;
		            day.setText(covertime(Math.abs(days)));
		            diff = diff % DAY_MILLS;
		            hours =diff / HOURS_MILLS;
		            hour.setText(covertime(Math.abs(hours)));
		            diff = diff % HOURS_MILLS;
		            min = diff / MIN_MILLS;
		            minute.setText(covertime(Math.abs(min)));
					// INVISIBLE rather than GONE keeps each view's space, so the row keeps the
					// same layout in both states.
					activity_over_txt.setVisibility(View.INVISIBLE);
					activity_over_time.setVisibility(View.VISIBLE);
					activity_start_txt.setVisibility(View.VISIBLE);
				}else{
					activity_over_txt.setVisibility(View.VISIBLE);
					activity_over_time.setVisibility(View.INVISIBLE);
					activity_start_txt.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				// An end time that cannot be read counts as over, as isOver() has it.
				activity_over_txt.setVisibility(View.VISIBLE);
				activity_over_time.setVisibility(View.INVISIBLE);
				activity_start_txt.setVisibility(View.INVISIBLE);
			}
			// The ended or ongoing state comes from isOver(), separately from the countdown above,
			// and picks which label shows and whether the cover goes through loaderblackImage or
			// loaderImage.
			if(item.isOver()){
				//活动结束
				activity_bm.setVisibility(View.INVISIBLE);
				activity_over.setVisibility(View.VISIBLE);
				ImageLoaderOperate.getInstance(mContext).loaderblackImage(item.getCoverImgUrl(), activity_img);
			}else{
				//活动进行中
				activity_bm.setVisibility(View.VISIBLE);
				activity_over.setVisibility(View.INVISIBLE);
				ImageLoaderOperate.getInstance(mContext).loaderImage(item.getCoverImgUrl(), activity_img);
			}
			activity_pels.setText("参加活动人数为"+item.getApplys()+"人");
		}
		/**
		 * Pads values under 10 to two digits, e.g. 7 becomes "07"; 12 stays "12", and 100 or more
		 * keeps all its digits.
		 */
		private String covertime(long t){
			return t < 10 ? "0"+ t : t+"";
		}
	}
}
