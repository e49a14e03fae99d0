/*
 * Shows another user's public profile, identified by the "data" extra, and lets the current device
 * like it once. onCreate sends two requests through httpost, one for the profile and one for the
 * best records. httpPostSucces tells the replies apart by tag and stores them in userinfo and
 * levels, which the click handlers later forward to PeopleBestActivity and MyAixinshuaActivity.
 * Likes are remembered in a local UserZan table keyed by the viewed user and the device serial
 * from Session, so a repeat like is refused even across visits.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.BestLevel;
import com.selvarix.happyskate.model.BestLevelResq;
import com.selvarix.happyskate.model.GetUserinfoReq;
import com.selvarix.happyskate.model.UserZan;
import com.selvarix.happyskate.model.Userinfo;
import com.selvarix.happyskate.model.ZanReq;
import com.selvarix.happyskate.utils.ImageLoaderOperate;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PeopleDetailActivity extends ActivitySupport {
	@ViewInject(R.id.back)private ImageView back;
	@ViewInject(R.id.zan)private TextView zan;
	@ViewInject(R.id.back_img)private RelativeLayout back_img;
	@ViewInject(R.id.peo_img)private CircleImageView peo_img;
	@ViewInject(R.id.peo_name)private TextView peo_name;
	@ViewInject(R.id.peo_city)private TextView peo_city;
	@ViewInject(R.id.peo_data)private TextView peo_data;
	@ViewInject(R.id.best)private RelativeLayout best;
	@ViewInject(R.id.aixin)private RelativeLayout aixin;
	@ViewInject(R.id.aixin_txt)private TextView aixin_txt;
	/**
	 * Identifier of the viewed user; it is sent in every request and used as the peousern key of
	 * like records.
	 */
	String usern;
	DecimalFormat df=new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));//保留两位小数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deatail_peo);	
		ViewUtils.inject(this);
		usern = getIntent().getExtras().getString("data");
		
		GetUserinfo();
		GetUserBest();
		try {
			// Ensures the UserZan table exists, since iszan and the like click query and write it.
			// A DbException here is ignored.
			EimApplication.getDbUtilsInstance().createTableIfNotExist(UserZan.class);
		} catch (DbException e) {
		}
	}
	/**
	 * Both fields stay null until their request succeeds, and the click handlers fall back to
	 * empty extras while they are null.
	 */
	Userinfo userinfo;
	BestLevelResq levels;
	
	public void GetUserBest(){
		GetUserinfoReq getUserinfoReq = new GetUserinfoReq(usern);
		httpost("/user/getBestLevel", getUserinfoReq);
	}
	
	private void GetUserinfo(){
		GetUserinfoReq getUserinfoReq = new GetUserinfoReq(usern);
		httpost("/user/getDetail", getUserinfoReq);
	}
	
	/**
	 * A DbException counts as not liked, so a failed lookup lets the user like again.
	 */
	protected boolean iszan(){
		try {
			UserZan userZan = EimApplication.getDbUtilsInstance().findFirst(Selector.from(UserZan.class)
					.where("peousern", "=",usern).and("usern", "=",Session.instance().getDevicesn())); 		
			if (userZan!=null) {
				return true;
			}
		} catch (DbException e) {
			
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@SuppressLint("ResourceAsColor")
	@OnClick({R.id.best,R.id.back,R.id.zan,R.id.aixin})
	public void click(View v){
		// Any exception during a click is swallowed, so a failing handler leaves the screen as it
		// was.
		try {
			switch (v.getId()) {
			case R.id.aixin:
				Bundle pbundle  =new Bundle();
				if (userinfo!=null) {
					pbundle.putString("img", userinfo.getAvatarUrl());
					pbundle.putString("name", userinfo.getNickname());
				}else{
					pbundle.putString("img", "");
					pbundle.putString("name", "");
				}
				pbundle.putString("user", usern);
				openActivity(MyAixinshuaActivity.class, pbundle);
				break;
			case R.id.best:
				Bundle bundle  =new Bundle();
				if (userinfo!=null) {
					bundle.putString("img", userinfo.getAvatarUrl());
					bundle.putString("name", userinfo.getNickname());
				}else{
					bundle.putString("img", "");
					bundle.putString("name", "");
				}
				if (levels!=null) {
					bundle.putSerializable("data", levels);
				}else{
					// The "data" key is always present in the bundle; PeopleBestActivity checks
					// the value for null before calling setBest.
					bundle.putSerializable("data", null);
				}
				openActivity(PeopleBestActivity.class, bundle);
				break;
			case R.id.zan:
				if (iszan()) {
					showToast("你已赞过该用户！");
				}else{
					UserZan userZan =new UserZan();
					// The local record is written before the like request goes out, and a
					// DbException on saving is ignored, so the request is sent either way.
					userZan.setUsern(Session.instance().getDevicesn());
					userZan.setPeousern(usern);
					try {
						EimApplication.getDbUtilsInstance().saveOrUpdate(userZan);	
					} catch (DbException e) {
						
					}
					ZanReq z = new ZanReq(usern);
					httpost("/user/like", z);
					zan.setSelected(true);
					if (userinfo != null) // else the profile's reply shows the count
						zan.setText(""+(userinfo.getLikes()+1));
				}
				break;
			case R.id.back:
				finish();
				break;
			}
		} catch (Exception e) {
		}
	}
	@Override
	public void httpPostSucces(BasePostData basePostData) {
		if (basePostData.getData()!=null) {
			BaseResponse baseResponse = (BaseResponse)basePostData.getData();
			if (baseResponse.getResult()) {
				// Tags are matched by substring against the endpoint path each request was posted
				// to. Replies with a false result or null data are dropped.
				if (basePostData.getTag().contains("/user/getDetail")) {
					userinfo = JSON.parseObject(baseResponse.getData().toString(),Userinfo.class);
					initdate1();
				}else if (basePostData.getTag().contains("/user/getBestLevel")) {
					levels = JSON.parseObject(baseResponse.getData().toString(),BestLevelResq.class);
					initdate2();
				}
			}
		}
	}
	
	private void initdate1(){
		if (userinfo!=null) {
			peo_name.setText(userinfo.getNickname());
			ImageLoaderOperate.getInstance(this).loaderUserImage(userinfo.getAvatarUrl(), peo_img);
			// coverType is used as an index into Session's background list, so it must fall inside
			// that list's range.
			back_img.setBackgroundResource(Session.instance().getBackList().get(userinfo.getCoverType()));
			
			
			// The literal string "null" is treated like a missing province; otherwise the label
			// reads province.city.
			if (userinfo.getProvince()==null||"null".equals(userinfo.getProvince())) {
				peo_city.setText(userinfo.getCity());
			}else{
				peo_city.setText(userinfo.getProvince()+"."+userinfo.getCity());
			}
			
			zan.setText(""+userinfo.getLikes());
			// Gender 1 selects the masculine label, and any other value selects the feminine one.
			if (userinfo.getGender()==1) {
				aixin_txt.setText("他的爱心刷记录");
			}else{
				aixin_txt.setText("她的爱心刷记录");
			}
		}
		// This runs even when userinfo is null, so the like button still reflects the local
		// record.
		zan.setSelected(iszan());
	}
	
	/**
	 * A project missing from the reply leaves its part of the label empty. total_time arrives in
	 * seconds and is shown in hours, so 7200 shows as 2.0.
	 */
	private void initdate2(){
		String mileageText="";
		String hoursText="";
		for (BestLevel bestLevel:levels.getBestLevels()) {
			if (bestLevel.getProject().equals("total_mileage")) {
				double d = Double.parseDouble(bestLevel.getResult());
				mileageText=""+twoPoint(d);
			}else if (bestLevel.getProject().equals("total_time")) {
				double d = Double.parseDouble(bestLevel.getResult());
				hoursText=""+twoPoint(d/3600);
			}
		}
		peo_data.setText(mileageText+"公里."+hoursText+"小时");
	}
	
	
	/**
	 * 保留两位小数
	 * @param d 输入的double数字
	 * @return 返回保留后的double数字（取绝对值）
	 */
	private double twoPoint(double d) {
		return Double.parseDouble(df.format(Math.abs(d)));
	}
	
	/**
	 * Errors and failures are ignored here, so userinfo or levels simply stay null.
	 */
	@Override
	public void httpPosterror(BasePostData basePostData) {
		
	}
	@Override
	public void httpPostfail(BasePostData basePostData) {
		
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
