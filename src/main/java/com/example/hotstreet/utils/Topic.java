/*
 * Holds a topic's i_name, i_url, i_pic, id and i_otime as strings. Accessors keep the underscore
 * names, such as getI_name. id and i_otime can be set, but this class offers no getter for them.
 */
package com.example.hotstreet.utils;

public class Topic {
	private String i_name;
	private String i_url;
	private String i_pic;
	private String id;
	private String i_otime;

	public String getI_name() {
		return i_name;
	}

	public void setI_name(String i_name) {
		this.i_name = i_name;
	}

	public String getI_url() {
		return i_url;
	}

	public void setI_url(String i_url) {
		this.i_url = i_url;
	}

	public String getI_pic() {
		return i_pic;
	}

	public void setI_pic(String i_pic) {
		this.i_pic = i_pic;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setI_otime(String i_otime) {
		this.i_otime = i_otime;
	}
}
