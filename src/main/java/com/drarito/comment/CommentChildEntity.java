/*
 * A mutable holder for one reply, filled field by field through its setters. cid is numeric, while
 * the like and unlike counts and the date are kept as text.
 */
package com.drarito.comment;

/**
 * A reply under a comment, copied from a CommentEntity whose level is not 0.
 */
public class CommentChildEntity {
	/**
	 * An int, so getCid can go straight to NetService.commentclick, which takes an int cid.
	 */
	private int cid;
	private String message;
	private String author;
	/**
	 * Kept as the text it arrives in; nothing here parses it as a date.
	 */
	private String dateline;
	private String replyto;
	private String avatar;
	/**
	 * Counts stay text so they can be shown without conversion.
	 */
	private String like;
	private String unlike;
	private String replyname;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setReplyto(String replyto) {
		this.replyto = replyto;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public void setUnlike(String unlike) {
		this.unlike = unlike;
	}

	public String getReplyname() {
		return replyname;
	}

	public void setReplyname(String replyname) {
		this.replyname = replyname;
	}
}
