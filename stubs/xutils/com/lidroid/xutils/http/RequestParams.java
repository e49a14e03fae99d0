// Stand-in for xUtils 2 (com.lidroid.xutils): body entity and headers of an HttpUtils request.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private HttpEntity bodyEntity;
	private final List<String[]> headers = new ArrayList<String[]>();

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public List<String[]> getHeaders() {
		return headers;
	}
}
