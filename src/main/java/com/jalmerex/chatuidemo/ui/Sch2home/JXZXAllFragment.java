/*
 * Shows one catalog's news as a paged list with pull-to-refresh and load-more on scroll. loadList
 * marks the fragment as loading and builds a POST request for a page of 10 items. It hands that
 * request to the hosting JXZXListActivity. The Volley callbacks pass the parsed rows, or the
 * error, to showList, which updates the footer, the row list and the shared state fields. mState
 * stops a second page load while one is running, and mMessageState stops paging once a full or
 * empty result arrives.
 */
package com.jalmerex.chatuidemo.ui.Sch2home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.adapter.ProjectListAdapter;
import com.jalmerex.chatuidemo.bean.AppListItemNews;
import com.jalmerex.chatuidemo.bean.AppListNews;
import com.jalmerex.chatuidemo.bean.MessageData;
import com.jalmerex.chatuidemo.bean.Picture;
import com.jalmerex.chatuidemo.ui.AtlasDetailActivity;
import com.jalmerex.chatuidemo.ui.DetailActivity;
import com.jalmerex.chatuidemo.utils.FileUtils;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.UITools;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the refresh, item-click and scroll listeners itself; initView registers it on the
 * list and the refresh layout.
 */
public class JXZXAllFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private ListView mListView;
	private ProgressBar mLoading;
	private View mEmpty;
	private ImageView mEmptyImage;
	private TextView mEmptyMessage;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mFooterView;
	private View mFooterProgressBar;
	private TextView mFooterTextView;
	static final int STATE_NONE = -1;
	static final int STATE_LOADING = 0;
	static final int STATE_LOADED = 1;
	/**
	 * beforeLoading sets this to STATE_LOADING and showList sets it to STATE_LOADED;
	 * onScrollStateChanged will not page while it is loading.
	 */
	private int mState = STATE_NONE;
	/**
	 * Holds the action of the most recently started load; showList clears it only when the
	 * response that finishes belongs to that same action.
	 */
	protected int mListViewAction = LISTVIEW_ACTION_NONE;
	public static final int LISTVIEW_ACTION_NONE = -1;
	public static final int LISTVIEW_ACTION_UPDATE = 0;
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;
	public static final int LISTVIEW_ACTION_SCROLL = 3;

	/**
	 * Shared with the adapter: each map carries the keys built in getResultMessageData, and the
	 * adapter redraws only after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private BaseAdapter mAdapter;
	/**
	 * Sent as catalogId; stays "-1" when the fragment has no arguments.
	 */
	private String id = "-1";
	private String title;

	// 1. have more data 2. full 0. no more data -1. error
	private int mMessageState = 1;

	/**
	 * onCreate reads id and title back from the arguments, so they survive when the system
	 * recreates the fragment.
	 */
	public static JXZXAllFragment newInstance(String id, String title) {
		final JXZXAllFragment f = new JXZXAllFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created before any view exists and wraps mDataList itself, so later clear
		// and addAll calls on that list change what is shown.
		mAdapter = getAdapter(mDataList);
		Bundle args = getArguments();
		if (args != null) {
			id = getArguments().getString("id");
			title = getArguments().getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The footer is inflated here so initView can add it to the list, and onScrollStateChanged
		// finds the end of the list by the footer's position.
		mFooterView = inflater.inflate(R.layout.common_listview_footer, null);
		mFooterProgressBar = mFooterView
				.findViewById(R.id.listview_foot_progress);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.listview_foot_more);
		View view = inflater.inflate(R.layout.jxzx_fragment, container, false);
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// INIT on page 1: when the response arrives, showList reveals the refresh layout and hides
		// the loading spinner.
		loadList(1, LISTVIEW_ACTION_INIT);
	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.fragment_listview);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mAdapter);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.fragment_swiperefreshlayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mLoading = (ProgressBar) view
				.findViewById(R.id.fragment_swiperefresh_loading);
		mEmpty = view.findViewById(R.id.fragment_swiperefresh_empty);
		mEmptyImage = (ImageView) mEmpty.findViewById(R.id.data_empty_image);
		mEmptyMessage = (TextView) mEmpty.findViewById(R.id.data_empty_message);
	}

	private BaseAdapter getAdapter(List<Map<String, Object>> list) {
		return new ProjectListAdapter(getActivity(), list,
				R.layout.project_listview_item);
	}

	@Override
	public void onRefresh() {
		loadList(1, LISTVIEW_ACTION_REFRESH);
	}

	private void onLoadNextPage() {
		// Infers the page from the row count at 10 per page: 20 rows gives 20 / 10 + 1 = page 3,
		// and 25 rows gives 2 + 1 = page 3 as well.
		int current = mDataList.size() / 10;
		int pageIndex = current + 1;
		loadList(pageIndex, LISTVIEW_ACTION_SCROLL);
	}

	/**
	 * Needs the host activity to be JXZXListActivity, because the request runs through its
	 * executeRequest.
	 */
	private void loadList(int page, int action) {
		mListViewAction = action;
		beforeLoading(action);
		((JXZXListActivity) getActivity()).executeRequest(getListRequest(page,
				action));
	}

	/**
	 * Captures this request's action and page, so showList knows which load finished even if
	 * another load has started since.
	 */
	private Response.Listener<String> responseListener(final int mAction, final int mPage) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showList(mAction, mPage, getResultMessageData(response));
			}
		};
	}

	private Response.ErrorListener errorListener(final int mAction, final int mPage) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Wraps the error's message in a MessageData, which showList then handles like any
				// other result.
				showList(mAction, mPage,
						new MessageData(VolleyErrorHelper.getMessage(error)));
			}
		};
	}

	private void showList(int mAction, int mPage, MessageData msg) {
		mState = STATE_LOADED;
		if (mAction == LISTVIEW_ACTION_INIT) {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
		}
		if (mAction == LISTVIEW_ACTION_REFRESH) {
			setSwipeRefreshLoadedState();
		}

		// Clears the pending action only if no newer load has replaced it. For example, a scroll
		// response that arrives after a refresh has started leaves REFRESH in place.
		if (mListViewAction == mAction) {
			mListViewAction = LISTVIEW_ACTION_NONE;
		}
		// A state 0 result while rows are already shown becomes 2, so the footer reads "full" and
		// the existing rows stay.
		if (msg.state == 0 && mDataList.size() != 0) {
			msg.state = 2;// full
		}
		// An empty first page ends as state 0 whatever the list held; an error keeps its own state.
		if (msg.everyList != null && msg.everyList.size() == 0 && mPage == 1) {
			msg.state = 0;// empty
		}

		// onScrollStateChanged reads this and stops paging on 2 or 0.
		mMessageState = msg.state;

		if (msg.state == 0) {
			setFooterNoMoreState();
			// The empty first page replaces the rows shown before.
			mDataList.clear();
			mAdapter.notifyDataSetChanged();
		} else if (msg.state == -1) {
			setFooterErrorState();
		} else {
			if (msg.state == 2) {
				setFooterFullState();
			} else if (msg.state == 1) {
				setFooterHasMoreState();
			}
			// Page 1 replaces the list, so a refresh drops old rows; later pages append. State -1
			// leaves the list untouched.
			if (mPage == 1) {
				mDataList.clear();
				mDataList.addAll(msg.everyList);
			} else {
				mDataList.addAll(msg.everyList);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is skipped when there is no adapter or no rows, when the list is full or empty,
		// or while a load is running.
		if (mAdapter == null)
			return;
		if (mAdapter.getCount() == 0)
			return;
		if (mMessageState == 2 || mMessageState == 0)
			return;
		if (mState == STATE_LOADING)
			return;

		boolean scrollEnd = false;
		try {
			// The next page loads only when the footer is the last visible position, that is, the
			// list has been scrolled to its very end. Any exception from this lookup counts as not
			// at the end.
			if (view.getPositionForView(mFooterView) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}

		if (scrollEnd) {
			onLoadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on the footer are ignored. Other positions index mDataList directly, which works
		// because the list has no header views.
		if (view == mFooterView)
			return;
		dealItemClick(position, mDataList.get(position));
	}

	/** 学校ID，"0" 为全部学校（子类可覆盖） */
	protected String schoolId() {
		return "0";
	}

	/**
	 * Requests 10 rows per page, sorted by ctime descending, for this catalog and for the school
	 * id that schoolId() returns.
	 */
	private StringPostRequest getListRequest(int page, int action) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", String.valueOf(10));
		params.put("catalogId", id + "");
		params.put("page", String.valueOf(page));
		params.put("schoolId", schoolId());
		params.put("sort", "ctime");
		params.put("dir", "DESC");
		params.put("auditState", "3");
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		// Both listeners get the page and the action, so each result is routed back with them.
		return new StringPostRequest(AppContext.LIST_URL, params,
				responseListener(action, page), errorListener(action, page));
	}

	/**
	 * Turns the JSON response into row maps. Any exception while parsing, including one from the
	 * nested picture list, yields a MessageData built from that exception instead.
	 */
	private MessageData getResultMessageData(String response) {
		MessageData data = null;
		try {
			AppListNews aln = new Gson().fromJson(response, AppListNews.class);
			List<Map<String, Object>> everyList = new ArrayList<Map<String, Object>>();

			if (aln.getRows() != null && aln.getRows().size() > 0) {
				for (AppListItemNews ln : aln.getRows()) {
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("news", ln);
					m.put("title", ln.getTitle());
					m.put("uuid", ln.getUuid());
					m.put("summary", StringUtils.isEmpty(ln.getSummary()) ? ""
							: ln.getSummary());
					String titleImage = ln.getTitleImage();
					// img1 starts as the title image URL; for atlas items the loop below
					// overwrites it when at least one picture exists.
					m.put("img1",
							String.format("%s%s",
									"http://www.newsportal.example", FileUtils
											.AppendToNameEnd(titleImage)));
					// Maps the server type to the row type the adapter reads: 0 becomes 2 with a
					// title image or 1 without one, 1 becomes 4, and 2 becomes 3.
					switch (ln.getType()) {
					case 0:
						if (!StringUtils.isEmpty(titleImage)) {
							m.put("type", 2);// 单个图片
						} else
							m.put("type", 1);// 纯文本
						break;
					case 1:// 图集
						m.put("type", 4);
						m.put("atlasContent", ln.getContent());
						List<Picture> atlas = new Gson().fromJson(
								ln.getContent(),
								new TypeToken<List<Picture>>() {
								}.getType());
						// Fills img1 to img3 from the first three pictures and blanks the rest.
						// With two pictures, img1 and img2 get URLs and img3 is the empty string.
						for (int i = 1; i < 4; i++) {
							if (i <= atlas.size()) {
								m.put("img"
										+ i,
										String.format("%s%s",
												"http://www.newsportal.example", FileUtils.AppendToNameEnd(atlas.get(i - 1).getUrl())));
							} else {
								m.put("img" + i, "");
							}
						}
						break;
					case 2:// 视频
						m.put("type", 3);
						m.put("atlasContent", ln.getContent());
						break;
					}
					everyList.add(m);
				}
			}
			data = new MessageData(everyList);
		} catch (Exception e) {
			data = new MessageData(e);
		}

		return data;
	}

	/**
	 * INIT only marks the state. REFRESH shows the spinner and disables the layout so a second
	 * pull cannot start. SCROLL shows the footer spinner.
	 */
	public void beforeLoading(int action) {
		mState = STATE_LOADING;
		if (action == LISTVIEW_ACTION_REFRESH) {
			setSwipeRefreshLoadingState();
		} else if (action == LISTVIEW_ACTION_SCROLL) {
			setFooterLoadingState();
		}
	}

	private void setSwipeRefreshLoadingState() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(true);
			mSwipeRefreshLayout.setEnabled(false);
		}
	}

	/**
	 * Allows pulling again once the refresh response has arrived, whether it succeeded or failed.
	 */
	private void setSwipeRefreshLoadedState() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
	}

	/**
	 * Each footer setter except the loading one hides the progress bar and sets the footer text.
	 * Each does nothing if onCreateView has not yet inflated the footer.
	 */
	private void setFooterErrorState() {
		if (mFooterView != null) {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(R.string.load_error);
		}
	}

	private void setFooterHasMoreState() {
		if (mFooterView != null) {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(R.string.load_more);
		}
	}

	private void setFooterFullState() {
		if (mFooterView != null) {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(R.string.load_full);
		}
	}

	private void setFooterNoMoreState() {
		if (mFooterView != null) {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(R.string.load_empty);
		}
	}

	private void setFooterLoadingState() {
		if (mFooterView != null) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterTextView.setText(R.string.load_ing);
		}
	}

	/**
	 * Both detail screens receive the clicked item and the catalog title that this fragment was
	 * created with, not the item's own title.
	 */
	private void dealItemClick(int position, Map<String, Object> data) {
		Bundle bundle = new Bundle();
		AppListItemNews toNews = (AppListItemNews) data.get("news");
		bundle.putSerializable("news", toNews);
		bundle.putString("title", title);
		// Atlas rows (type 4) open AtlasDetailActivity; every other row type opens DetailActivity.
		if (data.get("type").toString().equals("4")) {
			UITools.startActivity(getActivity(), AtlasDetailActivity.class, false, bundle);
		} else {
			UITools.startActivity(getActivity(), DetailActivity.class, false, bundle);
		}
	}
}
