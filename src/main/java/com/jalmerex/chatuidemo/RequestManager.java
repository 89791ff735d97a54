package com.jalmerex.chatuidemo;

import android.content.Context;

import com.z.android.volley.Request;
import com.z.android.volley.RequestQueue;
import com.z.android.volley.HandlerDelivery;
import com.z.android.volley.toolbox.HurlNetwork;

/**
 * The app's single request queue; requests are tagged so a screen can cancel its own.
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = new RequestQueue(new HurlNetwork(), new HandlerDelivery());
	}

	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}
}
