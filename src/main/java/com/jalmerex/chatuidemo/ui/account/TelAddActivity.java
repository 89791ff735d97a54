/*
 * Edits the phone number of the currently selected child, AppContext.currentChild, and pre-fills
 * the field from it. doSave requires a selected child and a non-blank trimmed number, then posts
 * the child id and the number. On success it writes the number into each matching entry of
 * AppContext.childList, saves that list under "childs", sets WatchedListActivity.isRefresh so the
 * list reloads when it resumes, and closes this screen.
 */
package com.jalmerex.chatuidemo.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmerex.chatuidemo.AppConfig;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.JSand_Student;
import com.jalmerex.chatuidemo.bean.JsonFeedback;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.UITools;
import com.android.volley.Response;
import com.android.volley.toolbox.StringPostRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 孩子智能卡的手机号码
 */
public class TelAddActivity extends BaseActivity {

	private EditText mTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel_add);

		((TextView) findViewById(R.id.back_actionbar_title)).setText("手机号码");
		mTel = (EditText) findViewById(R.id.tel_add_tel);
		if (AppContext.currentChild != null) {
			mTel.setText(AppContext.currentChild.getTel());
		}
	}

	public void doSave(View v) {
		if (AppContext.currentChild == null) {
			UITools.ToastMessage(this, "请先选择孩子");
			return;
		}
		// Trimmed before the blank check, so input of only spaces is rejected and surrounding
		// spaces are never sent.
		final String tel = mTel.getText().toString().trim();
		if (StringUtils.isEmpty(tel)) {
			UITools.ToastMessage(this, "请输入手机号码");
			return;
		}
		// childId and tel are final copies, so the reply handler updates the child that was edited
		// even if currentChild changes while the request is in flight.
		final long childId = AppContext.currentChild.getId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		params.put("id", childId + "");
		params.put("tel", tel);
		StringPostRequest stringRequest = new StringPostRequest(
				String.format("%s/site/mobile/jsand_student/setTel.do", "http://www.school-platform.example"),
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JsonFeedback jf = new Gson().fromJson(response, JsonFeedback.class);
							if (jf.getSuccess()) {
								// With no cached list nothing is saved locally, but isRefresh is
								// still set below so the list screen fetches fresh data.
								if (AppContext.childList != null) {
									for (JSand_Student s : AppContext.childList) {
										if (s.getId() == childId) {
											s.setTel(tel);
										}
									}
									AppConfig.getAppConfig(TelAddActivity.this).set("childs", new Gson().toJson(AppContext.childList));
								}
								WatchedListActivity.isRefresh = true;
								UITools.ToastMessage(TelAddActivity.this, jf.getMsg());
								// Only an accepted save closes the screen; a refused one keeps the
								// input for another try.
								finish();
							} else {
								UITools.ToastMessage(TelAddActivity.this, jf.getMsg());
							}
						} catch (Exception e) {
							UITools.ToastMessage(TelAddActivity.this, "设置手机号码失败");
						}
					}
				}, errorListener());
		executeRequest(stringRequest);
	}
}
