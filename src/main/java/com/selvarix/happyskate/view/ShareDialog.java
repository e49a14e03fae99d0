/*
 * Offers share targets on several social platforms through ShareSDK and records each completed
 * share on the server. showDialog stores the title, text, link, image and a ShareReq, then shows
 * the dialog. Each target button sets the ShareReq destination code and calls its share method,
 * which builds platform-specific params and registers paListener. The isshrare flag blocks further
 * taps until the listener reports an error, a cancel or a completion. On completion the ShareReq
 * is posted to the share-record endpoint and the dialog closes.
 */
package com.selvarix.happyskate.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.exception.ServiceException;
import com.selvarix.happyskate.model.ShareReq;
import com.selvarix.happyskate.utils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

@SuppressLint("InflateParams")
public class ShareDialog extends Dialog {

	private TextView title;
	
	private TextView wb;
	private TextView qq;
	private TextView qqzone;
	private TextView wx;
	private TextView wxpyq;
	private TextView back;
	
	/**
	 * True while a share is in progress; every target button checks it, and every callback in
	 * paListener clears it.
	 */
	public boolean isshrare = false;
	private Context mcontext;

	/**
	 * Set by showDialog and written to by the click handler, so showDialog has to run before any
	 * target is tapped.
	 */
	private ShareReq shareReq;
		
	public ShareDialog(Context context) {
		super(context, R.style.Theme_Progress_Dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_share, null, false);
		mcontext = context;
		// The SDK is initialised on every construction, before any platform is fetched.
		ShareSDK.initSDK(mcontext, "YOUR_SHARESDK_APP_KEY");
		title = (TextView) view.findViewById(R.id.title);
			
		wb = (TextView) view.findViewById(R.id.wb);
		qq = (TextView) view.findViewById(R.id.qq);
		qqzone = (TextView) view.findViewById(R.id.qqzone);
		wx = (TextView) view.findViewById(R.id.wx);
		wxpyq = (TextView) view.findViewById(R.id.wxpyq);
		back = (TextView) view.findViewById(R.id.back);
		
		wb.setOnClickListener(clickListener);
		qq.setOnClickListener(clickListener);
		qqzone.setOnClickListener(clickListener);
		wx.setOnClickListener(clickListener);
		wxpyq.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
		
		setContentView(view);
		setCancelable(false);
	}

