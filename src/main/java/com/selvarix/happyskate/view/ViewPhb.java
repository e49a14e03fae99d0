/*
 * Builds a leaderboard screen with four ranking lists: day, week and month mileage boards under
 * one tab group, and an "all" board under a second tab. Tab taps go through click to switchphb and
 * switchtime, which toggle selection and visibility and make sure the shown list has an adapter.
 * Data arrives through setdate, which copies entries into the per-category list its adapter
 * already holds and refreshes it. A list's refresh callback sets that list's flag and asks the
 * fragment for data; stopallref and stopaxref later end the refresh only on flagged lists. Each
 * adapter shows the viewer's own entry as row 0, ahead of the ranked entries.
 */
package com.selvarix.happyskate.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.activity.PeopleDetailActivity;
import com.selvarix.happyskate.fragment.PhbFragment;
import com.selvarix.happyskate.model.Ranking;
import com.selvarix.happyskate.utils.ImageLoaderOperate;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ViewPhb extends LinearLayout{
	@ViewInject(R.id.phb_day_list)
	private XListView phb_day_list;
	
	@ViewInject(R.id.phb_week_list)
	private XListView phb_week_list;
	
	@ViewInject(R.id.phb_month_list)
	private XListView phb_month_list;
	
	@ViewInject(R.id.phb_axs_list)
	private XListView phb_axs_list;
	
	@ViewInject(R.id.phb_today)
	private TextView phb_today;
	
	@ViewInject(R.id.phb_week)
	private TextView phb_week;
	
	@ViewInject(R.id.phb_month)
	private TextView phb_month;
	
	@ViewInject(R.id.phb_all)
	private TextView phb_all;
	
	@ViewInject(R.id.phb_axs)
	private TextView phb_axs;
	
	@ViewInject(R.id.phb_all_group)
	private RelativeLayout phb_all_group;
	
	@ViewInject(R.id.phb_axs_group)
	private RelativeLayout phb_axs_group;
	
	/**
	 * Backing lists owned by this view; setdate refills them in place, so each adapter keeps
	 * pointing at the same list object.
	 */
	List<Ranking> daylists=new ArrayList<Ranking>();
	List<Ranking> weeklists=new ArrayList<Ranking>();
	List<Ranking> mouthlists=new ArrayList<Ranking>();
	List<Ranking> alllists=new ArrayList<Ranking>();
	/**
	 * Created lazily by switchtime or setdate, one per list; a null adapter means that list has
	 * not yet been shown or filled.
	 */
	myBaseAdapter dayBaseAdapter;
	myBaseAdapter weekBaseAdapter;
	myBaseAdapter monthBaseAdapter;
	myBaseAdapter axBaseAdapter;
	/**
	 * The viewer's own entry per board, shown in row 0; null renders as a per-board empty message.
	 */
	Ranking dayRanking,weekRanking,mouthRanking,allRanking;
	private MainActivity mContext;
	/**
	 * Tracks the board in view: day, week or month from switchtime, or all from switchphb(2).
	 */
	String currentCat;
	/**
	 * Set by each list's refresh callback and cleared by stopallref or stopaxref, so stopRefresh
	 * is called only on lists that started a refresh.
	 */
	boolean isaxRefresh=false;
	boolean isweekRefresh=false;
	boolean isdayRefresh=false;
	boolean ismonthRefresh=false;
	/**
	 * Row view for every board: inflates item_shuayou into itself and caches its child views;
	 * setCat must come before setDate or setDateFirst, since both call cat.equals.
	 */
	public class ActivityView extends LinearLayout{
		Context mContext;
		private CircleImageView peo_img;
		private ImageView next;
		private TextView kong_content;
		private TextView ms;
		private TextView duan_txt;
		private TextView long_txt;
		private TextView count;
		private TextView nikename;
		private TextView szd;
		private TextView lc_count;
		private RelativeLayout content;
		private RelativeLayout title;
		private String cat;

		public ActivityView(Context context) {
			super(context);
			init(context);
		}
		
		private void init(Context context){
			this.mContext=context;
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 mInflater.inflate(R.layout.item_shuayou, this);
			peo_img=(CircleImageView)findViewById(R.id.peo_img);
			next=(ImageView)findViewById(R.id.next);
			duan_txt=(TextView)findViewById(R.id.duan_txt);
			long_txt=(TextView)findViewById(R.id.long_txt);
			count=(TextView)findViewById(R.id.count);
			nikename=(TextView)findViewById(R.id.nikename);
			szd=(TextView)findViewById(R.id.szd);
			lc_count=(TextView)findViewById(R.id.lc_count);
			kong_content=(TextView)findViewById(R.id.kong_content);
			ms=(TextView)findViewById(R.id.ms);
			content=(RelativeLayout)findViewById(R.id.content);
			title=(RelativeLayout)findViewById(R.id.title);
		}
		
		/**
		 * 当前查看模式
		 * @param cat
		 */
		public void setCat(String cat){
			this.cat=cat;
		}
		
		public void setDate(Ranking item){
			
			// Resets every visibility that setDateFirst may have changed, because a row recycled
			// from position 0 can come back here.
			duan_txt.setVisibility(View.VISIBLE);
			long_txt.setVisibility(View.GONE);
			kong_content.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			
			count.setText(item.getRanking()+"");
			// Ranks 1, 2 and 3 get their own badge backgrounds; any other rank, such as 4 or 0,
			// falls to bg_round04.
			switch(item.getRanking()){
			case 1:
				count.setBackgroundResource(R.drawable.bg_round01);
				break;
			case 2:
				count.setBackgroundResource(R.drawable.bg_round02);
				break;
			case 3:
				count.setBackgroundResource(R.drawable.bg_round03);
				break;
			default:
				count.setBackgroundResource(R.drawable.bg_round04);
				break;
			}
			
			// A null avatar URL shows the default head image; setting it explicitly also replaces
			// an image left over from a recycled row.
			if (item.getAvatarUrl() != null) {
				ImageLoaderOperate.getInstance(mContext).loaderUserImage(item.getAvatarUrl(), peo_img);
			}else {
				peo_img.setImageResource(R.drawable.img_head02);
			}
			
			nikename.setText(item.getNickname());
			// A province of null or the literal text "null" shows only the city; otherwise a
			// province P and city C show as "P-C".
			if (item.getProvince()==null||item.getProvince().equals("null")) {
				szd.setText(item.getCity());
			}else {
				szd.setText(item.getProvince()+"-"+item.getCity());
			}
			
			// The mileage label prefix follows cat; for a cat other than the four known values the
			// label keeps whatever text it had.
			if (cat.equals("day")) {
				lc_count.setText("今日里程: "+item.getMileage()+"公里");
			}else if (cat.equals("week")) {
				lc_count.setText("本周里程: "+item.getMileage()+"公里");
			}else if (cat.equals("all")) {
				lc_count.setText("总里程: "+item.getMileage()+"公里");
			}else if (cat.equals("month")) {
				lc_count.setText("本月里程: "+item.getMileage()+"公里");
			}
		}
		
		/**
		 * Fills row 0 with the viewer's own entry: long text and title shown, arrow hidden, and a
		 * null item replaced by a per-board empty message.
		 */
		public void setDateFirst(Ranking item){
			duan_txt.setVisibility(View.GONE);
			long_txt.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			if (item==null) {
				kong_content.setVisibility(View.VISIBLE);
				if (cat.equals("day")) {
					kong_content.setText("你今日还没有刷街记录");
				}else if (cat.equals("week")) {
					kong_content.setText("你本周还没有刷街记录");
				}else if (cat.equals("all")) {
					kong_content.setText("你还没有爱心刷记录哦");
				}else if (cat.equals("month")) {
					kong_content.setText("你本月还没有刷街记录");
				}
				content.setVisibility(View.GONE);
			}else {
				kong_content.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				count.setText(item.getRanking()+"");
				// The viewer's row always uses the plain badge, even for ranks 1 to 3.
				count.setBackgroundResource(R.drawable.bg_round04);
				if (item.getAvatarUrl() != null) {
					ImageLoaderOperate.getInstance(mContext).loaderUserImage(item.getAvatarUrl(), peo_img);
				}else {
					peo_img.setImageResource(R.drawable.img_head02);
				}
				
				nikename.setText(item.getNickname());
				if (item.getProvince()==null||item.getProvince().equals("null")) {
					szd.setText(item.getCity());
				}else {
					szd.setText(item.getProvince()+"-"+item.getCity());
				}
				
				if (cat.equals("day")) {
					lc_count.setText("今日里程: "+item.getMileage()+"公里");
				}else if (cat.equals("week")) {
					lc_count.setText("本周里程: "+item.getMileage()+"公里");
				}else if (cat.equals("all")) {
					lc_count.setText("总里程: "+item.getMileage()+"公里");
				}else if (cat.equals("month")) {
					lc_count.setText("本月里程: "+item.getMileage()+"公里");
				}
			}
			// The note under the title describes each board's recording window and is set for null
			// and non-null items alike.
			if (cat.equals("day")) {
				ms.setText("日榜单数据记录时间为\n当日03:00am-次日02:59am");
			}else if (cat.equals("week")) {
				ms.setText("周榜单数据记录时间为\n星期一03:00am-下周一02:59am");
			}else if (cat.equals("all")) {
				ms.setText("爱心刷总榜数据记录为\n刷友爱心刷总里程");
			}else if (cat.equals("month")) {
				ms.setText("月榜单数据记录时间为\n每月1号03:00am-下月1号02:59am");
			}
		}
	}
	/**
	 * Opens the detail screen for a tapped ranked row, passing its getUsersn value under the key
	 * "data"; rows with a null tag are skipped and any exception during this is caught, so the tap
	 * then does nothing.
	 */
	OnClickListener vClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getTag()!=null) {
				try {
					Ranking item=(Ranking)v.getTag();
					Bundle bundle = new Bundle(); 
			   		bundle.putString("data", item.getUsersn());   //传值给下一个界面
			   		Intent intent  = new Intent(mContext,PeopleDetailActivity.class);
			   		intent.putExtras(bundle);
			   		mContext.startActivity(intent);
				} catch (Exception e) {
				}
				
			}
		}
	};
	
	/**
	 * Adapter for one board: row 0 is the single ranking entry and later rows map to lists; fields
	 * are public so setdate and switchtime can swap them before notifyDataSetChanged.
	 */
	private class myBaseAdapter extends BaseAdapter{
		public List<Ranking> lists;
		public Ranking ranking;
		public String catString;
		
		public myBaseAdapter(List<Ranking> lists,Ranking ranking,String catString){
			this.lists=lists;
			this.ranking=ranking;
			this.catString=catString;
		}
		
		@Override
		public int getCount() {
			// One extra row for the viewer's entry, so an empty list still yields one row; for
			// example 3 entries give 4 rows.
			return lists.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityView shuaActivityView;
			// Reuses a recycled row when given one, otherwise builds a new ActivityView; either
			// way every shown field is reset below.
			if (convertView==null) {
				shuaActivityView=new ActivityView(mContext);
				convertView=shuaActivityView;
			}else {
				shuaActivityView=(ActivityView)convertView;
			}
			
			shuaActivityView.setCat(catString);
			// Position 0 shows ranking; position p maps to lists.get(p - 1), so position 1 shows
			// the first entry.
			if (position==0) {
				shuaActivityView.setDateFirst(ranking);
				shuaActivityView.setTag(null); // a recycled data row's tag would open that user
			}else {
				shuaActivityView.setDate(lists.get(position-1));
				shuaActivityView.setTag(lists.get(position-1));
				shuaActivityView.setOnClickListener(vClickListener);
			}
			return convertView;
		}
	}
	
	PhbFragment phbFragment;
	
	/**
	 * initview runs before phbFragment is set; the refresh listeners read that field only when
	 * they fire, not when they are registered.
	 */
	public ViewPhb(MainActivity context,PhbFragment mPhbFragment) {
		super(context);
		initview(context);
		this.phbFragment=mPhbFragment;
	}

	private void initview(MainActivity context) {
		mContext=context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Views must be inflated before ViewUtils.inject fills the @ViewInject fields and binds
		 // the @OnClick handler; the setup below uses those fields.
		 mInflater.inflate(R.layout.view_phb, this);
		 ViewUtils.inject(this);
		 
		 // Load-more is off and refresh on for each list, so only the onRefresh callbacks do work.
		 phb_day_list.setPullLoadEnable(false);
		 phb_day_list.setPullRefreshEnable(true);
		 phb_axs_list.setPullLoadEnable(false);
		 phb_axs_list.setPullRefreshEnable(true);
		 
		 phb_day_list.setPullLoadEnable(false);
		 phb_day_list.setPullRefreshEnable(true);
		 // Each refresh callback flags its list before requesting data, so the matching stop
		 // method can end that list's refresh.
		 phb_day_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(View view) {
				isdayRefresh=true;
				phbFragment.GetRungk("day");
			}
			
			@Override
			public void onLoadMore(View view) {
			}
		 });
		 phb_week_list.setPullLoadEnable(false);
		 phb_week_list.setPullRefreshEnable(true);
		 phb_week_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(View view) {
				isweekRefresh=true;
				phbFragment.GetRungk("week");
			}
			
			@Override
			public void onLoadMore(View view) {
			}
		 });
		 phb_month_list.setPullLoadEnable(false);
		 phb_month_list.setPullRefreshEnable(true);
		 phb_month_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(View view) {
				ismonthRefresh=true;
				phbFragment.GetRungk("month");
			}
			
			@Override
			public void onLoadMore(View view) {
			}
		 });
		 // The all board refreshes through GetRungLove, and its flag is cleared by stopaxref
		 // rather than stopallref.
		 phb_axs_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(View view) {
				isaxRefresh=true;
				phbFragment.GetRungLove();
			}
			
			@Override
			public void onLoadMore(View view) {
			}
		 });
		
		 // Starts on the first tab group, which switchtime(1) sets to the day board.
		 switchphb(1);
	}
	
	/**
	 * 切换排行榜
	 * @param phbid
	 * 排行榜id，
	 * 1：刷街排行一二级切换 
	 * 2：爱心刷一级切换
	 */
	private void switchphb(int phbid){
		// 1 shows the day, week and month group and resets it to day; 2 shows the all group with
		// currentCat set to all; other ids change nothing.
		switch (phbid) {
		case 1:
			phb_all.setSelected(true);
			phb_axs.setSelected(false);
			phb_all_group.setVisibility(View.VISIBLE);
			phb_axs_group.setVisibility(View.INVISIBLE);
			switchtime(1);
			break;
			
		case 2:
			phb_all.setSelected(false);
			phb_axs.setSelected(true);
			phb_all_group.setVisibility(View.INVISIBLE);
			phb_axs_group.setVisibility(View.VISIBLE);
			currentCat="all";
			break;
		}
	}
	
	/**
	 * Takes new entries and the viewer's entry for one category; entries are copied into this
	 * view's own list, so later changes to the caller's list do not show. An unknown cat is
	 * ignored.
	 */
	public void setdate(List<Ranking> lists,Ranking sRanking,String cat){
		
		if (cat.equals("day")) {
			daylists.clear();
			daylists.addAll(lists);
			dayRanking=sRanking;
			
			if (dayBaseAdapter==null) {
				dayBaseAdapter=new myBaseAdapter(daylists,dayRanking,cat);
				phb_day_list.setAdapter(dayBaseAdapter);
			}else {
				// The list is already the same object, but the ranking field was replaced above
				// while the adapter holds its own reference, so both are reassigned before
				// notifying.
				dayBaseAdapter.lists=daylists;
				dayBaseAdapter.ranking=dayRanking;
				dayBaseAdapter.notifyDataSetChanged();
			}
		}else if (cat.equals("week")) {
			weeklists.clear();
			weeklists.addAll(lists);
			weekRanking=sRanking;
			if (weekBaseAdapter==null) {
				weekBaseAdapter=new myBaseAdapter(weeklists,weekRanking,cat);
				
				phb_week_list.setAdapter(weekBaseAdapter);
			}else {
				weekBaseAdapter.lists=weeklists;
				weekBaseAdapter.ranking=weekRanking;
				weekBaseAdapter.notifyDataSetChanged();
			}
		}else if (cat.equals("month")) {
			mouthlists.clear();
			mouthlists.addAll(lists);
			mouthRanking=sRanking;
			if (monthBaseAdapter==null) {
				monthBaseAdapter=new myBaseAdapter(mouthlists,mouthRanking,cat);
				phb_month_list.setAdapter(monthBaseAdapter);
			}else {
				monthBaseAdapter.lists=mouthlists;
				monthBaseAdapter.ranking=mouthRanking;
				monthBaseAdapter.notifyDataSetChanged();
			}
		}else if (cat.equals("all")) {
			alllists.clear();
			alllists.addAll(lists);
			allRanking=sRanking;
			if (axBaseAdapter==null) {
				axBaseAdapter=new myBaseAdapter(alllists,allRanking,cat);
				phb_axs_list.setAdapter(axBaseAdapter);
			}else {
				axBaseAdapter.lists=alllists;
				axBaseAdapter.ranking=allRanking;
				axBaseAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Ends refresh only on the day, month and week lists whose flag is set, clearing each flag so
	 * a repeated call does nothing.
	 */
	public void stopallref(){
		if (isdayRefresh) {
			isdayRefresh=false;
			phb_day_list.stopRefresh();
		}
		if (ismonthRefresh) {
			ismonthRefresh=false;
			phb_month_list.stopRefresh();
		}
		if (isweekRefresh) {
			isweekRefresh=false;
			phb_week_list.stopRefresh();
		}
	}
	
	public void stopaxref(){
		if (isaxRefresh) {
			isaxRefresh=false;
			phb_axs_list.stopRefresh();
		}
	}
	
	/**
	 * 刷街排行榜切换时间
	 * @param timeid
	 * 时间id
	 */
	private void switchtime(int timeid){
		// Each case selects one time tab, shows its list and hides the other two; an adapter built
		// here before any data arrives has an empty list and null entry, which renders one
		// empty-message row.
		switch (timeid) {
		case 1:
			phb_today.setSelected(true);
			phb_week.setSelected(false);
			phb_month.setSelected(false);
			phb_day_list.setVisibility(View.VISIBLE);
			phb_week_list.setVisibility(View.INVISIBLE);
			phb_month_list.setVisibility(View.INVISIBLE);
			currentCat="day";
			if (dayBaseAdapter==null) {
				dayBaseAdapter=new myBaseAdapter(daylists,dayRanking,currentCat);
				phb_day_list.setAdapter(dayBaseAdapter);
			}else {
				dayBaseAdapter.lists=daylists;
				dayBaseAdapter.ranking=dayRanking;
				dayBaseAdapter.notifyDataSetChanged();
			}
			
			break;
			
		case 2:
			phb_today.setSelected(false);
			phb_week.setSelected(true);
			phb_month.setSelected(false);
			phb_day_list.setVisibility(View.INVISIBLE);
			phb_week_list.setVisibility(View.VISIBLE);
			phb_month_list.setVisibility(View.INVISIBLE);
			currentCat="week";
			if (weekBaseAdapter==null) {
				weekBaseAdapter=new myBaseAdapter(weeklists,weekRanking,currentCat);
				
				phb_week_list.setAdapter(weekBaseAdapter);
			}else {
				weekBaseAdapter.lists=weeklists;
				weekBaseAdapter.ranking=weekRanking;
				weekBaseAdapter.notifyDataSetChanged();
			}
			break;
			
		case 3:
			phb_today.setSelected(false);
			phb_week.setSelected(false);
			phb_month.setSelected(true);
			phb_day_list.setVisibility(View.INVISIBLE);
			phb_week_list.setVisibility(View.INVISIBLE);
			phb_month_list.setVisibility(View.VISIBLE);
			currentCat="month";
			if (monthBaseAdapter==null) {
				monthBaseAdapter=new myBaseAdapter(mouthlists,mouthRanking,currentCat);
				phb_month_list.setAdapter(monthBaseAdapter);
			}else {
				monthBaseAdapter.lists=mouthlists;
				monthBaseAdapter.ranking=mouthRanking;
				monthBaseAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	@OnClick(value={R.id.phb_all,R.id.phb_axs,R.id.phb_today,R.id.phb_week,R.id.phb_month})
	public void click(View v){
		// phb_all and phb_axs switch the tab group; today, week and month switch the time board
		// inside the first group.
		switch (v.getId()) {
		//刷友排行
		case R.id.phb_all:
			switchphb(1);
			break;
		case R.id.phb_axs:
			switchphb(2);
			break;
			
		//当日，周，月
		case R.id.phb_today:
			switchtime(1);
			break;
		case R.id.phb_week:
			switchtime(2);
			break;
		case R.id.phb_month:
			switchtime(3);
			break;
		}
	}
}
