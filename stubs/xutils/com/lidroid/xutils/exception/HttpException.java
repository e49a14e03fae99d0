// Stand-in for xUtils 2 (com.lidroid.xutils): failure of an HttpUtils request (HTTP status >= 300 or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(int statusCode, String reason) {
		super(statusCode + " " + reason);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
