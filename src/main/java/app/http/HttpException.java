/*
 * Unchecked wrapper for any failure raised while sending a request, so callers need no throws
 * clause.
 */
package app.http;

import android.text.TextUtils;

/**
 * HTTP请求异常
 */
public class HttpException extends RuntimeException {

	private int statusCode = -65535;
	private String message = null;

	public HttpException(Throwable e) {
		super(e);
	}

	@Override
	public String getLocalizedMessage() {
		// The value -65535 marks an unset status code, and in that case both message methods fall
		// back to the text that Throwable derives from the wrapped cause.
		if (statusCode != -65535) {
			return getMessage();
		} else {
			return super.getLocalizedMessage();
		}
	}

	@Override
	public String getMessage() {
		if (statusCode != -65535) {
			if (message != null && !TextUtils.isEmpty(message)) {
				return message;
			} else {
				return "HTTP Error: " + statusCode;
			}
		} else {
			return super.getMessage();
		}
	}
}
