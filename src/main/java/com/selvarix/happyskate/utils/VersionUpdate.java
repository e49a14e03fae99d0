/*
 * Checks the server for a newer app version and offers it in a dialog. If accepted, it downloads
 * the package through the system DownloadManager and starts the installer once the package passes
 * a signature check. update() registers a completion receiver, deletes any old package file and
 * posts the version request. The HTTP callback turns the reply into handler message 1 (nothing to
 * offer, receiver dropped) or message 2 (build the offer dialog). The dialog's choices lead to
 * installApk, to downloadApk, or to unregistering the receiver. The receiver matches each
 * broadcast against downloadId, which downloadApk stores, and passes a match to the handler to
 * install.
 */
package com.selvarix.happyskate.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.global.Constants;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.VersionReq;
import com.selvarix.happyskate.model.VersionResp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * The anonymous Handler keeps this object and its Context reachable while messages are queued, and
 * lint's leak warning is silenced for it. The completion receiver registered in update() is
 * unregistered on each path that ends the flow: no update, a refused check, declined, skipped,
 * dismissed, or download finished.
 */
@SuppressLint("HandlerLeak")
public class VersionUpdate {
	/* 下载ID */
    private long downloadId;
    private Context context;
    /**
     * Version given to the latest downloadApk call; haveDownLoad reads it when the completion
     * broadcast arrives.
     */
    private String newVersion;
    private String currentVersion; // 现在版本
    /**
     * Assigned in update(); downloadApk depends on it, so update() has to run before any download
     * is started.
     */
    private DownloadManager downloadManager;
    /**
     * Created and registered in update(); every unregisterReceiver call in this class passes this
     * instance.
     */
    private CompleteReceiver completeReceiver;
    
    public VersionUpdate(Context context) {
        this.context = context;
    }
    
