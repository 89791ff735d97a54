package com.jalmerex.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsListNetworkTest {
	static void m(String s) { System.err.println(s); System.err.flush(); }
	@Test
	public void probe() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		m("1"); new android.widget.TextView(a); m("2"); new android.widget.TextView(a); m("3");
		a.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null); m("4");
		a.getLayoutInflater().inflate(com.jalmerex.chatuidemo.R.layout.activity_guide, null); m("5");
		a.getLayoutInflater().inflate(com.jalmerex.chatuidemo.R.layout.activity_guide, null); m("6");
		a.getLayoutInflater().inflate(com.jalmerex.chatuidemo.R.layout.activity_splash, null); m("7");
		a.getLayoutInflater().inflate(com.jalmerex.chatuidemo.R.layout.test, null); m("8");
		a.getResources().getLayout(com.jalmerex.chatuidemo.R.layout.test); m("9");
		a.getResources().getLayout(com.jalmerex.chatuidemo.R.layout.chat_item); m("10");
		a.getResources().getXml(com.jalmerex.chatuidemo.R.layout.modify_sex); m("11");
	}
}
