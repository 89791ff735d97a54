/*
 * Toggle view that paints a rounded track with a round knob and flips its state on each click. A
 * touch reaches performClick only on ACTION_UP; performClick toggles, redraws, tells the listener
 * the new state and then runs the normal click handling.
 */
package com.jalmerex.chatuidemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：打开为绿色（滑块在右），关闭为灰色（滑块在左）；用户点击时切换并回调 OnChangedListener
 */
public class SlipButton extends View {

	private boolean checked = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * 设置状态并重绘，不回调监听器
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Wants 52 by 28 dp, e.g. 104 by 56 px at density 2; resolveSize lets an exact or at-most
		// parent size win.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		paint.setColor(checked ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// A radius of half the height rounds the ends fully; the knob's centre sits one radius
		// from the chosen end, and r - 2 leaves a 2 px rim of track colour.
		float cx = checked ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Claiming every event while enabled keeps the rest of the gesture, including its
		// ACTION_UP, coming to this view.
		return true;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checked);
		}
		return super.performClick();
	}
}
