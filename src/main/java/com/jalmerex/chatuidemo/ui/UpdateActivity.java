/*
 * Shows the version and description of the Apk passed in the updateInfo extra, then opens a dialog
 * offering the update. Choosing to update opens the Apk url with an ACTION_VIEW intent and closes
 * this screen; choosing later just closes it.
 */
package com.jalmerex.chatuidemo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.Apk;
import com.jalmerex.chatuidemo.widget.AppDialog;

/**
 * 版本更新：显示新版本并询问是否下载
 */
public class UpdateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		// The launching intent must carry an Apk under updateInfo, because every line below reads
		// from it.
		final Apk apk = (Apk) getIntent().getExtras().getSerializable("updateInfo");
		((TextView) findViewById(R.id.back_actionbar_title)).setText("版本更新");
		((TextView) findViewById(R.id.update_version)).setText("最新版本：" + apk.getVersion());
		((TextView) findViewById(R.id.update_description)).setText(apk.getDescription());

		AppDialog appDialog = new AppDialog();
		final Dialog dialog = appDialog.getDialog(this, false, "发现新版本 " + apk.getVersion(), apk.getDescription(), "立即更新", "以后再说");
		appDialog.showDialg(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button dismisses the dialog before finishing, so the dialog does not
				// outlive the activity's window.
				dialog.dismiss();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apk.getUrl())));
				finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}
}
