/*
 * Shows one Ads item as a styled HTML page in a WebView. onCreate reads the serialized item from
 * the intent. doBody then rewrites the item's content in place into a full page: local script and
 * style assets, an escaped title, and a jsoup-cleaned body with its images and media embeds
 * replaced. showDetail loads that rewritten content, or shows the empty view when no item came in.
 * Links, downloads and taps on media covers leave the page through MyWebViewClient,
 * MyWebViewDownLoadListener and calls to a page-side mWebViewAnnexoListener object.
 */
package com.jalmerex.chatuidemo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmerex.chatuidemo.AppConfig;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.Ads;
import com.jalmerex.chatuidemo.utils.ImageLoadUtils;
import com.jalmerex.chatuidemo.utils.MediaUtils;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.WebViewUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class AdDetailActivity extends BaseActivity {
	private WebView webView;
	private ProgressBar mLoading;
	private View mEmpty;
	private ImageView mEmptyImage;
	private TextView mEmptyMessage;

	/**
	 * Filled from the "news" extra in onCreate; doBody overwrites its content with the finished
	 * HTML page.
	 */
	private Ads news = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		news = (Ads) getIntent().getExtras().getSerializable("news");
		initView();
		// The loading spinner stays up until showDetail switches to either the WebView or the
		// empty view.
		mLoading.setVisibility(View.VISIBLE);
		mEmpty.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		// doBody runs first as the argument, so its rewrite of the content is done before
		// showDetail loads it; a null item yields false and the empty view.
		showDetail(doBody());

	}

	public void forClick(View v) {

	}

	// 初始化
	private void initView() {
		TextView titleBar = (TextView) findViewById(R.id.back_actionbar_title);
		titleBar.setText("");
		mLoading = (ProgressBar) this
				.findViewById(R.id.fragment_swiperefresh_loading);
		mEmpty = this.findViewById(R.id.fragment_swiperefresh_empty);
		mEmptyImage = (ImageView) mEmpty.findViewById(R.id.data_empty_image);
		mEmptyMessage = (TextView) mEmpty
				.findViewById(R.id.data_empty_message);

		// 新闻内容
		webView = (WebView) this.findViewById(R.id.detail_wv);
		WebSettings ws = webView.getSettings();
		// JavaScript must be on for the onerror fallbacks, the tap-to-load placeholders and the
		// mWebViewAnnexoListener calls that doBody writes into the page.
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(false);
		webView.setBackgroundResource(R.color.listitem_transparent);
		WebViewUtils.addWebVideoShow(this, webView);
	}

	// 显示数据
	private void showDetail(boolean hasDatas) {
		if (hasDatas) {
			webView.setDownloadListener(new MyWebViewDownLoadListener());
			webView.setWebViewClient(new MyWebViewClient());
			// Loads the HTML that doBody produced, not the original content, as a string with no
			// base URL.
			webView.loadDataWithBaseURL(null, news.getContent(), "text/html",
					"utf-8", null);
			mLoading.setVisibility(View.GONE);
			mEmpty.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			mLoading.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}
	}

	// 处理新闻
	private boolean doBody() {
		// Returns true whenever an item exists, even if its content is null or empty; only a
		// missing item shows the empty view.
		boolean flag = false;
		if (news != null) {
			flag = true;
			// The page head references local syntax-highlighter assets, then inline CSS sets font
			// size, link colours, image widths and pre blocks.
			StringBuffer sb = new StringBuffer(
					"<script type=\"text/javascript\" src=\"file:///android_asset/shCore.js\"></script><script type=\"text/javascript\" src=\"file:///android_asset/brush.js\"></script><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/shThemeDefault.css\"><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/shCore.css\">");
			sb.append("<style>* {font-size:20px;line-height:32px;margin-left:5px;margin-right:5px;}  p {color:#333} a {color:#3E62A6;} img {max-width:310px;} img.alignleft {float:left;max-width:120px;margin:0 10px 5px 0;border:1px solid #ccc;background:#fff;padding:2px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;overflow: auto;} a.tag {font-size:17px;text-decoration:none;background-color:#bbd6f3;border-bottom:2px solid #3E6D8E;border-right:2px solid #7F9FB6;color:#284a7b;margin:2px 2px 2px 0;padding:2px 4px;white-space:nowrap;}</style>");
			sb.append("<body style=\"background-color: #FAFAFA;\"><center>");
			sb.append("<h2 style='font-size:22px;font-color:#272727'>")
					.append(escapeHtml(String.valueOf(news.getTitle()))).append("</h2>");

			sb.append("</center>");
			// Relaxed jsoup whitelist plus embed tags with an http or https src, style on every
			// tag, and relative links kept; clean strips any tag or attribute not listed here.
			Whitelist whitelist = Whitelist.relaxed()
					.addTags("embed")
					.addAttributes("embed", "src", "type", "width", "height")
					.addProtocols("embed", "src", "http", "https")
					.addAttributes(":all", "style")
					.preserveRelativeLinks(true);
			// A null content is cleaned as an empty string; because relative links are preserved,
			// relative src values stay relative so the loops below can prefix the site host
			// themselves.
			Document mDocument = Jsoup.parse(Jsoup.clean(
					news.getContent() == null ? "" : news.getContent(),
					"http://www.schoolsite.example", whitelist));
			Elements imgElements = mDocument.getElementsByTag("img");
			if (imgElements.size() > 0) {
				// 设置是否需要加载图片
				boolean isLoadImg = true;
				// Network type 1 always loads images; on any other type images load unless the
				// isLoadImg config value is exactly "false", so a missing setting means load.
				if (1 == ((AppContext) getApplication()).getNetworkType()) {
					isLoadImg = true;
				} else {
					String isLoadImgSet = AppConfig.getAppConfig(this).get(
							"isLoadImg");
					if (isLoadImgSet != null && isLoadImgSet.equals("false")) {
						isLoadImg = false;
					}
				}
				// Each image gets a new centered tag inserted before it and is then removed, so
				// only the rebuilt tags remain, without the original's other attributes.
				for (Element filterElement : imgElements) {
					String imgUrl = filterElement.attr("src");
					// Any src not starting with "http:", "https:" or "www" gets the site host prepended. For
					// example, "/up/a.jpg" becomes host + "/up/a.jpg".
					if (!imgUrl.startsWith("http:")
							&& !imgUrl.startsWith("https:")
							&& !imgUrl.startsWith("www")) {
						imgUrl = String.format("%s%s", "http://www.schoolsite.example",
								imgUrl);
					}
					if (isLoadImg) {
						filterElement
								.before(String
										.format("<center><img src=\"%s\"  onerror=\"javascript:this.src='file:///android_asset/ic_full_image_failed.png'\"/></center>",
												escapeHtml(imgUrl)));
					} else {
						// With images off, a local placeholder is shown and a tap sets src to the
						// real URL; that URL is JS-escaped because it sits inside a quoted script
						// string.
						filterElement
								.before(String
										.format("<center><img src=\"file:///android_asset/big_reload_img.png\"   onerror=\"javascript:this.src='file:///android_asset/ic_full_image_failed.png'\" onclick=\"javascript:this.src='%s'\" /></center>",
												escapeJsInAttr(imgUrl)));
					}
					filterElement.remove();
				}
			}

			// Runs after the image loop on the same document; video and audio embeds become
			// tappable cover images, and embeds of any other type stay as they are.
			Elements embedElements = mDocument.getElementsByTag("embed");
			if (embedElements.size() > 0) {
				for (Element filterElement : embedElements) {
					String embedUrl = filterElement.attr("src");
					String embedType = MediaUtils.getContentTypeByPath(embedUrl);
					if (embedType.equals("video")) {
						filterElement.before(dealVideo(news.getTitleImag(),
								embedUrl));
						filterElement.remove();
					} else if (embedType.equals("audio")) {
						filterElement.before(dealAudio(embedUrl));
						filterElement.remove();
					}
				}
			}
			// Only the cleaned body's inner HTML is appended, so the page keeps the head and title
			// built above.
			sb.append(mDocument.body().html());
			sb.append("</body>");
			news.setContent(sb.toString());
		}
		return flag;
	}

	/**
	 * Builds a local audio cover whose tap passes the absolute audio URL to
	 * mWebViewAnnexoListener.onAudioClick; relative paths get the site host, as for images.
	 */
	private String dealAudio(String audioUrl) {
		return String
				.format("<center><img src=file:///android_asset/audio_conver.png  onClick=\"javascript:mWebViewAnnexoListener.onAudioClick('%s')\"/></center>",
						escapeJsInAttr(audioUrl.startsWith("http:")
								|| audioUrl.startsWith("https:")
								|| audioUrl.startsWith("www") ? audioUrl
								: String.format("%s%s", "http://www.schoolsite.example",
										audioUrl)));
	}

	/**
	 * & is replaced first so the entities added by the later replacements are not escaped again;
	 * for example a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslash added in front of each
	 * quote is not itself doubled.
	 */
	private static String escapeJsInAttr(String s) {
		if (s == null) {
			return "";
		}
		// JS escaping happens first, then HTML escaping, because the browser HTML-decodes the
		// attribute before running it as script. For example, it's becomes it\'s and then
		// it\&#39;s.
		return escapeHtml(s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n"));
	}

	/**
	 * Returns a centered base64 JPEG cover that calls onVideoClick with the absolute video URL, or
	 * an empty string when no cover is produced; in that case the caller removes the embed and
	 * leaves nothing in its place.
	 */
	private String dealVideo(String titleImage, String videoUrl) {
		if (!videoUrl.startsWith("http:") && !videoUrl.startsWith("https:") && !videoUrl.startsWith("www")) {
			videoUrl = String.format("%s%s", "http://www.schoolsite.example", videoUrl);
		}
		// The first call passes true with the video URL; when it returns nothing and the item has
		// a title image, a second call passes false with the title image under the site host.
		String base64Str = new ImageLoadUtils().getVideoConver(true, videoUrl,
				this);
		if (StringUtils.isEmpty(base64Str) && !StringUtils.isEmpty(titleImage)) {
			base64Str = new ImageLoadUtils()
					.getVideoConver(false, String.format("%s%s",
							"http://www.schoolsite.example", titleImage), this);
		}
		return StringUtils.isEmpty(base64Str) ? ""
				: String.format(
						"<center><img src=\"data:image/jpg;base64,%s\"  onClick=\"javascript:mWebViewAnnexoListener.onVideoClick('%s')\"/></center>",
						base64Str, escapeJsInAttr(videoUrl));
	}

	// 页面监听
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Relative URLs get the site host. Returning true keeps the site's own pages inside
			// this WebView.
			if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("www")) {
				url = String.format("%s%s", "http://www.schoolsite.example", url);
			}
			// Off-site links open in the browser, not in this page with its script object.
			if ("www.schoolsite.example".equals(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

		/**
		 * Load errors are ignored; the WebView stays visible with whatever it already shows.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Relative download URLs get the site host, then the URL is handed to whatever app
			// handles ACTION_VIEW instead of being downloaded here.
			if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("www")) {
				url = String.format("%s%s", "http://www.schoolsite.example", url);
			}
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
