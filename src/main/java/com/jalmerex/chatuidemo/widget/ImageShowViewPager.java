/*
 * ViewPager whose paging setLocked can switch off: while locked it neither intercepts nor consumes
 * touches, so its children receive them all.
 */
package com.jalmerex.chatuidemo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图集的ViewPager：锁定后不响应滑动（PhotoView缩放时使用）
 */
public class ImageShowViewPager extends ViewPager {

	private boolean isLocked;

	public ImageShowViewPager(Context context) {
		super(context);
	}

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		try {
			// PhotoView缩放时ViewPager可能抛出IllegalArgumentException（pointerIndex out of range）
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Not intercepting leaves the event with the child, as when locked.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Short-circuits so super never sees the event while locked.
		return !isLocked && super.onTouchEvent(ev);
	}
}
