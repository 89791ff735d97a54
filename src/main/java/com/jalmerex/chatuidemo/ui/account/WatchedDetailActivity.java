/*
 * Shows a saved child record for editing. onCreate reads id, name, class, school, sex and card
 * number (mid) from the intent extras and fills the views, and of these only the name and the sex
 * switch can be changed. Saving posts the id, the new name, the sex code and the logged-in user's
 * name, with the form swapped for the progress view while the request runs. The listeners then
 * either close the screen and flag the child list for refresh, or bring the form back with a
 * message. The activity is itself the slip button's listener, which keeps sex in step with the
 * switch.
 */
package com.jalmerex.chatuidemo.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.JsonFeedback;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.jalmerex.chatuidemo.widget.OnChangedListener;
import com.jalmerex.chatuidemo.widget.SlipButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringPostRequest;

import java.util.HashMap;
import java.util.Map;

public class WatchedDetailActivity extends BaseActivity implements OnChangedListener {
	
	private FrameLayout mForm;
	private LinearLayout mMessage;
	private EditText mName;
	private TextView mSN;
	/**
	 * Sex code: 0 when the switch is checked, 1 when it is not.
	 */
	private int sex = 0;
	private TextView mSchool;
	private TextView mClass;
	private SlipButton mSlipButton;
	
	private String id;
	private String nameValue;
	private String className;
	private String schoolName;
	private String snValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watched_detail);
		
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		nameValue = bundle.getString("name");
		className = bundle.getString("class");
		schoolName = bundle.getString("school");
		String sexStr = bundle.getString("sex");
		// A missing sex extra falls back to 0.
		sex = sexStr==null?0:Integer.valueOf(sexStr);
		snValue = bundle.getString("mid");
		
		
		((TextView) findViewById(R.id.back_actionbar_title)).setText("孩子信息");
		((TextView) findViewById(R.id.back_actionbar_right_img)).setText("修改");
		
		initView();
	}
	
	private void initView(){
		mForm = (FrameLayout) findViewById(R.id.watch_add_form);
		mMessage = (LinearLayout) findViewById(R.id.watched_add_message);
		mName = (EditText) findViewById(R.id.watched_add_name);
		
		// Card number, school and class are shown as plain text and can't be edited here.
		mSN = (TextView) findViewById(R.id.watched_add_sn);
		mSchool = (TextView) findViewById(R.id.watched_add_school);
		mClass = (TextView) findViewById(R.id.watched_add_class);
		
		mSchool.setText(schoolName);
		mClass.setText(className);
		mName.setText(nameValue);
		mSN.setText(snValue);
		
		mSlipButton = (SlipButton) findViewById(R.id.on);
		mSlipButton.SetOnChangedListener(this);
		mSlipButton.setChecked(sex!=1);
	}
	
	/**
	 * Only the name is validated; the other posted values come from the extras and the switch.
	 */
	public void forClick(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
		
		String name = mName.getText().toString();
		if (StringUtils.isEmpty(name)) {
			UITools.ToastMessage(v.getContext(), "请输入姓名");
			return;
		}
		mMessage.setVisibility(View.VISIBLE);
		mForm.setVisibility(View.GONE);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		params.put("id", id);
		params.put("name", name);
		params.put("sex", sex+"");
		params.put("muser", AppContext.getInstance().getLoginUser().getName());
		
		StringPostRequest stringRequest = new StringPostRequest(
				String.format("%s/site/mobile/jsand_student/edit.do", "http://www.school-platform.example"),
				params, responseListener(), errorListener());
		executeRequest(stringRequest);
	}

	/**
	 * When the reply reports success, toasts the server message, sets
	 * WatchedListActivity.isRefresh and finishes. On a reported failure or a reply that can't be
	 * parsed, restores the form with a message.
	 */
	private Response.Listener<String> responseListener(){
		return new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					JsonFeedback jf=new Gson().fromJson(response, JsonFeedback.class);
					if(jf.getSuccess()){
						UITools.ToastMessage(WatchedDetailActivity.this,jf.getMsg());
						WatchedListActivity.isRefresh=true;
						finish();
					}else{
						mMessage.setVisibility(View.GONE);
						mForm.setVisibility(View.VISIBLE);
						UITools.ToastMessage(WatchedDetailActivity.this,jf.getMsg());
					}
				} catch (Exception e) {
					mMessage.setVisibility(View.GONE);
					mForm.setVisibility(View.VISIBLE);
					UITools.ToastMessage(WatchedDetailActivity.this, "修改孩子信息失败");				}
				
			}
		};
	}
	
	/**
	 * On a network failure, toasts the text from VolleyErrorHelper and restores the form.
	 */
	@Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	UITools.ToastMessage(WatchedDetailActivity.this, VolleyErrorHelper.getMessage(error));
            	
            	mMessage.setVisibility(View.GONE);
				mForm.setVisibility(View.VISIBLE);
            }
        };
    }
	
	/**
	 * Called on switch changes because initView registered this activity as the listener.
	 */
	@Override
	public void OnChanged(boolean CheckState) {
		if (CheckState){
			sex=0;
		} else {
			sex=1;
		}
	}
}
