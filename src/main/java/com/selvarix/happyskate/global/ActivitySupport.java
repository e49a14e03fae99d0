/*
 * Base activity that gives each screen a shared HTTP reply path and common helpers. httpost sends
 * a request with this activity's handler. The handler turns the reply code into a call to
 * httpPostSucces, httpPostfail or httpPosterror, which subclasses override. A location message is
 * passed on only when the activity is MainActivity. Activities register with EimApplication on
 * create and unregister on destroy, and one lazily built progress dialog is reused.
 */
package com.selvarix.happyskate.global;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.exception.ServiceException;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.utils.HttpUtils;

/**
 * 所有界面的基类：登记到 EimApplication，分发接口回调（1 成功 / 2 失败 / 3 错误）和定位消息 11。
 */
public class ActivitySupport extends FragmentActivity {
	private Dialog progressDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpUtils.POST_SUCCES:
				httpPostSucces((BasePostData) msg.obj);
				break;
			case HttpUtils.POST_FAIL:
				httpPostfail((BasePostData) msg.obj);
				break;
			case HttpUtils.POST_EEOR:
				httpPosterror((BasePostData) msg.obj);
				break;
			// Message 11 carries a BDLocation; activities other than MainActivity drop it.
			case 11:
				if (ActivitySupport.this instanceof MainActivity) {
					((MainActivity) ActivitySupport.this).updateLoc((BDLocation) msg.obj);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EimApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog from outliving its window.
		dismissProgressDialog();
		EimApplication.removeActivity(this);
		super.onDestroy();
	}

	public Handler getHandler() {
		return handler;
	}

	public void httpost(String url, Object vo) {
		try {
			HttpUtils.post(url, vo, getHandler());
		} catch (ServiceException e) {
			// A failed post is only logged, so none of the three callbacks runs for it.
			e.printStackTrace();
		}
	}

	/**
	 * The three callbacks are empty hooks, and a subclass overrides only the ones it needs.
	 */
	public void httpPostSucces(BasePostData basePostData) {
	}

	public void httpPostfail(BasePostData basePostData) {
	}

	public void httpPosterror(BasePostData basePostData) {
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	public void showProgressDialog(String text) {
		// Built once and then reused, so later calls only change the message text;
		// setCancelable(false) keeps the back key from closing it.
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.Theme_Progress_Dialog);
			View view = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null);
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);
		}
		((TextView) progressDialog.findViewById(R.id.p_message)).setText(text);
		// Skips show() when the dialog is already visible, so a repeated call just updates the
		// text.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the target with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	// 关闭软键盘
	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// With no focused view there is no window token to hide from, so nothing happens.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// GPS 是否打开
	public boolean hasLocationGPS() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Returns false when the location service is unavailable.
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
