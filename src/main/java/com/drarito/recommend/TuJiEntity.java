package com.drarito.recommend;

/**
 * One picture of an album ("tuji"): its url and caption.
 */
public class TuJiEntity {
	/**
	 * Gson fills both fields by name; img and explain are the JSON keys.
	 */
	private String img;
	private String explain;

	public String getImg() {
		return img;
	}

	public String getExplain() {
		return explain;
	}
}
