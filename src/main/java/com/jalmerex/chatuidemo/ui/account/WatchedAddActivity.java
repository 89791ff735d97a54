/*
 * Lets a logged-in parent register a child: the user finds a school by keyword search, picks one
 * of its classes, enters a name, card number and sex, and confirms a save that posts everything to
 * the server. School choice goes from a search dialog to a list dialog and into selectSchoolId.
 * Class choice needs selectSchoolId and fills selectClassId, and picking a different school clears
 * the class. forClick checks the four inputs in order, then swaps the form for the progress view
 * mMessage while the request runs. Each response or error path swaps them back, except a
 * successful save, which flags the child list for refresh and closes the screen.
 */
package com.jalmerex.chatuidemo.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.JsonFeedback;
import com.jalmerex.chatuidemo.bean.SelectClass;
import com.jalmerex.chatuidemo.bean.SelectSchool;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.jalmerex.chatuidemo.widget.OnChangedListener;
import com.jalmerex.chatuidemo.widget.SlipButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringPostRequest;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchedAddActivity extends BaseActivity {
	
	/**
	 * mForm and mMessage take turns on screen: mMessage while a save request is pending, mForm the
	 * rest of the time.
	 */
	private FrameLayout mForm;
	private LinearLayout mMessage;
	private EditText mName;
	private EditText mSN;
	/**
	 * Sex code sent to the server: 0 while the slip button is checked, 1 when it is unchecked; it
	 * starts at 0.
	 */
	private int sex = 0;
	private TextView schoolView;
	private TextView classView;
	private SlipButton mSlipButton;
	
	/**
	 * Ids of the chosen school and class, held as strings; both stay null until chosen, and
	 * selectClassId is reset to empty whenever a different school is picked.
	 */
	private String selectSchoolId;
	private String selectClassId;
	/**
	 * Copied from the inputs by forClick, so the confirm callback sends the values that passed
	 * validation.
	 */
	private String name;
	private String sn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watched_add);
		
		((TextView) findViewById(R.id.back_actionbar_title)).setText("添加孩子");
		((TextView) findViewById(R.id.back_actionbar_right_img)).setText("保存");
		
		initView();
	}
	
	private void initView(){
		mForm = (FrameLayout) findViewById(R.id.watch_add_form);
		mMessage = (LinearLayout) findViewById(R.id.watched_add_message);
		mName = (EditText) findViewById(R.id.watched_add_name);
		
		mSN = (EditText) findViewById(R.id.watched_add_sn);
		mSlipButton = (SlipButton) findViewById(R.id.on);
		
		mSlipButton.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState){
					sex=0;
				} else {
					sex=1;
				}
			}
		});
		// The switch starts checked for sex 0, which matches the mapping in the listener above.
		mSlipButton.setChecked(sex!=1);
		schoolView = (TextView) findViewById(R.id.watched_add_school);
		classView = (TextView) findViewById(R.id.watched_add_class);
	}
	
	/**
	 * Save handler: hides the keyboard, then stops at the first missing input with a toast, in the
	 * order school, class, name, card number. A confirmation dialog appears only when all four are
	 * set, because the message warns that school, class and card number can't be changed after
	 * saving.
	 */
	public void forClick(View v){
		
		InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mSN.getWindowToken(), 0);
		if (StringUtils.isEmpty(selectSchoolId)) {
			UITools.ToastMessage(v.getContext(), "请设置孩子所在学校");
			return;
		}
		if (StringUtils.isEmpty(selectClassId)) {
			UITools.ToastMessage(v.getContext(), "请设置孩子所在班级");
			return;
		}
		name = mName.getText().toString();
		if (StringUtils.isEmpty(name)) {
			UITools.ToastMessage(v.getContext(), "请输入姓名");
			return;
		}
		sn = mSN.getText().toString();
		if (StringUtils.isEmpty(sn)) {
			UITools.ToastMessage(v.getContext(), "请输入孩子卡号");
			return;
		}
		Dialog dialog = new AlertDialog.Builder(this)    
				.setIcon(android.R.drawable.btn_star)
				.setTitle("保存确认")
				.setMessage("保存后，孩子的学校、班级、卡号不可修改，确定要保存吗？")
				.setPositiveButton("保存", new DialogInterface.OnClickListener(){     
					public void onClick(DialogInterface dialog, int whichButton){
						dialog.dismiss();
						// The form stays hidden behind the progress view until responseListener or
						// errorListener restores it.
						mMessage.setVisibility(View.VISIBLE);
						mForm.setVisibility(View.GONE);
						Map<String, String> params = new HashMap<String, String>();
						// Post fields: the fixed rac value, the chosen ids, the card number as
						// mid, the logged-in user's id as parentsId and name as cuser, plus the
						// child's name and sex code.
						params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
						params.put("schoolId", selectSchoolId);
						params.put("classId", selectClassId);
						params.put("mid", sn);
						params.put("parentsId", AppContext.getInstance().getLoginUser().getId()+"");
						params.put("name", name);
						params.put("sex", sex+"");
						params.put("cuser", AppContext.getInstance().getLoginUser().getName());
						
						StringPostRequest stringRequest = new StringPostRequest(
								String.format("%s/site/mobile/jsand_student/add.do", "http://www.school-platform.example"),
								params, responseListener(), errorListener());
						executeRequest(stringRequest);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				dialog.show();
	}

	/**
	 * Parses the reply as a JsonFeedback. On success it shows the server message, sets
	 * WatchedListActivity.isRefresh so that list reloads, and closes this screen. On a reported
	 * failure or any parse exception it brings the form back so the user can retry.
	 */
	private Response.Listener<String> responseListener(){
		return new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					JsonFeedback jf=new Gson().fromJson(response, JsonFeedback.class);
					if(jf.getSuccess()){
						UITools.ToastMessage(WatchedAddActivity.this,jf.getMsg());
						WatchedListActivity.isRefresh=true;
						finish();
					}else{
						mMessage.setVisibility(View.GONE);
						mForm.setVisibility(View.VISIBLE);
						UITools.ToastMessage(WatchedAddActivity.this,jf.getMsg());
					}
				} catch (Exception e) {
					mMessage.setVisibility(View.GONE);
					mForm.setVisibility(View.VISIBLE);
					UITools.ToastMessage(WatchedAddActivity.this, "添加孩子信息失败");				}
				
			}
		};
	}
	
	/**
	 * Handles transport failures of the save request: it toasts the text from VolleyErrorHelper
	 * and brings the form back.
	 */
	@Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	UITools.ToastMessage(WatchedAddActivity.this, VolleyErrorHelper.getMessage(error));
            	mMessage.setVisibility(View.GONE);
				mForm.setVisibility(View.VISIBLE);
            }
        };
    }

	/**
	 * 选择学校
	 * @param v
	 */
	public void selectSchool(View v){
		// The search dialog holds a keyword field, a progress view (dalogMessage) and the field's
		// container (dialogForm), and the two views swap while a query runs.
		View schoolLayout = LayoutInflater.from(this).inflate(R.layout.watched_add_school, null);
		final LinearLayout dalogMessage = (LinearLayout) schoolLayout.findViewById(R.id.watched_add_school_message);
		final FrameLayout dialogForm = (FrameLayout) schoolLayout.findViewById(R.id.watch_add_school_form);
		final EditText editText = (EditText) schoolLayout.findViewById(R.id.watch_add_school_text);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle("请输入学校名称关键字")
				.setCancelable(false)
				.setIcon(android.R.drawable.btn_star)
				.setView(schoolLayout)
				.setPositiveButton("查询", new DialogInterface.OnClickListener() {
					
					public void onClick(final DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						
						// The query button must not close the dialog, since a short keyword or a
						// failed search keeps the user in it. Reflection reaches the mShowing flag
						// declared on the dialog's superclass, and setting it false stops
						// dismiss() from closing the dialog. If the lookup fails, field stays
						// null, set() throws and the exception is swallowed.
						Field field = null;
						try {
							field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
						} catch (Exception e) {
						}
						try {
							field.set(dialog, false);// 对话框在 dismiss() 后保持打开
							dialog.dismiss();
						} catch (Exception e) {
						}
						// The keyword is trimmed before the checks. For example, " a " becomes "a"
						// with length 1, is rejected with a toast, and the dialog stays open; "ab"
						// starts the search.
						String searchContent = editText.getText().toString().trim();
						if(StringUtils.isEmpty(searchContent)){
							UITools.ToastMessage(WatchedAddActivity.this, "请输入学校名称关键字");
						} else if (searchContent.length()<2) {
							UITools.ToastMessage(WatchedAddActivity.this, "学校名称关键字最少为2为字符，请重新输入");
						} else {
							dalogMessage.setVisibility(View.VISIBLE);
							dialogForm.setVisibility(View.INVISIBLE);
							querySchools(searchContent, dialog, dalogMessage, dialogForm);
						}
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						// An earlier query may have set mShowing to false, so it is restored to
						// true before dismiss(); otherwise cancel would leave the dialog on
						// screen.
						Field field = null;
						try {
							field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
						} catch (Exception e) {
						}
						try {
							field.set(dialog, true);// 让 dismiss() 能关闭对话框
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				});
		dialog.show();
	}

	/**
	 * 查询学校
	 * @param content
	 * @param dialog
	 * @param dalogMessage
	 * @param dialogForm
	 */
	private void querySchools(String content, final DialogInterface dialog,
			final LinearLayout dalogMessage, final FrameLayout dialogForm) {
		// Sends a GET with rac and the keyword as URL-encoded query parameters, so a keyword with
		// spaces, '&' or non-ASCII characters stays intact in the query string.
		dalogMessage.setVisibility(View.VISIBLE);
		dialogForm.setVisibility(View.INVISIBLE);
		// 初始化请求
		StringRequest stringReq = new StringRequest(
				String.format("%s/site/mobile/jsand_school/getSchools.do?rac=%s&key=%s",
						"http://www.school-platform.example", URLEncoder.encode("@...!-k,.~?|$e;....;2*7l**e"), URLEncoder.encode(content)),
				schoolResponseListener(dialog, dalogMessage, dialogForm),
				schoolErrorListener(dalogMessage, dialogForm));
		executeRequest(stringReq);
	}
	private Response.Listener<String> schoolResponseListener(final DialogInterface dialog, final LinearLayout dalogMessage,final FrameLayout dialogForm) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The reply is a JSON array of SelectSchool. A non-empty list closes the
					// search dialog, restoring mShowing first so dismiss works, and opens the pick
					// list. An empty result or a parse error returns to the keyword field with a
					// toast and leaves the dialog open for another search.
					List<SelectSchool> list = new Gson().fromJson(response, new TypeToken<List<SelectSchool>>(){}.getType());
					if (list != null && list.size() > 0) {
						Field field = null;
						try {
							field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
						} catch (Exception e) {
						}
						try {
							field.set(dialog, true);// 让 dismiss() 能关闭对话框
							dialog.dismiss();
						} catch (Exception e) {
						}
						showSchoolList(list);
					} else {
						dalogMessage.setVisibility(View.INVISIBLE);
						dialogForm.setVisibility(View.VISIBLE);
						UITools.ToastMessage(WatchedAddActivity.this, "没有查询该关键字的学校，请重新输入查询");
					}
				} catch (Exception e) {
					dalogMessage.setVisibility(View.INVISIBLE);
					dialogForm.setVisibility(View.VISIBLE);
					UITools.ToastMessage(WatchedAddActivity.this, "网络异常，请检查您的网络");
				}
			}
		};
	}
	/**
	 * On a network error the search dialog stays open and shows its input field again.
	 */
	protected Response.ErrorListener schoolErrorListener(
			final LinearLayout dalogMessage,final FrameLayout dialogForm) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UITools.ToastMessage(WatchedAddActivity.this, VolleyErrorHelper.getMessage(error));
				dalogMessage.setVisibility(View.INVISIBLE);
				dialogForm.setVisibility(View.VISIBLE);
			}
		};
	}

	/**
	 * Lists school names in server order, so the tapped index points back to the same list entry.
	 */
	private void showSchoolList(final List<SelectSchool> list) {
		CharSequence[] items = new CharSequence[list.size()];
		for (int i = 0; i < list.size(); i++) {
			items[i] = list.get(i).getName();
		}
		new AlertDialog.Builder(this)
				.setTitle("选择学校")
				.setCancelable(false)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The ids are compared as strings. Picking the school already chosen, e.g.
						// id 12 when selectSchoolId is "12", keeps the chosen class. Any other
						// school replaces the id and name and clears the class, since the old
						// class belongs to the previous school.
						if(!String.valueOf(list.get(item).getId()).equals(selectSchoolId)){
							selectSchoolId = list.get(item).getId()+"";
							schoolView.setText(list.get(item).getName());
							selectClassId = "";
							classView.setText("");
						}
						dialog.dismiss();
					}
				}).show();

	}
	
	/**
	 * 选择班级
	 * @param v
	 */
	public void selectClass(View v){
		// Classes are looked up per school, so no request is made until a school is chosen.
		if (StringUtils.isEmpty(selectSchoolId)) {
			UITools.ToastMessage(this, "请先设置孩子所在学校");
			return;
		}
		View classLayout = LayoutInflater.from(this).inflate(R.layout.watched_add_class, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle("班级查询")
				.setCancelable(false)
				.setIcon(android.R.drawable.btn_star)
				.setView(classLayout);
		// This non-cancelable dialog with the class layout serves as a wait indicator, and the
		// class listeners close it whenever the request ends.
		AlertDialog classDialog =dialog.show();
		
		queryClasses(classDialog);
	}
	
	/**
	 * 查询班级
	 * @param classDialog
	 */
	private void queryClasses(final AlertDialog classDialog) {
		// POSTs rac and the chosen school id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		params.put("schoolId", selectSchoolId);
		StringPostRequest stringRequest = new StringPostRequest(
				String.format("%s/site/mobile/jsand_school/getClasses.do", "http://www.school-platform.example"),
				params, classResponseListener(classDialog), classErrorListener(classDialog));
		executeRequest(stringRequest);
	}
	private Response.Listener<String> classResponseListener(final AlertDialog dialog) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// A non-empty list opens the class picker, and an empty list only shows a
					// toast. The wait dialog is dismissed in both cases and on a parse error.
					List<SelectClass> list = new Gson().fromJson(response, new TypeToken<List<SelectClass>>(){}.getType());
					if (list != null && list.size() > 0) {
						showClassList(list);
					} else {
						UITools.ToastMessage(WatchedAddActivity.this, "没有查询到班级信息");
					}
					dialog.dismiss();
				} catch (Exception e) {
					dialog.dismiss();
					UITools.ToastMessage(WatchedAddActivity.this, "网络异常，请检查您的网络");
				}
			}
		};
	}
	protected Response.ErrorListener classErrorListener(final AlertDialog dialog) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UITools.ToastMessage(WatchedAddActivity.this, VolleyErrorHelper.getMessage(error));
				dialog.dismiss();
			}
		};
	}

	private void showClassList(final List<SelectClass> list) {
		CharSequence[] items = new CharSequence[list.size()];
		for (int i = 0; i < list.size(); i++) {
			items[i] = list.get(i).getName();
		}
		new AlertDialog.Builder(this)
				.setTitle("选择班级")
				.setCancelable(false)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Replaces any earlier class choice; the id is stored as a string, like
						// the school id.
						selectClassId = list.get(item).getId()+"";
						classView.setText(list.get(item).getName());
						dialog.dismiss();
					}
				}).show();
	}
}
