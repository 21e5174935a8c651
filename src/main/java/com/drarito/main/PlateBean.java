package com.drarito.main;

import java.io.Serializable;

/**
 * One channel tile. dateline is null when the server leaves it out; tagid is text, as it goes to
 * the "id" extra of ChannelActivity.
 */
public class PlateBean implements Serializable {
	/**
	 * Gson fills these fields by name, so renaming a field stops it reading that JSON key.
	 */
	private String tagid;
	private String tagname;
	private String img;
	private String description_api;
	private String dateline;

	public String getTagid() {
		return tagid;
	}

	public String getTagname() {
		return tagname;
	}

	public String getImg() {
		return img;
	}

	public String getDescription_api() {
		return description_api;
	}

	public String getDateline() {
		return dateline;
	}
}
