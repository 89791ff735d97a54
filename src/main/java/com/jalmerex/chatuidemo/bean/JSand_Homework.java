/*
 * Homework notice with a class name, its text and two timestamps; it is the row type inside
 * AppListHomework, and Gson fills it by matching the keys className, content, ctime and mtime.
 */
package com.jalmerex.chatuidemo.bean;

import java.io.Serializable;

/**
 * 作业通知
 */
public class JSand_Homework implements Serializable {

	private static final long serialVersionUID = 1L;

	private String className;
	private String content;
	/**
	 * A missing time key leaves 0.
	 */
	private long ctime;
	private long mtime;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}
}
