package com.drarito.serach;

import java.util.List;

import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.TagsBean;

/**
 * The "data" object of a search: the channel tags found and the matching posts.
 */
public class SearchBean {
	/**
	 * Either list is null when its key is missing from the reply.
	 */
	private List<TagsBean> tags;
	private List<RecinmmendEitiy> list;

	public List<TagsBean> getTags() {
		return tags;
	}

	public List<RecinmmendEitiy> getList() {
		return list;
	}
}
