/*
 * Base adapter that holds the items, an inflater and an item layout for subclasses, and answers
 * count, item and id from the list, so subclasses only write getView.
 */
package com.jalmerex.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类用 listContainer 填充 itemViewResource 并实现 getView
 */
public abstract class CommonListBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> listData;
	protected LayoutInflater listContainer;
	protected int itemViewResource;

	public CommonListBaseAdapter(Context context, List<T> data, int resource) {
		this.context = context;
		this.listData = data;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
	}

	@Override
	public int getCount() {
		// listData must not be null; the adapter keeps the caller's list itself, so changes to it
		// show after notifyDataSetChanged.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids do not stay with items when rows move.
		return position;
	}
}
