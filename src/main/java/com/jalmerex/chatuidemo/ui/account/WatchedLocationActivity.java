/*
 * Shows where a watched child is, using the name and location extras when the bundle has no lat,
 * and the bundle's lat and lng otherwise.
 */
package com.jalmerex.chatuidemo.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.ui.Sch2home.MapActivity;

/**
 * 被关注孩子的位置（extras name, id, location），推送来的该孩子新位置也跟着更新
 */
public class WatchedLocationActivity extends MapActivity {

	@Override
	protected void showLocation(Bundle bundle) {
		Intent i = getIntent();
		((TextView) findViewById(R.id.back_actionbar_title)).setText("孩子在哪儿");
		// A bundle carrying lat is a new position and is shown only when its studentId equals this
		// screen's id extra; any other student's update is ignored.
		if (bundle.getString("lat") == null) {
			showText(i.getStringExtra("name"), i.getStringExtra("location"));
		} else if (i.getStringExtra("id").equals(bundle.getString("studentId"))) {
			showText(i.getStringExtra("name"), bundle.getString("lat") + "," + bundle.getString("lng"));
		}
	}
}