    /**
     * Reports each outcome to the handler as a message rather than building UI here, so the dialog
     * work happens inside handleMessage.
     */
    private RequestCallBack<String> versionUpdateCallback = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String message) {
			Log.e(VersionUpdate.class.getName(), "versionAppCallback Failure:" + message, error);
			handler.sendEmptyMessage(1);
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (responseInfo.statusCode == 200) {
				String resultString = responseInfo.result;
				if (StringUtils.isNotBlank(resultString)) {
					// The envelope's data field is turned back into a string with toString and
					// parsed a second time as VersionResp.
					BaseResponse base = JSON.parseObject(resultString, BaseResponse.class);
					if (base.getResult()) {
						VersionResp versionResp = JSON.parseObject(base.getData().toString(), VersionResp.class);
						// 若新版本不大于当前版本或该版本已被忽略,则不升级
						if (!Utility.checkVersion(versionResp.getVersion(), currentVersion) || Session.instance().getIgnoreUpdateVersion(versionResp.getVersion())) {
							handler.sendEmptyMessage(1);
						}
						else {	
							// The response travels in a Bundle, so VersionResp has to be
							// Serializable; handleMessage reads it back under the same
							// "versionResp" key.
							Message message = new Message();  
					        message.what = 2;
					        Bundle sBundle = new Bundle(); 
					        sBundle.putSerializable("versionResp", versionResp);
					        message.setData(sBundle);  
					        handler.sendMessage(message);
						}
					}
					else {
						handler.sendEmptyMessage(1);
					}
				}
				else {
					handler.sendEmptyMessage(1);
				}
			}
		}
	};
	
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs
	 * this object; showing dialogs from it needs that to be the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 ends the flow without an offer and drops the completion receiver.
			case 1:
				context.unregisterReceiver(completeReceiver);
				break;
			case 2:
				{
					VersionResp versionResp = (VersionResp)msg.getData().get("versionResp");
					StringBuffer sBuffer = new StringBuffer();
					sBuffer.append("更新内容：");
					sBuffer.append(versionResp.getDescription());
					sBuffer.append("\n");
					sBuffer.append("更新时间：");
					sBuffer.append(DateUtils.format(versionResp.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
					final String downloadUrl = versionResp.getDownloadUrl();
					// This local shadows the field of the same name; the field is set only when
					// downloadApk runs.
					final String newVersion = versionResp.getVersion();
					AlertDialog.Builder builder= new AlertDialog.Builder(context)
						  .setTitle("版本更新提示（" + newVersion + ")")
						  .setMessage(sBuffer.toString())
						  .setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {
								  // A package already at the download path is installed straight
								  // away, without downloading it again.
								  File file  = new File(Constants.ROOT_PATH + Constants.APK_INSTALL_PATH, "happyskate" + ".apk");
								  if (file.exists()) {
									  VersionUpdate.this.installApk(newVersion);
								  }
								  else if (NetworkUtils.getNetType(VersionUpdate.this.context).equals("wifi")) {
									  VersionUpdate.this.downloadApk(downloadUrl, newVersion);
							      }
							      else {
							        	 new AlertDialog.Builder(VersionUpdate.this.context).setMessage(
							        	                "您不在wifi环境下，是否继续下载！")
							        	            .setPositiveButton("是", new DialogInterface.OnClickListener() {
							        	                @Override
							        	                public void onClick(DialogInterface dialog, int which) {
							        	                	VersionUpdate.this.downloadApk(downloadUrl, newVersion);
							        	                }
							        	            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
							        	                @Override
							        	                public void onClick(DialogInterface dialog, int which) {
							        	                	VersionUpdate.this.context.unregisterReceiver(completeReceiver);
							        	                }
							        	            }).create().show();
							      }
							  }
						  });
						// A forced update gets no decline button, and the cancelable call below
						// also blocks back and outside taps, so the only choice is to update.
						if (!versionResp.getForceUpdate()) {
							builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									context.unregisterReceiver(completeReceiver);
									// Marks this version as ignored, so the Session check in the
									// callback skips it on later runs.
									Session.instance().setIgnoreUpdateVersion(true, newVersion);
								}
							});
						}
						// Back or a tap outside closes only an update that may be skipped, and ends the flow.
						builder.setCancelable(!versionResp.getForceUpdate()).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								context.unregisterReceiver(completeReceiver);
							}
						});
					  builder.create().show();
				}
				break;
			default:
				break;
			}
		}
		
	};
	
 	/**
	* 版本更新
	* @param currentVersion 现在版本(版本+版本号)
	 */
    public void update(String currentVersion) {
    	// Fetched on each call and kept in the field for downloadApk.
    	downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    	completeReceiver = new CompleteReceiver();
    	/** register download success broadcast **/
    	context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    	// Creates the download directory tree if it is missing.
    	File path = new File(Constants.ROOT_PATH + Constants.APK_INSTALL_PATH);
    	if (!path.exists()) {
			path.mkdirs();
		}
    	// Stored for the version comparison in the callback, which runs after the request returns.
    	this.currentVersion = currentVersion; 	
    	// Removes a package left by an earlier run before asking the server again.
    	File file  = new File(Constants.ROOT_PATH + Constants.APK_INSTALL_PATH, "happyskate" + ".apk");
        if (file.exists()) {
        	file.delete();
        }
        try {
			VersionReq vReq = new VersionReq();
			vReq.setClientType("ANDROID");
        	Log.d("VersionUpdate", "http://api.board-app.example/version/app接口请求报文：" + JSON.toJSONString(vReq));
        	// The request is asynchronous: the catch only sees exceptions thrown while building or
        	// sending it, and network errors arrive in versionUpdateCallback.onFailure.
        	EimApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://api.board-app.example/version/app", HttpUtils.getRequestParams(JSON.toJSONString(vReq)), versionUpdateCallback); 
		} catch (Exception e) {
			Log.e(VersionUpdate.class.getName(), "更新接口处理失败，原因:" + e.getMessage(), e);
		}
    }

    /**
     * 通过系统下载管理器下载新版本安装包
     * @param downloadUrl 服务器上的版本文件路径
     */      
	private void downloadApk(String downloadUrl, String newVersion) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The destination is relative to public external storage, while installApk and the dialog
        // look under Constants.ROOT_PATH plus the same directory, so both paths have to name one
        // file.
        request.setDestinationInExternalPublicDir(Constants.APK_INSTALL_PATH, "happyskate" + ".apk");
        request.setTitle("文件下载");
        request.setDescription("爱心刷");
        // Both Wi-Fi and mobile data are allowed, because the network choice was already made in
        // the dialog.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/cn.trinea.download.file");
        // The id is kept so CompleteReceiver can ignore completion broadcasts that belong to other
        // downloads.
        downloadId = downloadManager.enqueue(request);
        this.newVersion = newVersion;
	}

    /**
     * Inner class, so it can compare against this instance's downloadId.
     */
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the broadcast carries no id extra.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == VersionUpdate.this.downloadId) {
                haveDownLoad();
            }
        }
    }
    
    /**
     * The work is posted to the handler, so unregistering and starting the installer run on the
     * handler's thread after onReceive returns.
     */
    private void haveDownLoad() {
        handler.post(new Runnable() {
            @Override
            public void run() {
            	context.unregisterReceiver(completeReceiver);
                installApk(newVersion);
            }
        });
    }
    
    /**
     * Deletes a package whose name or signatures differ from the running app and stops there;
     * otherwise hands the file to the system installer through ACTION_VIEW with the
     * package-archive MIME type.
     */
    private void installApk(String newVersion) {
    	File apkFile = new File(Constants.ROOT_PATH + Constants.APK_INSTALL_PATH, "happyskate" + ".apk");
    	if (!hasSameSignature(apkFile)) {
    		Log.e(VersionUpdate.class.getName(), "安装包签名与当前应用不一致，已放弃安装");
    		apkFile.delete();
    		return;
    	}
    	Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and has a signature array equal to the installed app's element by element and
     * in the same order.
     */
    private boolean hasSameSignature(File apkFile) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
    	if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
    		return false;
    	}
    	try {
    		PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    		return context.getPackageName().equals(archiveInfo.packageName)
    				&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
}
