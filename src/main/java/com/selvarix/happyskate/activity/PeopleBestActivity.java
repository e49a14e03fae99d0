/*
 * Shows a user's best records from data handed over by the previous screen, with no network
 * request of its own. onCreate reads the name, the avatar URL and a serialized BestLevelResq from
 * the extras. setBest then routes each BestLevel by its project key to one pair of views. Totals
 * go through twoPoint, durations in seconds through getdwtime, and record dates through
 * coverttime.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.model.BestLevel;
import com.selvarix.happyskate.model.BestLevelResq;
import com.selvarix.happyskate.utils.ImageLoaderOperate;
import com.selvarix.happyskate.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PeopleBestActivity extends ActivitySupport {
	@ViewInject(R.id.back)private ImageView back;
	@ViewInject(R.id.peo_img)private CircleImageView peo_img;
	@ViewInject(R.id.name)private TextView name;
	
	@ViewInject(R.id.z_lc)private TextView z_lc;
	@ViewInject(R.id.z_time)private TextView z_time;
	@ViewInject(R.id.z_axlc)private TextView z_axlc;
	
	@ViewInject(R.id.my_fivetime)private RelativeLayout my_fivetime;
	@ViewInject(R.id.my_tentime)private RelativeLayout my_tentime;
	@ViewInject(R.id.my_sixtime)private RelativeLayout my_sixtime;
	@ViewInject(R.id.my_least)private RelativeLayout my_least;
	@ViewInject(R.id.my_long)private RelativeLayout my_long;
	
	@ViewInject(R.id.fast_count)private TextView fast_count;
	@ViewInject(R.id.least_count)private TextView least_count;
	@ViewInject(R.id.sixtime_count)private TextView sixtime_count;
	@ViewInject(R.id.fivetime_count)private TextView fivetime_count;
	@ViewInject(R.id.tentime_count)private TextView tentime_count;
	@ViewInject(R.id.long_count)private TextView long_count;
	
	@ViewInject(R.id.fast_time)private TextView fast_time;
	@ViewInject(R.id.least_time)private TextView least_time;
	@ViewInject(R.id.sixtime_time)private TextView sixtime_time;
	@ViewInject(R.id.fivetime_time)private TextView fivetime_time;
	@ViewInject(R.id.tentime_time)private TextView tentime_time;
	@ViewInject(R.id.long_time)private TextView long_time;
	
	/**
	 * These are the patterns coverttime uses: the server timestamp format going in, and the short
	 * date shown on screen coming out.
	 */
	String DATE_FORMAT = "yyyy/MM/dd";
	String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Locale.US keeps the decimal separator a dot, so twoPoint can parse its own output back with
	 * Double.parseDouble.
	 */
	DecimalFormat df=new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));//保留两位小数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_best);	
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			// Any exception here is swallowed, including a NumberFormatException thrown from
			// setBest. Views not yet filled when that happens keep their layout defaults.
			try {
				String nickname = bundle.getString("name");
				String img = bundle.getString("img");
				name.setText(nickname);
				ImageLoaderOperate.getInstance(this).loaderUserImage(img, peo_img);
				Serializable object = bundle.getSerializable("data");
				if (object!=null) {
					BestLevelResq levels =(BestLevelResq)object;  
					setBest(levels);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Project keys not matched below are ignored, and a key that appears twice leaves the later
	 * entry's values on screen. total_time arrives in seconds and is shown in hours: 5400 becomes
	 * 1.5 after twoPoint. Record counts are shown as the raw result with a unit appended, and
	 * their dates come from updateTime.
	 */
	public void setBest(BestLevelResq bs){
		for (BestLevel bestLevel:bs.getBestLevels()) {
			if (bestLevel.getProject().equals("love_mileage")) {
				double d = Double.parseDouble(bestLevel.getResult());
				z_axlc.setText(""+twoPoint(d));
			} else if (bestLevel.getProject().equals("total_mileage")) {
				double d = Double.parseDouble(bestLevel.getResult());
				z_lc.setText(""+twoPoint(d));
			} else if (bestLevel.getProject().equals("total_time")	) {
				double d = Double.parseDouble(bestLevel.getResult());
				z_time.setText(""+twoPoint(d/3600));
			} else if (bestLevel.getProject().equals("fastest_speed")	) {
				fast_time.setText(coverttime(bestLevel.getUpdateTime()));
				fast_count.setText(""+bestLevel.getResult()+"km/h");
			} else if (bestLevel.getProject().equals("farthest_distance")	) {
				least_time.setText(coverttime(bestLevel.getUpdateTime()));
				least_count.setText(""+bestLevel.getResult()+"km");
			} else if (bestLevel.getProject().equals("longest_time")	) {
				long_time.setText(coverttime(bestLevel.getUpdateTime()));
				long_count.setText(getdwtime(bestLevel.getResult()));
			} else if (bestLevel.getProject().equals("six_point_six_shorest_time")	) {
				sixtime_time.setText(coverttime(bestLevel.getUpdateTime()));
				sixtime_count.setText(getdwtime(bestLevel.getResult()));
			} else if (bestLevel.getProject().equals("half_marathon_shorest_time")	) {
				fivetime_time.setText(coverttime(bestLevel.getUpdateTime()));
				fivetime_count.setText(getdwtime(bestLevel.getResult()));
			} else if (bestLevel.getProject().equals("all_marathon_shorest_time")	) {
				tentime_time.setText(coverttime(bestLevel.getUpdateTime()));
				tentime_count.setText(getdwtime(bestLevel.getResult()));
			}
		}
	}
	
	
	/**
	 * 将yyyy-MM-dd HH:mm:ss字符串转换成yyyy/MM/dd字符串
	 * 
	 * @param d
	 *            被转换的yyyy-MM-dd HH:mm:ss字符串
	 * @return 转换后的yyyy/MM/dd字符串，解析失败时为空字符串
	 */
	private String coverttime(String d) {
		// Both formatters use the default locale and are built on each call, so the method keeps
		// no shared state.
		SimpleDateFormat sf = new SimpleDateFormat(DATE_TIME_FORMAT);
		SimpleDateFormat sf_d = new SimpleDateFormat(DATE_FORMAT);

		String s="";
		try {
			Date dt = sf.parse(d);
			s= sf_d.format(dt);
		} catch (ParseException e) {
		
		}

		return s;
	}
	
	/**
	 * Turns a whole number of seconds into hours and minutes, dropping leftover seconds and
	 * omitting the hours part when it is zero. For example, 3725 gives "1h2min" and 59 gives
	 * "0min". A non-integer string throws NumberFormatException.
	 */
	private String getdwtime(String d){
		String r="";
		int seconds = Integer.parseInt(d);
		int h=seconds/3600;
		if (h>0) {
			r+=h+"h";
		}
		int min=(seconds%3600)/60;
		r+=min+"min";
		return r;
	}
	
	/**
	 * 保留两位小数
	 * @param d 输入的double数字
	 * @return 返回保留后的double数字（取绝对值）
	 */
	private double twoPoint(double d) {
		// Rounds to two places and parses the text back, so trailing zeros vanish when the caller
		// appends the double to a string. For example, 3.14159 shows as 3.14, while 2.5 formats as
		// "2.50" and shows as 2.5.
		return Double.parseDouble(df.format(Math.abs(d)));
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
	 * Only the back view is bound; it closes this screen and returns to the caller.
	 */
	@SuppressLint("ResourceAsColor")
	@OnClick({R.id.back})
	public void click(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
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
