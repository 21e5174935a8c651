package com.drarito.main;

import java.io.Serializable;
import java.util.List;

/**
 * One section of the home page: its title, the url of its "more" page and its channels.
 */
public class MiddleMainDataBean implements Serializable {
	private String title;
	private String more_url;
	/**
	 * This class is Serializable, so its fields must be too. PlateBean is, and Gson builds a List
	 * as an ArrayList.
	 */
	private List<PlateBean> content;

	public String getTitle() {
		return title;
	}

	public String getMore_url() {
		return more_url;
	}

	public List<PlateBean> getContent() {
		return content;
	}
}
