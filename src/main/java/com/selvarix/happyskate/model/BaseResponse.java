/*
 * Reply envelope read by the fragments. They parse data only when result is true and data is
 * non-null, turning data into text with toString and parsing that text into the expected model.
 */
package com.selvarix.happyskate.model;

/**
 * Reply envelope {result, message, data, timestamp}.
 */
public class BaseResponse {
	private boolean result;
	private String message;
	/**
	 * Kept as Object so one envelope serves every endpoint's payload.
	 */
	private Object data;
	private long timestamp;

	public boolean getResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
