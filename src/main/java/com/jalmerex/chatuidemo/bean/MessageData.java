/*
 * Wraps a page of list rows and derives a load state from the row count; for example, 10 rows
 * gives 1 and 7 gives 2. Both error constructors store no rows.
 */
package com.jalmerex.chatuidemo.bean;

import java.util.List;
import java.util.Map;

/**
 * 列表请求结果：state -1 出错，0 没有数据，1 还有更多，2 已全部加载（每页10条）
 */
public class MessageData {
	public int state;
	public List<Map<String, Object>> everyList;

	public MessageData(List<Map<String, Object>> list) {
		this.everyList = list;
		if (list == null || list.size() == 0) {
			state = 0;
		} else if (list.size() < 10) {
			state = 2;
		} else {
			state = 1;
		}
	}

	public MessageData(String message) {
		this.state = -1;
	}

	public MessageData(Exception e) {
		this.state = -1;
	}
}
