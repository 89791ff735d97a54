/*
 * Event record that pairs a student id and a school id with an event time, two string ids and an
 * int dire, all read and written through plain accessors. getStudentName looks the student up by
 * id in the shared AppContext.childList and falls back to dctmid when the list is null or holds no
 * match.
 */
package com.jalmerex.chatuidemo.bean;

import com.jalmerex.chatuidemo.AppContext;

import java.util.Iterator;

public class JSand_ScARecord {

	private long studentId;

	private long schoolId;

	private String dctmid;

	private String scmid;

	private long eventTime;

	private int dire;

	public long getStudentId() {
		return studentId;
	}

	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public String getDctmid() {
		return dctmid;
	}

	public void setDctmid(String dctmid) {
		this.dctmid = dctmid;
	}

	public String getScmid() {
		return scmid;
	}

	public void setScmid(String scmid) {
		this.scmid = scmid;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public int getDire() {
		return dire;
	}

	public void setDire(int dire) {
		this.dire = dire;
	}

	/**
	 * 获取学生名字
	 */
	public String getStudentName() {
		String name = dctmid;// 如果在孩子列表里面没有找到就直接返回dctmid
		if (AppContext.childList != null) {
			for (JSand_Student student : AppContext.childList) {
				// The first child with an equal id wins, so duplicate ids later in the list are
				// never used.
				if (student.getId()==studentId) {
					name = student.getName();
					break;
				}
			}
		}
		return name;
	}
}
