package com.drarito.net;

/**
 * The envelope of a server reply: {"code","message","token","data"}, data kept as JSON text.
 */
public class Result {
	/**
	 * code is text, so compare it with equals, not as a number.
	 */
	private String code;
	private String message;
	private String token;
	private String data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * token can be set but has no getter, so nothing reads it through this class.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
