/*
 * Shows a paged list of homework notices for one class. onCreate reads the title and classId from
 * the intent extras, sets up the adapter, views and a broadcast receiver, and then loads page 1.
 * Every load runs loadList, then beforeLoading, then a POST request from getListRequest. Volley
 * calls back into showList, which sets the footer text and replaces or appends rows in mDataList.
 * The fields mState, mListViewAction and mMessageState are shared between loading and
 * onScrollStateChanged, so a new page is not requested while one is loading or after the data runs
 * out. The receiver switches classId and reloads page 1.
 */
package com.jalmerex.chatuidemo.ui.Sch2home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.adapter.ZYTZListAdapter;
import com.jalmerex.chatuidemo.bean.AppListHomework;
import com.jalmerex.chatuidemo.bean.JSand_Homework;
import com.jalmerex.chatuidemo.bean.MessageData;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.ui.MainActivity;
import com.jalmerex.chatuidemo.utils.VolleyErrorHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringPostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作业通知列表
 */
public class ZYTZListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

    /**
     * These codes record which kind of load started, so showList can undo the matching loading UI.
     */
    public static final int LISTVIEW_ACTION_UPDATE = 0x00;
    public static final int LISTVIEW_ACTION_INIT = 0x01;
    public static final int LISTVIEW_ACTION_REFRESH = 0x02;
    public static final int LISTVIEW_ACTION_SCROLL = 0x03;
    public static final int LISTVIEW_ACTION_NONE = -1;
	/**
	 * mState stays STATE_LOADING from beforeLoading until showList, and the scroll listener does
	 * nothing while it does.
	 */
	static final int STATE_LOADING = 0;
	static final int STATE_LOADED = 1;
    static final int STATE_NONE = -1;
	// 加载状态
	private int mState = STATE_NONE;
	// 下拉刷新操作
    protected int mListViewAction = LISTVIEW_ACTION_NONE;
    // 数据是否加载完
    private int mMessageState = 1;
    // 数据列表
    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

	/**
	 * Formats the notice time as a day-level date; a numeric value is taken as epoch milliseconds.
	 */
	private SimpleDateFormat rqFormat = new SimpleDateFormat("yyyy-MM-dd");

    // 广播接收
    private ZYTZReceiver receiver;
    private String title;
    /**
     * Sent with every request. The receiver may replace it, after which paging and refresh use the
     * new class.
     */
    private String classId; //班级Id
    private BaseAdapter mAdapter;
    private ListView mListView;

    // 下拉刷新控件
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // 加载更多
 	private View mFooterView;
    // 加载更多控件
 	private View mFooterProgressBar;
    private TextView mFooterTextView;

    private ProgressBar mLoading;

    private View mEmpty;
    private ImageView mEmptyImage;
	private TextView mEmptyMessage;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取参数
        Bundle bundle = getIntent().getExtras();
        // Expects the extras to be present; callers pass "-1" as classId when no class is known.
        title = bundle.getString("title");
        classId = bundle.getString("classId");

        setContentView(R.layout.zytz_listview);

        // 初始化Adapter
        mAdapter = getAdapter(mDataList);
        // 初始化界面
        initView();
        // 初始化TITLE
        setTitle();  
        
		// 注册广播接收器
        receiver = new ZYTZReceiver();
        IntentFilter filter = new IntentFilter(
        		"com.jalmerex.chatuidemo.zytz");
        // Registered here and unregistered in onDestroy; these two calls must stay paired.
        registerReceiver(receiver, filter);
		        
		// For an INIT load, showList reveals the swipe layout and hides the loading spinner.
		loadList(1, LISTVIEW_ACTION_INIT);
	}
	
	/**
     * 初始化列表
     */
    private void initView() {
		mFooterView = LayoutInflater.from(this).inflate(R.layout.common_listview_footer, null);
        mFooterProgressBar = mFooterView.findViewById(R.id.listview_foot_progress);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.listview_foot_more);

        mListView = (ListView)findViewById(R.id.fragment_listview);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		// The footer is added before setAdapter, which older ListView versions require. It is
		// always the last row, which onScrollStateChanged uses to detect the bottom.
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.fragment_swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //设置刷新动画的颜色，可以设置4个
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
        loadList(1, LISTVIEW_ACTION_REFRESH);
    }

    /**
     * 滚动到底加载下一页
     */
	protected void onLoadNextPage() {
		// The page number comes from the row count at 10 rows per page. For example, 20 rows gives
		// 20/10+1 = 3, and 25 rows also gives 3 because of integer division.
		int pageIndex = mDataList.size()/10+1;		
        loadList(pageIndex, LISTVIEW_ACTION_SCROLL);
	}

    /**
     * 加载列表
     * @param action
     */
    void loadList(int page, int action){
        // Stored so that showList clears it only if no later action has replaced it.
        mListViewAction = action;
        // 开始加载，界面变化
        beforeLoading(action);
        // 执行请求
        executeRequest(getListRequest(page, action));
    }

    // 成功的请求
    protected Response.Listener<String> responseListener(final int mAction, final int mPage) {
        // The listener captures action and page, so the response is handled as the request that
        // asked for it.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showList(mAction, mPage, getResultMessageData(response));
            }
        };
    }

    // 失败
    protected Response.ErrorListener errorListener(final int mAction, final int mPage) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error message is wrapped in MessageData so a failure goes through the same
                // showList path as a success.
                showList(mAction, mPage, new MessageData(VolleyErrorHelper.getMessage(error)));
            }
        };
    }

    /**
     * 加载完毕，显示数据
     * @param action
     * @param msg
     */
    private void showList(int action, int page, MessageData msg){
        // Clearing the loading state lets scrolling request the next page.
        mState = STATE_LOADED;
        if (action == LISTVIEW_ACTION_INIT) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
        if(action == LISTVIEW_ACTION_REFRESH) {
            setSwipeRefreshLoadedState();
        }
        // The field is reset only if this response belongs to the latest action. For example, if a
        // refresh starts while a scroll load is pending, the scroll response leaves REFRESH in
        // place.
        if(mListViewAction == action){
            mListViewAction = LISTVIEW_ACTION_NONE;
        }
        // 修正提示消息状态
        if (msg.state == 0 && mDataList.size() != 0) {
            msg.state = 2;
        }
        if (msg.everyList!=null && msg.everyList.size() == 0 && page == 1) {
            msg.state = 0;
        }

        // Saved for onScrollStateChanged, which stops paging on 0 or 2.
        mMessageState = msg.state;
        // 显示页脚消息状态
        if (msg.state == 0) { //没有结果
            setFooterNoMoreState();
        } else if (msg.state == -1){ //请求失败
            setFooterErrorState();
        } else if (msg.state == 2) { //没有更多了
            setFooterFullState();
        } else if (msg.state == 1) { //有更多
            setFooterHasMoreState();
        }

        // 显示数据
        if (msg.state != -1) {
        	if(page==1){
        		mDataList.clear();
        		mDataList.addAll(msg.everyList);
        	}else{
        		mDataList.addAll(msg.everyList);
        	}
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){
    	// 数据为空
        if (mAdapter == null || mAdapter.getCount() == 0) { return; }
        // 数据加载完成--跳过
        if (mMessageState == 2) { return; }
        // 没有结果--跳过
        if (mMessageState == 0) { return; }
        // 如果正在加载，则不执行切换操作
		if (mState == STATE_LOADING) { return; }
        // 判断是否滚动到底部
        boolean scrollEnd = false;
        try{
        	// The footer being the last visible position means the bottom was reached. Any
        	// exception here, for example when the footer is not laid out, counts as not at the
        	// end.
        	if(view.getPositionForView(mFooterView) == view.getLastVisiblePosition()){
                scrollEnd = true;
            }
        }catch (Exception e){
        	scrollEnd = false;
        }
		if(scrollEnd){ // 下拉到最后一条数据后加载下一页
			onLoadNextPage();
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
    }

    @Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Footer clicks are ignored. The list has no header, so position indexes mDataList
        // directly.
        if (view != mFooterView) {
        	dealItemClick(position, mDataList.get(position));
        }
    }
    
    /**
     * 列表的点击事件
     * @param position
     * @param data
     */
    protected void dealItemClick(int position, Map<String, Object> data) {}
    
    // 开始加载
    public void beforeLoading(int action) {
        // Any load marks loading first; only refresh and scroll change the UI here, and the INIT
        // spinner is handled in showList.
        mState = STATE_LOADING;
        if (action == LISTVIEW_ACTION_REFRESH) {
            setSwipeRefreshLoadingState();
        } else if (action == LISTVIEW_ACTION_SCROLL) {
            setFooterLoadingState();
        }
    } 
    
    /**
     * 下拉刷新中
     */
    private void setSwipeRefreshLoadingState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            // Pull-to-refresh is disabled while refreshing so a second pull cannot start another
            // refresh.
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * 下拉刷新完成
     */
    private void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * 加载更多失败
     */
    private void setFooterErrorState() {
        if (mFooterView != null) {
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterTextView.setText(R.string.load_error);
        }
    }

    /**
     * 加载更多
     */
    private void setFooterHasMoreState() {
        if (mFooterView != null) {
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterTextView.setText(R.string.load_more);
        }
    }

    /**
     * 加载完成
     */
    private void setFooterFullState() {
        if (mFooterView != null) {
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterTextView.setText(R.string.load_full);
        }
    }

    /**
     * 加载没有结果
     */
    private void setFooterNoMoreState() {
        if (mFooterView != null) {
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterTextView.setText(R.string.load_empty);
        }
    }

    /**
     * 加载中
     */
    private void setFooterLoadingState() {
        if (mFooterView != null) {
            mFooterProgressBar.setVisibility(View.VISIBLE);
            mFooterTextView.setText(R.string.load_ing);
        }
    }
    
    private void setTitle(){
    	//修改Title
    	TextView titleView = (TextView) findViewById(R.id.back_actionbar_title);
		titleView.setText(title);

		LinearLayout right = (LinearLayout) findViewById(R.id.back_actionbar_right);
		//隐藏右边消息
		right.setVisibility(View.GONE);
    }

    // 封装Adapter创建过程
    public BaseAdapter getAdapter(List<Map<String, Object>> list){
    	// The adapter gets the same list object, so the edits showList makes to mDataList appear
    	// after notifyDataSetChanged.
    	return new ZYTZListAdapter(this, list, R.layout.zytz_listview_item, false);
    }

    //请求
    protected StringPostRequest getListRequest(int page, int action){
    	Map<String, String> params = new HashMap<String, String>();		
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		// The limit of 10 must match the divisor in onLoadNextPage. Results come sorted by ctime,
		// newest first.
		params.put("limit", "" + 10);
		params.put("page", String.valueOf(page));
		params.put("classId", classId);
		params.put("sort", "ctime");
		params.put("dir", "DESC");
		return new StringPostRequest(String.format("%s/site/mobile/jsand_homework/getJsonRows.do", "http://www.school-portal.example"), params, responseListener(action, page), errorListener(action, page));
    }
    
    // 解析请求
    protected MessageData getResultMessageData(String response){
        MessageData data = null;
        // Any failure while parsing or building rows becomes an error MessageData, so no exception
        // reaches the Volley callback.
        try {
    		AppListHomework alh = new Gson().fromJson(response, AppListHomework.class);
    		List<Map<String, Object>> everyList = new ArrayList<Map<String, Object>>();
    		if(alh.getRows()!=null && alh.getRows().size()>0){
    			
    			for(JSand_Homework jh:alh.getRows()){
    				Map<String, Object> m = new HashMap<String, Object>();
    				m.put("classes", jh.getClassName());
    				// An mtime of 0 means the notice was never modified, so the creation time is
    				// shown instead.
    				m.put("date", rqFormat.format(jh.getMtime()==0?jh.getCtime():jh.getMtime()));
    				// The content is HTML, so it is converted to styled text for the list item.
    				m.put("work", Html.fromHtml(jh.getContent()));
    				everyList.add(m);
    			}
    		}
    		data = new MessageData(everyList);

        } catch (Exception e) {
            data = new MessageData(e);
        }
        return data;
    }

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above MainActivity before this screen finishes, so Back
        // returns to the main screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * 广播处理
	 */
	 class ZYTZReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// classId comes from the broadcast extras when an intent is given; otherwise from the
			// current child's class, or "-1" if there is none. The list then reloads from page 1
			// as a refresh.
			if(intent != null){
	       		Bundle bundle = intent.getExtras();
	       		classId = bundle.getString("classId");
			}else if(AppContext.currentChild!=null && AppContext.currentChild.getClassEntity() !=null ){
				classId = AppContext.currentChild.getClassEntity().getId()+"";
			}else{
				classId = "-1";
			}
			
			onRefresh();
		}
	}
}
