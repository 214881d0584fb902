/*
 * Plain holder pairing an int image ID with a text label through getters and setters.
 */
package com.example.hotstreet.utils;

public class Icon {
	private int imageID;
	private String txt;

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
