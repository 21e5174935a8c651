package com.drarito.user;

/**
 * The profile a QQ, WeChat or Weibo login brings back: name is the account's id there (openid
 * or Weibo idstr), gender is "1" or "2".
 */
public class BeanForOther {
	/**
	 * The account key for the login, unlike nickname, which is only shown.
	 */
	private String name;
	private String figureUrl;
	/**
	 * A string here, while User.sex is an int.
	 */
	private String gender;
	private String location;
	private String nickname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFigureUrl() {
		return figureUrl;
	}

	public void setFigureUrl(String figureUrl) {
		this.figureUrl = figureUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
