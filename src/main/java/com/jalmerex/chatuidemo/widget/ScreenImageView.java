/*
 * ImageView with a fixed size: a quarter of the display width, with the height being that width
 * divided by 1.3, so 1080 gives 270 by 207.
 */
package com.jalmerex.chatuidemo.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScreenImageView extends ImageView {

	private int	screenW;
	private int	screenH;

	public ScreenImageView(Context context) {
		super(context);
	}

	public ScreenImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor sets the size, and it casts context to Activity; with the
		// one-argument constructor both sizes stay 0.
		screenW = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth() / 20 * 5;
		screenH = (int) (screenW / 1.3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(screenW, screenH);
	}
}
