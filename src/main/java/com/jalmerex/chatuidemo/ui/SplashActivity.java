/*
 * Start screen that fetches the ad list, stores it locally and then moves on. Success and failure
 * both lead to goOn, so a network error never holds the user here. goOn opens MainActivity when a
 * saved user exists and GuideActivity otherwise, passing true to UITools.startActivity each time.
 */
package com.jalmerex.chatuidemo.ui;

import android.os.Bundle;

import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.Ads;
import com.jalmerex.chatuidemo.db.DBUtil;
import com.jalmerex.chatuidemo.utils.UITools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonPostRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动页：同步广告后进入主界面（已登录）或引导页
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Map<String, String> params = new HashMap<String, String>();
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		executeRequest(new GsonPostRequest<AdsRows>("http://www.school-platform.example/site/mobile/cms_ads/getJsonRows.do",
				params, AdsRows.class, new Response.Listener<AdsRows>() {
					@Override
					public void onResponse(AdsRows response) {
						// A reply without rows keeps the ads stored earlier, while an empty rows
						// array clears them through saveAds.
						if (response.rows != null) {
							DBUtil dbUtil = DBUtil.getInstance(SplashActivity.this);
							dbUtil.saveAds(response.rows);
							dbUtil.close();
						}
						goOn();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 广告加载失败也继续
						goOn();
					}
				}));
	}

	private void goOn() {
		if (AppContext.getInstance().getLoginUser() != null) {
			UITools.startActivity(this, MainActivity.class, true);
		} else {
			UITools.startActivity(this, GuideActivity.class, true);
		}
	}

	/**
	 * Gson fills rows by field name, so the reply must carry a rows key; the class is static
	 * nested, so Gson builds it without an enclosing activity.
	 */
	private static class AdsRows {
		List<Ads> rows;
	}
}
