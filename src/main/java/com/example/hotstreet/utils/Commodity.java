/*
 * Holds one item's photo, name, content, price and time as plain strings, plus an int isShow, each
 * with a bare getter and setter. Nothing is parsed or checked, so callers must turn price or time
 * into numbers or dates themselves.
 */
package com.example.hotstreet.utils;

public class Commodity {
	private String photo;
	private String name;
	private String content;
	private String price;
	private String time;
	private int isShow;

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
}
