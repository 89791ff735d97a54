/*
 * Lists a student's school entry and exit records, fetched page by page through the
 * CommonListActivity flow. getListRequest builds the request for one page of ten rows, and
 * getResultMessageData turns the rows JSON into maps of name, direction text and formatted time
 * for the SimpleAdapter. A broadcast receiver switches studentId to a pushed student and calls
 * onRefresh. Back always returns to MainActivity instead of the previous screen.
 */
package com.jalmerex.chatuidemo.ui.parents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.JSand_ScARecord;
import com.jalmerex.chatuidemo.bean.MessageData;
import com.jalmerex.chatuidemo.ui.CommonListActivity;
import com.jalmerex.chatuidemo.ui.MainActivity;
import com.android.volley.toolbox.StringPostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进校通知列表
 */
public class JXTZListActivity extends CommonListActivity {

	private String title;
	private String studentId;
	private JXTZReceiver receiver;
	/**
	 * Event times render as, for example, 2 minutes past eight in the morning showing as the date
	 * followed by 08:02.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so title and studentId are already set if the
		// base onCreate calls setTitle or getListRequest.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		studentId = bundle.getString("studentId");
		super.onCreate(savedInstanceState);
		// 注册广播接收器（推送来了新的进校记录）
		receiver = new JXTZReceiver();
		registerReceiver(receiver, new IntentFilter("com.jalmerex.chatuidemo.jxtz"));
	}

	@Override
	public void setTitle() {
		((TextView) findViewById(R.id.back_actionbar_title)).setText(title);
	}

	@Override
	public BaseAdapter getAdapter(List<Map<String, Object>> list) {
		return new SimpleAdapter(this, list, R.layout.jxtz_listview_item,
				new String[] { "name", "dire", "time" },
				new int[] { R.id.jxtz_item_name, R.id.jxtz_item_dire, R.id.jxtz_item_time });
	}

	@Override
	protected StringPostRequest getListRequest(int page, int action) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		// Page size is fixed at 10; the page number comes from the base class.
		params.put("limit", String.valueOf(10));
		params.put("page", String.valueOf(page));
		params.put("studentId", studentId);
		return new StringPostRequest("http://www.school-platform.example/site/mobile/jsand_scarecord/getJsonRows.do",
				params, responseListener(action, page), errorListener(action, page));
	}

	@Override
	protected MessageData getResultMessageData(String response) {
		MessageData data;
		try {
			Rows result = new Gson().fromJson(response, Rows.class);
			List<Map<String, Object>> everyList = new ArrayList<Map<String, Object>>();
			// A reply without rows gives an empty page instead of an error.
			if (result.rows != null) {
				for (JSand_ScARecord record : result.rows) {
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("name", record.getStudentName());
					// dire 0 is shown as 进校 and any other value as 离校.
					m.put("dire", record.getDire() == 0 ? "进校" : "离校");
					m.put("time", timeFormat.format(record.getEventTime()));
					everyList.add(m);
				}
			}
			data = new MessageData(everyList);
		} catch (Exception e) {
			data = new MessageData(e);
		}
		return data;
	}

	@Override
	protected void dealItemClick(int position, Map<String, Object> entity) {}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, MainActivity.class);
		// CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and finishes the screens
		// above it, so this screen is not left in the back stack.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 广播处理：换成推送的学生并刷新 */
	class JXTZReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The pushed student replaces the current one before onRefresh, so the next request
			// uses the new id.
			studentId = intent.getExtras().getString("studentId");
			onRefresh();
		}
	}

	/**
	 * Gson target for a reply shaped like an object with a rows array; other fields in the reply
	 * are ignored.
	 */
	private static class Rows {
		List<JSand_ScARecord> rows;
	}
}
