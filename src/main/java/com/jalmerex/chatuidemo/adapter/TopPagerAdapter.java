/*
 * Pager adapter for a top image carousel. It builds one image view per data entry up front, starts
 * loading each picture, and hands those same views to the pager as pages. Tapping a page opens its
 * ad in a browser when the content is a web address, or in the in-app detail screen otherwise. The
 * view list and the data list share indexes, so position i refers to entry i in both.
 */
package com.jalmerex.chatuidemo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.Ads;
import com.jalmerex.chatuidemo.ui.AdDetailActivity;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.widget.ImageViewRatio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 顶部图片滑动适配器
 */
public class TopPagerAdapter extends PagerAdapter {
	
	private Activity activity;
	
	private ArrayList<View> pageViews_top;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private List<Map<String, Object>> datas;
	
	private DisplayImageOptions options = //显示图片时设置让这些参数
		new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.sch2home_home)
		.showImageForEmptyUri(R.drawable.sch2home_home)
		.showImageOnFail(R.drawable.sch2home_home)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build(); //参数设置建造者

	
	public TopPagerAdapter(Activity mActivity,List<Map<String, Object>> pics){
		this.activity = mActivity;
		this.datas = pics;
		pageViews_top = new ArrayList<View>();
		// Entries without imgsrc get an empty URI, which shows the placeholder through
		// showImageForEmptyUri; otherwise imgsrc is treated as a path appended to a fixed host.
		for (int i = 0; i < this.datas.size(); i++) {
			ImageViewRatio iv = new ImageViewRatio(activity);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(pics.get(i).get("imgsrc") == null?"":"http://www.school-portal.example" +pics.get(i).get("imgsrc"), iv,options);
			pageViews_top.add(iv);
		 }
	}
	
	@Override
	public int getCount() {
		return pageViews_top.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, so an identity comparison matches the object returned by
		// instantiateItem.
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews_top.get(position));
	}
	
	@Override
	public Object instantiateItem(View container, final int position) {
		((ViewPager) container).addView(pageViews_top.get(position), 0);
		View view = pageViews_top.get(position);
		// The listener is replaced on every instantiation and captures position to look up this
		// page's ad.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(datas.get(position).get("ad") != null){
					Bundle bundle = new Bundle();
					Ads toNews = (Ads) datas.get(position).get("ad");
					String adContent = toNews.getContent();
					if(!TextUtils.isEmpty(adContent)){
						// Web addresses open in the system browser via ACTION_VIEW; any other
						// content goes to the detail screen, which receives the whole Ads object
						// serialized under the key news.
						if(adContent.startsWith("http://") || adContent.startsWith("https://")|| adContent.startsWith("www.")){
							// 无协议头的地址补上http://，否则无法用浏览器打开
							if(adContent.startsWith("www.")){
								adContent = "http://" + adContent;
							}
							Intent intent=new Intent();
							intent.setAction("android.intent.action.VIEW");  
							Uri content_url = Uri.parse(adContent);
							intent.setData(content_url);
							activity.startActivity(intent);
						} else {
							bundle.putSerializable("news", toNews);
							UITools.startActivity(activity, AdDetailActivity.class, false,bundle);
						}
					}
				}
			}
		});
		return view;
	}


}
