/*
 * Wraps Toast.makeText with LENGTH_SHORT so callers can show a short text notice in one static
 * call.
 */
package com.jalmerex.chatuidemo.utils.gotye;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {
	
	
	/**
	 * 显示toast提示
	 * @param context
	 * @param content
	 */
	public static void show(Context context,String content){
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	
	

}
