/*
 * Turns on JavaScript in a WebView and exposes an AnnexoListener under the name
 * mWebViewAnnexoListener. Its two methods open the given URL with ACTION_VIEW and a video or audio
 * type, so an installed player handles it.
 */
package com.jalmerex.chatuidemo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 让网页中的视频、音频封面可点击播放：页面通过 mWebViewAnnexoListener.onVideoClick(url) / onAudioClick(url) 调用
 */
public class WebViewUtils {

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void addWebVideoShow(Activity activity, WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new AnnexoListener(activity), "mWebViewAnnexoListener");
	}

	public static class AnnexoListener {
		private Activity activity;

		public AnnexoListener(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void onVideoClick(String url) {
			play(url, "video/*");
		}

		@JavascriptInterface
		public void onAudioClick(String url) {
			play(url, "audio/*");
		}

		/**
		 * If no installed app handles the URL and type, startActivity throws
		 * ActivityNotFoundException.
		 */
		private void play(String url, String type) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), type);
			activity.startActivity(intent);
		}
	}
}
