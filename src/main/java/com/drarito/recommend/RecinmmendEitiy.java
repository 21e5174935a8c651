package com.drarito.recommend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One post, built by Gson from the server's JSON (the field names are its keys) and passed
 * between screens as the "entity" extra. type is one of video, pic, longpic, gif, tuji, link,
 * sound, duanzi. The counts are text, as they go straight to TextViews.
 */
public class RecinmmendEitiy implements Serializable {
	/**
	 * blogid is a number here, and NetService turns it into text with String.valueOf.
	 */
	private int blogid;
	private String type;
	private String subject;
	private String description;
	private String img;
	private String link;
	private String share;
	private String vid;
	private String dateline;
	private String source;
	private String like;
	private String unlike;
	private String favnum;
	private String replynum;
	/**
	 * These flags are text as the server sends them, and they are compared as strings.
	 */
	private String is_like;
	private String is_unlike;
	private String is_fav;
	/**
	 * This is empty, not null, when the JSON has no "tags" key, because Gson uses the default
	 * constructor. An explicit null still sets it to null.
	 */
	private List<TagsBean> tags = new ArrayList<TagsBean>();

	public int getBlogid() {
		return blogid;
	}

	public String getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public String getDescription() {
		return description;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public String getShare() {
		return share;
	}

	public String getVid() {
		return vid;
	}

	public String getDateline() {
		return dateline;
	}

	public String getSource() {
		return source;
	}

	public String getLike() {
		return like;
	}

	/**
	 * Only the counts and the flags have setters; every other field keeps what the server sent.
	 */
	public void setLike(String like) {
		this.like = like;
	}

	public String getUnlike() {
		return unlike;
	}

	public void setUnlike(String unlike) {
		this.unlike = unlike;
	}

	public String getFavnum() {
		return favnum;
	}

	public String getReplynum() {
		return replynum;
	}

	public String getIs_like() {
		return is_like;
	}

	public String getIs_unlike() {
		return is_unlike;
	}

	public String getIs_fav() {
		return is_fav;
	}

	public void setIs_fav(String is_fav) {
		this.is_fav = is_fav;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public void setIs_unlike(String is_unlike) {
		this.is_unlike = is_unlike;
	}

	public void setFavnum(String favnum) {
		this.favnum = favnum;
	}

	public List<TagsBean> getTags() {
		return tags;
	}
}
