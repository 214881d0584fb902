/*
 * Holds one question together with one reply. Question fields are id, name, babyName, babyPix and
 * time. Reply fields, prefixed p, include pContent, pOtime, pUser_face, pUser_name, pLou, pId and
 * pUser_type, with huifu kept as a string. Accessors keep the prefix in lower case, such as
 * getpContent and setpUser_face, so code that finds them by name must use those forms. Four int
 * fields hold display state set by callers, and the class puts no bounds on them.
 */
package com.example.hotstreet.utils;

public class Question {
	private String id;
	private String pContent;
	private String babyName;
	private String babyPix;
	private String huifu;
	private String pOtime;
	private String pUser_face;
	private String pUser_name;
	private String time;
	private String name;
	private String pLou;
	/**
	 * These four ints are the only non-string fields. Any mapping of their values to View
	 * visibility constants or colors is done by the code that sets and reads them.
	 */
	private int color;
	private int isVisibHuifu;
	private int pVisibility;
	private int isVisibZhuanjia;
	/**
	 * pId and pUser_type can only be set here, since the class offers no getter for either.
	 */
	private String pId;
	private String pUser_type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpContent() {
		return pContent;
	}

	public void setpContent(String pContent) {
		this.pContent = pContent;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getBabyPix() {
		return babyPix;
	}

	public void setBabyPix(String babyPix) {
		this.babyPix = babyPix;
	}

	public String getHuifu() {
		return huifu;
	}

	public void setHuifu(String huifu) {
		this.huifu = huifu;
	}

	public String getpOtime() {
		return pOtime;
	}

	public void setpOtime(String pOtime) {
		this.pOtime = pOtime;
	}

	public String getpUser_face() {
		return pUser_face;
	}

	public void setpUser_face(String pUser_face) {
		this.pUser_face = pUser_face;
	}

	public String getpUser_name() {
		return pUser_name;
	}

	public void setpUser_name(String pUser_name) {
		this.pUser_name = pUser_name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getpLou() {
		return pLou;
	}

	public void setpLou(String pLou) {
		this.pLou = pLou;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getIsVisibHuifu() {
		return isVisibHuifu;
	}

	public void setIsVisibHuifu(int isVisibHuifu) {
		this.isVisibHuifu = isVisibHuifu;
	}

	public int getpVisibility() {
		return pVisibility;
	}

	public void setpVisibility(int pVisibility) {
		this.pVisibility = pVisibility;
	}

	public int getIsVisibZhuanjia() {
		return isVisibZhuanjia;
	}

	public void setIsVisibZhuanjia(int isVisibZhuanjia) {
		this.isVisibZhuanjia = isVisibZhuanjia;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public void setpUser_type(String pUser_type) {
		this.pUser_type = pUser_type;
	}
}
