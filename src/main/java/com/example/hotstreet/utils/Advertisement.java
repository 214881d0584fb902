/*
 * Serializable record of a merchant: name, face image string and a PList string array. The PList
 * getter and setter pass the same array reference without copying.
 */
package com.example.hotstreet.utils;

import java.io.Serializable;

public class Advertisement implements Serializable {
	private static final long serialVersionUID = 1L;
	// 商家名称
	private String name;
	// 商家图片
	private String face;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getPList() {
		return PList;
	}

	public void setPList(String[] pList) {
		PList = pList;
	}

	private String[] PList;

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

}
