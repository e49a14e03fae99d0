/*
 * Builds the settings screen inside MainActivity. It reads and stores sound and reminder
 * preferences in Session and routes each row tap to a screen, a cache clear, an update check, the
 * share dialog or the app-market page. Logout goes through a confirmation dialog. The share and
 * confirmation dialogs are created once in initview and reused on every tap. initDate and
 * initloginout read Session on each call, so they reflect its current state.
 */
package com.selvarix.happyskate.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.activity.AboutActivity;
import com.selvarix.happyskate.activity.BinduserActivity;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.activity.SetsoundActivity;
import com.selvarix.happyskate.activity.WelcomeActivity;
import com.selvarix.happyskate.activity.YjfkActivity;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.ShareReq;
import com.selvarix.happyskate.utils.ImageLoaderOperate;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.selvarix.happyskate.utils.VersionUpdate;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewMore extends LinearLayout {
	private MainActivity mContext;
	@ViewInject(R.id.edit_userimg) private RelativeLayout edit_userimg;
	@ViewInject(R.id.edit_pass) private RelativeLayout edit_pass;
	@ViewInject(R.id.tspl_txt) private TextView tspl_txt;
	@ViewInject(R.id.more_tspl) private RelativeLayout more_tspl;
	@ViewInject(R.id.more_clear) private RelativeLayout more_clear;
	@ViewInject(R.id.clear_count) private TextView clear_count;
	@ViewInject(R.id.more_about) private RelativeLayout more_about;
	@ViewInject(R.id.more_version) private RelativeLayout more_version;
	@ViewInject(R.id.more_tjhy) private RelativeLayout more_tjhy;
	@ViewInject(R.id.more_yjfk) private RelativeLayout more_yjfk;
	@ViewInject(R.id.more_hp) private RelativeLayout more_hp;
	@ViewInject(R.id.tz_Toggle) private CheckBox tz_Toggle;
	@ViewInject(R.id.version) private TextView version;
	private TipDialog tipDialog = null;
	public ShareDialog shareDialog;
	public ViewMore(MainActivity context) {
		super(context);
		initview(context);
	}
	
	private void initview(MainActivity context) {
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_more, this);
		ViewUtils.inject(this);
		shareDialog = new ShareDialog(mContext);
		// The buttons go to tiponClickListener, which is already set here because field
		// initializers run before the constructor body calls initview.
		tipDialog = new TipDialog(mContext, tiponClickListener);
		
		// The saved state is set before the listener is attached, so this first setChecked does
		// not write back to Session.
		tz_Toggle.setChecked(Session.instance().getIsSound());
		tz_Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Session.instance().setIsSound(isChecked);
			}
		});
		version.setText(Utility.getVersion(mContext));
	}
	
	/**
	 * Maps reminder codes 1 to 4 to distance labels; any other code leaves tspl_txt unchanged.
	 */
	public void initDate(){
		switch (Session.instance().getRemind()) {
		case 1:
			tspl_txt.setText("0.5公里");
			break;
		case 2:
			tspl_txt.setText("1公里");
			break;
		case 3:
			tspl_txt.setText("2公里");
			break;
		case 4:
			tspl_txt.setText("5公里");
			break;

		default:
			break;
		}
	}
	
	public void initloginout(){
		// The logout row (edit_pass) shows only when the stored user serial is non-empty.
		if(Session.instance().getUsersn().equals("")){
			edit_pass.setVisibility(View.GONE);
		}else{
			edit_pass.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * xUtils binds each listed id to this method after ViewUtils.inject, so a new row needs its id
	 * both here and as a case below.
	 */
	@OnClick({R.id.edit_userimg,R.id.more_tspl,R.id.more_clear,R.id.more_about,
		R.id.more_version,R.id.more_tjhy,R.id.more_yjfk,R.id.more_hp,R.id.edit_pass})
	@SuppressLint("ShowToast")
	public void click(View v){
		switch (v.getId()) {
		case R.id.edit_userimg:
			if(Session.instance().isNotLogin()){
				mContext.openLog();
			}else{
				Intent userintent = new Intent(mContext,BinduserActivity.class);
				mContext.startActivity(userintent);
			}
			break;
		case R.id.edit_pass:
			// This only shows the confirmation; the logout itself happens in tiponClickListener
			// when sure_t is tapped.
			tipDialog.show("提示", "是否立即退出登录?", "取消", "确定");
			break;
		case R.id.more_tspl:
			Intent tsplintent = new Intent(mContext,SetsoundActivity.class);
			mContext.startActivity(tsplintent);
			break;
		case R.id.more_clear:
			ImageLoaderOperate.getInstance(mContext).clearCache();
			Toast.makeText(mContext, "清理成功！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.more_about:
			Intent aboutintent = new Intent(mContext,AboutActivity.class);
			mContext.startActivity(aboutintent);
			break;
		case R.id.more_version:
			VersionUpdate mVersionUpdate = new VersionUpdate(mContext);
			mVersionUpdate.update(Utility.getVersion(mContext));
			break;
		case R.id.more_tjhy:
			ShareReq shareReq = new ShareReq();
	    	shareReq.setDataType("App");
	    	shareDialog.showDialog("将爱心刷分享至", "爱心刷--你刷街，我买单！", "国内第一款轮滑公益类APP，享受轮滑的同是又帮助他人", 
	    			"http://www.share-site.example/", "http://api.share-site.example/static/images/app_share.png", shareReq);
			break;
		case R.id.more_yjfk:
			Intent yjintent = new Intent(mContext,YjfkActivity.class);
			mContext.startActivity(yjintent);
			break;
		case R.id.more_hp:
			// startActivity throws ActivityNotFoundException when no installed app handles market:
			// URIs, and that is shown as a toast instead.
			try {
				mContext.startActivity(getIntent(mContext));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, "未找到应用市场！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	public Intent getIntent(Context context) {  
		String packageName = context.getPackageName();
	    Uri uri = Uri.parse("market://details?id="+ packageName);  
	    return new Intent(Intent.ACTION_VIEW, uri);  
	}  
	
	/**
	 * Handles both dialog buttons. sure_t logs out, finishes this activity, calls
	 * EimApplication.exit and then opens WelcomeActivity. Any other button, such as pro_t, only
	 * reaches the dismissal below.
	 */
	View.OnClickListener tiponClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sure_t:
				Session.instance().logout();
				mContext.finish();
				EimApplication.exit(); 
				Intent welintent = new Intent(mContext,WelcomeActivity.class);
				mContext.startActivity(welintent);
				break;
			}
			// Runs after either button because the dialog is not cancelable; the isShowing check
			// skips a dialog that is already closed.
			if(tipDialog !=null && tipDialog.isShowing()){
				tipDialog.dismiss();
			}
		}
	};
}
