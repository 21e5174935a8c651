package com.drarito.user;

/**
 * The signed-in user, as UserCenter keeps it in the preferences. userId 0 means nobody is signed
 * in; sex is 1 for 男, 2 for 女, 0 when unknown; headUrl is the avatar url.
 */
public class User {
	/**
	 * An int field starts at 0, so a fresh User counts as nobody signed in until this is set.
	 */
	private int userId;
	private String userName;
	private String nickName;
	private String headUrl;
	/**
	 * A fresh User reads 0, unknown, until set.
	 */
	private int sex;
	private String residecity;
	private String note;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getResidecity() {
		return residecity;
	}

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
