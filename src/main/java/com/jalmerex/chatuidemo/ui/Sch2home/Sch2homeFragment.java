/*
 * Builds a home screen with an ad carousel and an eight-cell feature grid. onCreateView inflates
 * the layout and caches the views and the label array. onViewCreated fills the carousel from
 * AppContext.adss with one indicator dot per ad, then builds the grid, whose click handler picks a
 * screen by cell position. Before opening a screen, the handler reads shared AppContext state
 * (childList, currentChild, mGroupList) and may show a toast, ask MainActivity to log in to IM, or
 * open a group chat instead. changeAD moves the carousel forward using an ad index kept in
 * AppContext.
 */
package com.jalmerex.chatuidemo.ui.Sch2home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeGroup;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.adapter.TopPagerAdapter;
import com.jalmerex.chatuidemo.adapter.TopViewPagerChangeListener;
import com.jalmerex.chatuidemo.bean.Ads;
import com.jalmerex.chatuidemo.ui.MainActivity;
import com.jalmerex.chatuidemo.ui.ProjectListActivity;
import com.jalmerex.chatuidemo.ui.gotyeapi.ChatPage;
import com.jalmerex.chatuidemo.ui.parents.JXTZListActivity;
import com.jalmerex.chatuidemo.utils.UITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校校通主界面
 */
