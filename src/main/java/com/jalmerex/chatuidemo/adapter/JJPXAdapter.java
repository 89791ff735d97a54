/*
 * List adapter that shows each map's title and its summary after a fixed label. It reuses inflated
 * rows through a holder stored as the view tag.
 */
package com.jalmerex.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmerex.chatuidemo.R;

import java.util.List;
import java.util.Map;

/**
 * 基础数据展示适配器
 */
public class JJPXAdapter extends CommonListBaseAdapter<Map<String,Object>> {

	public JJPXAdapter(Context context, List<Map<String,Object>> data,
			int resource) {
		super(context, data, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only rows inflated here get a new holder; a recycled convertView already carries one in
		// its tag, and the cast relies on that.
		ListItemView  listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.textTitle = (TextView) convertView.findViewById(R.id.project_item_text_title);
			listItemView.textSummary = (TextView) convertView.findViewById(R.id.project_item_text_summary);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}
		final Map<String,Object> m = listData.get(position);
		// Both title and summary must be present in the map, because a null value makes toString
		// throw.
		listItemView.textTitle.setText(m.get("title").toString());
		listItemView.textSummary.setText("监督人："+m.get("summary").toString());
		
		return convertView;
	}
	
	static class ListItemView {
		public TextView textTitle;
		public TextView textSummary;
	}

	
}
