/*
 * Password change screen: doSave checks the three fields, posts the user id with the old and new
 * passwords, and reads the text reply as a JsonFeedback. The server's msg is shown whenever the
 * reply parses. On success the new password replaces the stored pass entry and the screen closes.
 * Network errors go to BaseActivity's default toast listener, and a reply that cannot be read gets
 * a fixed failure message.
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
import com.jalmerex.chatuidemo.bean.JsonFeedback;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.UITools;
import com.android.volley.Response;
import com.android.volley.toolbox.StringPostRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPasswdActivity extends BaseActivity {

	private EditText mOld, mNew, mRepeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_passwd);

		((TextView) findViewById(R.id.back_actionbar_title)).setText("修改密码");
		mOld = (EditText) findViewById(R.id.modify_passwd_old);
		mNew = (EditText) findViewById(R.id.modify_passwd_new);
		mRepeat = (EditText) findViewById(R.id.modify_passwd_repeat);
	}

	public void doSave(View v) {
		// Passwords are not trimmed, so leading or trailing spaces count.
		String oldPass = mOld.getText().toString();
		final String newPass = mNew.getText().toString();
		String repeat = mRepeat.getText().toString();
		if (StringUtils.isEmpty(oldPass)) {
			UITools.ToastMessage(this, "请输入原密码");
			return;
		}
		if (StringUtils.isEmpty(newPass)) {
			UITools.ToastMessage(this, "请输入新密码");
			return;
		}
		// Exact comparison, so "abc" and "abc " differ and are rejected before any request is
		// sent.
		if (!newPass.equals(repeat)) {
			UITools.ToastMessage(this, "两次输入的密码不一致");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		// Needs a logged-in user, since the account id comes from getLoginUser.
		params.put("id", AppContext.getInstance().getLoginUser().getId() + "");
		params.put("oldPassword", oldPass);
		params.put("password", newPass);
		StringPostRequest stringRequest = new StringPostRequest(
				String.format("%s/site/mobile/jsand_parents/modifyPassword.do", "http://www.school-platform.example"),
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The catch covers malformed JSON and any other failure while handling the
						// reply, and turns it into the fixed failure toast.
						try {
							JsonFeedback jf = new Gson().fromJson(response, JsonFeedback.class);
							UITools.ToastMessage(ModifyPasswdActivity.this, jf.getMsg());
							if (jf.getSuccess()) {
								// Keeps the saved pass in step with the account, matching what
								// LoginActivity stored at login.
								AppConfig.getAppConfig(ModifyPasswdActivity.this).set("pass", newPass);
								finish();
							}
						} catch (Exception e) {
							UITools.ToastMessage(ModifyPasswdActivity.this, "修改密码失败");
						}
					}
				}, errorListener());
		// executeRequest turns caching off and tags the request with this activity, so leaving the
		// screen cancels it.
		executeRequest(stringRequest);
	}
}
