package com.tms.android.lib;

/**
 * The reply of a web-service call: its HTTP status code and body. A call that failed before the
 * reply leaves the code at 0 and the body null.
 */
public class TmsResponse {

	private int code;
	private String body;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
