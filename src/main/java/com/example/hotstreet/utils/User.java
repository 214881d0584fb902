/*
 * Holds a profile as Serializable strings, so it can travel whole as an Intent extra. Only id,
 * name, face, tel, qq, weixin, intr, address, email and photolist have getters. sort, industry,
 * sex, company, city, erweima, web and photo_list can be set but not read back through this class.
 * The pictures are kept twice, as the array photolist and the string photo_list, and neither is
 * derived from the other.
 */
package com.example.hotstreet.utils;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * A fixed ID keeps older serialized copies readable after compatible changes, such as adding a
	 * field. Changing a field's type still breaks reading them back.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String face;
	private String tel;
	private String qq;
	private String weixin;
	private String intr;
	private String address;
	private String email;
	/**
	 * getPhotolist returns this array itself, so a caller that writes into it changes the user's
	 * stored list.
	 */
	private String[] photolist;
	private String sort;
	private String industry;
	private String sex;
	private String company;
	private String city;
	private String erweima;
	private String web;
	private String photo_list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getIntr() {
		return intr;
	}

	public void setIntr(String intr) {
		this.intr = intr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String[] getPhotolist() {
		return photolist;
	}

	public void setPhotolist(String[] photolist) {
		this.photolist = photolist;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setErweima(String erweima) {
		this.erweima = erweima;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public void setPhoto_list(String photo_list) {
		this.photo_list = photo_list;
	}
}
