package com.example.hotstreet.utils;

/**
 * Holds a follower's id, name, account, moonAge, head, vipEnd and babyID as plain strings. The
 * accessors keep the fields' exact spelling, such as getiD for iD and setBabyID for babyID, so any
 * code that finds them by name must use these forms.
 */
public class Fans {
	private String iD;
	private String name;
	private String account;
	private String moonAge;
	private String head;
	private String vipEnd;
	private String babyID;

	public String getiD() {
		return iD;
	}

	public void setiD(String iD) {
		this.iD = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMoonAge() {
		return moonAge;
	}

	public void setMoonAge(String moonAge) {
		this.moonAge = moonAge;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getVipEnd() {
		return vipEnd;
	}

	public void setVipEnd(String vipEnd) {
		this.vipEnd = vipEnd;
	}

	public String getBabyID() {
		return babyID;
	}

	public void setBabyID(String babyID) {
		this.babyID = babyID;
	}
}
