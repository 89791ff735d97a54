/*
 * Lets the logged-in parent switch their sex between 1 and 0 and posts the choice to the server.
 * onCreate loads the login user's value into the sex field, OnChanged keeps that field and the
 * label in step with the slip switch, and doSave sends the field. Only a successful reply updates
 * the shared login user and writes it back to AppConfig under "user".
 */
package com.jalmerex.chatuidemo.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmerex.chatuidemo.AppConfig;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.JsonFeedback;
import com.jalmerex.chatuidemo.bean.User;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.widget.OnChangedListener;
import com.jalmerex.chatuidemo.widget.SlipButton;
import com.android.volley.Response;
import com.android.volley.toolbox.StringPostRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改家长性别：男(1)，女(0)；开关与孩子信息界面一致，打开为0
 */
public class ModifySexActivity extends BaseActivity implements OnChangedListener {

	private TextView mLabel;
	private int sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_sex);

		((TextView) findViewById(R.id.back_actionbar_title)).setText("修改性别");
		mLabel = (TextView) findViewById(R.id.modify_sex_label);
		// Any stored value other than 1 is treated as 0, so sex only ever holds 1 or 0.
		sex = AppContext.getInstance().getLoginUser().getSex() == 1 ? 1 : 0;
		SlipButton slipButton = (SlipButton) findViewById(R.id.modify_sex_slip);
		// The switch shows the reverse of the value: a login user with sex 1 shows it off with the
		// label 男, and sex 0 shows it on with 女.
		slipButton.setChecked(sex != 1);
		slipButton.SetOnChangedListener(this);
		mLabel.setText(sex == 1 ? "男" : "女");
	}

	@Override
	public void OnChanged(boolean CheckState) {
		// Mirrors the mapping in onCreate: switched on gives 0, switched off gives 1.
		sex = CheckState ? 0 : 1;
		mLabel.setText(sex == 1 ? "男" : "女");
	}

	public void doSave(View v) {
		// Copied into a final local so the reply handler stores the value that was sent, even if
		// the switch moves again before the reply arrives.
		final int value = sex;
		Map<String, String> params = new HashMap<String, String>();
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		params.put("id", AppContext.getInstance().getLoginUser().getId() + "");
		params.put("sex", value + "");
		StringPostRequest stringRequest = new StringPostRequest(
				String.format("%s/site/mobile/jsand_parents/edit.do", "http://www.school-platform.example"),
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// A reply Gson cannot parse throws here, and an empty body yields
							// null, which fails on getSuccess; both land in the catch and show the
							// generic failure toast.
							JsonFeedback jf = new Gson().fromJson(response, JsonFeedback.class);
							if (jf.getSuccess()) {
								User u = AppContext.getInstance().getLoginUser();
								u.setSex(value);
								// 密码单独保存在 "pass"
								u.setPassword(null);
								AppConfig.getAppConfig(ModifySexActivity.this).set("user", new Gson().toJson(u));
							}
							// The server's message is shown both when the change is accepted and
							// when it is refused.
							UITools.ToastMessage(ModifySexActivity.this, jf.getMsg());
						} catch (Exception e) {
							UITools.ToastMessage(ModifySexActivity.this, "修改性别失败");
						}
					}
				}, errorListener());
		executeRequest(stringRequest);
	}
}
