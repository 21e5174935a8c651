/*
 * A single shared service that turns each request into a url under server_url plus key/value
 * parameters, then sends it as a GET or a POST through one FinalHttp instance. The base url is
 * read from App's resources on every call, so App must have been created first. Paged lists put
 * the page and page size in the path, while filters such as uid or keyword travel as parameters.
 */
package com.drarito.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarito.App;
import com.drarito.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.FinalHttp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * All calls to the server (R.string.server_url). Paged lists go to
 * base/Method/first_page_count, the rest to base/Method with query or form parameters; the
 * reply text is handed to the callback on the main thread.
 */
public class NetService {
	/**
	 * Created when the class loads; the private constructor keeps it the only instance, and every
	 * request shares its FinalHttp.
	 */
	private static NetService instance = new NetService();
	private FinalHttp http = new FinalHttp();

	public static NetService getIns() {
		return instance;
	}

	private NetService() {
	}

	private String base() {
		// Needs App.getIns() to be set, that is, after Application.onCreate.
		return App.getIns().getString(R.string.server_url);
	}

	/**
	 * keyValues come in pairs of key then value. For example ("uid","7","tagid","3") gives uid=7
	 * and tagid=3, and no arguments give empty params. An odd count throws
	 * ArrayIndexOutOfBoundsException at keyValues[i + 1].
	 */
	private static AjaxParams params(String... keyValues) {
		AjaxParams params = new AjaxParams();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		return params;
	}

	private static String enc(String s) {
		try {
			// null is encoded as the empty string, so getMore with first null and page 3 yields
			// "Method/_3_10". URLEncoder form-encodes, so "a b" becomes "a+b".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected; wrapping it
			// spares callers a checked exception.
			throw new RuntimeException(e);
		}
	}

	/** GET base/path (or an absolute url) with the given query parameters. */
	private void get(String path, AjaxCallBack<String> callBack, String... keyValues) {
		// A path starting with "http" is used as a full url, while anything else is joined to the
		// base. For example, "Welcome" becomes base + "/Welcome". getLetTvURl and getWXData depend
		// on this rule.
		http.get(path.startsWith("http") ? path : base() + "/" + path, params(keyValues), callBack);
	}

	/** POST the given form parameters to base/path. */
	private void post(String path, AjaxCallBack<String> callBack, String... keyValues) {
		// Unlike get, the path is always taken as relative to the base.
		http.post(base() + "/" + path, params(keyValues), callBack);
	}

	public void Welcome(AjaxCallBack<String> callBack) {
		get("Welcome", callBack);
	}

	public void getMiddleMain(AjaxCallBack<String> callBack) {
		get("MiddleMain", callBack);
	}

	/**
	 * The page size is fixed at 10. For example, method "Recommend" with page 2 requests
	 * "Recommend/2_10", with uid as a parameter.
	 */
	public void getRecommend(String method, int page, String uid, AjaxCallBack<String> callBack) {
		get(method + "/" + page + "_10", callBack, "uid", uid);
	}

	/**
	 * For example, method "Channel", first "5", page 3 and num "10" gives "Channel/5_3_10". Only
	 * first is encoded; method and num go into the path as given.
	 */
	public void getMore(String method, String first, int page, String num, String uid, AjaxCallBack<String> callBack) {
		get(method + "/" + enc(first) + "_" + page + "_" + num, callBack, "uid", uid);
	}

	public void getAllinformation(String method, String id, int page, String uid, AjaxCallBack<String> callBack) {
		// The same path as getMore with a page size of "10", the id taking the place of first.
		getMore(method, id, page, "10", uid, callBack);
	}

	/**
	 * For example, type 1 and page 2 request "TopicList/1_2_10".
	 */
	public void getTopiclist(int type, int page, AjaxCallBack<String> callBack) {
		get("TopicList/" + type + "_" + page + "_10", callBack);
	}

	public void isSubscrip(String tagid, String uid, AjaxCallBack<String> callBack) {
		get("IsSubscrip", callBack, "tagid", tagid, "uid", uid);
	}

	public void Subscrip(String uid, String tagid, String username, String op, AjaxCallBack<String> callBack) {
		post("Subscrip", callBack, "uid", uid, "tagid", tagid, "username", username, "op", op);
	}

	public void lookSubscrip(String uid, AjaxCallBack<String> callBack) {
		get("LookSubscrip", callBack, "uid", uid);
	}

	/** type "list" (click 1 like, 0 dislike), "fav" (1 add, 0 remove) or "comment" (oid is a cid). */
	public void getLikeOrCollection(String type, String uid, String oid, String click, AjaxCallBack<String> callBack) {
		post("LikeOrCollection", callBack, "type", type, "uid", uid, "oid", oid, "click", click);
	}

