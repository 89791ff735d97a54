/*
 * List adapter for homework notices that shows class, date and work text in each row, with the
 * date shown either raw or converted to a relative time.
 */
package com.jalmerex.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 基础数据展示适配器
 */
public class ZYTZListAdapter extends CommonListBaseAdapter<Map<String, Object>> {
	
	/**
	 * When true, dates go through StringUtils.friendly_time; the choice is fixed at construction.
	 */
	private boolean isFriendDate;

	public ZYTZListAdapter(Context context, List<Map<String, Object>> data,
			int resource,boolean dateType) {
		super(context, data, resource);
		this.isFriendDate = dateType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// A recycled row reuses the holder from its tag; only new rows are inflated and have their
		// views looked up.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.classes = (TextView) convertView.findViewById(R.id.zytz_text1);
			listItemView.date = (TextView) convertView.findViewById(R.id.zytz_text2);
			listItemView.work = (TextView) convertView.findViewById(R.id.zytz_text3);
			listItemView.upDate = (TextView) convertView.findViewById(R.id.zytz_date);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}
		String classes = String.valueOf(listData.get(position).get("classes"));
		// The stored date is converted to a string first, so the friendly conversion receives
		// whatever text the map holds, including "null" for a missing key.
		String date = isFriendDate ? StringUtils.friendly_time(String.valueOf(listData.get(position).get("date"))) : String.valueOf(listData.get(position).get("date"));
		String work = String.valueOf(listData.get(position).get("work")); 
		listItemView.work.setText(work);
		listItemView.date.setText(date);
		listItemView.classes.setText(classes);
		return convertView;
	}
	
	static class ListItemView {
		public TextView classes;
		public TextView date;
		public TextView work;
		public TextView upDate;
	}

	
}
