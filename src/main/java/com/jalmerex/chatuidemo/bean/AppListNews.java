/*
 * Shape of the news list reply; Gson maps its total and rows keys here, with rows holding
 * AppListItemNews entries, and a missing rows key leaves null.
 */
package com.jalmerex.chatuidemo.bean;

import java.util.List;

public class AppListNews {
	private int total;
	private List<AppListItemNews> rows;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<AppListItemNews> getRows() {
		return rows;
	}

	public void setRows(List<AppListItemNews> rows) {
		this.rows = rows;
	}
}
