/*
 * Shape of the homework list reply; Gson maps its total and rows keys here, and a missing rows key
 * leaves null.
 */
package com.jalmerex.chatuidemo.bean;

import java.util.List;

public class AppListHomework {
	private int total;
	private List<JSand_Homework> rows;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<JSand_Homework> getRows() {
		return rows;
	}

	public void setRows(List<JSand_Homework> rows) {
		this.rows = rows;
	}
}
