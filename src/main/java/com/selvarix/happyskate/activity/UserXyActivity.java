/*
 * Shows one of two server-hosted HTML pages in a WebView and sets the header title to match,
 * choosing the page from the integer extra "from" in the launching intent. The views are bound by
 * xUtils injection, so ViewUtils.inject must run after setContentView and before any field is
 * used.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UserXyActivity extends ActivitySupport {
	
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.content_web)
	private WebView content_web;
	@ViewInject(R.id.text)
	private TextView text;
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_xy);
		ViewUtils.inject(this);

		this.content_web.getSettings().setJavaScriptEnabled(true);
		this.content_web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，滚动条覆盖在网页外侧
		this.content_web.setHorizontalScrollBarEnabled(false);// 水平不显示
		this.content_web.getSettings().setSupportZoom(true); // 可以缩放
		this.content_web.getSettings().setBuiltInZoomControls(false);// 不显示缩放按钮
		this.content_web.setInitialScale(300);// 初始缩放为300%
		this.content_web.setHorizontalScrollbarOverlay(false);
		this.content_web.getSettings().setDefaultTextEncodingName("UTF-8");
		
		// A "from" of 1 loads the user agreement and 2 loads the FAQ page. Any other value leaves
		// the WebView empty and keeps the title the layout sets.
		int from = this.getIntent().getExtras().getInt("from");
		if (from == 1) {
			this.content_web.loadUrl("http://api.rinkapp.example/html/protocol.html");
			text.setText("用户协议");
		}else if (from == 2) {
			this.content_web.loadUrl("http://api.rinkapp.example/html/faqs.html");
			text.setText("常见问题");
		}	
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
	 * The handler is registered for three views, but only back has a case. Taps on send and send2
	 * reach default and do nothing.
	 */
	@OnClick({R.id.back,R.id.send,R.id.send2})
	@SuppressLint("ResourceAsColor") 
	public void click(View v) {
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
	
	/**
	 * Closing the activity directly means the back key never steps back through pages the WebView
	 * has navigated to.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
