package com.drarito.recommend;

import java.io.Serializable;

/**
 * A channel tag of a post (JSON keys tag_id, tag_name, tag_img). tag_id is text, as it goes to
 * the "id" extra of ChannelActivity.
 */
public class TagsBean implements Serializable {
	/**
	 * Serializable, so a RecinmmendEitiy holding it can go into an Intent extra.
	 */
	private String tag_id;
	private String tag_name;
	private String tag_img;

	public String getTag_id() {
		return tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getTag_img() {
		return tag_img;
	}
}
