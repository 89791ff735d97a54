/*
 * Static helpers that start an activity with optional extras and optionally finish the caller,
 * show a short toast, and finish every activity through AppManager.
 */
package com.jalmerex.chatuidemo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalmerex.chatuidemo.AppManager;

/**
 * 界面工具：跳转、提示、退出
 */
public class UITools {

	/**
	 * Same as the four-argument form, without extras.
	 */
	public static void startActivity(Activity activity, Class<?> cls, boolean finishCaller) {
		startActivity(activity, cls, finishCaller, null);
	}

	/**
	 * 以bundle为extras启动cls，finishCaller为true时结束调用者
	 */
	public static void startActivity(Activity activity, Class<?> cls, boolean finishCaller, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		// The caller is finished after the new activity is started, so the new screen replaces it
		// in the back stack.
		if (finishCaller) {
			activity.finish();
		}
	}

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 退出应用：结束所有Activity
	 */
	public static void ExitApp(Context context) {
		AppManager.getAppManager().finishAllActivity();
	}
}
