/*
 * Shows a child's name and position as text, first from the launching intent and later from
 * broadcasts with the map action. showLocation picks the source: push extras that carry lat,
 * otherwise the current child's gps, otherwise nothing. showText builds the label. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.jalmerex.chatuidemo.ui.Sch2home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.JSand_Student;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.utils.StringUtils;

/**
 * 孩子在哪儿：显示孩子的名字和位置（推送带 studentId/lat/lng，否则为当前孩子的 gps）
 */
public class MapActivity extends BaseActivity {

	private TextView locationView;
	private MapReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		locationView = (TextView) findViewById(R.id.map_location);
		showLocation(getIntent().getExtras());
		// 注册广播接收器（推送来了新位置）
		receiver = new MapReceiver();
		registerReceiver(receiver, new IntentFilter("com.jalmerex.chatuidemo.map"));
	}

	protected void showLocation(Bundle bundle) {
		((TextView) findViewById(R.id.back_actionbar_title)).setText(bundle.getString("title"));
		// A push carries its own coordinates; the name comes from matching studentId against the
		// child list and stays null when no child matches.
		if (bundle.getString("lat") != null) {
			String name = null;
			if (AppContext.childList != null) {
				for (JSand_Student child : AppContext.childList) {
					if (String.valueOf(child.getId()).equals(bundle.getString("studentId"))) {
						name = child.getName();
						break;
					}
				}
			}
			showText(name, bundle.getString("lat") + "," + bundle.getString("lng"));
		} else if (AppContext.currentChild != null) {
			showText(AppContext.currentChild.getName(), AppContext.currentChild.getGps());
		} else {
			showText(null, null);
		}
	}

	protected void showText(String name, String location) {
		// A name with position 30.1,120.2 shows two lines; no name and an empty position shows
		// only the no-position text.
		locationView.setText((name == null ? "" : name + "\n")
				+ (StringUtils.isEmpty(location) ? "暂无位置信息" : "位置：" + location));
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops the receiver from outliving the activity and calling into its
		// destroyed views.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * An inner class, so onReceive can call showLocation on this activity; receivers registered
	 * this way run on the main thread, so touching views is allowed.
	 */
	class MapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLocation(intent.getExtras());
		}
	}
}
