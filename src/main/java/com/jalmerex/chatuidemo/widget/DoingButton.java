/*
 * Button that toggles between an enabled idle state and a disabled busy state. The no-argument
 * changeStart appends or strips the suffix "中...", so "发送" becomes "发送中..." and back again. The
 * String form sets the given text in both directions.
 */
package com.jalmerex.chatuidemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DoingButton extends Button {

	public DoingButton(Context context) {
		super(context);
	}
	
	public DoingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DoingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void changeStart(){
		if(isEnabled()){
			setText(getText().toString()+"中...");
			setEnabled(false);
		}else{
			setText(getText().toString().replace("中...", ""));
			setEnabled(true);
		}
	}
	
	public void changeStart(String msg){
		if(isEnabled()){
			setText(msg);
			setEnabled(false);
		}else{
			setText(msg);
			setEnabled(true);
		}
	}

}
