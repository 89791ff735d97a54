/*
 * Base screen for paged lists fetched with Volley and shown in a ListView inside a
 * SwipeRefreshLayout. onCreate binds the subclass adapter to one shared row list and then loads
 * page 1. Pull-to-refresh reloads page 1, and scrolling to the footer asks for the next page.
 * loadList records the action and sets loading indicators before handing the subclass request to
 * executeRequest, and the listeners built by responseListener and errorListener send both outcomes
 * into showList. showList ends the loading state, turns the result state into a footer message,
 * and replaces or extends the rows; subclasses supply the request, the parsing, the adapter, the
 * title and the item click.
 */
package com.jalmerex.chatuidemo.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.MessageData;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringPostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CommonListActivity extends BaseActivity
implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	/**
	 * Action codes travel from loadList to the listeners and showList; NONE in mListViewAction
	 * means the last recorded action has finished.
	 */
	public static final int LISTVIEW_ACTION_NONE = -1;
    public static final int LISTVIEW_ACTION_INIT = 1;
    public static final int LISTVIEW_ACTION_REFRESH = LISTVIEW_ACTION_INIT+1;
    public static final int LISTVIEW_ACTION_SCROLL = LISTVIEW_ACTION_REFRESH+1;
    public static final int LISTVIEW_ACTION_UPDATE = 0;
    
    /**
     * beforeLoading sets mState to LOADING and showList sets it to LOADED; onScrollStateChanged
     * refuses a next-page load while it is LOADING, which stops duplicate scroll requests.
     */
    static final int STATE_NONE = -1;
    static final int STATE_LOADING = 0;
    static final int STATE_LOADED = 1;
    
    private BaseAdapter mAdapter;
    
    private View mFooterView;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mFooterProgressBar;
    private TextView mFooterTextView;
    
    private ProgressBar mLoading;
    private View mEmpty;
    private ImageView mEmptyImage;
    private TextView mEmptyMessage;
    
    private int mState = STATE_NONE;
    /**
     * Holds the last action started by loadList; showList resets it to NONE only when the
     * finishing reply belongs to that same action, so an older reply does not clear a newer
     * request's marker.
     */
    protected int mListViewAction = LISTVIEW_ACTION_NONE;
    
    // 消息状态：-1 出错，0 没有数据，1 还有更多，2 已全部加载
    private int mMessageState = 1;
    /**
     * This one list is shared with the adapter from getAdapter; showList changes it in place and
     * then calls notifyDataSetChanged, so the field must not be replaced by a new list.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
    
    /* 
     * 将请求返回的字符串转换成展示对象
     */
    protected abstract MessageData getResultMessageData(String responseString);
    protected abstract StringPostRequest getListRequest(int pageIndex, int action);
    /* 列表Item单击回调，一般是查看详细 */
    protected abstract void dealItemClick(int position, Map<String, Object> entity);
    
    public abstract void setTitle();
    public abstract BaseAdapter getAdapter(List<Map<String, Object>> list);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview);
        // The adapter must exist before initView, which sets it on the ListView.
        mAdapter = getAdapter(mDataList);
        // 实例化VIew，加载数据
        initView();
        setTitle();
        // Page numbers start at 1, and page 1 also tells showList to replace the rows rather than
        // append to them.
        loadList(1, LISTVIEW_ACTION_INIT);
    }
    
    /*
     * 界面初始化
     */
    private void initView() {
    	mFooterView = LayoutInflater.from(this).inflate(R.layout.common_listview_footer, null);
    	mFooterProgressBar = mFooterView.findViewById(R.id.listview_foot_progress);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.listview_foot_more);
        
        mListView = (ListView) findViewById(R.id.fragment_listview);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        // The footer sits after all data rows, so a data row's position equals its index in
        // mDataList; on older platforms a footer could only be added before setAdapter.
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mAdapter);
    	
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // 颜色设置
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
        		android.R.color.holo_green_light,
        		android.R.color.holo_orange_light,
        		android.R.color.holo_red_light);
        
        mLoading = (ProgressBar) findViewById(R.id.fragment_swiperefresh_loading);
        mEmpty = findViewById(R.id.fragment_swiperefresh_empty);
        
        mEmptyImage = (ImageView) mEmpty.findViewById(R.id.data_empty_image);
        mEmptyMessage = (TextView) mEmpty.findViewById(R.id.data_empty_message);
    }
    
    @Override
    public void onRefresh() {
    	//刷新当前List，加载第一页面的数据
    	loadList(1, LISTVIEW_ACTION_REFRESH);
    }
    
    protected void onLoadNextPage() {
    	// SWRLout & listviewFoot滚动加载
    	int nextPageIndex = mDataList.size()/10 + 1;
    	// Assumes ten rows per page: 20 loaded rows gives page 3, and 25 rows also gives page 3.
    	loadList(nextPageIndex, LISTVIEW_ACTION_SCROLL);
    }
    
    /*
     *  参数分别是：页码、Action类型
     *  记录当前Action，设置加载状态，然后发起列表请求
     */
    void loadList(int pageIndex, int action) {
    	mListViewAction = action;
        // Indicators and mState are set before the request goes out, so mState is already LOADING
        // when any reply arrives.
        beforeLoading(action);
        executeRequest(getListRequest(pageIndex, action));
    }
    
    /*
     * 列表请求成功，回调进行例表绑定
     */
    protected Response.Listener<String> responseListener(final int mAction, final int mPage) {
    	// Action and page are captured per request, so each reply is matched to the request that
    	// produced it rather than to the current mListViewAction.
    	return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 将返回值转换成展示对象
				MessageData msg = getResultMessageData(response);
                // 展示List列表
				showList(mAction, mPage, msg);
			}
        };
    }
    
    /*
     * 列表请求失败，回调进行例表绑定
     */
	protected Response.ErrorListener errorListener(final int mAction, final int mPage) {
    	return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// 将返回值失败消息转换成展示对象
            	MessageData msg = new MessageData(VolleyErrorHelper.getMessage(error));
            	// A failure goes through the same showList path, with a MessageData built from the
            	// error text; the state it carries decides which footer is shown.
            	showList(mAction, mPage, msg);
            }
        };
    }
    
    /*
     * 成功失败最终回调展示结果，主线程
     * 步骤：隐藏加载状态显示，更新标识，判断列表是否没有更多说，更新列表绑定
     */
	private void showList(final int mAction, final int mPage, MessageData msg) {
        mState = STATE_LOADED;
        // Only the initial load reveals the list and hides the full-screen spinner; refresh and
        // scroll replies leave both as they are.
        if(mAction == LISTVIEW_ACTION_INIT) {
        	mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
        if(mAction == LISTVIEW_ACTION_REFRESH) {
        	setSwipeRefreshLoadedState();
        }
        if(mListViewAction == mAction) {
            mListViewAction = LISTVIEW_ACTION_NONE;
        }
        
        // 如果不是第一页
		if (msg.state == 0 && mDataList.size() != 0) {
			// An empty-state reply when rows already exist means the end was reached, so it
			// becomes state 2 (all loaded) and the existing rows are kept.
			msg.state = 2;
		}
		if (msg.everyList != null) {
			// An empty list on page 1 forces state 0 even if the reply said there was more. For
			// example, a refresh that returns no rows clears the screen below.
			if (msg.everyList.size() == 0 && mPage == 1) {
				msg.state = 0;
			}
		}
        // Stored for onScrollStateChanged, which stops next-page loads on 0 or 2 but still lets -1
        // retry.
        mMessageState = msg.state;
        if (msg.state == 0) {
            setFooterNoMoreState();
            // 第一页没有数据，清掉旧的列表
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
            // 绑定列表
            if (mPage == 1) {
            	// Page 1 (init or refresh) replaces the rows; any other page appends to them.
            	mDataList.clear();
            	mDataList.addAll(msg.everyList);
            } else {
            	mDataList.addAll(msg.everyList);
            }
            mAdapter.notifyDataSetChanged();
        }
	}

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	// No scroll loading happens before the first rows arrive.
    	if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}

		// 判断是否滚动到底部
		boolean scrollEnd = false;
		// The bottom is reached when the footer's position equals the last visible position; any
		// exception from the lookup is swallowed and leaves scrollEnd false.
		try {
			if (view.getPositionForView(mFooterView) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
		}

		// 判断是否可以加载更多记录
		if (mMessageState == 2
				|| mMessageState == 0
				|| mState == STATE_LOADING) {
			// Paging stops when there is nothing more (2), nothing at all (0), or a request is
			// still running; the error state -1 still lets a scroll retry.
			return;
		}
		if (scrollEnd) {
			onLoadNextPage();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    
    /**
     * Footer clicks are ignored; no header views are added here, so a data row's position indexes
     * mDataList directly.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    	//点击底部栏无效
        if(view == mFooterView) {
        	
        } else {
            // 查看详细，跳转Activity
        	dealItemClick(position, mDataList.get(position));
        }
    }
    
    public void beforeLoading(final int action) {
    	// INIT changes no indicator here; showList hides mLoading when that load completes.
    	mState = STATE_LOADING;
    	if (action == LISTVIEW_ACTION_REFRESH) {
			setSwipeRefreshLoadingState();
		} else if (action == LISTVIEW_ACTION_SCROLL) {
			setFooterLoadingState();
		}
    }

    /*
     * Refresh设置加载中状态
     */
	private void setSwipeRefreshLoadingState() {
        if (mSwipeRefreshLayout != null) {
        	mSwipeRefreshLayout.setRefreshing(true);
        	// Disabling the layout blocks a second pull while the refresh runs;
        	// setSwipeRefreshLoadedState enables it again.
        	mSwipeRefreshLayout.setEnabled(false);
        }
    }
	
	/*
     * Refresh设置加载完成状态，重置控件
     */
    private void setSwipeRefreshLoadedState() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
	    }
	}

    /*
     * 控制Listview底部加载更多状态
     * loading、empty、error、has、full
     */
	private void setFooterErrorState() {
		// Every footer helper except the loading one hides the spinner and sets one status string;
		// the null check covers calls made before initView.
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
}
