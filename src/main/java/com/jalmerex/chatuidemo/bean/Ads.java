/*
 * Advertisement record: Gson fills it from the ad list reply in SplashActivity, and DBUtil writes
 * it as a row of the local ads table.
 */
package com.jalmerex.chatuidemo.bean;

import java.io.Serializable;

/**
 * 广告
 */
public class Ads implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Table name shared by DBUtil's create, drop, delete and insert statements.
	 */
	public static String tablesName = "ads";

	/**
	 * Field names match the column names DBUtil.onCreate declares and saveAds fills.
	 */
	private long mtime;
	private String title;
	private long id;
	private String titleImag;
	private String content;

	public Ads(long mtime, String title, long id, String titleImag, String content) {
		this.mtime = mtime;
		this.title = title;
		this.id = id;
		this.titleImag = titleImag;
		this.content = content;
	}

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitleImag() {
		return titleImag;
	}

	public void setTitleImag(String titleImag) {
		this.titleImag = titleImag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
