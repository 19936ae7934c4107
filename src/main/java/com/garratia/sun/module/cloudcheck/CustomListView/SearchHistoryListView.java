/*
 * List of past search keywords, one plain string per row. getItemAtPosition returns the keyword
 * itself.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garratia.sun.R;

import java.util.ArrayList;

/**
 * 搜索历史列表：每行一条历史关键字，getItem 返回该字符串
 */
public class SearchHistoryListView extends ListView {
	private ArrayAdapter<String> adapter;

	public SearchHistoryListView(Context context) {
		this(context, null);
	}

	public SearchHistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ArrayList<String> list) {
		// Builds a new adapter on each call. ArrayAdapter needs the row layout's root to be a
		// TextView, and it uses the given list directly.
		adapter = new ArrayAdapter<String>(getContext(), R.layout.wrap_content_textview, list);
		setAdapter(adapter);
	}
}
