package com.example.hotstreet.utils;

/**
 * Holds four strings: id, name, pic and sub, with matching accessors and no checks. Any structure
 * inside sub is left to callers to parse.
 */
public class QuestionClass {
	private String id;
	private String name;
	private String pic;
	private String sub;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}
}
