// Stand-in for xUtils 2 (com.lidroid.xutils): failure of an HttpUtils request (an I/O error or an HTTP status of 400 and above).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(Throwable cause) {
		super(cause);
	}
}
