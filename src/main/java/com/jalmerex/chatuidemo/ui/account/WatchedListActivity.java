/*
 * Shows the parent's children in a list fetched by parents id and opens a detail screen for the
 * tapped child. Each successful reply replaces AppContext.childList and its saved copy under
 * "childs", repoints AppContext.currentChild at the fresh object with the same id, and rebuilds
 * the row maps in mDataList that the adapter draws. The static isRefresh flag lets other screens,
 * such as the phone editor, request a reload that happens the next time this screen resumes.
 */
package com.jalmerex.chatuidemo.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmerex.chatuidemo.AppConfig;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.adapter.WatchedListAdapter;
import com.jalmerex.chatuidemo.bean.JSand_Student;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的孩子
 */
public class WatchedListActivity extends BaseActivity {

	/**
	 * Static so another screen can set it while this one is in the background; onResume clears it
	 * before reloading, so each time it is set gives exactly one reload.
	 */
	public static boolean isRefresh = false;

	private ListView mListView;
	private TextView mEmpty;
	private View mLoading;
	private WatchedListAdapter mAdapter;
	/**
	 * Cleared and refilled in place by the reply handler, which then calls notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watched_list);

		((TextView) findViewById(R.id.back_actionbar_title)).setText("我的孩子");
		((TextView) findViewById(R.id.back_actionbar_right_img)).setText("添加");

		mEmpty = (TextView) findViewById(R.id.watched_list_empty);
		mLoading = findViewById(R.id.watched_list_loading);
		mListView = (ListView) findViewById(R.id.watched_list_listview);
		mAdapter = new WatchedListAdapter(this, mDataList, R.layout.watched_item_list, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The student object stored under "student" in each row supplies the extras; a
				// missing class or smart card becomes an empty string, and id and sex are passed
				// as strings.
				JSand_Student js = (JSand_Student) mDataList.get(position).get("student");
				Intent intent = new Intent(WatchedListActivity.this, WatchedDetailActivity.class);
				intent.putExtra("id", String.valueOf(js.getId()));
				intent.putExtra("name", js.getName());
				intent.putExtra("class", js.getClassEntity() == null ? "" : js.getClassEntity().getName());
				intent.putExtra("school", js.getSchoolName());
				intent.putExtra("sex", String.valueOf(js.getSex()));
				intent.putExtra("mid", js.getSmartCard() == null ? "" : js.getSmartCard().getMid());
				startActivity(intent);
			}
		});

		// Cleared before the first load, so a flag left set earlier does not trigger a second load
		// in the onResume that follows onCreate.
		isRefresh = false;
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			isRefresh = false;
			loadData();
		}
	}

	public void forClick(View v) {
		UITools.startActivity(this, WatchedAddActivity.class, false);
	}

	private void loadData() {
		// Hidden again by both the reply listener and the error listener.
		mLoading.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		params.put("parentsId", AppContext.getInstance().getLoginUser().getId() + "");
		StringPostRequest stringRequest = new StringPostRequest(
				String.format("%s/site/mobile/jsand_student/getStudents.do", "http://www.school-platform.example"),
				params, responseListener(), errorListener());
		executeRequest(stringRequest);
	}

	private Response.Listener<String> responseListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mLoading.setVisibility(View.GONE);
				List<JSand_Student> list;
				try {
					// A reply that is not a JSON array of students is reported as a network
					// problem and leaves the list and both caches untouched; the loading view is
					// already hidden above.
					list = new Gson().fromJson(response, new TypeToken<List<JSand_Student>>(){}.getType());
				} catch (Exception e) {
					UITools.ToastMessage(WatchedListActivity.this, "网络异常，请检查您的网络");
					return;
				}
				// Gson returns null for an empty body, which is treated as having no children.
				if (list == null) {
					list = new ArrayList<JSand_Student>();
				}
				// 更新孩子缓存
				AppContext.childList = list.isEmpty() ? null : list;
				// An empty list is stored as null, so a null childList means no children, and the
				// value saved under "childs" is then the JSON text null.
				AppConfig.getAppConfig(WatchedListActivity.this).set("childs", new Gson().toJson(AppContext.childList));
				// A selected child is replaced by the fresh object with the same id so later edits
				// act on current data, and it stays unchanged if that id is no longer returned.
				// With nothing selected, a single returned child is selected automatically; two or
				// more select none.
				if (AppContext.currentChild != null) {
					for (JSand_Student s : list) {
						if (s.getId() == AppContext.currentChild.getId()) {
							AppContext.currentChild = s;
						}
					}
				} else if (list.size() == 1) {
					AppContext.currentChild = list.get(0);
				}

				mDataList.clear();
				for (JSand_Student s : list) {
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("name", s.getName());
					m.put("sn", s.getSmartCard() == null ? "" : s.getSmartCard().getMid());
					m.put("class", s.getClassEntity() == null ? "" : s.getClassEntity().getName());
					m.put("tel", s.getTel() == null ? "" : s.getTel());
					m.put("student", s);
					mDataList.add(m);
				}
				mAdapter.notifyDataSetChanged();
				// The empty hint is updated only after a successful parse; after an error it keeps
				// its previous state.
				mEmpty.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		};
	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoading.setVisibility(View.GONE);
				UITools.ToastMessage(WatchedListActivity.this, VolleyErrorHelper.getMessage(error));
			}
		};
	}
}
