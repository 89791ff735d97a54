/*
 * Shows a paged list of news items for one catalog on top of CommonListActivity. The catalog title
 * and id come from intent extras and drive the page title and the POST request, which asks for 10
 * items per page sorted by ctime descending. Each JSON response is turned into maps whose "type"
 * key picks the adapter layout, and the same key decides which detail screen a tapped item opens.
 */
package com.jalmerex.chatuidemo.ui;

import android.os.Bundle;
import android.widget.BaseAdapter;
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
import com.jalmerex.chatuidemo.utils.FileUtils;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.UITools;
import com.android.volley.toolbox.StringPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectListActivity extends CommonListActivity {

	private String title;
	private String id;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Intent must carry extras with "title" and "id"; both fields are set before
		// super.onCreate runs.
		Bundle bundle = getIntent().getExtras();
		this.title = bundle.getString("title");
		this.id = bundle.getString("id");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setTitle() {
		TextView title = (TextView) findViewById(R.id.back_actionbar_title);
		title.setText(this.title);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public BaseAdapter getAdapter(List<Map<String, Object>> list) {
		return new ProjectListAdapter(this, list, R.layout.project_listview_item);
	}

	@Override
	protected StringPostRequest getListRequest(int page, final int action) {
		Map<String, String> params = new HashMap<String, String>();
		// Page size is 10; a null id is sent as the text "null" because of the string
		// concatenation.
		params.put("limit", String.valueOf(10));
		params.put("catalogId", id + "");
		params.put("page", String.valueOf(page));
		params.put("schoolId", "0");
		params.put("sort", "ctime");
		params.put("dir", "DESC");
		params.put("auditState", "3");
		params.put("rac", "@...!-k,.~?|$e;....;2*7l**e");
		return new StringPostRequest(AppContext.LIST_URL, params,
				responseListener(action, page), errorListener(action, page));
	}

	@Override
	protected MessageData getResultMessageData(String result) {
		MessageData md;
		try {
		
			Gson gson = new Gson();
			AppListNews aln = gson.fromJson(result, AppListNews.class);
			//将数据包装为Adapter需要的 List<Map<String,Object>> 数据格式
			List<Map<String, Object>> everyList = new ArrayList<Map<String, Object>>();
			// Maps item types: 0 becomes 2 with a title image or 1 without; 1 (atlas) becomes 4; 2
			// (video) becomes 3; any other type gets no "type" key. "img1" is first built from the
			// title image.
			if (aln.getRows() != null && aln.getRows().size() > 0) {
				for (AppListItemNews ln : aln.getRows()) {
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("news", ln);
					m.put("title", ln.getTitle());
					m.put("uuid",ln.getUuid());
					m.put("summary", StringUtils.isEmpty(ln.getSummary()) ? ""
							: ln.getSummary());
					String titleImage = ln.getTitleImage();
					m.put("img1",
							String.format("%s%s", "http://www.img-host.example",
									FileUtils.AppendToNameEnd(titleImage)));
					switch (ln.getType()) {
					case 0: // 新闻
						if (!StringUtils.isEmpty(titleImage)) {
							m.put("type", 2);// 大图
						} else {
							m.put("type", 1);// 普通
						}
						break;
					case 1: // 图集
						m.put("type", 4);
						m.put("atlasContent", ln.getContent());
						Gson g = new Gson();
						List<Picture> atlas = g.fromJson(ln.getContent(),
								new TypeToken<List<Picture>>() {
								}.getType());
						// For atlases img1 to img3 come from the first three pictures, with
						// missing ones set to ""; an atlas of 2 pictures sets img1 and img2 and
						// leaves img3 as "".
						for (int i = 1; i < 4; i++) {
							if (i <= atlas.size()) {
								m.put("img" + i,
										String.format("%s%s",
												"http://www.img-host.example",
												FileUtils.AppendToNameEnd(atlas
														.get(i - 1).getUrl())));
							} else {
								m.put("img" + i, "");
							}
						}
						break;
					case 2: // 视频
						m.put("type", 3);
						m.put("atlasContent", ln.getContent());
						break;
					default:
						break;
					}

					everyList.add(m);
				}
			}
			
			md = new MessageData(everyList);
		} catch (Exception e) {
			md = new MessageData(e);
		}
		return md;
	}
	
	@Override
	protected void dealItemClick(int position,Map<String,Object> data) {
		Bundle bundle = new Bundle();
		AppListItemNews toNews = (AppListItemNews) data.get("news");
		bundle.putSerializable("news", toNews);
		bundle.putString("title", title);
		// "type" is stored as an Integer, so it is compared through its string form; 4 opens the
		// atlas screen and anything else the detail screen.
		if(data.get("type").toString().equals("4")){
			UITools.startActivity(this, AtlasDetailActivity.class, false, bundle);
		}else{
			UITools.startActivity(this, DetailActivity.class, false, bundle);
		}
	}
}
