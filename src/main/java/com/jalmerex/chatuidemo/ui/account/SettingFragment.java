/*
 * A settings screen for the logged-in user: it binds its rows in onCreateView, wires their clicks
 * in onViewCreated, and refreshes the account line, cache size, version text and image toggle in
 * onResume. The avatar comes from the IM API. onActivityCreated registers mdelegate and requests
 * the user's details, and the callbacks route the reply through setUserInfo, which shows a local
 * icon file or downloads it for onDownloadMedia to apply. Logout clears the stored user and child
 * data, empties the push tags, logs out of IM and exits. Clearing the cache runs on a worker
 * thread and reports back to the UI through a Handler.
 */
package com.jalmerex.chatuidemo.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeUser;
import com.jalmerex.chatuidemo.AppConfig;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.RequestManager;
import com.jalmerex.chatuidemo.bean.Apk;
import com.jalmerex.chatuidemo.bean.User;
import com.jalmerex.chatuidemo.ui.MainActivity;
import com.jalmerex.chatuidemo.ui.UpdateActivity;
import com.jalmerex.chatuidemo.utils.FileUtils;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.jalmerex.chatuidemo.utils.gotye.BitmapUtil;
import com.jalmerex.chatuidemo.utils.gotye.ImageCache;
import com.jalmerex.chatuidemo.widget.OnChangedListener;
import com.jalmerex.chatuidemo.widget.SlipButton;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonPostRequest;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

// 头像 昵称 性别 手机号
public class SettingFragment extends Fragment implements OnChangedListener {

	/**
	 * Bound in onCreateView and given click handlers in onViewCreated; settingClean runs
	 * clearAppCache and settingVersion starts the version request.
	 */
	LinearLayout settingSex, settingPassword, settingWatched, settingTel,
			settingClean, settingVersion;

	private TextView versionView, cacheView, accountView, titleView;

	private ProgressBar updateProgress;

	private Button headerButton;

	private Button logout;
	private LinearLayout rightLinearLayout;
	private ImageView face;
	/**
	 * Null until onActivityCreated assigns it, so the click handlers and delegate callbacks that
	 * use it depend on that step having run.
	 */
	private GotyeAPI api;
	private final static int REQUEST_PIC = 1;
	/**
	 * The current IM login user; onLogin replaces it, and onDownloadMedia, onGetUserDetail and
	 * modifyUserIcon use it to match or edit this user.
	 */
	private GotyeUser user;

	private SlipButton mSlipButton;

	/**
	 * Registered in onActivityCreated and removed in onDestroy; these callbacks keep the face
	 * image in step with the user's icon on the server.
	 */
	private GotyeDelegate mdelegate = new GotyeDelegate() {

		@Override
		public void onLogout(int code) {
		}

		@Override
		public void onDownloadMedia(int code, GotyeMedia media) {
			// The same listener receives downloads for any media, so only one whose URL equals
			// this user's icon URL is drawn into face.
			if (media.getUrl() != null && user.getIcon() != null
					&& media.getUrl().equals(user.getIcon().getUrl())) {
				Bitmap bm = BitmapUtil.getBitmap(media.getPath());
				if (bm != null) {
					face.setImageBitmap(bm);
				}
			}
		}

		@Override
		public void onReconnecting(int code, GotyeUser currentLoginUser) {
		}

		@Override
		public void onLogin(int code, GotyeUser currentLoginUser) {
			// The fragment may have been made before the IM login, when there was no user yet.
			user = api.getLoginUser();
		}

		@Override
		public void onGetUserDetail(int code, GotyeUser detail) {
			// Details for other users also arrive here; the name check keeps them from replacing
			// this user's avatar.
			if (detail != null && detail.getName().equals(user.getName())) {
				setUserInfo(detail);
			}
		}

		@Override
		public void onModifyUserInfo(int error, GotyeUser user) {
			// Reply to reqModifyUserInfo from modifyUserIcon; only error 0 shows the returned
			// user's icon, and any other code shows a toast.
			if (error == 0) {
				setUserInfo(user);
			} else {
				UITools.ToastMessage(getActivity(), "修改失败!");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View settingeLayout = inflater.inflate(R.layout.fragemtn_setting,
				container, false);

		settingSex = (LinearLayout) settingeLayout
				.findViewById(R.id.user_info_followers_ll);
		settingPassword = (LinearLayout) settingeLayout
				.findViewById(R.id.user_info_starred_ll);
		settingWatched = (LinearLayout) settingeLayout
				.findViewById(R.id.user_info_watched_ll);
		settingTel = (LinearLayout) settingeLayout
				.findViewById(R.id.user_info_tel_ll);
		settingClean = (LinearLayout) settingeLayout
				.findViewById(R.id.user_info_followers_remove);
		settingVersion = (LinearLayout) settingeLayout
				.findViewById(R.id.user_info_version_ll);
		accountView = (TextView) settingeLayout
				.findViewById(R.id.user_info_username);
		cacheView = (TextView) settingeLayout
				.findViewById(R.id.user_info_followers_cache);
		versionView = (TextView) settingeLayout
				.findViewById(R.id.user_info_version);
		updateProgress = (ProgressBar) settingeLayout
				.findViewById(R.id.update_progress);
		logout = (Button) settingeLayout.findViewById(R.id.btn_logout);
		titleView = (TextView) settingeLayout
				.findViewById(R.id.actionbar_title);
		mSlipButton = (SlipButton) settingeLayout.findViewById(R.id.wifi_img);
		mSlipButton.SetOnChangedListener(this);

		rightLinearLayout = (LinearLayout) settingeLayout
				.findViewById(R.id.back_actionbar_right);
		face = (ImageView) settingeLayout.findViewById(R.id.user_info_userface);
		headerButton = (Button) settingeLayout
				.findViewById(R.id.user_info_editer);
		return settingeLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The right action-bar area shows only when more than one child is stored; a null list or
		// a single child hides it.
		if (AppContext.childList != null && AppContext.childList.size() > 1) {
			rightLinearLayout.setVisibility(View.VISIBLE);
		} else {
			rightLinearLayout.setVisibility(View.GONE);
		}
		settingWatched.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UITools.startActivity(getActivity(),
						WatchedListActivity.class, false);
			}
		});

		settingTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UITools.startActivity(getActivity(), TelAddActivity.class, false);
			}
		});
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1. 清除用户信息
				AppConfig.getAppConfig(getActivity()).remove("user");
				// 2. 清除幼童数据
				AppConfig.getAppConfig(getActivity()).remove("childs");
				AppContext.childList = null;
				AppContext.currentChild = null;
				// 3. 取消推送信息
				JPushInterface.setTags(getActivity(),
						new LinkedHashSet<String>(), mTagsCallback);
				api.logout();
				// 4. 退出应用
				UITools.ExitApp(getActivity());
			}
		});
		User u = AppContext.getInstance().getLoginUser();
		// Shown as cellphone followed by name in parentheses, e.g. cellphone "123" and name "n"
		// give "123(n)"; onResume sets it again so changes made in other screens appear.
		accountView.setText(u.getCellphone() + "(" + u.getName() + ")");

		settingSex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UITools.startActivity(getActivity(),
						ModifySexActivity.class, false);
			}
		});
		
		settingPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UITools.startActivity(getActivity(),
						ModifyPasswdActivity.class, false);
			}
		});

		settingClean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAppCache();// 清除缓存
			}
		});

		settingVersion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateProgress.setVisibility(View.VISIBLE);
				// The file name is fixed to "parent", so an APK_URL of "a" gives "a/parent.json";
				// caching is turned off so each tap asks the server again.
				String url = String.format("%s/%s.json", AppContext.APK_URL,
						"parent");
				GsonPostRequest<Apk> gsonRequest = new GsonPostRequest<Apk>(
						url, null, Apk.class, versionResponseListener(),
						versionErrorListener());
				gsonRequest.setShouldCache(false);
				RequestManager.addRequest(gsonRequest, getActivity());
			}
		});

		headerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Picking a photo needs isOnline() to return 1 and a login user; otherwise the
				// hosting MainActivity is asked to log in to IM, and the tap does nothing more.
				if (api.isOnline() == 1 && (null != GotyeAPI.getInstance().getLoginUser())) {
					takePic();
				} else {
					((MainActivity)getActivity()).loginIm();
				}

			}
		});

		titleView.setText("设置");
	}

	private void takePic() {
		// startActivityForResult is called on the activity, so the picked image's REQUEST_PIC
		// result goes to the activity's onActivityResult, not to this fragment's.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		intent.setType("image/jpeg");  
		getActivity().startActivityForResult(intent, REQUEST_PIC);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so face exists before any delegate callback can draw into
		// it.
		api = GotyeAPI.getInstance();
		api.addListener(mdelegate);
		user = api.getLoginUser();
		// The reply arrives in onGetUserDetail, which passes it to setUserInfo to show the avatar.
		api.getUserDetail(user, true);
		api.isOnline();

	}

	private Response.Listener<Apk> versionResponseListener() {
		return new Listener<Apk>() {
			@Override
			public void onResponse(Apk response) {
				updateProgress.setVisibility(View.GONE);
				// A null body or a version string equal to the installed one both count as up to
				// date; any other string, higher or lower, opens UpdateActivity with the Apk as
				// updateInfo.
				if (null != response) {
					if (response.getVersion().equals(
							StringUtils.getCurrentVersion(getActivity()))) {
						versionView.setText("当前版本为最新版本");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("from", "set");
						bundle.putString("isLogin", "true");
						bundle.putSerializable("updateInfo", response);
						UITools.startActivity(getActivity(),
								UpdateActivity.class, false, bundle);
					}
				} else {
					versionView.setText("当前版本为最新版本");
				}
			}
		};
	}

	protected ErrorListener versionErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The spinner is hidden on failure as well, or it would stay visible after a
				// network error.
				updateProgress.setVisibility(View.GONE);
				String message = VolleyErrorHelper.getMessage(error);
				UITools.ToastMessage(getActivity(), message);
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen comes back, since the activities opened from here may have
		// changed the cache, the name or the stored toggle.
		getCacheSize();
		getVersionInfo();
		setWifiImg();
		User t = AppContext.getInstance().getLoginUser();
		accountView.setText(t.getCellphone()+ "(" + t.getName() + ")");
	}

	public void resetValue() {
		getCacheSize();
	}

	private void setWifiImg() {
		String isLoadImgSet = AppConfig.getAppConfig(getActivity()).get(
				"isLoadImg");
		// Any stored value other than "false", including none, checks the toggle, so image loading
		// defaults to on.
		if (isLoadImgSet != null && isLoadImgSet.equals("false")) {
			mSlipButton.setChecked(false);
		} else {
			mSlipButton.setChecked(true);
		}
	}

	private void getCacheSize() {
		long fileSize = 0;
		// The total covers the files dir, the cache dir and, where supported, the external cache
		// dir; a total of zero shows "0KB" without going through formatFileSize.
		String cacheSize = "0KB";
		File filesDir = getActivity().getFilesDir();
		File cacheDir = getActivity().getCacheDir();
		fileSize += FileUtils.getDirSize(filesDir);
		fileSize += FileUtils.getDirSize(cacheDir);
		// 2.2版本才有将应用缓存转移到sd卡的功能
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			File externalCacheDir = getActivity().getExternalCacheDir();
			fileSize += FileUtils.getDirSize(externalCacheDir);
		}
		if (fileSize > 0)
			cacheSize = FileUtils.formatFileSize(fileSize);
		 cacheView.setText(cacheSize);
	}

	public void clearAppCache() {
		// The Handler is made on the thread that calls clearAppCache, a click on the UI thread, so
		// handleMessage can update cacheView. Only what == 1 means every folder was cleared
		// without an exception, and only then is the size redone; -1 leaves the old figure.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					getCacheSize();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The clearing runs off the UI thread because walking the folders can be slow;
					// getActivity() is read again for each folder.
					FileUtils.clearCacheFolder(getActivity().getFilesDir(),
							System.currentTimeMillis());
					FileUtils.clearCacheFolder(getActivity().getCacheDir(),
							System.currentTimeMillis());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						FileUtils.clearCacheFolder(getActivity()
								.getExternalCacheDir(),
								System.currentTimeMillis());
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void getVersionInfo() {
		versionView.setText(StringUtils.getCurrentVersion(getActivity()));
	}

	@Override
	public void OnChanged(boolean CheckState) {
		// Stored as the strings "true" and "false", which setWifiImg reads back to set the toggle.
		if (CheckState) {
			AppConfig.getAppConfig(getActivity()).set("isLoadImg", "true");
		} else {
			AppConfig.getAppConfig(getActivity()).set("isLoadImg", "false");
		}
	}

	public void forClick(View v) {
		((MainActivity) getActivity()).showChildList();
	}

	/**
	 * 用户极光别名回调
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			System.out.println(code + "");
			// Code 0 is the success case; any other code falls to the empty default and is only
			// printed above.
			switch (code) {
			case 0:
				// tag 回调成功
				break;
			default:
			}
		}
	};

	/**
	 * Lets setUserInfo make one extra detail request for a user with no icon, so an icon-less
	 * reply to that request does not start another.
	 */
	boolean hasRequest = false;
	
	private void setUserInfo(GotyeUser info) {
		// Three cases: no icon and no request yet asks for the details again; no icon after that
		// request does nothing; an icon present is shown.
		if (info.getIcon() == null && !hasRequest) {
			hasRequest = true;
			api.getUserDetail(info, true);
		} else if (info.getIcon() != null) {
			// The local icon file is tried first and its bitmap is also cached under the user's
			// name; if it cannot be decoded, downloadMedia fetches it and onDownloadMedia draws it
			// when done.
			Bitmap bm = BitmapUtil.getBitmap(info.getIcon().getPath());
			if (bm != null) {
				face.setImageBitmap(bm);
				ImageCache.getInstance().put(info.getName(), bm);
			} else {
				api.downloadMedia(info.getIcon());
			}
		}
	}

	public void modifyUserIcon(String smallImagePath) {
		// Sends the given image path as this user's new icon; the outcome comes back through
		// onModifyUserInfo.
		api.reqModifyUserInfo(user, smallImagePath);
	}

	@Override
	public void onDestroy() {
		// The delegate is removed first so that later IM callbacks no longer reach this fragment's
		// views.
		api.removeListener(mdelegate);
		super.onDestroy();
	}
}
