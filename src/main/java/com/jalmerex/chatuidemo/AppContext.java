/*
 * Application subclass that, when the process starts, sets up the shared Volley queue and the
 * image loader and reloads the saved child list. It then holds app-wide state in static fields
 * that screens read and write directly. The static instance lets code without a Context reach the
 * application, and getNetworkType reports connectivity as a small code.
 */
package com.jalmerex.chatuidemo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gotye.api.GotyeGroup;
import com.jalmerex.chatuidemo.bean.Ads;
import com.jalmerex.chatuidemo.bean.JSand_Student;
import com.jalmerex.chatuidemo.bean.User;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 全局应用程序类：保存全局状态，初始化请求队列和图片加载
 */
public class AppContext extends Application {

	/** 聊天SDK的appkey */
	public static final String APPKEY = "chatuidemo-gotye-appkey";
	/** 新闻列表 */
	public static final String LIST_URL = "http://www.school-portal.example/site/mobile/cms_news/getJsonRows.do";
	/** 版本文件目录 */
	public static final String APK_URL = "http://www.school-portal.example/apk";

	/**
	 * Children of the logged-in parent; null when none are saved, when the saved JSON fails to
	 * parse, or after a login that returns no children.
	 */
	public static List<JSand_Student> childList;
	/**
	 * Child whose school and position screens use; MapActivity and JXZXSchoolFragment each have a
	 * fallback for when it is null.
	 */
	public static JSand_Student currentChild;
	public static List<Ads> adss;
	public static int adPosition = 0;
	public static List<GotyeGroup> mGroupList;

	private static AppContext instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so the static getters return this object for the rest of
		// startup.
		instance = this;
		// The queue must exist before any screen calls executeRequest.
		RequestManager.init(this);
		// 限定大小的磁盘缓存：未缓存的地址 get 返回 null（图集在不加载图片时据此判断）
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).diskCacheSize(50 * 1024 * 1024).build());
		String childs = AppConfig.getAppConfig(this).get("childs");
		if (!StringUtils.isEmpty(childs)) {
			try {
				// The TypeToken keeps the element type, so Gson builds JSand_Student objects
				// instead of generic maps.
				childList = new Gson().fromJson(childs, new TypeToken<List<JSand_Student>>() {
				}.getType());
			} catch (Exception e) {
				// Saved JSON that cannot be read leaves no child list rather than stopping
				// startup.
				childList = null;
			}
		}
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public User getLoginUser() {
		return new UserHelper().getUser();
	}

	/**
	 * 网络类型：0 无网络，1 WIFI，2 其他（移动网络等）
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
