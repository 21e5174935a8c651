package com.drarito.user;

import java.io.Serializable;

/**
 * Keeps every user field as a string, including uid and sex.
 */
public class UserBean implements Serializable {
    private String username;// 用户名
    private String nickname;// 昵称
    private String uid;// 用户ID
    private String sex;// 性别
    private String residecity;// 城市
    private String avatar;// 头像
    private String note;// 个性签名

    public UserBean() {
	super();
    }
}