public class Sch2homeFragment extends Fragment {
	private GridView gridView;
	private ViewPager viewPager; //广告条
	private TextView topTitle;
	private ViewGroup group;
	/**
	 * Grid labels and screen titles both come from R.array.sch2home_names, and indexes 0 to 7 are
	 * read, so the array needs at least eight entries.
	 */
	private String[] names;
	/**
	 * Right-hand action bar area, shown only when more than one child is bound.
	 */
	private LinearLayout rightLinearLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragemtn_sch2home, container, false);
		gridView = (GridView) view.findViewById(R.id.sch2home_gridview);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		topTitle = (TextView) view.findViewById(R.id.top_title);
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		names = getResources().getStringArray(R.array.sch2home_names);
		
		rightLinearLayout = (LinearLayout) view.findViewById(R.id.back_actionbar_right);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A null list or a single child hides the area, so a size of 1 gives GONE and a size of 2
		// gives VISIBLE.
		if(AppContext.childList ==null || AppContext.childList.size()<=1){
			rightLinearLayout.setVisibility(View.GONE);
		}else{
			rightLinearLayout.setVisibility(View.VISIBLE);			
		}
		//广告条
		List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>(); 
		// Each ad becomes a map holding the ad object plus its title, image and content, which is
		// the row format handed to TopPagerAdapter.
		for(Ads ad:AppContext.adss){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ad", ad);
			map.put("title", ad.getTitle());
			map.put("imgsrc", ad.getTitleImag());
			map.put("content", ad.getContent());
			picList.add(map);
		}
		
		// One indicator dot per ad. Dot i, page i and titles[i] share the same index, so
		// TopViewPagerChangeListener can switch focus and title together.
		ImageView[] imageViews = new ImageView[picList.size()];
		List<String> titles = new ArrayList<String>();
		for(int i = 0 ; i < picList.size(); i++){
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(2, 0, 2, 0);
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			// Only the first dot starts focused, matching the pager's initial page 0.
			if(i == 0){
				imageViews[i].setBackgroundResource(R.drawable.point_focused);
			}else{
				imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
			}
			group.addView(imageViews[i]);
			
			// A null title is stored as an empty string so the list stays the same length as the
			// pages.
			titles.add(picList.get(i).get("title") == null ? "":picList.get(i).get("title").toString());
		}
		viewPager.setAdapter(new TopPagerAdapter(getActivity(), picList));
		viewPager.setOnPageChangeListener(new TopViewPagerChangeListener(imageViews, topTitle, titles));
		// Shows the first ad's title before any page change, which expects at least one ad in
		// AppContext.adss.
		topTitle.setText(titles.get(0));
		
		//gridview
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Cells are added in display order, so the position passed to onItemClick is the index
		// here; the switch cases must stay in step with this order.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("imageItem", R.drawable.sch2home_tab1);
		item.put("textItem", names[0]);
		items.add(item);
		
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("imageItem", R.drawable.sch2home_tab2);
		item1.put("textItem", names[1]);
		items.add(item1);
		
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("imageItem", R.drawable.sch2home_tab3);
		item2.put("textItem", names[2]);
		items.add(item2);
		
		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("imageItem", R.drawable.sch2home_tab4);
		item3.put("textItem", names[3]);
		items.add(item3);
		
		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("imageItem", R.drawable.sch2home_tab5);
		item4.put("textItem", names[4]);
		items.add(item4);
		
		Map<String, Object> item5 = new HashMap<String, Object>();
		item5.put("imageItem", R.drawable.parentsparadise_tab1);
		item5.put("textItem", names[5]);
		items.add(item5);
		
		Map<String, Object> item6 = new HashMap<String, Object>();
		item6.put("imageItem", R.drawable.sch2home_tab7);
		item6.put("textItem", names[6]);
		items.add(item6);
		
		Map<String, Object> item7 = new HashMap<String, Object>();
		item7.put("imageItem", R.drawable.sch2home_tab8);
		item7.put("textItem", names[7]);
		items.add(item7);
		
		
		// SimpleAdapter pairs the keys with the view ids in order: "imageItem" goes to the image
		// view and "textItem" to the text view.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), items, R.layout.fragment_gridview_item, new String[]{"imageItem", "textItem"},
				new int[]{R.id.gridview_image_item, R.id.gridview_text_item});
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // A new bundle is made per click; each case fills in the title plus its own keys
			    // for the target screen.
			    Bundle bundle = new Bundle();
				switch (position) {
					case 0:
						bundle.putString("title", names[0]);
						bundle.putString("id", "1");
						UITools.startActivity(getActivity(), JXZXListActivity.class, false, bundle);
						break;
					case 1://进入班级群聊天
						// Cells 1, 4, 5 and 7 need a bound child list; without one they show a
						// toast and return without opening anything.
						if(AppContext.childList == null){
							UITools.ToastMessage(getActivity(), "亲，保护孩子安全从绑定智能平安学生卡开始！");
							return;
						}
						
						// If the user is not online (status other than 1) or has no login user,
						// login is started instead of a chat. The cast assumes the host activity
						// is MainActivity.
						if (GotyeAPI.getInstance().isOnline() != 1
								|| GotyeAPI.getInstance().getLoginUser() == null) {
							((MainActivity)getActivity()).loginIm();
							break;
						}
						
						// With no groups loaded, MainActivity.isGroup chooses the message: true
						// means the user has no group, false means group info is still being
						// fetched.
						if(AppContext.mGroupList == null || AppContext.mGroupList.size() <= 0){
							if(MainActivity.isGroup){
								UITools.ToastMessage(getActivity(), "还没加入任何群");
							}else{
								UITools.ToastMessage(getActivity(), "正在获取群信息，请稍后重试");								
							}
							break;
						}
						
						// With exactly one group, the chat opens without checking which child is
						// selected.
						if(AppContext.mGroupList.size() == 1){
							GotyeGroup group = AppContext.mGroupList.get(0);
							Intent intent = new Intent(getActivity(), ChatPage.class);
							intent.putExtra("group_id", group.getGroupID());
							intent.putExtra("group", group);
							getActivity().startActivity(intent);
							break;
						}
						
						// With several groups, a group opens only if its id equals the current
						// child's class group id parsed as a Long; if no group matches, nothing
						// opens.
						if(AppContext.currentChild != null){
							for(GotyeGroup gg : AppContext.mGroupList){
								if(AppContext.currentChild.getClassEntity() != null && gg.getId() == Long.valueOf(AppContext.currentChild.getClassEntity().getGroupId())){
									Intent intent = new Intent(getActivity(), ChatPage.class);
									intent.putExtra("group_id", gg.getGroupID());
									intent.putExtra("group", gg);
									getActivity().startActivity(intent);
									break;
								}
							}
						}else{
							UITools.ToastMessage(getActivity(), "请选择一个孩子");	
						}
						break;
					// Cells 2 and 6 both open ProjectListActivity and differ only in the "id" they
					// pass ("4" or "5").
					case 2:
						bundle.putString("title", names[2]);
						bundle.putString("id", "4");
						UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
						break;
					case 3:
						bundle.putString("title", names[3]);
						UITools.startActivity(getActivity(), MapActivity.class, false, bundle);
						break;
					case 4:
						
						if(AppContext.childList == null){
							UITools.ToastMessage(getActivity(), "亲，保护孩子安全从绑定智能平安学生卡开始！");
							return;
						}
						
						bundle.putString("title", names[4]);
						// Passes "-1" when there is no current child or the child has no class.
						String classId = "-1";
						if(AppContext.currentChild !=null && AppContext.currentChild.getClassEntity() !=null)
							classId = AppContext.currentChild.getClassEntity().getId()+"";
						bundle.putString("classId", classId);
						// 作业通知
						UITools.startActivity(getActivity(), ZYTZListActivity.class, false, bundle);
						break;
					case 5://家校通知
						if(AppContext.childList == null){
							UITools.ToastMessage(getActivity(), "亲，保护孩子安全从绑定智能平安学生卡开始！");
							return;
						}
						bundle.putString("title", names[5]);
						// Passes "-1" when no child is selected.
						String studentId = "-1";
						if(AppContext.currentChild !=null) 
							studentId = AppContext.currentChild.getId()+"";
						bundle.putString("studentId", studentId);
						UITools.startActivity(getActivity(),JXTZListActivity.class, false, bundle);
						break;
					case 6:
						bundle.putString("title", names[6]);
						bundle.putString("id", "5");
						UITools.startActivity(getActivity(), ProjectListActivity.class, false, bundle);
						break;
					case 7:
						if(AppContext.childList == null){
							UITools.ToastMessage(getActivity(), "亲，保护孩子安全从绑定智能平安学生卡开始！");
							return;
						}
						
						bundle.putString("title", names[7]);
						bundle.putString("id", "3");
						UITools.startActivity(getActivity(), JJPXListActivity.class, false, bundle);						
						break;
					default:
						break;
				}
			}
		});
		
		changeAD();
	}
	
	/**
	 * Advances the shared index and wraps it past the last ad. For example, with 3 ads and
	 * adPosition 2, the index becomes 3, which is greater than 2, so it resets to 0. The index
	 * lives in AppContext, so it survives across fragment instances, and each onViewCreated moves
	 * the carousel one page on.
	 */
	public void changeAD(){
		AppContext.adPosition++;
		AppContext.adPosition = AppContext.adPosition > AppContext.adss.size()-1 ? 0: AppContext.adPosition;
		viewPager.setCurrentItem(AppContext.adPosition);
	}
}
