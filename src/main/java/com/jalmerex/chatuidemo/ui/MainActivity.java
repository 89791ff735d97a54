/*
 * Runs the app's main tabbed screen and the chat login that goes with it. onCreate binds the five
 * tab buttons, copies ad rows from the local database into AppContext.adss, shows tab 0, picks the
 * current child, registers JPush tags and then starts the GotyeAPI chat session. Every tab change
 * goes through setTabSelection, which creates each fragment on first use in one shared container
 * and hides the others. The mDelegate callbacks request the group list after login and store it in
 * AppContext, while onActivityResult shrinks a picked image and passes it to SettingFragment.
 */
package com.jalmerex.chatuidemo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeUser;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.AppManager;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.Ads;
import com.jalmerex.chatuidemo.bean.JSand_Student;
import com.jalmerex.chatuidemo.db.DBUtil;
import com.jalmerex.chatuidemo.ui.Sch2home.Sch2homeFragment;
import com.jalmerex.chatuidemo.ui.account.SettingFragment;
import com.jalmerex.chatuidemo.ui.gotyeapi.GotyeService;
import com.jalmerex.chatuidemo.ui.parents.ParentsFragment;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.utils.gotye.BitmapUtil;
import com.jalmerex.chatuidemo.utils.gotye.URIUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends FragmentActivity {
	private FragmentManager fragmentManager;

	private Fragment sch2homeFragment;

	private Fragment parentsFragment;

	private Fragment liveFragment;

	private Button sch2homeBtn;

	private Button parentsBtn;

	private Button liveBtn;

	private Button loveBtn;

	private Button settingBtn;
	private Fragment loveFragment;
	private Fragment settingFragment;

	private GotyeAPI api;
	/**
	 * Index (0 to 4) of the tab now shown; the child picker reads it to jump back to tab 0.
	 */
	private int fragmentIndex = 0;

	// 是否已收到群组列表
	public static boolean isGroup = false;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always show the toast.
	 */
	long last_back_time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initViews();
		getAds();
		// Must be assigned before setTabSelection, which begins a transaction on it; initViews
		// must also run first because setTabSelection marks the buttons.
		fragmentManager = getSupportFragmentManager();
		setTabSelection(0);
		// Both calls read AppContext.childList, and initChildMethod may open the child picker
		// dialog over the first tab.
		initChildMethod();
		initJpushTags();
		initIm();
	}

//	业务员talk登录相关
	private void initIm() {
		// The API is initialised and mDelegate registered before login, so onLogin and
		// onGetGroupList reach this activity.
		GotyeAPI.getInstance().init(this, AppContext.APPKEY);
		api = GotyeAPI.getInstance();
		api.addListener(mDelegate);

		// 判断是否已登录
		if (api.isOnline() == 1
				&& GotyeAPI.getInstance().getLoginUser() != null) {
			// 已登录启动服务
			Intent toService = new Intent(this, GotyeService.class);
			// Already online with a user, so the service starts with no action and the group list
			// is requested right away.
			startService(toService);
			getGroupList();

		} else {// 未登陆，进行登陆
			// 登陆
			Intent login = new Intent(this, GotyeService.class);
			// The service gets the login action with the user's uuid as "name"; on success
			// mDelegate.onLogin requests the group list.
			login.setAction("gotyeim.login");
			login.putExtra("name", AppContext.getInstance().getLoginUser()
					.getUuid());
			startService(login);
		}
	}

