package com.example.hotstreet.utils;

/**
 * Holds six strings for one entry: id, title, time, face, content and price, each with a plain
 * getter and setter. Nothing is parsed or checked, so price and time stay exactly the text the
 * setter received.
 */
public class Popularize {
	private String id;
	private String title;
	private String time;
	private String face;
	private String content;
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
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
}
