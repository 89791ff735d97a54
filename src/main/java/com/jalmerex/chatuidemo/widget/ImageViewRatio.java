/*
 * ImageView whose height follows its width. The width is taken directly from the measure spec,
 * whatever its mode, and the height is that width divided by ratio. ratio defaults to 1.62; the
 * two-argument constructor reads it from the first ImageViewRatio styleable attribute.
 */
package com.jalmerex.chatuidemo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jalmerex.chatuidemo.R;

public class ImageViewRatio extends ImageView {

	private float	ratio		= 1.62f;
	private int		targetWidth;

	public ImageViewRatio(Context context) {
		super(context);
	}

	public ImageViewRatio(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ImageViewRatio);
		ratio = t.getFloat(0, 1.62f);
		t.recycle();
	}

	public ImageViewRatio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width must be measured first, because the height step reads the targetWidth it stores; a
		// width of 324 gives a height of 324 / 1.62 = 200.
		int width = getMeasuredSize(widthMeasureSpec,true);
		int height = getMeasuredSize(heightMeasureSpec,false);
		setMeasuredDimension(width, height);
	}

	private int getMeasuredSize(int measureSpec,boolean isWidth) {
		int specSize = View.MeasureSpec.getSize(measureSpec);
		int retSize = 0;
		if (isWidth) {
			retSize = specSize;
			targetWidth = retSize;
		}else {
			retSize = (int) (targetWidth / ratio);
		}
		return retSize;
	}

}
