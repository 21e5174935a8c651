package com.drarito.user;

/**
 * WeChat's sns/oauth2/access_token reply, built by Gson (the field names are its keys).
 */
public class WeiXinResultEntity {
	/**
	 * Null when the reply has no access_token key.
	 */
	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
