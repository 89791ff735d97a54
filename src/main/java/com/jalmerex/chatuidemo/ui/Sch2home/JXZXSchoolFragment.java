/*
 * Same list as JXZXAllFragment, limited to the current child's school by overriding schoolId.
 */
package com.jalmerex.chatuidemo.ui.Sch2home;

import android.os.Bundle;

import com.jalmerex.chatuidemo.AppContext;

/**
 * 家校资讯：本校（当前孩子所在学校）
 */
public class JXZXSchoolFragment extends JXZXAllFragment {

	/**
	 * The arguments go in a Bundle so they survive when the fragment is recreated.
	 */
	public static JXZXSchoolFragment newInstance(String id, String title) {
		final JXZXSchoolFragment f = new JXZXSchoolFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}

	@Override
	protected String schoolId() {
		// With no current child this sends "-1" as the school id; a child whose school id is 17
		// sends "17".
		return AppContext.currentChild == null ? "-1" : String.valueOf(AppContext.currentChild.getSchoolId());
	}
}
