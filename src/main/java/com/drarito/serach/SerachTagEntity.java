package com.drarito.serach;

/**
 * A hot search tag from the server (JSON keys id and name).
 */
public class SerachTagEntity {
	/**
	 * id is a number here, unlike the text tag ids of TagsBean.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
