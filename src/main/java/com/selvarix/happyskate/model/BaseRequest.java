/*
 * Envelope that wraps a request body with a client identifier and a timestamp; the body is
 * attached separately.
 */
package com.selvarix.happyskate.model;

/**
 * Request envelope {client, data, timestamp}.
 */
public class BaseRequest {
	private String client;
	private Object data;
	private long timestamp;

	public BaseRequest(long timestamp, String client) {
		this.timestamp = timestamp;
		this.client = client;
	}

	public String getClient() {
		return client;
	}
	public void setClient(String client) {
		this.client = client;
	}
	public Object getData() {
		return data;
	}
	/**
	 * Returns this for chaining, e.g. new BaseRequest(ts, client).setData(body).
	 */
	public BaseRequest setData(Object data) {
		this.data = data;
		return this;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
