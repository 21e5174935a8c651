/*
 * Splits a URL by slashes, then its fifth part by underscores, into fields of one shared instance.
 */
package com.drarito.util;

public class URLmachining {
	public String number;
	public String method;
	public String first;
	public String[] str;
	public String page;
	public String[] num;
	public static URLmachining machining;
	public void machining(String url){
		str = url.split("\\/");
		// For parts scheme, empty, host, list, a_b_2_7: method list, first a_b, page 2, number 7.
		num = str[4].split("_");
		method=str[3];
		first = num[0]+"_"+num[1];
		page = num[2];
		number = num[3];
	}
	public static URLmachining getInstance(){
			if(machining==null){
				machining=new URLmachining();
			}
		return machining;
	}
}
