/*
 * Holds one entry's baoxianid, name, company, sort, age, year, person, characteristic, range,
 * notice and pic as strings. Because it is Serializable, it can travel whole as an Intent or
 * Bundle extra. Age and year are text too, so anything numeric about them is left for callers to
 * parse.
 */
package com.example.hotstreet.utils;

import java.io.Serializable;

public class Insurance implements Serializable {
	/**
	 * A fixed ID keeps older serialized copies readable after compatible changes, such as adding a
	 * field. Changing a field's type would still fail when those copies are read back.
	 */
	private static final long serialVersionUID = 1L;
	private String baoxianid;
	private String name;
	private String company;
	private String sort;
	private String age;
	private String year;
	private String person;
	private String characteristic;
	private String range;
	private String notice;
	private String pic;

	public String getBaoxianid() {
		return baoxianid;
	}

	public void setBaoxianid(String baoxianid) {
		this.baoxianid = baoxianid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(String characteristic) {
		this.characteristic = characteristic;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
