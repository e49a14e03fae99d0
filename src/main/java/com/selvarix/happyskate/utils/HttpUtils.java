/*
 * Sends JSON POST requests and reports their outcome. Each post wraps the payload in a BaseRequest
 * stamped with the Session timestamp, serializes it with fastjson, and sends it asynchronously
 * through the shared xUtils client from EimApplication. With a Handler, PostcallBack turns every
 * outcome into a Message whose what is one of the three POST codes and whose obj is a BasePostData
 * carrying the URL. On a parsed 200 reply it first stores the response timestamp back into
 * Session, so the next request carries it.
 */
package com.selvarix.happyskate.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.exception.ServiceException;
import com.selvarix.happyskate.global.Constants;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseRequest;
import com.selvarix.happyskate.model.BaseResponse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;

public class HttpUtils {
	public static final int POST_SUCCES = 1;
	public static final int POST_FAIL = 2;
	public static final int POST_EEOR = 3;

	/**
	 * Puts the JSON text in the body as UTF-8 and marks it application/json; an encoding error
	 * surfaces as the declared Exception.
	 */
	public static RequestParams getRequestParams(String postData) throws Exception {
		RequestParams params = new RequestParams();
		params.setBodyEntity(new StringEntity(postData, "UTF-8"));
		params.addHeader("Content-Type", "application/json");
		return params;
	}

	public static void post(String postUrl, Object vo, Handler handler) throws ServiceException {
		try {
			if (!StringUtils.startsWith(postUrl, "http://")) {
				postUrl = "https://api.rollerapp.example" + postUrl;
			}
			// 公共报文 加上时间戳
			BaseRequest baseRequest = new BaseRequest(Session.instance().getTimestamp(),
					"HappySkateAndroid");
			baseRequest.setData(vo);
			// 生成 json 字符串
			String postData = JSON.toJSONString(baseRequest);
			Log.i(Constants.LogTag.API.name(), postUrl + "接口请求报文：" + postData);
			// The call returns before the response arrives; network results reach the handler
			// through PostcallBack, and only setup errors such as serialization land in the catch
			// below.
			EimApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, postUrl, getRequestParams(postData),
					new PostcallBack(postUrl, handler));
		} catch (Exception e) {
			// Every setup error is wrapped with the same message prefix whatever the endpoint,
			// keeping the original exception as the cause.
			throw new ServiceException("设备登陆失败，原因：" + e.getMessage(), e);
		}
	}

	/**
	 * Builds the request the same way as the Handler variant, but the caller's callback gets the
	 * raw response, so nothing here stores the response timestamp in Session.
	 */
	public static void post(String postUrl, Object vo, RequestCallBack<String> requestCallBack) throws ServiceException {
		try {
			if (!StringUtils.startsWith(postUrl, "http://")) {
				postUrl = "https://api.rollerapp.example" + postUrl;
			}
			// 公共报文 加上时间戳
			BaseRequest baseRequest = new BaseRequest(Session.instance().getTimestamp(),
					"HappySkateAndroid");
			baseRequest.setData(vo);
			// 生成 json 字符串
			String postData = JSON.toJSONString(baseRequest);
			Log.i(Constants.LogTag.API.name(), postUrl + "接口请求报文：" + postData);
			EimApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, postUrl, getRequestParams(postData),
					requestCallBack);
		} catch (Exception e) {
			throw new ServiceException("设备登陆失败，原因：" + e.getMessage(), e);
		}
	}

	public static class PostcallBack extends RequestCallBack<String> {
		private Handler handler;
		private String urlString;

		public PostcallBack(String urlString, Handler handler) {
			this.handler = handler;
			this.urlString = urlString;
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			BasePostData basePostData = new BasePostData(urlString, arg1);
			Message msg = new Message();
			msg.what = POST_FAIL;
			msg.obj = basePostData;
			handler.sendMessage(msg);

		}

		@Override
		public void onSuccess(ResponseInfo<String> result) {
			// Only status 200 counts as success; any other code, for example 204, is sent as
			// POST_EEOR with the status code in BasePostData.
			if (isOK(result.statusCode)) {
				String resultString = result.result;
				if (resultString != null) {
					try {
						BaseResponse baseResponse = JSON.parseObject(resultString, BaseResponse.class);
						BasePostData basePostData = new BasePostData(urlString, baseResponse);
						// Stored before the message is sent, so code handling POST_SUCCES already
						// sees the new timestamp in Session.
						Session.instance().setTimestamp(baseResponse.getTimestamp());
						Message msg = new Message();
						msg.what = POST_SUCCES;
						msg.obj = basePostData;
						handler.sendMessage(msg);
					} catch (Exception e) {
						// Reached when parsing or sending fails; the null check means a missing
						// handler ends here silently instead of throwing again.
						BasePostData basePostData = new BasePostData(urlString, null);
						Message msg = new Message();
						msg.what = POST_EEOR;
						msg.obj = basePostData;
						if (handler != null) {
							handler.sendMessage(msg);
						}
					}
				} else {
					BasePostData basePostData = new BasePostData(urlString, null);
					Message msg = new Message();
					msg.what = POST_EEOR;
					msg.obj = basePostData;
					handler.sendMessage(msg);
				}
			} else {
				BasePostData basePostData = new BasePostData(urlString, result.statusCode);
				Message msg = new Message();
				msg.what = POST_EEOR;
				msg.obj = basePostData;
				handler.sendMessage(msg);
			}

		}
	}

	public static boolean isOK(int statusCode) {
		if (200 == statusCode) {
			return true;
		}
		return false;
	}
}
