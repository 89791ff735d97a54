/*
 * Builds the same ad carousel and four-item category grid as LiveFragment, but uses the love_names
 * strings, the love_tab drawables and category ids written into the click listener. onCreateView
 * inflates the layout and caches its views and names. onViewCreated, which runs after it, fills
 * the carousel from AppContext.adss, wires up the grid and advances the carousel once. The ad list
 * and carousel position are static AppContext state, so moving the pager here also changes where
 * LiveFragment's next changeAD starts.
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
 * 亲情互动
 * 
 */
public class LoveFragment extends Fragment {
	/** 栏目Gridview */
	private GridView gridView;
	/** 广告栏 */
	private ViewPager viewPager;
	/** 底部三角图标容器 */
	private ViewGroup group;
	/** 广告标题 */
	private TextView topTitle;
	/**
	 * Made visible only when AppContext.childList holds more than one child.
	 */
	private LinearLayout rightLinearLayout;
	private String[] names;// 栏目名称

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragemtn_sch2home, container,
				false);
		gridView = (GridView) root.findViewById(R.id.sch2home_gridview);
		viewPager = (ViewPager) root.findViewById(R.id.viewpager);
		topTitle = (TextView) root.findViewById(R.id.top_title);
		group = (ViewGroup) root.findViewById(R.id.viewGroup);
		// The grid reads names[0] to names[3], so love_names must hold at least four strings.
		names = getResources().getStringArray(R.array.love_names);
		/** actionbar中的右侧选择按钮 */
		rightLinearLayout = (LinearLayout) root
				.findViewById(R.id.back_actionbar_right);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	// 初始化广告，栏目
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
			// The Ads object is stored next to its extracted fields, so TopPagerAdapter gets both.
			map.put("ad", ads);
			map.put("title", ads.getTitle());
			map.put("imgsrc", ads.getTitleImag());
			map.put("content", ads.getContent());
			picList.add(map);
		}
		// One indicator dot per ad, indexed like picList and the pager's pages.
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
			if (i == 0) {
				// The pager starts on page 0, so only the first dot starts focused.
				imageViews[i].setBackgroundResource(R.drawable.point_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
			}
			// Added to the group of the newly inflated layout, so dots from an earlier view are
			// not reused.
			group.addView(imageViews[i]);
			// A null title becomes an empty string, keeping titles as long as picList and keeping
			// null out of setText.
			titles.add(picList.get(i).get("title") == null ? "" : picList
					.get(i).get("title").toString());
		}
		viewPager.setAdapter(new TopPagerAdapter(getActivity(), picList));
		viewPager.setOnPageChangeListener(new TopViewPagerChangeListener(
				imageViews, topTitle, titles));
		// Starts the title in step with the focused first dot.
		topTitle.setText(titles.get(0));

		// 栏目列表
		List<Map<String, Object>> gridview_data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// The keys imageItem and textItem match the SimpleAdapter's from array, which binds them
		// by position to gridview_image_item and gridview_text_item.
		map.put("imageItem", R.drawable.love_tab1);
		map.put("textItem", names[0]);
		gridview_data.add(map);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("imageItem", R.drawable.love_tab2);
		map2.put("textItem", names[1]);
		gridview_data.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("imageItem", R.drawable.love_tab3);
		map3.put("textItem", names[2]);
		gridview_data.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("imageItem", R.drawable.love_tab4);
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
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				Bundle bundle=new Bundle();
				// Positions 0 to 3 send the ids "15", "16", "17" and "9" with names[0] to
				// names[3]; any other position starts nothing.
				switch (position) {
				case 0:
					bundle.putString("title", names[0]);
					bundle.putString("id", "15");
					UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
					break;
				case 1:
					bundle.putString("title", names[1]);
					bundle.putString("id", "16");
					UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
					break;
				case 2:
					bundle.putString("title", names[2]);
					bundle.putString("id", "17");
					UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
					break;
				case 3:
					bundle.putString("title", names[3]);
					bundle.putString("id", "9");
					UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
					break;
				}
			}
		});
		// 启动广告切换
		changeAD();
	}

	/** 幼儿列表 */
	public void forClick(View view) {
		((MainActivity) getActivity()).showChildList();
	}

	/** 控制广告栏递增 */
	public void changeAD() {
		// AppContext.adPosition is static, so this shares one counter with LiveFragment.changeAD.
		AppContext.adPosition = AppContext.adPosition + 1;
		// Wraps past the last index: with 4 ads, position 3 becomes 4, 4 > 3, so it resets to 0.
		// With an empty list the result is always 0.
		AppContext.adPosition = AppContext.adPosition > AppContext.adss
				.size() - 1 ? 0 : AppContext.adPosition;
		// Shows the ad at the new shared position. This is called once, as the last step of
		// onViewCreated.
		viewPager.setCurrentItem(AppContext.adPosition);
	}
}
