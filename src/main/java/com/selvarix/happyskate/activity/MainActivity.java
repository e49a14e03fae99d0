/*
 * Hosts the main screen: four tab fragments in one container, switched from a bottom bar, and a
 * bottom-edge MenuDrawer whose menu is a ViewRuning panel. CheckActivitys posts a check-in with a
 * position, and the response handlers may then show a shared TipDialog offering to join an
 * activity. The same dialog also offers to resume an unfinished run or to open GPS settings, and
 * tipstate tells its one click listener which prompt is showing. A speech synthesizer is set up
 * from native libraries and model files, and speakText uses it when sound is on in Session.
 */
package com.selvarix.happyskate.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.DataInfoUtils;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.fragment.AxsFragment;
import com.selvarix.happyskate.fragment.MoreFragment;
import com.selvarix.happyskate.fragment.MyFragment;
import com.selvarix.happyskate.fragment.PhbFragment;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.Activitymodel;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.CheckActivityReq;
import com.selvarix.happyskate.model.CheckActivityResq;
import com.selvarix.happyskate.model.GPSPoint;
import com.selvarix.happyskate.model.Sections;
import com.selvarix.happyskate.model.Skate;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.selvarix.happyskate.utils.VersionUpdate;
import com.selvarix.happyskate.view.TipDialog;
import com.selvarix.happyskate.view.ViewRuning;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainActivity extends ActivitySupport implements
		SpeechSynthesizerListener {
	/**
	 * Drawer attached from the bottom in overlay mode; its menu view is viewRuning, opened by the
	 * start button or by resuming a run.
	 */
	private MenuDrawer mMenuDrawer;
	ViewRuning viewRuning;
	int state = -1;
	private FragmentManager fm;
	private FragmentTransaction ft;
	@ViewInject(R.id.container)
	private FrameLayout container;
	@ViewInject(R.id.main_my)
	private TextView main_my;
	@ViewInject(R.id.main_axs)
	private TextView main_axs;
	@ViewInject(R.id.main_phb)
	private TextView main_phb;
	@ViewInject(R.id.main_more)
	private TextView main_more;
	@ViewInject(R.id.start)
	private RelativeLayout start;

	private MyFragment myFragment;
	private AxsFragment mAxsFragment;
	private PhbFragment mPFragment;
	private MoreFragment moreFragment;
	private Fragment currentFragment;
	/**
	 * Index of the visible tab; it starts at 0 so the first switchView(1) call is not skipped by
	 * the same-index check.
	 */
	private int lastindex = 0;
	

	
	@ViewInject(R.id.start_txt)
	private TextView start_txt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.BOTTOM,MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		mMenuDrawer.setContentView(R.layout.activity_main);
		viewRuning=new ViewRuning(this);
		mMenuDrawer.setMenuView(viewRuning);

		mMenuDrawer.setDropShadow(R.drawable.shadow);
		// The panel height is the difference of the two Session sizes, so the drawer covers that
		// part of the screen.
		mMenuDrawer.setMenuSize(Session.instance().sh-Session.instance().shh);
		// Injection must follow setContentView so the annotated views exist, and must come before
		// switchView, which selects those tab views.
		ViewUtils.inject(this);
		fm = this.getSupportFragmentManager();
		switchView(1);

		VersionUpdate mVersionUpdate = new VersionUpdate(this);
		mVersionUpdate.update(Utility.getVersion(this));
		// Created here, before onResume, which may show it at once.
		tipDialog=new TipDialog(this,tiponClickListener);
		initTextSpeech();
	
	}
	private SpeechSynthesizer speechSynthesizer;
	/**
	 * Must run before any speakText call, since speakText uses speechSynthesizer without a null
	 * check.
	 */
	private void initTextSpeech() {
		// Only this decoder library is optional; a failure to load bd_etts or bds below is not
		// caught and ends onCreate.
		try {                          
		 System.loadLibrary("BDSpeechDecoder_V1");
		} catch (UnsatisfiedLinkError e) {                                    
		 SpeechLogger.logD("load BDSpeechDecoder_V1 failed, ignore");                                    
		}                
	 System.loadLibrary("bd_etts");
		  
		System.loadLibrary("bds");      

		speechSynthesizer = SpeechSynthesizer.newInstance(                  
		 2, this, "holder", this);        

		 // 设置开发者申请的api key和secret key        
		speechSynthesizer.setApiKey("YOUR_API_KEY",                
		 "YOUR_SECRET_KEY");    

		// Both model files are read from the app's own data directory under lib, where packaged
		// native libraries are installed.
		String ttsTextModelFilePath = getApplicationContext().getApplicationInfo().dataDir
				+ "/lib/libbd_etts_text.dat.so"; 
		String ttsSpeechModelFilePath = getApplicationContext().getApplicationInfo().dataDir
				+ "/lib/libbd_etts_speech_male.dat.so"; 

		speechSynthesizer.setParam("tts_text_model_file",
				ttsTextModelFilePath);       
		speechSynthesizer.setParam(
				"tts_speech_model_file",
				ttsSpeechModelFilePath); 
		
		DataInfoUtils.verifyDataFile(ttsTextModelFilePath);
		DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 0);
		DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 1);
		DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 2);
		DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 3);
		DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 4);

		speechSynthesizer.initEngine();        
		// While this activity is in front, the hardware volume keys change the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);                
		 // 设置合成的音量          
		speechSynthesizer.setParam("vol", "5");        
		 // 设置合成的语速       
		speechSynthesizer.setParam("spd", "5");        
		 // 设置合成的音调           
		speechSynthesizer.setParam("pit", "5");        
		 // 设置合成的线程优先级         
		speechSynthesizer.setParam("tts_thread_priority",     "10");                
		 // 设置优化等级          
		speechSynthesizer.setParam("tts_vocoder_optimization", "0");
		
				// 设置发音人音库         
				speechSynthesizer.setParam("per", "1");
				
	}
	/**
	 * Speech is silently skipped when Session reports sound off.
	 */
	public void speakText(String textstring) {
		if(Session.instance().getIsSound())speechSynthesizer.speak(textstring);
	}
	// 登录
	public void openLog() {
		openActivity(LoginActivity.class);
	}
	// 关闭刷街面板
	public void closeRunView() {
		if (mMenuDrawer.isMenuVisible())
			mMenuDrawer.closeMenu();
	}

	/**
	 * The progress dialog stays up until one of the three handlers below sees a tag containing
	 * "/activity/checkIn" and dismisses it.
	 */
	public void CheckActivitys(double lng,double lat) {
		showProgressDialog("正在检测活动");
		CheckActivityReq checkActivityReq = new CheckActivityReq(lng,lat);
		httpost("/activity/checkIn", checkActivityReq);
	}

	public void updateLoc(BDLocation lastBDLocation) {
		if (viewRuning != null)
			viewRuning.updateLoc(lastBDLocation);
		
		
		
	}

	/**
	 * For a check-in, every outcome except a parsed activity calls StartAnimation(false, 0): a
	 * failed result, null data, or a null parse. A parsed activity instead sets tipstate 1 and
	 * asks the user to join.
	 */
	public void httpPostSucces(BasePostData basePostData) {
		if (basePostData.getData() != null) {
			BaseResponse baseResponse = (BaseResponse) basePostData.getData();
			if (baseResponse.getResult()) {
				if (basePostData.getTag().contains("/activity/checkIn")) {
					if(baseResponse.getData()==null){
						viewRuning.StartAnimation(false, 0);
					} else {
						checkActivityResq = JSON.parseObject(baseResponse.getData()
								.toString(), CheckActivityResq.class);
						if (checkActivityResq!=null) {
							tipstate=1;
							tipDialog.show("提示",
									"你已进入" + checkActivityResq.getName()+"\n"+"的开始刷街区域", "放弃活动",
									"开始活动");
						}
						else viewRuning.StartAnimation(false, 0);
					}
				}
			} else {
				if (basePostData.getTag().contains("/activity/checkIn")) 
					viewRuning.StartAnimation(false, 0);
			}
		}
		// Runs even when getData() is null, so the progress dialog never outlives a check-in
		// response.
		if (basePostData.getTag().contains("/activity/checkIn")) {
			dismissProgressDialog();
		}
	}

	public void httpPosterror(BasePostData basePostData) {
		if (basePostData.getTag().contains("/activity/checkIn")) {
			viewRuning.StartAnimation(false, 0);
			dismissProgressDialog();
		}
	}

	CheckActivityResq checkActivityResq;
	public TipDialog tipDialog;
	/**
	 * 1 = join-activity prompt, 2 = GPS prompt, 3 = resume-run prompt; the listener reads it to
	 * decide what each button means.
	 */
	int tipstate = 0;

	/**
	 * Shared by all prompts; after a handled click the dialog is dismissed at the end, except on
	 * the early return below.
	 */
	View.OnClickListener tiponClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pro_t:
				if (tipstate == 1) {
					viewRuning.StartAnimation(false, 0);
					break;
				}
				// Dropping an unfinished run sets the running state to 3 and deletes the Skate row
				// and all its GPSPoint, Sections and Activitymodel rows by the stored skate id.
				if (tipstate == 3) {
					try {
						Session.instance().setRuingState(3);
						long skateid=Session.instance().getSkateId();
						EimApplication.getDbUtilsInstance().delete(Skate.class,WhereBuilder
								.b("_id", "=", skateid));
						EimApplication.getDbUtilsInstance().delete(GPSPoint.class,WhereBuilder
								.b("skateId", "=", skateid));
						EimApplication.getDbUtilsInstance().delete(Sections.class,WhereBuilder
								.b("skateId", "=", skateid));
						EimApplication.getDbUtilsInstance().delete(Activitymodel.class,WhereBuilder
								.b("skateId", "=", skateid));
					} catch (DbException e) {
					}

					// The GPS check that onResume put off while the resume prompt was up is done
					// here instead.
					if (isfirstgps&&!hasLocationGPS()) {
							tipstate = 2;
							isfirstgps = false;
							tipDialog.show("提示", "请打开GPS,以便更准确的刷街", "取消", "确定");
							// Returning skips the dismiss at the end, which would otherwise close
							// the GPS prompt just shown.
							return; // the prompt just shown stays open
					} 
					isfirstgps = false;
				}
				break;
			case R.id.sure_t:
				if (tipstate == 1)
					viewRuning.StartAnimation(true, checkActivityResq.getId());
				else if (tipstate == 2) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				} else if (tipstate == 3) {
					EimApplication.openLocaltion();
					mMenuDrawer.openMenu(true);
					viewRuning.Continue();
					isfirstgps = false;

				}
				break;

			}
			if (tipDialog.isShowing())
				tipDialog.dismiss();
		}
	};

	public void httpPostfail(BasePostData basePostData) {
		if (basePostData.getTag().contains("/activity/checkIn")) {
			viewRuning.StartAnimation(false, 0);
			dismissProgressDialog();
		}
	}

	/**
	 * isfirstgps limits the GPS prompt to one showing, and isfirstcontinue limits the resume
	 * prompt to the first onResume.
	 */
	boolean isfirstgps = true;
	boolean isfirstcontinue = true;

	@Override
	protected void onResume() {
		super.onResume();
		viewRuning.isActivitypase = true;
		viewRuning.handler.sendEmptyMessage(3);
		// With an unfinished run (state 2), only the resume prompt shows; isfirstgps stays true so
		// the GPS check runs after the user gives up the run.
		if (Session.instance().getRuingState() == 2 && isfirstcontinue) {
			tipDialog.show("提示", "继续上次未完的刷街？", "放弃", "继续");
			tipstate = 3;
		} else {
			if (isfirstgps) {
				if (!hasLocationGPS()) {
						tipstate = 2;
						tipDialog.show("提示", "请打开GPS,以便更准确的刷街", "取消",
								"确定");
				}
			}
			isfirstgps = false;
		}
		isfirstcontinue = false;
	};

	@Override
	protected void onPause() {
		super.onPause();
		viewRuning.isActivitypase = false;
	}

	/**
	 * Uses ft, so it must be called only after beginTransaction has set ft.
	 */
	private void hideCurrentFragment() {
		if (currentFragment != null)
			ft.hide(currentFragment);
	}

	// 切换tab
	private void switchView(int index) {
		// Tapping the visible tab again does nothing.
		if (index == lastindex)
			return;
		// Each fragment is created and added once, then only hidden and shown, so a tab keeps its
		// state across switches.
		ft = fm.beginTransaction();
		hideCurrentFragment();
		lastindex = index;
		switch (lastindex) {
		case 1:
			if (myFragment == null) {
				myFragment = new MyFragment();
				ft.add(R.id.container, myFragment, "MyFragment");
			}
			currentFragment = myFragment;
			main_my.setSelected(true);
			main_axs.setSelected(false);
			main_phb.setSelected(false);
			main_more.setSelected(false);
			break;
		case 2:
			if (mAxsFragment == null) {
				mAxsFragment = new AxsFragment();
				ft.add(R.id.container, mAxsFragment, "AxsFragment");
			}
			currentFragment = mAxsFragment;
			main_my.setSelected(false);
			main_axs.setSelected(true);
			main_phb.setSelected(false);
			main_more.setSelected(false);
			break;
		case 3:
			if (mPFragment == null) {
				mPFragment = new PhbFragment();
				ft.add(R.id.container, mPFragment, "PhbFragment");
			}
			currentFragment = mPFragment;
			main_my.setSelected(false);
			main_axs.setSelected(false);
			main_phb.setSelected(true);
			main_more.setSelected(false);
			break;
		case 4:
			if (moreFragment == null) {
				moreFragment = new MoreFragment();
				ft.add(R.id.container, moreFragment, "MoreFragment");
			}
			currentFragment = moreFragment;
			main_my.setSelected(false);
			main_axs.setSelected(false);
			main_phb.setSelected(false);
			main_more.setSelected(true);
			break;
		}
		// The shown code passes only 1 to 4 here, so currentFragment is always set by one of the
		// cases above.
		ft.show(currentFragment);
		ft.commit();

	}

	boolean isRun = false;

	/**
	 * Besides restyling the start button, isRun stops the back key from exiting while a run is
	 * active.
	 */
	public void startRun(boolean run) {
		isRun = run;
		if (run) {
			start.setBackgroundResource(R.drawable.bg_runing);
			start_txt.setText("刷街中");
		} else {
			start.setBackgroundResource(R.drawable.bg_start);
			start_txt.setText("开始");
		}
	}

	@OnClick({ R.id.start, R.id.main_my, R.id.main_axs, R.id.main_phb,
			R.id.main_more })
	public void click(View v) {
		switch (v.getId()) {
		// Logged-out users go to login; otherwise location is started and the run panel is opened.
		case R.id.start:
			if (Session.instance().isNotLogin()) {
				openLog();
			} else {
				EimApplication.openLocaltion();
				mMenuDrawer.openMenu(true);
			}
			break;
		case R.id.main_my:
			switchView(1);
			break;
		case R.id.main_axs:
			switchView(2);
			break;
		case R.id.main_phb:
			switchView(3);
			break;
		case R.id.main_more:
			switchView(4);
			break;
		}

	}

	long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {
		// While viewRuning holds run_lock, back is ignored entirely.
		if (viewRuning.run_lock)
			return;
		if (mMenuDrawer.isMenuVisible())
			mMenuDrawer.closeMenu();
		else {
			if (!isRun) {
				// Example: a press at 10000 ms shows the toast and stores 10000. A press at 12000
				// exits, since 10000 < 9000 is false. A press at 14000 instead shows the toast
				// again.
				if (lastBackPressTime < System.currentTimeMillis() - 3000) {
					Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT)
							.show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					EimApplication.exit();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the location started by the start button or by resuming a run.
		EimApplication.colseLocaltion();
	}
	/**
	 * This and the following listener callbacks are required by SpeechSynthesizerListener and do
	 * nothing here.
	 */
	@Override
	public void onBufferProgressChanged(SpeechSynthesizer synthesizer,
			int progress) {

	}

	@Override
	public void onCancel(SpeechSynthesizer synthesizer) {
	}

	@Override
	public void onError(SpeechSynthesizer synthesizer, SpeechError error) {

	}

	@Override
	public void onNewDataArrive(SpeechSynthesizer synthesizer,
			byte[] audioData, boolean isLastData) {

	}

	@Override
	public void onSpeechFinish(SpeechSynthesizer synthesizer) {

	}

	@Override
	public void onSpeechPause(SpeechSynthesizer synthesizer) {

	}

	@Override
	public void onSpeechProgressChanged(SpeechSynthesizer synthesizer,
			int progress) {

	}

	@Override
	public void onSpeechResume(SpeechSynthesizer synthesizer) {

	}

	@Override
	public void onSpeechStart(SpeechSynthesizer synthesizer) {

	}

	@Override
	public void onStartWorking(SpeechSynthesizer synthesizer) {

	}

	@Override
	public void onSynthesizeFinish(SpeechSynthesizer synthesizer) {

	}
}
