package com.drarito.channel;

import java.util.List;

import com.drarito.main.PlateBean;

/**
 * The "data" object of the "more channels" page: {"content":[channel, ...]}.
 */
public class MoreChannelBean {
	/**
	 * Gson leaves this null when the "content" key is missing.
	 */
	private List<PlateBean> content;

	public List<PlateBean> getContent() {
		return content;
	}
}
