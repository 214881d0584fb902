/*
 * Carries picture addresses and a zero-based start index as one Serializable extra. For example,
 * the second of three pictures sends 1, and the viewer shows 2/3.
 */
package com.example.hotstreet.utils;

import java.io.Serializable;
import java.util.List;

public class PhotoList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> photoList;
	private int position;

	public List<String> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
