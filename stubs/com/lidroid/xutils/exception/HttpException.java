// Replacement for xUtils 2.x HttpException (not served by any registry): a failed status or an I/O error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
