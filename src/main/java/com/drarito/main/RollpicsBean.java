/*
 * One pager slide from the home data: pic is the image shown, typeid_api is the string the
 * activity switches on to pick the screen opened on a tap, and addressid is passed to that screen.
 */
package com.drarito.main;

import java.io.Serializable;

public class RollpicsBean implements Serializable{
	private String adid;

	private String addressid;
	
	private String typeid_api;
	
	private String pic;

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getTypeid_api() {
		return typeid_api;
	}

	public void setTypeid_api(String typeid_api) {
		this.typeid_api = typeid_api;
	}

	
	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	
}
