package com.drarito.serach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One word a row: the search suggestions or the search history of SearchModifyActivity.
 */
public class SearchRelationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * It starts empty so getCount works before setList. setList(null) would make getCount throw.
	 */
	private List<String> list = new ArrayList<String>();

	public SearchRelationAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list object, not a copy.
	 */
	public void setList(List<String> list) {
		// This does not notify the ListView, so the caller must call notifyDataSetChanged.
		this.list = list;
	}

	public List<String> getList() {
		return list;
	}

	/**
	 * Empties the list (the caller's one, given to setList) and tells the ListView at once, since
	 * the list is cleared while the ListView may still show its rows.
	 */
	public void clearList() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which is what the cast below relies
			// on.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
