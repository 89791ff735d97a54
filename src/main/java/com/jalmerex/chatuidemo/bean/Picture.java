/*
 * One picture of a gallery entry; Gson reads an array of these from an AppListItemNews content
 * string, matching the keys url, title and text.
 */
package com.jalmerex.chatuidemo.bean;

import java.io.Serializable;

/**
 * 图集中的一张图片
 */
public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String title;
	private String text;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
