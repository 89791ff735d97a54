/*
 * Reuses LiveFragment unchanged except for its tab names, four tab icons and four catalog ids,
 * which are set in the constructor.
 */
package com.jalmerex.chatuidemo.ui.parents;

import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.ui.LiveFragment;

/**
 * 家长乐园界面：与直播课相同，只换栏目名称、图标和栏目ID
 */
public class ParentsFragment extends LiveFragment {

	public ParentsFragment() {
		namesArray = R.array.parents_names;
		tabImages = new int[] { R.drawable.parentsparadise_tab1, R.drawable.love_tab2, R.drawable.love_tab3, R.drawable.love_tab4 };
		catalogIds = new String[] { "6", "7", "8", "10" };
	}
}
