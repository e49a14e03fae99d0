package com.selvarix.happyskate.model;

/**
 * Handler message payload: tag is the request URL, data a BaseResponse, an error String, an Integer status or null.
 */
public class BasePostData {
	private String tag;
	private Object data;

	public BasePostData(String tag, Object data) {
		this.tag = tag;
		this.data = data;
	}

	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
}
