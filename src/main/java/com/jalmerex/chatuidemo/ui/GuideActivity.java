/*
 * Runs the first-launch guide: a ViewPager over four prebuilt pages with a row of dot indicators.
 * onCreate creates every page and dot up front, the adapter only attaches and detaches those fixed
 * views, and the page change listener moves the focused dot. start takes a View, as a click
 * handler does, and opens LoginActivity through UITools.
 */
package com.jalmerex.chatuidemo.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.ui.account.LoginActivity;
import com.jalmerex.chatuidemo.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导
 */
public class GuideActivity extends BaseActivity {

	// 图片资源ID
	private static final int[] pics = { R.drawable.start1,
			R.drawable.start2, R.drawable.start3, R.drawable.start4 };
	// 底部小点图片
	private ImageView[] imageViews;
	// 底部小点的容器
	private ViewGroup viewPoints;
	// 引导页视图列表
	private List<View> views;
	private ViewPager vp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		views = new ArrayList<View>();

		// 初始化底部小点数组
		imageViews = new ImageView[pics.length];
		// 获取视图
		vp = (ViewPager) findViewById(R.id.viewpager);
		viewPoints = (ViewGroup) findViewById(R.id.ll);
		// 初始化引导图片列表
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < pics.length; i++) {
			// The fourth page is an inflated layout rather than its drawable, so pics[3] is never
			// shown, but pics.length still sets the page and dot count to four.
			if (i == 3) {
				
				LayoutInflater inflater = getLayoutInflater();
				views.add(inflater.inflate(R.layout.test, null));
				
			} else {
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(mParams);
				iv.setImageResource(pics[i]);
				views.add(iv);
			}
			ImageView dotImg = new ImageView(GuideActivity.this);
			// One LayoutParams object is shared by every dot, so all of them get the same 5-pixel
			// side margins.
			dotParams.setMargins(5, 0, 5, 0);
			dotImg.setLayoutParams(dotParams);
			imageViews[i] = dotImg;
			// The first dot starts focused to match the pager's initial page 0.
			if (i == 0) {
				imageViews[i]
					    .setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
					    .setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			viewPoints.addView(imageViews[i]);
		}
		
		vp.setAdapter(new ViewPagerAdapter());
		vp.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	 class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

			
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The selected dot is set focused and every other dot unfocused; for example,
			// selecting page 2 leaves only imageViews[2] focused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
					.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}

	// 指引页面Adapter
	 private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Detached views stay in views, so instantiateItem can attach the same instance again when
		 * that page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Returns the page view itself as the key, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so the fixed pages are never re-created
			// after notifyDataSetChanged.
			return super.getItemPosition(object);
		}
	}
	
	public void start(View view) {
		UITools.startActivity(this, LoginActivity.class, true);
    }

}
