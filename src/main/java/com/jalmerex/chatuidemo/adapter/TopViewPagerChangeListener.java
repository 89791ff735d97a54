/*
 * Keeps the ad banner's indicator dots and caption in step with the ViewPager: on each page
 * selection it marks the matching dot as focused and the others as unfocused, then shows that
 * page's title.
 */
package com.jalmerex.chatuidemo.adapter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerex.chatuidemo.R;

import java.util.List;

/**
 * 广告栏翻页：高亮当前页的圆点并显示其标题
 */
public class TopViewPagerChangeListener implements ViewPager.OnPageChangeListener {
	private ImageView[] dots;
	private TextView title;
	private List<String> titles;

	public TopViewPagerChangeListener(ImageView[] dots, TextView title, List<String> titles) {
		this.dots = dots;
		this.title = title;
		this.titles = titles;
	}

	@Override
	public void onPageSelected(int position) {
		// dots and titles are indexed by page position, so both need an entry for every page; with
		// 3 dots, selecting page 1 focuses dots[1] only.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(i == position ? R.drawable.point_focused : R.drawable.point_unfocused);
		}
		title.setText(titles.get(position));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