	/**
	 * Use this instead of show(), so the share fields and shareReq are filled and the in-progress
	 * flag is reset before the dialog appears.
	 */
	public void showDialog(String viewtitle,String title,String content,String url,String imgurl, ShareReq req) {
		share_title=title;
		share_text=content;
		share_url=url;
		share_image=imgurl;
		this.title.setText(viewtitle);
		isshrare = false;
		this.shareReq = req;
		show();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wx://微信好友
				// Only the first tap starts a share; later taps do nothing until paListener clears
				// the flag.
				if (!isshrare){
					// The destination codes sent to the server are WX_F, WX_C, QQ_F, QQ_C and WB,
					// one per button.
					shareReq.setDestination("WX_F");
					isshrare = true;
					Toast.makeText(mcontext, "开始分享...", Toast.LENGTH_LONG).show();
					share_WxFriend();
				}
				break;
				
			case R.id.wxpyq://朋友圈
				if (!isshrare){
					shareReq.setDestination("WX_C");
					isshrare = true;
					Toast.makeText(mcontext, "开始分享...", Toast.LENGTH_LONG).show();
					share_CircleFriend();
				}
				break;
			
			case R.id.qq://QQ好友
				if (!isshrare){
					shareReq.setDestination("QQ_F");
					isshrare = true;
					Toast.makeText(mcontext, "开始分享...", Toast.LENGTH_LONG).show();
					share_QQFriend();
				}
				break;
				
			case R.id.qqzone://QQ空间
				if (!isshrare){
					shareReq.setDestination("QQ_C");
					isshrare = true;
					Toast.makeText(mcontext, "开始分享...", Toast.LENGTH_LONG).show();
					share_Qzone();
				}
				break;
				
			case R.id.wb://新浪微博
				if (!isshrare){
					shareReq.setDestination("WB");
					isshrare = true;
					Toast.makeText(mcontext, "开始分享...", Toast.LENGTH_LONG).show();
					share_SinaWeibo();
				}
				break;
				
			case R.id.back:
				// Closing leaves isshrare and shareReq unchanged and sends nothing to the server.
				dismiss();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Filled by showDialog and read by each share_ method when it builds its params.
	 */
	private String share_title = "";
	private String share_text = "";
	private String share_url = "";
	private String share_image = "";
	/**
	 * One listener is shared by all platforms; each of its callbacks clears isshrare so that
	 * another target can be tried.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			isshrare = false;
		}
		
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			isshrare = false;
			try {
				// The record request only logs its result, and the dialog is dismissed right after
				// sending, whatever the outcome.
				HttpUtils.post("/user/share", shareReq, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("ShareTag", "分享记录成功, 返回：" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("ShareTag", "分享记录失败，原因：" + msg, error);
					}
				});
			} catch (ServiceException e) {
				Log.e("ShareTag", "分享记录接口请求失败", e);
			}
			
			dismiss();
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
			isshrare = false;
		}
	};
	
	/**
	 * The two WeChat targets share as a web page; the QQ, QZone and Weibo targets use SHARE_APPS.
	 */
	private void share_CircleFriend(){
		Platform platform_circle = ShareSDK.getPlatform(WechatMoments.NAME);
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(share_title);  
		sp.setText(share_text);
		sp.setImageUrl(share_image);
		sp.setImagePath(null);
		sp.setUrl(share_url);
		platform_circle.setPlatformActionListener(paListener);
		platform_circle.share(sp);
	}
	private void share_WxFriend(){
		Platform platform_wxFriend = ShareSDK.getPlatform(Wechat.NAME);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(share_title); 
		sp.setText(share_text);
		sp.setUrl(share_url);
		sp.setImageUrl(share_image);
		platform_wxFriend.setPlatformActionListener(paListener); // 设置分享事件回调  
		// 执行图文分享  
		platform_wxFriend.share(sp);
	}
	private void share_Qzone(){
		Platform platform_qzone = ShareSDK.getPlatform(QZone.NAME);
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setShareType(Platform.SHARE_APPS); 
		sp.setTitle(share_title);
		// QZone's text is the title, a newline, and then the content.
		sp.setText(share_title+"\n"+share_text);
		sp.setTitleUrl(share_url);
		sp.setImageUrl(share_image);
		
		sp.setSite("爱心刷");
		// The site link reuses the same share link as the title link.
		sp.setSiteUrl(share_url);
		platform_qzone.setPlatformActionListener(paListener); // 设置分享事件回调  
		// 执行图文分享  
		platform_qzone.share(sp);
	}
	private void share_QQFriend(){
		Platform platform_qqFriend = ShareSDK.getPlatform(QQ.NAME);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setShareType(Platform.SHARE_APPS);
		sp.setTitle(share_title); 
		// QQ receives the link as the title link rather than through setUrl.
		sp.setTitleUrl(share_url);
		sp.setText(share_text);
		sp.setImageUrl(share_image);
		platform_qqFriend.setPlatformActionListener(paListener); // 设置分享事件回调  
		// 执行图文分享  
		platform_qqFriend.share(sp);
	}
	private void share_SinaWeibo(){
		Platform platform_sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setShareType(Platform.SHARE_APPS);
		sp.setTitle(share_title);
		// Weibo gets the link appended directly after the content with no separator, e.g. title
		// "A", content "B" and link "u" give "A\nBu".
		sp.setText(share_title+"\n"+share_text+share_url);
		sp.setUrl(share_url);
		sp.setImageUrl(share_image);
		sp.setImagePath(null);
		platform_sina.setPlatformActionListener(paListener); // 设置分享事件回调  
		// 执行图文分享  
		platform_sina.share(sp);
	}
}
