/*
 * Checked exception that callers of HttpUtils.post must catch; it wraps a message with its cause.
 */
package com.selvarix.happyskate.exception;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
