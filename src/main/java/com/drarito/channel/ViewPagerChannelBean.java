package com.drarito.channel;

import java.util.List;

import com.drarito.recommend.RecinmmendEitiy;

/**
 * The "data" object of a channel page: {"tag_name":..., "content":[post, ...]}.
 */
public class ViewPagerChannelBean {
	private String tag_name;
	/**
	 * Gson leaves this null when the "content" key is missing.
	 */
	private List<RecinmmendEitiy> content;

	public String getTag_name() {
		return tag_name;
	}

	public List<RecinmmendEitiy> getContent() {
		return content;
	}
}