//已登录时请求群组列表
	public void getGroupList() {

		// Same online-and-user check as initIm, so the request is only sent while logged in; this
		// is also the path taken from onLogin.
		if (api.isOnline() == 1
				&& GotyeAPI.getInstance().getLoginUser() != null) {
			api.reqGroupList();
		}
	}

	/**
	 * Tag registration result is ignored; codes and tags passed back are not checked.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; only an OK result carrying a data URI leads to setPicture.
		if (resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				String path = URIUtil.uriToPath(this, selectedImage);
				setPicture(path);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setPicture(String path) {
		// Rejects an empty path or one not ending in ".jpg"; the check is case-sensitive, so
		// "a.JPG" or "a.png" gets the toast.
		if (TextUtils.isEmpty(path) || !path.endsWith(".jpg")) {
			UITools.ToastMessage(this, "请选择jpg格式图片!");
			return;
		}

		// 创建存放临时文件夹的文件夹
		File f = new File(URIUtil.getAppFIlePath());
		// Creates the app file folder if it does not exist yet.
		if (!f.isDirectory()) {
			f.mkdirs();
		}

		// 创建压缩后的图片文件
		File file = new File(URIUtil.getAppFIlePath() + System.currentTimeMillis() + "jpg");

		if (file.exists()) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 对图片进行压缩处理
		Bitmap smaillBit = BitmapUtil.getSmallBitmap(path, 70, 70);
		// The image is scaled by getSmallBitmap with 70 and 70 and saved; settingFragment must
		// already exist, so the settings tab must have been opened before this runs.
		String smallPath = BitmapUtil.saveBitmapFile(smaillBit);
		((SettingFragment) settingFragment).modifyUserIcon(smallPath);

	}

	private void initJpushTags() {
		// A set drops duplicates, so two children in the same class give one tag; a null class or
		// card adds nothing, and an empty child list sends an empty set.
		Set<String> tagSet = new LinkedHashSet<String>();
		if (AppContext.childList != null && AppContext.childList.size() > 0) {
			for (JSand_Student ss : AppContext.childList) {
				if (ss.getClassEntity() != null) {
					tagSet.add(ss.getClassEntity().getUuid());
				}
				if (ss.getSmartCard() != null) {
					tagSet.add(ss.getSmartCard().getMid());
				}

			}
		}
		// 调用JPush API设置Tag
		JPushInterface.setTags(getApplicationContext(), tagSet, mTagsCallback);
	}

	private void initChildMethod() {

		// Exactly one child is chosen automatically; more than one opens the picker; a null or
		// empty list leaves currentChild unchanged.
		if (AppContext.childList != null && AppContext.childList.size() == 1) {
			AppContext.currentChild = AppContext.childList.get(0);
		} else if (AppContext.childList != null
				&& AppContext.childList.size() > 1) {
			showChildList();
		}
	}

	public void showChildList() {
		// Matches by id to preselect the current child; selectIndex stays -1 when none matches, so
		// nothing is checked. The dialog cannot be cancelled, so a child must be picked, and
		// picking one returns to tab 0.
		CharSequence[] childs = new CharSequence[AppContext.childList.size()];
		int selectIndex = -1;
		for (int i = 0; i < AppContext.childList.size(); i++) {
			childs[i] = AppContext.childList.get(i).getName();
			if (AppContext.currentChild != null
					&& AppContext.currentChild.getId() == AppContext.childList
							.get(i).getId()) {
				selectIndex = i;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle("选择孩子")
				.setCancelable(false)
				.setIcon(android.R.drawable.btn_star)
				.setSingleChoiceItems(childs, selectIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								AppContext.currentChild = AppContext.childList
										.get(item);
								dialog.dismiss();
								// 不在第一个标签时切换到第一个标签
								if (fragmentIndex != 0) {
									setTabSelection(0);
								}

							}

						}).show();
	}

	/**
	 * 切换孩子
	 * 
	 * @param v
	 */
	public void forClick(View v) {
		showChildList();
	}

	/**
	 * Rows come newest first by mtime, with columns in the order the Ads constructor takes them.
	 */
	private void getAds() {
		List<Ads> list = new ArrayList<Ads>();
		DBUtil dbUtil = DBUtil.getInstance(this);
		Cursor c = dbUtil.selectData(String.format(
				"select t2.mtime,t2.title,t2.id,t2.titleImag,t2.content from %s t2 "
						+ " order by mtime desc", Ads.tablesName), null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				list.add(new Ads(c.getLong(0), c.getString(1), c.getLong(2),
						c.getString(3), c.getString(4)));
			}
		} else {
			// With no rows or no cursor, one Ads with empty strings is added, so AppContext.adss
			// is never empty.
			Ads ad = new Ads(1234L, "", -1L, "", "");
			list.add(ad);
		}
		if (c != null) {
			c.close();
		}
		// Database is closed after the cursor has been closed.
		dbUtil.close();
		AppContext.adss = list;
	}

	private void initViews() {
		sch2homeBtn = (Button) findViewById(R.id.btn_sch2home);
		parentsBtn = (Button) findViewById(R.id.btn_parents_paradise);
		liveBtn = (Button) findViewById(R.id.btn_live_paradise);
		loveBtn = (Button) findViewById(R.id.btn_love);
		settingBtn = (Button) findViewById(R.id.btn_setting);
	}

	/**
	 * Layout click handler mapping each tab button id to indexes 0 to 4; other ids do nothing.
	 */
	public void onTabClicked(View v) {
		switch (v.getId()) {
		case R.id.btn_sch2home:
			setTabSelection(0);
			break;
		case R.id.btn_parents_paradise:
			setTabSelection(1);
			break;
		case R.id.btn_live_paradise:
			setTabSelection(2);
			break;
		case R.id.btn_love:
			setTabSelection(3);
			break;
		case R.id.btn_setting:
			setTabSelection(4);
			break;
		default:
			break;
		}
	}

	/**
	 * First visit to a tab adds its fragment; later visits show it and call changeAD (tabs 0 to 3)
	 * or resetValue (tab 4). For example, a second call with 4 resets the settings values and then
	 * shows them, all in one committed transaction.
	 */
	public void setTabSelection(int index) {
		fragmentIndex = index;
		// All buttons are cleared and all fragments hidden first, so only the chosen tab stays
		// selected and visible.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			sch2homeBtn.setSelected(true);
			if (sch2homeFragment == null) {
				sch2homeFragment = new Sch2homeFragment();
				transaction.add(R.id.fragment_container, sch2homeFragment);
			} else {
				transaction.show(sch2homeFragment);
				((Sch2homeFragment) sch2homeFragment).changeAD();
			}
			break;
		case 1:
			parentsBtn.setSelected(true);
			if (parentsFragment == null) {
				parentsFragment = new ParentsFragment();
				transaction.add(R.id.fragment_container, parentsFragment);
			} else {
				transaction.show(parentsFragment);
				((ParentsFragment) parentsFragment).changeAD();
			}
			break;
		case 2:
			liveBtn.setSelected(true);
			if (liveFragment == null) {
				liveFragment = new LiveFragment();
				transaction.add(R.id.fragment_container, liveFragment);
			} else {
				transaction.show(liveFragment);
				((LiveFragment) liveFragment).changeAD();
			}
			break;
		case 3:
			loveBtn.setSelected(true);
			if (loveFragment == null) {
				loveFragment = new LoveFragment();
				transaction.add(R.id.fragment_container, loveFragment);
			} else {
				transaction.show(loveFragment);
				((LoveFragment) loveFragment).changeAD();
			}
			break;
		case 4:
			settingBtn.setSelected(true);
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
				transaction.add(R.id.fragment_container, settingFragment);
			} else {
				((SettingFragment) settingFragment).resetValue();
				transaction.show(settingFragment);
			}
			break;
		}
		transaction.commit();
	}

	private void clearSelection() {
		sch2homeBtn.setSelected(false);
		parentsBtn.setSelected(false);
		liveBtn.setSelected(false);
		loveBtn.setSelected(false);
		settingBtn.setSelected(false);
	}

	/**
	 * Only fragments created so far are hidden; tabs never opened are still null.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (sch2homeFragment != null) {
			transaction.hide(sch2homeFragment);
		}
		if (parentsFragment != null) {
			transaction.hide(parentsFragment);
		}
		if (liveFragment != null) {
			transaction.hide(liveFragment);
		}
		if (loveFragment != null) {
			transaction.hide(loveFragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
	}

	@Override
	public void onBackPressed() {
		long cur_time = System.currentTimeMillis();
		// Two presses within 1000 ms exit: presses at 5000 and 5800 give 800 and exit, while 5000
		// and 6200 give 1200, show the toast again and store 6200.
		if (cur_time - last_back_time < 1000) {
			UITools.ExitApp(this);
		} else {
			last_back_time = cur_time;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Destroying this screen also runs the app exit routine.
		UITools.ExitApp(this);
	}

	// 业务员talk回调
	private GotyeDelegate mDelegate = new GotyeDelegate() {

		@Override
		public void onLogout(int code) {
			// Code 600 shows a toast that the account has logged in on another device.
			if (code == 600) {
				Toast.makeText(MainActivity.this, "您的账号在另外一台设备上登录了！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetMessageList(int code, int totalCount) {
		}

		@Override
		public void onReceiveNotify(GotyeNotify notify) {
		}

		@Override
		public void onReceiveMessage(GotyeMessage message) {
		}

		@Override
		public void onRemoveFriend(int code, GotyeUser user) {
		}

		@Override
		public void onSendMessage(int code, GotyeMessage message) {
		}

		@Override
		public void onLogin(int code, GotyeUser currentLoginUser) {
			// Group list is requested only for login codes 0, 5 and 6.
			if (code == 0 || code == 5 || code == 6) {
				getGroupList();
			}
		}

		@Override
		public void onReconnecting(int code, GotyeUser currentLoginUser) {
		}

		@Override
		public void onGetGroupList(int code, List<GotyeGroup> grouplist) {
			// Flag is set on every response, even an empty one; the stored list is only replaced
			// when non-empty, so an earlier list is kept.
			isGroup = true;
			if (grouplist != null && grouplist.size() > 0) {
				AppContext.mGroupList = grouplist;
			}
		}

		@Override
		public void onAddFriend(int code, GotyeUser user) {

		}

	};

	/**
	 * Confirm dialog for logging in on this device; "登录" sends the same login intent as initIm,
	 * and "取消" only closes it.
	 */
	public void loginIm() {
		new AlertDialog.Builder(this)
				.setTitle("确定登录?")
				.setCancelable(false)
				.setIcon(android.R.drawable.btn_star)
				.setMessage("您的帐号在其他设备上登录了，您确定要在该设备上登录吗？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						})

				.setPositiveButton("登录",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								// 登陆
								Intent login = new Intent(MainActivity.this,
										GotyeService.class);
								login.setAction("gotyeim.login");
								login.putExtra("name", AppContext.getInstance()
										.getLoginUser().getUuid());
								startService(login);
							}
						}).show();
	}

}
