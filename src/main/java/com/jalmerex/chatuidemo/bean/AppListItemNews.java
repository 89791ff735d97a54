/*
 * One news list entry as Gson reads it from the list reply. The type value decides how content
 * must be read before it is shown. The class is Serializable with a fixed serialVersionUID, so
 * serialized entries stay readable as long as the fields do not change.
 */
package com.jalmerex.chatuidemo.bean;

import java.io.Serializable;

/**
 * 新闻列表项；type 0 新闻、1 图集（content 为 Picture 的JSON数组）、2 视频
 */
public class AppListItemNews implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson matches JSON keys to these field names exactly, so renaming a field silently drops that
	 * value.
	 */
	private String uuid;
	private String title;
	private String shortTitle;
	private String summary;
	private String titleImage;
	private int type;
	/**
	 * For type 1 this string must be parsed a second time, as a Picture array, before it can be
	 * shown.
	 */
	private String content;
	private String source;
	private String author;
	/**
	 * Gson fills both times from JSON numbers; a missing key leaves 0.
	 */
	private long showTime;
	private long ctime;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
}
