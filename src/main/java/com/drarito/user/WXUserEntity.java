package com.drarito.user;

/**
 * WeChat's sns/userinfo reply, built by Gson (the field names are its keys). sex is 1 for male.
 */
public class WXUserEntity {
	private String openid;
	private String nickname;
	/**
	 * Stays 0 when the reply has no sex key, since Gson leaves missing fields unset.
	 */
	private int sex;
	private String city;
	private String headimgurl;

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getCity() {
		return city;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
