/*
 * Maps a Volley error to a Chinese message for the user by testing its type.
 */
package com.jalmerex.chatuidemo.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHelper {

	/** A readable message for the user; NoConnectionError is a NetworkError. */
	public static String getMessage(VolleyError error) {
		// A null error, or any type not listed, falls through to 未知错误.
		if (error instanceof TimeoutError) {
			return "连接服务器超时，请稍后重试";
		} else if (error instanceof NetworkError) {
			return "无法连接服务器，请检查网络";
		} else if (error instanceof ServerError) {
			return "服务器异常，请稍后重试";
		} else if (error instanceof ParseError) {
			return "数据解析错误";
		} else if (error instanceof AuthFailureError) {
			return "认证失败";
		}
		return "未知错误";
	}
}
