/*
 * Gson target for the home "data" object: rollpics feed the image pager, channel holds the
 * shortcut URLs that the activity reads by index, and list holds the sections shown in the
 * RecyclerView.
 */
package com.drarito.main;

import java.io.Serializable;
import java.util.List;

public class MiddleMainBean implements Serializable{
	
	public List<RollpicsBean> rollpics;

	public List<String> channel;
	public List<MiddleMainDataBean> list;
	public List<RollpicsBean> getRollpics() {
		return rollpics;
	}

	public void setRollpics(List<RollpicsBean> rollpics) {
		this.rollpics = rollpics;
	}

	public List<String> getChannel() {
		return channel;
	}

	public void setChannel(List<String> channel) {
		this.channel = channel;
	}

	public List<MiddleMainDataBean> getList() {
		return list;
	}

	public void setList(List<MiddleMainDataBean> list) {
		this.list = list;
	}



}
