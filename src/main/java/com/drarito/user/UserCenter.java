/*
 * Keeps the signed-in user's profile in the "user_inf" SharedPreferences file and mirrors it in
 * the public user field of one eagerly created instance. saveUser and clearUser write all seven
 * keys, getUser rebuilds the field from storage, and a user id above zero counts as logged in.
 */
package com.drarito.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarito.App;

public class UserCenter {
    private static UserCenter instance = new UserCenter();
    public User user;

    public static UserCenter getIns() {
	return instance;
    }

    private UserCenter() {
	if (null == user) {
	    // Missing keys fall back to 0 or an empty string, so with nothing stored the user has id 0
	    // and is not logged in.
	    SharedPreferences sp = App.getIns().getSharedPreferences("user_inf", Context.MODE_PRIVATE);
	    user = new User();
	    user.setUserId(sp.getInt("userId", 0));
	    user.setUserName(sp.getString("username", ""));
	    user.setNickName(sp.getString("nickname", ""));
	    user.setHeadUrl(sp.getString("HeadUrl", ""));
	    user.setSex(sp.getInt("sex", 0));
	    user.setResidecity(sp.getString("residecity", ""));
	    user.setNote(sp.getString("note", ""));
	}
    }

    public User getUser() {
	// Each call builds a new User from storage and replaces the cached field, dropping any unsaved
	// changes made to the previous object.
	SharedPreferences sp = App.getIns().getSharedPreferences("user_inf", Context.MODE_PRIVATE);
	user = new User();
	user.setUserId(sp.getInt("userId", 0));
	user.setUserName(sp.getString("username", ""));
	user.setNickName(sp.getString("nickname", ""));
	user.setHeadUrl(sp.getString("HeadUrl", ""));
	user.setSex(sp.getInt("sex", 0));
	user.setResidecity(sp.getString("residecity", ""));
	user.setNote(sp.getString("note", ""));
	return user;
    }

    public void saveUser(User user) {
	SharedPreferences.Editor editor = App.getIns().getSharedPreferences("user_inf", Context.MODE_PRIVATE)
		.edit();
	// Keys and types must match those read in getUser and the constructor; e.g. HeadUrl keeps its
	// capitals.
	editor.putInt("userId", user.getUserId());
	editor.putString("nickname", user.getNickName());
	editor.putString("HeadUrl", user.getHeadUrl());
	editor.putString("username", user.getUserName());
	editor.putInt("sex", user.getSex());
	editor.putString("residecity", user.getResidecity());
	editor.putString("note", user.getNote());
	// commit writes synchronously, so the values are stored before the cache is updated and before
	// the caller moves on.
	editor.commit();
	this.user = user;
    }

    public void clearUser(){
	SharedPreferences.Editor editor = App.getIns().getSharedPreferences("user_inf", Context.MODE_PRIVATE)
		.edit();
	editor.putInt("userId", 0);
	editor.putString("nickname", "");
	editor.putString("HeadUrl", "");
	editor.putString("username", "");
	editor.putInt("sex", 0);
	editor.putString("residecity", "");
	editor.putString("note", "");
	editor.commit();
	// Reloading after the reset leaves the cache equal to the defaults, so getUserId returns 0
	// afterwards.
	this.user = getUser();
    }
    
    public int getUserId() {
	if (user == null) {
	    user = getUser();
	}
	if (user == null) {
	    return 0;
	} else {
	    return user.getUserId();
	}
    }

    public boolean isLogin() {
	// Relies on 0 being both the stored default and the id that clearUser writes.
	if (getUserId() > 0) {
	    return true;
	}
	return false;
    }
}
