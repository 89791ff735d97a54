/*
 * Builds a centred dialog from R.layout.app_dialog, fills in its title and content, and then shows
 * it. The dialog and its two buttons are held in fields, so a getDialog call must come before
 * either showDialg call. Each getDialog call replaces what the previous one built. The
 * four-argument getDialog hides both buttons, so it pairs with the no-argument showDialg. The
 * six-argument form labels the buttons for the showDialg that takes listeners.
 */
package com.jalmerex.chatuidemo.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalmerex.chatuidemo.AppManager;
import com.jalmerex.chatuidemo.R;

public class AppDialog {
	Dialog dialog;
	Button positiveButton;
	Button negativeButton;

	public Dialog getDialog(Context cont, boolean canable, String title, String content, String positiveName, String negativeName) {
		dialog = new Dialog(cont, R.style.AppDialog);
		dialog.setContentView(R.layout.app_dialog);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率
		// The width comes from AppManager's current activity, not from cont, so that activity must
		// exist here; a 1080-pixel-wide screen gives an 864-pixel dialog.
		AppManager.getAppManager().currentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		layoutParams.width = dm.widthPixels * 4 / 5;
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCancelable(canable);
		// Touching outside never dismisses it; the back key can, but only when canable is true.
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.app_dialog_id_title)).setText(title);
		((TextView) dialog.findViewById(R.id.app_dialog_content)).setText(content);
		positiveButton = (Button) dialog.findViewById(R.id.file_download_btn_ok);
		positiveButton.setText(positiveName);
		negativeButton = (Button) dialog.findViewById(R.id.file_download_btn_cannel);
		negativeButton.setText(negativeName);
		return dialog;
	}

	public Dialog getDialog(Context cont, boolean canable, String title, String content) {
		dialog = new Dialog(cont, R.style.AppDialog);
		dialog.setContentView(R.layout.app_dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率
		AppManager.getAppManager().currentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		layoutParams.width = dm.widthPixels * 4 / 5;
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCancelable(canable);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.app_dialog_id_title)).setText(title);
		((TextView) dialog.findViewById(R.id.app_dialog_content)).setText(content);
		positiveButton = (Button) dialog.findViewById(R.id.file_download_btn_ok);
		positiveButton.setVisibility(View.GONE);
		negativeButton = (Button) dialog.findViewById(R.id.file_download_btn_cannel);
		negativeButton.setVisibility(View.GONE);
		return dialog;
	}

	/**
	 * The listeners go on the buttons from the latest getDialog; after the four-argument form
	 * those buttons are GONE, so the listeners cannot fire.
	 */
	public Dialog showDialg(View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		positiveButton.setOnClickListener(positiveListener);
		negativeButton.setOnClickListener(negativeListener);
		dialog.show();
		return dialog;
	}
	
	public Dialog showDialg() {
		dialog.show();
		return dialog;
	}

}
