package com.drarito.all;

import java.util.List;

import com.drarito.recommend.RecinmmendEitiy;

/**
 * The "data" object of a list page: {"content":[post, ...]}.
 */
public class ContentBean {
	/**
	 * Gson leaves this null when the "content" key is missing.
	 */
	private List<RecinmmendEitiy> content;

	public List<RecinmmendEitiy> getContent() {
		return content;
	}
}
