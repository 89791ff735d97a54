/*
 * Hosts two list fragments for one catalog, switched by two top buttons, and runs their network
 * requests. onCreate reads title and id from the intent extras, shows the title and selects a tab.
 * setTabSelection hides both fragments, creates the chosen one on first use and shows it, all in
 * one transaction. Fragments send their Volley requests through executeRequest, which registers
 * them with this activity for cancelAll in onDestroy.
 */
package com.jalmerex.chatuidemo.ui.Sch2home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.AppManager;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.RequestManager;
import com.android.volley.Request;

public class JXZXListActivity extends FragmentActivity {
	private FragmentManager fragmentManager;
	private Fragment schoolFragment;
	private Fragment allFragment;
	// 本校
	private Button firstBtn;
	// 全部
	private Button lastBtn;

	private String title;
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// requestWindowFeature has to run before setContentView; the platform rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The intent must carry extras that hold title and id.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		id = bundle.getString("id");
		setContentView(R.layout.jxzx_listview);
		fragmentManager = getSupportFragmentManager();
		TextView titleView = (TextView) findViewById(R.id.back_actionbar_title);
		titleView.setText(title);
		firstBtn = (Button) findViewById(R.id.jxtz_top_first);
		lastBtn = (Button) findViewById(R.id.jxtz_top_last);
		// With no current child, the tab bar is hidden and only the school tab (index 0) is shown;
		// otherwise the all tab (index 1) opens first.
		if (AppContext.currentChild == null) {
			findViewById(R.id.jxtz_top).setVisibility(View.GONE);
			setTabSelection(0);
		} else {
			setTabSelection(1);
		}
	}

	public void firstClick(View v) {
		setTabSelection(0);
	}

	public void lastClick(View v) {
		setTabSelection(1);
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示本校，1表示全部。
	 */
	public void setTabSelection(int index) {
		// 把所有的都个设置为未选中
		firstBtn.setSelected(false);
		lastBtn.setSelected(false);

		// Hiding both fragments first leaves only the selected one visible after commit. A
		// fragment created earlier is shown again with its list intact instead of being rebuilt.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (index) {
		case 0:
			firstBtn.setSelected(true);
			if (schoolFragment == null) {
				schoolFragment = JXZXSchoolFragment.newInstance(id, title);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("title", title);
				schoolFragment.setArguments(bundle);
				transaction.add(R.id.fragment_container, schoolFragment);
			} else {
				transaction.show(schoolFragment);
			}
			break;
		case 1:
			lastBtn.setSelected(true);
			if (allFragment == null) {
				allFragment = JXZXAllFragment.newInstance(id, title);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("title", title);
				allFragment.setArguments(bundle);
				transaction.add(R.id.fragment_container, allFragment);
			} else {
				transaction.show(allFragment);
			}
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (schoolFragment != null) {
			transaction.hide(schoolFragment);
		}
		if (allFragment != null) {
			transaction.hide(allFragment);
		}
	}

	public void doBack(View view) {
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the app-wide manager and asks RequestManager to cancel the
		// requests registered under it by executeRequest.
		AppManager.getAppManager().finishActivity(this);
		RequestManager.cancelAll(this);
	}

	protected void executeRequest(Request<?> request) {
		// With caching off, every refresh and page load goes to the network instead of returning a
		// stored response.
		request.setShouldCache(false);
		RequestManager.addRequest(request, this);
	}
}
