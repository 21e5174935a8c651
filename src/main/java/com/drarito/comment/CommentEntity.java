/*
 * Carries one comment's text, author, avatar, reaction counts and the viewer's like state, with a
 * setter for every field so screens can update a comment in place after a click. The replies
 * gathered under it are CommentChildEntity objects.
 */
package com.drarito.comment;

import java.util.List;

/**
 * One comment of a post, built by Gson from the CommentPage list (the field names are its keys).
 * level 0 is a comment on the post; the replies that follow it are gathered into replycontent,
 * which stays null when it has none.
 */
public class CommentEntity {
	/**
	 * cid is the number sent as the comment id, for example as the cid of NetService.commentclick
	 * or, as text, the oid of getLikeOrCollection with type "comment".
	 */
	private int cid;
	private String message;
	private String author;
	private String dateline;
	private String replyto;
	private String avatar;
	private String like;
	private String unlike;
	/**
	 * is_like and is_unlike hold the viewer's state as text, just as sent, so they are compared as
	 * strings, not booleans.
	 */
	private String is_like;
	private String is_unlike;
	private String replyname;
	/**
	 * A primitive int, so a comment whose JSON has no level key reads as 0 and is treated as a
	 * comment on the post.
	 */
	private int level;
	private List<CommentChildEntity> replycontent;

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

	public String getReplyto() {
		return replyto;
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

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getUnlike() {
		return unlike;
	}

	public void setUnlike(String unlike) {
		this.unlike = unlike;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getIs_unlike() {
		return is_unlike;
	}

	public void setIs_unlike(String is_unlike) {
		this.is_unlike = is_unlike;
	}

	public String getReplyname() {
		return replyname;
	}

	public void setReplyname(String replyname) {
		this.replyname = replyname;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<CommentChildEntity> getReplycontent() {
		return replycontent;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through getReplycontent.
	 */
	public void setReplycontent(List<CommentChildEntity> replycontent) {
		this.replycontent = replycontent;
	}
}
