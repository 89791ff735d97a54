/*
 * Base for the app's screens: it registers each one with AppManager, removes the title bar, and
 * ties Volley requests to the activity's life. executeRequest tags each request with the activity,
 * so onDestroy can cancel whatever is still pending. errorListener gives a default handler that
 * shows the error text in a toast.
 */
package com.jalmerex.chatuidemo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.jalmerex.chatuidemo.AppManager;
import com.jalmerex.chatuidemo.RequestManager;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Activity基类：加入AppManager，无标题栏；请求以本Activity为tag，销毁时取消
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// requestWindowFeature must come before setContentView, which subclasses call after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// Cancelled requests deliver nothing, so listeners of a closed screen never run against a
		// destroyed activity.
		RequestManager.cancelAll(this);
	}

	protected void executeRequest(Request<?> request) {
		request.setShouldCache(false);
		RequestManager.addRequest(request, this);
	}

	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UITools.ToastMessage(BaseActivity.this, VolleyErrorHelper.getMessage(error));
			}
		};
	}

	public void doBack(View view) {
		finish();
	}
}
