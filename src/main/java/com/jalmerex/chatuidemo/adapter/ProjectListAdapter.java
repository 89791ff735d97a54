/*
 * List adapter that renders each map in one of three row layouts chosen by its type value: plain
 * text, a single image with title and summary, or a row of three images. All three layouts live in
 * one inflated item view. Each bind shows one section and hides the other two, so a recycled row
 * never keeps the previous row's layout. Images load asynchronously through the shared image
 * loader, using placeholder, failure and caching options.
 */
package com.jalmerex.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmerex.chatuidemo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 基础数据展示适配器
 */
public class ProjectListAdapter extends CommonListBaseAdapter<Map<String, Object>> {
	
	/**
	 * The loader is a process-wide singleton and must be configured before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Shows the list placeholder while loading and the failure image for empty or failed URIs,
	 * caches images in memory and on disk, and honours EXIF orientation.
	 */
	private DisplayImageOptions options = //显示图片时设置让这些参数
		new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_list_picshow)
		.showImageForEmptyUri(R.drawable.ic_list_image_failed)
		.showImageOnFail(R.drawable.ic_list_image_failed)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build(); //参数设置建造者
	

	public ProjectListAdapter(Context context, List<Map<String, Object>> data,
			int resource) {
		super(context, data, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// Every view of all three sections is looked up once per inflated row and kept in the
		// holder, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.textLayout = (LinearLayout) convertView.findViewById(R.id.project_list_text);
			listItemView.textTitle = (TextView) convertView.findViewById(R.id.project_item_text_title);
			listItemView.textSummary = (TextView) convertView.findViewById(R.id.project_item_text_summary);
			listItemView.otherLayout = (RelativeLayout) convertView.findViewById(R.id.project_item_other);
			listItemView.otherTitle = (TextView) convertView.findViewById(R.id.project_item_other_title);
			listItemView.otherSummary = (TextView) convertView.findViewById(R.id.project_item_other_summary);
			listItemView.otherImg = (ImageView) convertView.findViewById(R.id.project_item_other_iv);
			listItemView.otherVideo = (ImageView) convertView.findViewById(R.id.project_item_other_video);
			listItemView.picsLayout = (RelativeLayout) convertView.findViewById(R.id.project_item_pics);
			listItemView.picsTitle = (TextView) convertView.findViewById(R.id.project_item_pics_title);
			listItemView.picsImg1 = (ImageView) convertView.findViewById(R.id.project_item_pics_iv1);
			listItemView.picsImg2 = (ImageView) convertView.findViewById(R.id.project_item_pics_iv2);
			listItemView.picsImg3 = (ImageView) convertView.findViewById(R.id.project_item_pics_iv3);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		final Map<String,Object> m = listData.get(position);
		// type is compared as a string, so the value may be stored as a String or as a number
		// whose toString gives "1", e.g. Integer 1.
		if(m.get("type").toString().equals("1")){
			listItemView.textLayout.setVisibility(View.VISIBLE);
			listItemView.otherLayout.setVisibility(View.GONE);
			listItemView.picsLayout.setVisibility(View.GONE);
			listItemView.textTitle.setText(m.get("title").toString());
			listItemView.textSummary.setText(m.get("summary").toString());
		} else if(m.get("type").toString().equals("2")){
			listItemView.textLayout.setVisibility(View.GONE);
			listItemView.otherLayout.setVisibility(View.VISIBLE);
			listItemView.picsLayout.setVisibility(View.GONE);
			listItemView.otherVideo.setVisibility(View.GONE);
			listItemView.otherTitle.setText(m.get("title").toString());
			listItemView.otherSummary.setText(m.get("summary").toString());
			imageLoader.displayImage(m.get("img1").toString(), listItemView.otherImg, options);
		} else if(m.get("type").toString().equals("3")){
			listItemView.textLayout.setVisibility(View.GONE);
			listItemView.otherLayout.setVisibility(View.VISIBLE);
			listItemView.picsLayout.setVisibility(View.GONE);
			listItemView.otherVideo.setVisibility(View.VISIBLE);
			listItemView.otherTitle.setText(m.get("title").toString());
			listItemView.otherSummary.setText(m.get("summary").toString());
			imageLoader.displayImage(m.get("img1").toString(), listItemView.otherImg, options);
		} else{
			listItemView.textLayout.setVisibility(View.GONE);
			listItemView.otherLayout.setVisibility(View.GONE);
			listItemView.picsLayout.setVisibility(View.VISIBLE);
			listItemView.picsTitle.setText(m.get("title").toString());
			imageLoader.displayImage(m.get("img1").toString(), listItemView.picsImg1, options);
			imageLoader.displayImage(m.get("img2").toString(), listItemView.picsImg2, options);
			imageLoader.displayImage(m.get("img3").toString(), listItemView.picsImg3, options);
		}
		return convertView;
	}
	
	/**
	 * Holds the views of all three sections; which of them are visible is decided on each bind.
	 */
	static class ListItemView {
		public LinearLayout textLayout;
		public TextView textTitle;
		public TextView textSummary;
		
		public RelativeLayout otherLayout;
		public TextView otherTitle;
		public TextView otherSummary;
		public ImageView otherImg;
		public ImageView otherVideo;
		
		public RelativeLayout picsLayout;
		public TextView picsTitle;
		public ImageView picsImg1;
		public ImageView picsImg2;
		public ImageView picsImg3;
	}

	
}
