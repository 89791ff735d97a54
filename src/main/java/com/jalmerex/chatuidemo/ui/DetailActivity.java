/*
 * Shows one news item in a WebView as HTML built on the device. onCreate reads the item and a
 * title from the intent extras, shows the spinner and starts a worker thread. The worker writes a
 * heading block and an optional source line with time, then the item content cleaned with a jsoup
 * whitelist, rewriting images by the image setting and swapping audio or video embeds for tap
 * targets. The finished HTML is written back into the item and a message to mHandler moves to the
 * main thread, where showDetail loads the page or shows the empty view. The tap targets call
 * playVideo and playMusic through the wps JavaScript interface, while MyWebViewClient routes link
 * clicks and MyWebViewDownLoadListener routes downloads.
 */
package com.jalmerex.chatuidemo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmerex.chatuidemo.AppConfig;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.AppListItemNews;
import com.jalmerex.chatuidemo.utils.MediaUtils;
import com.jalmerex.chatuidemo.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class DetailActivity extends BaseActivity {

	private String title;
	private WebView webView;
	private ProgressBar mLoading;
	private View mEmpty;
	private ImageView mEmptyImage;
	private TextView mEmptyMessage;

	private AppListItemNews news = null;
	/**
	 * Created on the main thread together with the activity, so handleMessage runs there: 0 loads
	 * the built page and 1 shows the empty view; the worker only posts messages and never touches
	 * views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					showDetail(true);
					break;
				case 1:
					showDetail(false);
					break;
				default:
				break;
			}
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		Bundle bundle = this.getIntent().getExtras();
		// The item may be null; the worker then posts 1 and the empty view is shown.
		news = (AppListItemNews) bundle.getSerializable("news");
		title = bundle.getString("title");
		initView();
		mLoading.setVisibility(View.VISIBLE);
		mEmpty.setVisibility(View.GONE);
		// The spinner shows until the worker reports back through mHandler.
		webView.setVisibility(View.GONE);
		new Thread(runnable).start();
	}

	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.back_actionbar_title);
		titleView.setText(title);
		mLoading = (ProgressBar) findViewById(R.id.fragment_swiperefresh_loading);
		mEmpty = findViewById(R.id.fragment_swiperefresh_empty);

		mEmptyImage = (ImageView) mEmpty.findViewById(R.id.data_empty_image);
		mEmptyMessage = (TextView) mEmpty.findViewById(R.id.data_empty_message);

		webView = (WebView) findViewById(R.id.detail_wv);
		WebSettings settings = webView.getSettings();
		// JavaScript is needed for the onclick and onerror handlers written into the page and for
		// its calls to the wps interface.
		settings.setJavaScriptEnabled(true);
	    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    settings.setSupportZoom(false);
	    settings.setBuiltInZoomControls(false);
	    webView.setBackgroundResource(R.color.listitem_transparent);
		// Exposes this activity to page scripts as wps; on recent platforms only the methods
		// marked @JavascriptInterface, playVideo and playMusic, can be called.
		webView.addJavascriptInterface(DetailActivity.this, "wps");
	}

	private void showDetail(boolean flag) {
		if (flag) {
			webView.setDownloadListener(new MyWebViewDownLoadListener());
		    webView.setWebViewClient(new MyWebViewClient());
		    webView.loadDataWithBaseURL(null, news.getContent(), "text/html", "utf-8", null);
		    mLoading.setVisibility(View.GONE);
		    mEmpty.setVisibility(View.GONE);
		    webView.setVisibility(View.VISIBLE);
		} else {
			mLoading.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the worker thread started in onCreate, builds the whole page in one StringBuffer and
	 * hands off through mHandler; a null item posts 1 at once.
	 */
	Runnable runnable = new Runnable() {			
		public void run() {
			if (news == null) {
				mHandler.obtainMessage(1).sendToTarget();
			} else {
				// 页面样式
				StringBuffer body = new StringBuffer("<script type=\"text/javascript\" src=\"file:///android_asset/shCore.js\"></script><script type=\"text/javascript\" src=\"file:///android_asset/brush.js\"></script><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/shThemeDefault.css\"><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/shCore.css\">")
						.append("<style>* {font-size:20px;line-height:32px;margin-left:5px;margin-right:5px;}  p {color:#333} a {color:#3E62A6;} img {max-width:310px;} img.alignleft {float:left;max-width:120px;margin:0 10px 5px 0;border:1px solid #ccc;background:#fff;padding:2px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;overflow: auto;} a.tag {font-size:17px;text-decoration:none;background-color:#bbd6f3;border-bottom:2px solid #3E6D8E;border-right:2px solid #7F9FB6;color:#284a7b;margin:2px 2px 2px 0;padding:2px 4px;white-space:nowrap;}</style>");
				// title
				body.append("<body style=\"background-color: #FAFAFA;\"><center>");
				// Text fields are HTML-encoded through htmlText before insertion; a null title is
				// appended as the text null, because htmlText passes null through.
				body.append("<h2 style='font-size:22px;font-color:#272727'>").append(htmlText(news.getTitle())).append("</h2>");
				if (!StringUtils.isEmpty(news.getShortTitle())) {
					body.append("<h2 style='font-size:20px;font-color:#3a3a3a'>").append(htmlText(news.getShortTitle())).append("</h2>");
				}
				if (!StringUtils.isEmpty(news.getShortTitle())) {
					body.append("<h2 style='font-size:18px;font-color:#4a4a4a'>").append(htmlText(news.getShortTitle())).append("</h2>");
				}
				body.append("</center>");	
				// author
				if (!StringUtils.isEmpty(news.getSource())) {
					// The source line appears only when a source is set, and the author and time
					// are added only inside it.
					body.append("<p align='left'><span style='font-size:14px;'>来源:");
					body.append(htmlText(news.getSource()));
					if (!StringUtils.isEmpty(news.getAuthor())) {
						body.append("&nbsp;&nbsp;");
						body.append(htmlText(news.getAuthor()));
					}
					
					// A showTime of 0 falls back to ctime; both are read as epoch milliseconds and
					// formatted in the device time zone.
					if (news.getShowTime() != 0) {
						body.append("&nbsp;&nbsp;");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						body.append(sdf.format(new Date(news.getShowTime())));
					} else {
						body.append("&nbsp;");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						body.append(sdf.format(new Date(news.getCtime())));
					}
					body.append("</span></p>");
				}
				// content
				Whitelist contentWhitelist = Whitelist.relaxed()
						.addTags("embed")
						.addAttributes("embed", "src")
						.addProtocols("embed", "src", "http", "https")
						.addAttributes(":all", "class", "style", "align")
						.preserveRelativeLinks(true);
				// Cleans the content against the relaxed whitelist, extended with embed src and
				// with class, style and align on every tag; the base URL lets relative links pass
				// the check, and preserveRelativeLinks keeps them relative.
				String content = Jsoup.clean(news.getContent(), "http://www.school-portal.example", contentWhitelist);
				Document mDocument = Jsoup.parse(content);
				Elements imgElements = mDocument.getElementsByTag("img");
				if (imgElements.size() > 0) {
					boolean isLoadImg = true;
			        
			        // Images load directly when getNetworkType returns 1; otherwise only an
			        // isLoadImg setting of false turns them off, and a missing or other value
			        // keeps them on.
			        if (1 == ((AppContext) getApplication()).getNetworkType()) {
			        	isLoadImg = true;
			        } else {
			        	String isLoadImgSet = AppConfig.getAppConfig(DetailActivity.this).get("isLoadImg");
				
			        	if (isLoadImgSet != null) {
			        		if (isLoadImgSet.equals("false")) {
			        			isLoadImg = false;
			        		} else {
			        			isLoadImg = true;
			        		}
			        	} else {
			        		isLoadImg = true;
			        	}
			        }
					for (Element filterElement : imgElements) {
						String imgUrl = filterElement.attr("src");
						// Relative sources get the site base prefixed; URLs that begin with www
						// are left as they are.
						if (!(imgUrl.startsWith("http:") || imgUrl.startsWith("https:") || imgUrl.startsWith("www"))) {
							imgUrl = String.format("%s%s", "http://www.school-portal.example", imgUrl);
						}
						// Each original img is replaced by a centered one that shows a failure
						// asset on error. In the saving mode a placeholder asset shows first and
						// the real URL loads on tap through onclick, with jsAttr escaping it for
						// that script.
						if (isLoadImg) {
							// 常规模式/WIFI
							filterElement.before(String.format("<center><img src=\"%s\"  onerror=\"javascript:this.src='file:///android_asset/ic_full_image_failed.png'\"/></center>", TextUtils.htmlEncode(imgUrl)));
						} else {
							// 省流量模式/礼貌模式
							filterElement.before(String.format("<center><img src=\"file:///android_asset/big_reload_img.png\"   onerror=\"javascript:this.src='file:///android_asset/ic_full_image_failed.png'\" onclick=\"javascript:this.src='%s'\" /></center>", jsAttr(imgUrl)));
						}
						// Removing after inserting keeps the replacement in the same place; the
						// loop walks the Elements list gathered before it started.
						filterElement.remove();
					}
				}
			    Elements embedElements = mDocument.getElementsByTag("embed");
			    if (embedElements.size() > 0) {
			    	for (Element filterElement : embedElements) {
						String embedUrl = filterElement.attr("src");
						String embedType = MediaUtils.getContentTypeByPath(embedUrl);
						// Only video and audio embeds are replaced; any other type keeps its embed
						// tag.
						if (embedType.equals("video")) {
							filterElement.before(dealVideo(news.getTitleImage(), embedUrl));
							filterElement.remove();
						} else if (embedType.equals("audio")) {
							filterElement.before(dealAudio(embedUrl));
							filterElement.remove();
						}
			    	}
			    }
				// 拼接
				body.append(mDocument.body().html());
				// Only the cleaned body's inner HTML is appended, so the head jsoup adds on parse
				// is dropped.
				body.append("</body>");
				 
				// save content
				news.setContent(body.toString());
				// From here the item carries the rendered page, and showDetail reads it from
				// there.
				mHandler.obtainMessage(0).sendToTarget();
			}
		}
	};
	
	private String dealAudio(String audioUrl) {
		String fullAudioUrl;
		if (!(audioUrl.startsWith("http:") || audioUrl.startsWith("https:") || audioUrl.startsWith("www"))) {
			fullAudioUrl = String.format("%s%s", "http://www.school-portal.example", audioUrl);
		} else {
			fullAudioUrl = audioUrl;
		}
	
		// Tapping the audio cover calls wps.playMusic with the full URL; jsAttr stops a quote in
		// the URL from ending the script string.
		return String.format("<center><img src=file:///android_asset/audio_conver.png  onClick=\"javascript:wps.playMusic('%s')\"/></center>", jsAttr(fullAudioUrl));
	}

	private static String htmlText(String text) {
		// Returns null for null instead of throwing.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	private static String jsAttr(String value) {
		// Backslashes are doubled before quotes are escaped, so the new escapes are not doubled
		// again; HTML encoding then fits the result into an attribute. Example: a'b becomes a\'b,
		// then a\&#39;b, which the page decodes back to a\'b for the script.
		return TextUtils.htmlEncode(value.replace("\\", "\\\\").replace("'", "\\'"));
	}
	
	private String dealVideo(String titleImage, String videoUrl) {
		String fullVideoUrl;
		if (!(videoUrl.startsWith("http:") || videoUrl.startsWith("https:") || videoUrl.startsWith("www"))) {
			fullVideoUrl = String.format("%s%s", "http://www.school-portal.example", videoUrl);
		} else {
			fullVideoUrl = videoUrl;
		}
		
		// The whole centered block is the tap target that calls wps.playVideo, and a play icon is
		// placed absolutely over the optional title image.
		StringBuffer sb = new StringBuffer("<center  style=\"position: relative\" onClick=\"javascript:wps.playVideo('").append(jsAttr(fullVideoUrl)).append("')\">");
		if (!StringUtils.isEmpty(titleImage)) {
			// The title image always gets the site base prefixed, unlike the video URL, which is
			// prefixed only when relative.
			sb.append("<img src=\"").append("http://www.school-portal.example").append(TextUtils.htmlEncode(titleImage)).append("\" />");
		}
		sb.append("<img style=\"position: absolute;left:40%;top:38%;\" src=\"file:///android_asset/icon_play.png\" />");
		sb.append("</center>");
		return sb.toString();
	}
	
	@JavascriptInterface
	public void playVideo(String url) {
		if (url != null) {
			  Intent intent = new Intent(Intent.ACTION_VIEW);
			  intent.setDataAndType(Uri.parse(url), "video/*");
			  startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void playMusic(String url) {
	    // Called from the audio cover's onClick built in dealAudio.
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    // 当使用音频播放时就使用"audio/*"，视频播放时则使用"video/*"
	    intent.setDataAndType(Uri.parse(url), "audio/*");
	    startActivity(intent);
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String newUrl;
			// Relative links get the site base. A www link has no scheme, so Uri.parse finds no
			// host and the link goes to an outside app.
			if (!(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("www"))) {
				newUrl = String.format("%s%s", "http://www.school-portal.example", url);
			} else {
				newUrl = url;
			}
			// 站外链接交给浏览器，不在带 wps 接口的页面里打开
			if ("www.school-portal.example".equals(Uri.parse(newUrl).getHost())) {
				view.loadUrl(newUrl);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
			}
			// Always true: the WebView never loads the URL on its own, only through the loadUrl
			// above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			String newUrl;
			// Nothing is saved here; the URL is made absolute the same way as links and handed to
			// another app with ACTION_VIEW.
			if (!(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("www"))) {
				newUrl = String.format("%s%s", "http://www.school-portal.example", url);
			} else {
				newUrl = url;
			}

			Uri uri = Uri.parse(newUrl);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	public void forClick(View v) {
	}

}
