/*
 * Callback that receives a single boolean flag for the enabled state when a change is reported.
 */
package com.jalmerex.chatuidemo.widget;

public interface OnChangedListener {
	public void OnChanged(boolean isEnable);
}
