/*
 * Builds a tab screen with an ad carousel above a four-item category grid, where tapping a grid
 * item opens ProjectListActivity with that item's title and category id. onCreateView inflates the
 * layout, caches its views and loads the names array. onViewCreated, which Android calls after it,
 * fills those views, so every field it reads is already set. The ad list, the child list and the
 * current carousel position are static AppContext fields that LoveFragment also reads and writes.
 * At the end of each view creation, changeAD moves the carousel one page forward.
 */
package com.jalmerex.chatuidemo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.adapter.TopPagerAdapter;
import com.jalmerex.chatuidemo.adapter.TopViewPagerChangeListener;
import com.jalmerex.chatuidemo.bean.Ads;
import com.jalmerex.chatuidemo.utils.UITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播课界面
 * 
 */
public class LiveFragment extends Fragment {
	/** 栏目Gridview */
	private GridView gridView;
	/** 广告栏 */
	private ViewPager viewPager;
	/** 底部三角图标容器 */
	private ViewGroup group;
	/** 广告标题 */
	private TextView topTitle;
	/**
	 * Made visible only when AppContext.childList holds two or more entries; see onViewCreated.
	 */
	private LinearLayout rightLinearLayout;
	private String[] names;// 栏目名称
	/** 栏目名称数组、图标、栏目ID（子类可替换） */
	protected int namesArray = R.array.live_names;
	/**
	 * Drawable ids for the four grid cells, in the same order as the names array, so index i pairs
	 * with names[i] and catalogIds[i].
	 */
	protected int[] tabImages = { R.drawable.life_tab1, R.drawable.life_tab2, R.drawable.life_tab3, R.drawable.life_tab4 };
	/**
	 * Category ids sent as the "id" extra to ProjectListActivity, indexed by grid position.
	 */
	protected String[] catalogIds = { "11", "12", "13", "14" };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager, not this call, attaches
		// the returned view to container.
		View root = inflater.inflate(R.layout.fragemtn_sch2home, container,false);
		gridView = (GridView) root.findViewById(R.id.sch2home_gridview);
		viewPager = (ViewPager) root.findViewById(R.id.viewpager);
		topTitle = (TextView) root.findViewById(R.id.top_title);
		group = (ViewGroup) root.findViewById(R.id.viewGroup);
		// Read here rather than in a field initializer because getResources needs the fragment to
		// be attached, which holds by onCreateView.
		names = getResources().getStringArray(namesArray);
		/** actionbar中的右侧选择按钮 */
		rightLinearLayout = (LinearLayout) root.findViewById(R.id.back_actionbar_right);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
			//初始化广告，栏目
	{
		super.onViewCreated(view, savedInstanceState);
		/** 判断是否显示actionbar中的右侧选择按钮 */
		if (AppContext.childList != null && AppContext.childList.size() > 1)// 如果没有数据或只有一个幼儿时不显示右侧选择
		{
			rightLinearLayout.setVisibility(View.VISIBLE);
		} else {
			rightLinearLayout.setVisibility(View.GONE);

		}
		// 图片加载
		List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();// TopPagerAdapter数据源
		// 广告图片数据封装
		for (Ads ads : AppContext.adss)// 分别给每张图片赋上地址，ID，标题
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// The whole Ads object goes in under "ad" next to its title, image source and content,
			// so TopPagerAdapter receives both the object and the extracted fields.
			map.put("ad", ads);
			map.put("title", ads.getTitle());
			map.put("imgsrc", ads.getTitleImag());
			map.put("content", ads.getContent());
			picList.add(map);
		}
		// One indicator dot per ad, indexed like picList and like the pager's pages.
		ImageView[] imageViews = new ImageView[picList.size()];// 底部三角图片
		List<String> titles = new ArrayList<String>();// 广告标题数据源
		/* 循环处理图片滚动界面 */
		for (int i = 0; i < picList.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(2, 0, 2, 0);// 设置底部图标的左右间距
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			// The pager starts on page 0, so the first dot starts focused and the rest unfocused.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.point_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.point_unfocused);
			}
			// Dots go into the group of the layout just inflated in onCreateView, so dots from an
			// earlier view are not reused.
			group.addView(imageViews[i]);
			// A null title becomes an empty string, so titles keeps the same length as picList and
			// setText never receives null.
			titles.add(picList.get(i).get("title") == null ? "" : picList
					.get(i).get("title").toString());
		}
		viewPager.setAdapter(new TopPagerAdapter(getActivity(), picList));
		viewPager.setOnPageChangeListener(new TopViewPagerChangeListener(
				imageViews, topTitle, titles));
		// Sets the title to match the focused first dot before any page change happens.
		topTitle.setText(titles.get(0));

		// 栏目列表
		List<Map<String, Object>> gridview_data = new ArrayList<Map<String, Object>>();
		// Four fixed grid items read names[0..3], so the namesArray array must hold at least four
		// entries.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imageItem", tabImages[0]);
		map.put("textItem", names[0]);
		gridview_data.add(map);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("imageItem", tabImages[1]);
		map2.put("textItem", names[1]);
		gridview_data.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("imageItem", tabImages[2]);
		map3.put("textItem", names[2]);
		gridview_data.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("imageItem", tabImages[3]);
		map4.put("textItem", names[3]);
		gridview_data.add(map4);
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter sim_adapter = new SimpleAdapter(getActivity(),
				gridview_data,// 数据源
				R.layout.fragment_gridview_item,// actionbarGridviewItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "imageItem", "textItem" },
				// ImageItem的XML文件里面的一个ImageView,一个TextView ID
				new int[] { R.id.gridview_image_item, R.id.gridview_text_item });
		// 添加并且显示
		gridView.setAdapter(sim_adapter);
		// 添加消息处理
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A fresh Bundle per click carries the "title" and "id" extras for the opened
				// activity.
				Bundle bundle=new Bundle();
				// The position maps directly to names and to the category id passed to
				// ProjectListActivity, catalogIds[position] (here 0 to 11, 1 to 12, 2 to 13, 3 to 14).
				// Other positions do nothing.
				switch (position) {
				case 0:
					bundle.putString("title", names[0]);
					bundle.putString("id", catalogIds[0]);
					UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
					break;
				case 1:
					bundle.putString("title", names[1]);
					bundle.putString("id", catalogIds[1]);
					UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
					break;
				case 2:
					bundle.putString("title", names[2]);
					bundle.putString("id", catalogIds[2]);
					UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
					break;
				case 3:
					bundle.putString("title", names[3]);
					bundle.putString("id", catalogIds[3]);
					UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
					break;
				}
			}
		});
		// 启动广告切换
		changeAD();
	}
	/** 幼儿列表 */
	public void forClick(View view){
		((MainActivity)getActivity()).showChildList();
	}

	/** 控制广告栏递增轮播 */
	public void changeAD() {
		// AppContext.adPosition is static, so this fragment and LoveFragment both advance the same
		// counter.
		AppContext.adPosition = AppContext.adPosition + 1;
		// Wraps to 0 after the last index: with 3 ads, position 2 becomes 3, 3 > 2, so it resets
		// to 0. With no ads, size() - 1 is -1 and the position always ends at 0.
		AppContext.adPosition = AppContext.adPosition > AppContext.adss
				.size() - 1 ? 0 : AppContext.adPosition;
		// Moves the pager to the new shared position. This runs once, at the end of onViewCreated.
		viewPager.setCurrentItem(AppContext.adPosition);
	}
}
