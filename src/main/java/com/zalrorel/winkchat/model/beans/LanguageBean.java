/*
 * A language choice with title, content, code, selection flag and version flag.
 */
package com.zalrorel.winkchat.model.beans;

public class LanguageBean {

	public LanguageBean() {}

	/**
	 * Sets all five fields; the no-arg constructor leaves isSelect false and version 0.
	 */
	public LanguageBean(String title, String content, String code, boolean isSelect,int version) {
		this.title = title;
		this.content = content;
		this.code = code;
		this.isSelect = isSelect;
		this.version = version;
	}

	public String title;
	public String content;
	public String code;
	public boolean isSelect = false;

	/**
	 * 是否是最新版本
	 * 0表示是
	 * 1表示不是
	 */
	public int version;
}
