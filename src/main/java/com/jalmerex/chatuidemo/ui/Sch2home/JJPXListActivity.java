/*
 * Reuses ProjectListActivity's list screen and only supplies JJPXAdapter, with the
 * project_listview_item row layout, for the rows it loads.
 */
package com.jalmerex.chatuidemo.ui.Sch2home;

import android.widget.BaseAdapter;

import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.adapter.JJPXAdapter;
import com.jalmerex.chatuidemo.ui.ProjectListActivity;

import java.util.List;
import java.util.Map;

/**
 * 家教培训列表：栏目新闻列表（extras title, id），以监督人形式显示
 */
public class JJPXListActivity extends ProjectListActivity {

	@Override
	public BaseAdapter getAdapter(List<Map<String, Object>> list) {
		return new JJPXAdapter(this, list, R.layout.project_listview_item);
	}
}
