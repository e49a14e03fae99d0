/*
 * A profile panel that inflates the view_my layout into itself, binds its widgets through
 * annotations, fills them from a best-records response and a user record, and routes taps to other
 * screens. setBest writes the counts and, for each record, a formatted value, a date and a skate
 * id. click later reads those ids, along with the nickname and avatar kept by setUerinfo. Every
 * tap first checks the session and asks the host activity to open login when the user is not
 * logged in. A record row opens the detail screen only once setBest has stored a non-zero id for
 * it.
 */
package com.selvarix.happyskate.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.activity.DetailActivity;
import com.selvarix.happyskate.activity.EdituserinfoActivity;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.activity.MyAixinshuaActivity;
import com.selvarix.happyskate.activity.MyShuajieActivity;
import com.selvarix.happyskate.model.BestLevel;
import com.selvarix.happyskate.model.BestLevelResq;
import com.selvarix.happyskate.model.Userinfo;
import com.selvarix.happyskate.utils.ImageLoaderOperate;
import com.selvarix.happyskate.utils.Session;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ViewMy extends LinearLayout {
	private MainActivity mContext;

	@ViewInject(R.id.user_name)
	private TextView user_name;// 用户名称
	@ViewInject(R.id.user_img)
	private CircleImageView user_img;// 用户头像view;

	@ViewInject(R.id.ax_lc_count)
	private TextView ax_lc_count;// 爱心刷街累计划行里程数

	@ViewInject(R.id.sj_count)
	private TextView sj_count;
	@ViewInject(R.id.love_count)
	private TextView love_count;

	@ViewInject(R.id.my_fast)
	private RelativeLayout my_fast;
	@ViewInject(R.id.fast_time)
	private TextView fast_time;// 最快时间;
	@ViewInject(R.id.fast_count)
	private TextView fast_count;// 最快数

	@ViewInject(R.id.my_least)
	private RelativeLayout my_least;
	@ViewInject(R.id.least_time)
	private TextView least_time;// 最远距离
	@ViewInject(R.id.least_count)
	private TextView least_count;

	@ViewInject(R.id.my_long)
	private RelativeLayout my_long;
	@ViewInject(R.id.long_time)
	private TextView long_time;// 最长时间;
	@ViewInject(R.id.long_count)
	private TextView long_count;

	@ViewInject(R.id.my_sixtime)
	private RelativeLayout my_sixtime;
	@ViewInject(R.id.sixtime_time)
	private TextView sixtime_time;// 6.6 项目最短时间
	@ViewInject(R.id.sixtime_count)
	private TextView sixtime_count;

	@ViewInject(R.id.my_fivetime)
	private RelativeLayout my_fivetime;
	@ViewInject(R.id.fivetime_time)
	private TextView fivetime_time;// 半程马拉松最短时间;21097.5m
	@ViewInject(R.id.fivetime_count)
	private TextView fivetime_count;

	@ViewInject(R.id.my_tentime)
	private RelativeLayout my_tentime;
	@ViewInject(R.id.tentime_time)
	private TextView tentime_time;// 全程马拉松最短时间;42195m
	@ViewInject(R.id.tentime_count)
	private TextView tentime_count;

	@ViewInject(R.id.long_next)
	private ImageView long_next;
	@ViewInject(R.id.least_next)
	private ImageView least_next;

	@ViewInject(R.id.fast_next)
	private ImageView fast_next;

	@ViewInject(R.id.sixtime_next)
	private ImageView sixtime_next;

	@ViewInject(R.id.fivetime_next)
	private ImageView fivetime_next;

	@ViewInject(R.id.tentime_next)
	private ImageView tentime_next;

	@ViewInject(R.id.all_lc_count)
	private TextView all_lc_count;// 累计总行里程数

	@ViewInject(R.id.all_time_count)
	private TextView all_time_count;// 累计总轮滑时间

	@ViewInject(R.id.img_set)
	private ImageView img_set;
	
	@ViewInject(R.id.my_sj)
	private RelativeLayout my_sj;// 我的刷街
	@ViewInject(R.id.my_love)
	private RelativeLayout my_love;// 爱心刷街

	/**
	 * Skate ids of the best records, filled by setBest. 0 means no record arrived for that row,
	 * and click then ignores taps on it.
	 */
	private int fastSakeid = 0;
	private int longSakeid = 0;
	private int leastSakeid = 0;
	private int Sakeid6 = 0;
	private int Sakeid5 = 0;
	private int Sakeid10 = 0;

	String DATE_FORMAT = "yyyy/MM/dd";
	String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Two decimals with US symbols, so the separator is always a dot and twoPoint can parse the
	 * text back with Double.parseDouble whatever the device locale.
	 */
	DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Kept from setUerinfo so they can be handed to the love-skate screen; they stay empty until
	 * setUerinfo runs.
	 */
	String name = "";
	String img = "";

	public ViewMy(MainActivity context) {
		super(context);
		initview(context);

	}

	private void initview(MainActivity context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the layout's views as children of this LinearLayout, which
		// is where the injection below looks up the annotated ids.
		inflater.inflate(R.layout.view_my, this);
		// Must follow inflation; run earlier, the lookups would find no views.
		ViewUtils.inject(this);

	}

	// 设置数据
	public void setBest(BestLevelResq bs) {

		// Appending "" turns the counts into strings; setText(int) would read the number as a
		// resource id.
		sj_count.setText(bs.getSkateCount() + "");
		love_count.setText(bs.getLoveCount() + "");
		// Each record is matched by exact project key and unknown keys are skipped. If a key
		// appears twice, the later record overwrites the earlier one. For the three totals, a
		// result that is not numeric throws out of the loop and leaves later rows unfilled.
		for (BestLevel bestLevel : bs.getBestLevels()) {

			if (bestLevel.getProject().equals("love_mileage")) {
				double d = Double.parseDouble(bestLevel.getResult());
				ax_lc_count.setText(twoPoint(d) + ""); // 小数点后两位
			} else if (bestLevel.getProject().equals("total_mileage")) {
				double d = Double.parseDouble(bestLevel.getResult());
				all_lc_count.setText(twoPoint(d) + ""); // 小数点后两位
			} else if (bestLevel.getProject().equals("total_time")) {
				double d = Double.parseDouble(bestLevel.getResult());
				// The total time is given in seconds and shown in hours, e.g. 5400 / 3600 = 1.5,
				// shown as "1.5" because twoPoint returns a double and drops trailing zeros.
				all_time_count.setText(twoPoint(d / 3600) + ""); // 小数点后两位
			} else if (bestLevel.getProject().equals("fastest_speed")) {
				fast_time.setText(coverttime(bestLevel.getUpdateTime()));
				// Speed and distance are shown exactly as received, with the unit appended. A
				// row's arrow becomes visible only when a record for it arrives.
				fast_count
						.setText(bestLevel.getResult() + "km/h");
				fastSakeid = bestLevel.getSkateId();
				fast_next.setVisibility(View.VISIBLE);
			} else if (bestLevel.getProject().equals("farthest_distance")) {
				least_time.setText(coverttime(bestLevel.getUpdateTime()));
				least_count
						.setText(bestLevel.getResult() + "km");
				leastSakeid = bestLevel.getSkateId();
				least_next.setVisibility(View.VISIBLE);
			} else if (bestLevel.getProject().equals("longest_time")) {
				long_time.setText(coverttime(bestLevel.getUpdateTime()));
				// This row uses getdwtime1, which also shows seconds; the three race rows below
				// use getdwtime, which drops them.
				long_count.setText(getdwtime1(bestLevel.getResult()));
				longSakeid = bestLevel.getSkateId();
				long_next.setVisibility(View.VISIBLE);
			} else if (bestLevel.getProject().equals(
					"six_point_six_shorest_time")) {
				sixtime_time.setText(coverttime(bestLevel.getUpdateTime()));
				sixtime_count.setText(getdwtime(bestLevel.getResult()));
				Sakeid6 = bestLevel.getSkateId();
				sixtime_next.setVisibility(View.VISIBLE);
			} else if (bestLevel.getProject().equals(
					"half_marathon_shorest_time")) {
				fivetime_time.setText(coverttime(bestLevel.getUpdateTime()));
				fivetime_count.setText(getdwtime(bestLevel.getResult()));
				Sakeid5 = bestLevel.getSkateId();
				fivetime_next.setVisibility(View.VISIBLE);
			} else if (bestLevel.getProject().equals(
					"all_marathon_shorest_time")) {
				tentime_time.setText(coverttime(bestLevel.getUpdateTime()));
				tentime_count.setText(getdwtime(bestLevel.getResult()));
				Sakeid10 = bestLevel.getSkateId();
				tentime_next.setVisibility(View.VISIBLE);
			}

		}
	}

	// 时间格式化
	private String coverttime(String d) {
		// Rewrites "yyyy-MM-dd HH:mm:ss" text as "yyyy/MM/dd" and drops the time of day. If
		// parsing fails, it returns an empty string. This local df hides the number-format field
		// of the same name.
		DateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
		DateFormat df2 = new SimpleDateFormat(DATE_FORMAT);
		Date date;
		String s = "";
		try {
			date = df.parse(d);
			s = df2.format(date);
		} catch (ParseException e) {
		
		}

		return s;
	}

	// 时间格式转换
	private String getdwtime(String d) {
		String r = "";
		// Blank text or the literal text "null" gives an empty string. Any other non-integer text
		// throws NumberFormatException back to setBest, unlike getdwtime1, which catches it.
		if (StringUtils.isBlank(d) || "null".equalsIgnoreCase(d)) {
		} else {
			int re = Integer.parseInt(d);
			// Trace: 3725 gives h = 1, so "1h"; then min = 3725 % 3600 / 60 = 125 / 60 = 2, so
			// "1h2min", and the remaining 5 seconds are dropped. 59 gives "0min", because the hour
			// part appears only when it is positive.
			int h = re / 3600;
			if (h > 0)
				r += h + "h";
			int min = re % 3600 / 60;
			r = r + min + "min";
		}

		return r;
	}

	// 时间格式转换
	private String getdwtime1(String d) {
		String r = "";
		// Any failure, such as non-numeric text, is caught, and the method then returns the empty
		// string.
		try {
			if (!StringUtils.isBlank(d) && !"null".equalsIgnoreCase(d)
					&& !d.isEmpty()) {
				int re = Integer.parseInt(d);
				int h = re / 3600;
				if (h > 0)
					r += h + "h";
				int min = re % 3600 / 60;
				r = r + min + "min";
				// Trace: 3725 gives "1h2min5sec", and 3600 gives "1h0min", because seconds are
				// appended only when non-zero.
				int s = re % 3600 % 60;
				if (s != 0)
					r = r + s + "sec";
			}
		} catch (Exception e) {
			
		}
		return r;
	}

	// 取绝对值并保留两位小数
	private double twoPoint(double d) {
		// The value is made positive, rounded through the two-decimal format, then parsed back,
		// e.g. -3.456 gives "3.46" and then 3.46.
		return Double.parseDouble(df.format(Math.abs(d)));
	}

	// 设置用户数据
	public void setUerinfo(Userinfo userinfo) {

		name = userinfo.getNickname();
		img = userinfo.getAvatarUrl();

		user_name.setText(userinfo.getNickname());
		// The avatar loads through the shared image loader; name and img keep the same values for
		// the love-skate screen.
		ImageLoaderOperate.getInstance(mContext).loaderUserImage(
				userinfo.getAvatarUrl(), user_img);
	}

	/**
	 * R.id.my_thebest is registered here but has no case below, so its taps fall to default and do
	 * nothing.
	 */
	@OnClick({ R.id.img_set, R.id.my_sj, R.id.my_love, R.id.my_thebest, R.id.my_fast,
			R.id.my_least, R.id.my_long, R.id.my_fivetime, R.id.my_tentime, R.id.my_sixtime })
	public void click(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.my_fast: // 最快记录
			// Each case starts with the same login check, so a logged-out user is sent to the
			// login screen instead of the target screen.
			if (Session.instance().isNotLogin()) {
				mContext.openLog();
			} else {
				if (fastSakeid != 0)
					goSkate(fastSakeid);
			}
			break;
		case R.id.my_least: // 最远记录
			if (Session.instance().isNotLogin()) {
				mContext.openLog();
			} else {
				if (leastSakeid != 0)
					goSkate(leastSakeid);
			}
			break;
		case R.id.my_long: // 最长记录
			if (Session.instance().isNotLogin()) {
				mContext.openLog();
			} else {
				if (longSakeid != 0)
					goSkate(longSakeid);
			}
			break;
		case R.id.my_sixtime:// 最短记录
			if (Session.instance().isNotLogin()) {
				mContext.openLog();
			} else {
				if (Sakeid6 != 0)
					goSkate(Sakeid6);
			}
			break;
		case R.id.my_fivetime:// 最短记录
			if (Session.instance().isNotLogin()) {
				mContext.openLog();
			} else {
				if (Sakeid5 != 0)
					goSkate(Sakeid5);
			}
			break;
		case R.id.my_tentime:// 最短记录
			if (Session.instance().isNotLogin()) {
				mContext.openLog();
			} else {
				if (Sakeid10 != 0)
					goSkate(Sakeid10);
			}
			break;
		case R.id.img_set:// 设置页面
			if (Session.instance().isNotLogin()) {
				mContext.openLog();
			} else {
				intent = new Intent(mContext, EdituserinfoActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.my_sj:// 我的刷街
			if (Session.instance().isNotLogin()) {
				mContext.openLog();
			} else {
				Intent sjintent = new Intent(mContext, MyShuajieActivity.class);
				mContext.startActivity(sjintent);
			}

			break;
		case R.id.my_love:// 爱心刷街
			if (Session.instance().isNotLogin()) {
				mContext.openLog();
			} else {
				// Passes the avatar and nickname kept by setUerinfo, plus the session's user
				// serial; both are empty strings if setUerinfo has not run.
				Bundle pbundle=new Bundle();
				pbundle.putString("img", img);
				pbundle.putString("name", name);
				pbundle.putString("user", Session.instance().getUsersn());
				Intent axintent = new Intent(mContext, MyAixinshuaActivity.class);
				axintent.putExtras(pbundle);
				mContext.startActivity(axintent);
			}

			break;
		default:
			break;
		}
	}

	// 跳转到刷街详情页面
	private void goSkate(int skateid) {
		Bundle bundle = new Bundle();
		// "from" is set to 2, and the int id is widened and stored as a long under "data", so the
		// receiver must read it as a long.
		bundle.putInt("from", 2);
		bundle.putLong("data", skateid);
		Intent intent = new Intent(mContext, DetailActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

}