	public void onClik(int uid, int blogid, String like, AjaxCallBack<String> callBack) {
		// The int ids are sent as their decimal text.
		post("Click", callBack, "uid", String.valueOf(uid), "blogid", String.valueOf(blogid), "like", like);
	}

	public void commentclick(int uid, int cid, String like, AjaxCallBack<String> callBack) {
		post("CommentClick", callBack, "uid", String.valueOf(uid), "cid", String.valueOf(cid), "like", like);
	}

	/** cid is the comment replied to, "" for a comment on the post itself. */
	public void SubmitComment(String uid, String cid, String author, int blogid, String message, AjaxCallBack<String> callBack) {
		// blogid is sent as text, like the other form fields.
		post("SubmitComment", callBack, "uid", uid, "cid", cid, "author", author, "blogid", String.valueOf(blogid),
				"message", message);
	}

	public void tuji(int blogid, AjaxCallBack<String> callBack) {
		get("Tuji/" + blogid, callBack);
	}

	/** base/method/id, e.g. BulletScreen, PalyPage (by video id) or UserInfo (by user id). */
	public void getDSmethod(String method, String id, AjaxCallBack<String> callBack) {
		get(method + "/" + enc(id), callBack);
	}

	/**
	 * The url can be absolute or relative, by the rule in get.
	 */
	public void getLetTvURl(String url, AjaxCallBack<String> callBack) {
		get(url, callBack);
	}

	public void addDanMu(String uid, String author, String vid, String text, AjaxCallBack<String> callBack) {
		post("AddDanMu", callBack, "uid", uid, "author", author, "vid", vid, "text", text);
	}

	public void Search(String keyword, int page, AjaxCallBack<String> callBack) {
		get("Search/" + page + "_10", callBack, "keyword", keyword);
	}

	public void SearchRelation(String keywords, AjaxCallBack<String> callBack) {
		get("SearchRelation", callBack, "keywords", keywords);
	}

	public void HotWords(AjaxCallBack<String> callBack) {
		get("HotWords", callBack);
	}

	public void getSreachTAG(AjaxCallBack<String> callBack) {
		get("SearchTag", callBack);
	}

	public void serachTAG(String keyword, int page, AjaxCallBack<String> callBack) {
		get("SearchTagPage/" + page + "_10", callBack, "keyword", keyword);
	}

	public void LoginNew(String username, String password, AjaxCallBack<String> callBack) {
		post("Login", callBack, "username", username, "password", password);
	}

	public void LoginForOther(String name, String figureUrl, String gender, String nickname, String location,
			AjaxCallBack<String> callBack) {
		post("LoginForOther", callBack, "name", name, "figureurl", figureUrl, "gender", gender, "nickname", nickname,
				"location", location);
	}

	public void RegistLogin(String phone, String username, String password, AjaxCallBack<String> callBack) {
		post("Regist", callBack, "phone", phone, "username", username, "password", password);
	}

	public void VotifyTel(String phone, AjaxCallBack<String> callBack) {
		get("VotifyTel", callBack, "phone", phone);
	}

	public void VotifyUserName(String nickname, AjaxCallBack<String> callBack) {
		get("VotifyUserName", callBack, "nickname", nickname);
	}

	public void getVerificationCode(String phone, String type, AjaxCallBack<String> callBack) {
		post("VerificationCode", callBack, "phone", phone, "type", type);
	}

	public void VerificateCode(String phone, String vcode, AjaxCallBack<String> callBack) {
		post("VerificateCode", callBack, "phone", phone, "vcode", vcode);
	}

	public void ModifyPassWord(String phone, String password, AjaxCallBack<String> callBack) {
		post("ModifyPassWord", callBack, "phone", phone, "password", password);
	}

	public void ModifyInformation(String uid, String nickname, String sex, String residecity, String note,
			AjaxCallBack<String> callBack) {
		post("ModifyInformation", callBack, "uid", uid, "nickname", nickname, "sex", sex, "residecity", residecity,
				"note", note);
	}

	/** Uploads the avatar image as multipart/form-data (fields uid and avatar). */
	public void UpdateAvater(String uid, File image, AjaxCallBack<String> callBack) {
		// params() builds the text fields first; putting a File then makes the request multipart.
		AjaxParams params = params("uid", uid);
		params.put("avatar", image);
		// Calls http.post directly, because post() takes only text pairs and cannot carry the file
		// part.
		http.post(base() + "/UpdateAvater", params, callBack);
	}

	public void Feedback(String type, String content, AjaxCallBack<String> callBack) {
		post("Feedback", callBack, "type", type, "content", content);
	}

	/** Plain GET of an absolute url (the WeChat token and user-info calls). */
	public void getWXData(String url, AjaxCallBack<String> callBack) {
		get(url, callBack);
	}

	/** "wifi" on Wi-Fi, "mobile" on a mobile network, "none" without a connection. */
	public String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is reported as "none"
		// below.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "none";
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
