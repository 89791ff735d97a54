/*
 * List adapter for watched students that shows name, number, class and phone, plus a location
 * button whose behaviour depends on the student's smart card. Only cards of type 1 open the
 * location screen, passing the student's name, id and GPS data; all other cases show a toast.
 */
package com.jalmerex.chatuidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.JSand_Student;
import com.jalmerex.chatuidemo.ui.account.WatchedLocationActivity;
import com.jalmerex.chatuidemo.utils.UITools;

import java.util.List;
import java.util.Map;

public class WatchedListAdapter extends CommonListBaseAdapter<Map<String, Object>> {

	public WatchedListAdapter(Context context, List<Map<String, Object>> data,
			int resource,boolean dateType) {
		super(context, data, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.name = (TextView) convertView.findViewById(R.id.watched_item_name);
			listItemView.sn = (TextView) convertView.findViewById(R.id.watched_item_sn);
			listItemView.school = (TextView) convertView.findViewById(R.id.watched_item_school);
			listItemView.tel = (TextView) convertView.findViewById(R.id.watched_item_tel);
			listItemView.location = (LinearLayout) convertView.findViewById(R.id.watched_item_location);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}
		// String.valueOf shows a missing key as the text null instead of throwing.
		String name = String.valueOf(listData.get(position).get("name"));
		String sn = String.valueOf(listData.get(position).get("sn")); 
		listItemView.name.setText(name);
		listItemView.sn.setText(sn);
		listItemView.school.setText(String.valueOf(listData.get(position).get("class")));
		listItemView.tel.setText(String.valueOf(listData.get(position).get("tel")));
		// Each map must carry a JSand_Student under student, because a null value fails on
		// getSmartCard.
		final JSand_Student js = (JSand_Student) listData.get(position).get("student");
		// Card type 1 is the only case that opens the location screen; a null card counts as
		// unsupported.
		if(js.getSmartCard() != null && js.getSmartCard().getType() == 1){		
			listItemView.location.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The id is passed as a string, and location is the raw GPS value taken from
					// the student object.
					Intent intent = new Intent(context,WatchedLocationActivity.class);
					intent.putExtra("name", js.getName());
					intent.putExtra("id", String.valueOf(js.getId()));
					intent.putExtra("location", js.getGps());
					context.startActivity(intent);
				}
			});
		} else {
			// 复用的条目可能还带着别的学生的点击事件，换成只提示的点击事件
			listItemView.location.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					UITools.ToastMessage(context, "该学生智能卡不支持定位功能");
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Holder kept in the row's tag so that recycled rows reuse their looked-up views.
	 */
	static class ListItemView {
		public TextView name;
		public TextView sn;
		public TextView school;
		public TextView tel;
		public LinearLayout location;
	}

	
}
