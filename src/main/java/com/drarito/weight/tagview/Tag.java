/*
 * Serializable bean for one tag: an id, a title, a checked flag, and resource ids for a
 * background, a left drawable and a right drawable, all read and written through getters and
 * setters. The no-argument constructor leaves every field at 0, false or null, and the
 * two-argument one sets only the id and the title.
 */
package com.drarito.weight.tagview;

import java.io.Serializable;

public class Tag implements Serializable{
	/**
	 * Fixed so that serialized tags still load after compatible changes to the class.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	private int id;
	private boolean isChecked;
	private int backgroundResId;
	private String title;
	private int leftDrawableResId;
	private int rightDrawableResId;

	public Tag() {
	}

	public Tag(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public int getId() {
		return id;
	}

	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}

	public int getRightDrawableResId() {
		return rightDrawableResId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}

	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
