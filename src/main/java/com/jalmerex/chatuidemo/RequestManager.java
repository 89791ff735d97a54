package com.jalmerex.chatuidemo;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's single request queue; requests are tagged so a screen can cancel its own.
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		// NoCache stores nothing, so every request goes to the network.
		mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		mRequestQueue.start();
	}

	/**
	 * The tag replaces any tag already on the request; cancelAll(tag) cancels by it.
	 */
	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	/**
	 * init must have run first; AppContext.onCreate does this.
	 */
	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}
}
