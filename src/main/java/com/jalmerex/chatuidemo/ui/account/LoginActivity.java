/*
 * Parent login screen: it checks that phone and password are filled, posts them, and on success
 * saves the user, password and child list to AppConfig before opening MainActivity. changeStart on
 * the DoingButton is called once when the request starts and again when the login is refused or
 * fails. Replies are read into the private LoginResult shape. The same child list is put in
 * AppContext, so the running app sees it without reloading.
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
import com.jalmerex.chatuidemo.bean.User;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.ui.MainActivity;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.jalmerex.chatuidemo.widget.DoingButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonPostRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长登录
 */
public class LoginActivity extends BaseActivity {

	private EditText cellphoneEdit;
	private EditText passwordEdit;
	private DoingButton loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.back_actionbar_title)).setText("登录");
		cellphoneEdit = (EditText) findViewById(R.id.login_cellphone);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		loginBtn = (DoingButton) findViewById(R.id.login_btn);
	}

	public void login(View view) {
		// Only the phone number is trimmed; the password is sent exactly as typed, spaces
		// included.
		String cellphone = cellphoneEdit.getText().toString().trim();
		// final so the response listener can store it once the login succeeds.
		final String password = passwordEdit.getText().toString();
		if (StringUtils.isEmpty(cellphone)) {
			UITools.ToastMessage(this, "请输入手机号");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			UITools.ToastMessage(this, "请输入密码");
			return;
		}
		loginBtn.changeStart();
		Map<String, String> params = new HashMap<String, String>();
		params.put("cellphone", cellphone);
		params.put("password", password);
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		executeRequest(new GsonPostRequest<LoginResult>("http://www.school-platform.example/site/mobile/jsand_parents/login.do",
				params, LoginResult.class, new Response.Listener<LoginResult>() {
					@Override
					public void onResponse(LoginResult result) {
						// A refused login shows the server's msg and leaves the user on this
						// screen to try again.
						if (!result.success) {
							loginBtn.changeStart();
							UITools.ToastMessage(LoginActivity.this, result.msg);
							return;
						}
						Gson gson = new Gson();
						AppConfig config = AppConfig.getAppConfig(LoginActivity.this);
						// Saved under the user and pass keys that later screens read;
						// ModifyPasswdActivity updates pass after a change.
						config.set("user", gson.toJson(result.user));
						config.set("pass", password);
						// 没有孩子时为 null，与各界面的判断一致
						AppContext.childList = result.childs == null || result.childs.isEmpty() ? null : result.childs;
						// childs is written even when null, so a parent with no children replaces
						// any older saved list; Gson writes null as the text "null", which
						// AppContext.onCreate parses back to null.
						config.set("childs", gson.toJson(AppContext.childList));
						UITools.startActivity(LoginActivity.this, MainActivity.class, true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loginBtn.changeStart();
						UITools.ToastMessage(LoginActivity.this, VolleyErrorHelper.getMessage(error));
					}
				}));
	}

	/**
	 * Field names must match the reply keys success, msg, user and childs; a missing success reads
	 * as false and is handled as a refused login.
	 */
	private static class LoginResult {
		boolean success;
		String msg;
		User user;
		List<JSand_Student> childs;
	}
}
