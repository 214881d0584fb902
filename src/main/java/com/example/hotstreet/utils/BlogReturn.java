/*
 * Plain data holder for one post. It holds text content, nine picture slots pic1 to pic9 plus a
 * pic list, and a time string. It also holds author fields and the int values typev and isShow.
 * Each field starts as null or 0 until its setter is called.
 */
package com.example.hotstreet.utils;

import java.util.List;

public class BlogReturn {
	private String content;
	/**
	 * pic1 to pic9 are separate fields; nothing here keeps them in step with the pic list.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	private String pic6;
	private String pic7;
	private String pic8;
	private String pic9;
	/**
	 * otime is kept as a String; no parsing or format check happens in this class.
	 */
	private String otime;
	private String userId;
	private String userName;
	private String userFace;
	private String expert;
	/**
	 * setPic stores the caller's list itself, so later changes to that list show through getPic.
	 */
	private List<String> pic;
	/**
	 * typev and isShow read as 0 when never set, while the String fields read as null.
	 */
	private int typev;
	private int isShow;
	private String id;
	private String userType;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getPic4() {
		return pic4;
	}

	public void setPic4(String pic4) {
		this.pic4 = pic4;
	}

	public String getPic5() {
		return pic5;
	}

	public void setPic5(String pic5) {
		this.pic5 = pic5;
	}

	public String getPic6() {
		return pic6;
	}

	public void setPic6(String pic6) {
		this.pic6 = pic6;
	}

	public String getPic7() {
		return pic7;
	}

	public void setPic7(String pic7) {
		this.pic7 = pic7;
	}

	public String getPic8() {
		return pic8;
	}

	public void setPic8(String pic8) {
		this.pic8 = pic8;
	}

	public String getPic9() {
		return pic9;
	}

	public void setPic9(String pic9) {
		this.pic9 = pic9;
	}

	public String getOtime() {
		return otime;
	}

	public void setOtime(String otime) {
		this.otime = otime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getExpert() {
		return expert;
	}

	public void setExpert(String expert) {
		this.expert = expert;
	}

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	public int getTypev() {
		return typev;
	}

	public void setTypev(int typev) {
		this.typev = typev;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
