// Stand-in for the Tencent QQ open SDK (not served): the access token and open id of a QQ session.
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;
	private String openId;
	/** When the token runs out, in System.currentTimeMillis() terms. */
	private long expireTimeInMillis;

	public String getOpenId() {
		return openId;
	}

	/** expiresIn is the token's lifetime in seconds, as text. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expireTimeInMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeInMillis;
	}
}
