/*
 * Collects chat-history search terms and returns them through setResult. The caller's boolean
 * extra flag chooses the mode: the date range row, or a single content field. Both date fields are
 * prefilled in yyyy-MM-dd HH:mm, and whatever text they hold is returned as is.
 */
package com.garratia.sun.module.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garratia.sun.R;
import com.garratia.sun.common.KillableActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 聊天记录查找条件：flag 为 true 按日期（返回 dateFrom、dateTo，格式 yyyy-MM-dd HH:mm），否则按内容（返回 result）。
 */
public class HistoryQueryActivity extends KillableActivity {
	private boolean flag;
	private EditText etContent, etFrom, etTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_query_activity);
		setTitle(R.string.title_history_query);
		// A missing extra means false, which is the content search.
		flag = getIntent().getBooleanExtra("flag", false);
		etContent = (EditText) findViewById(R.id.history_query_activity_et1);
		etFrom = (EditText) findViewById(R.id.history_query_et_from);
		etTo = (EditText) findViewById(R.id.history_query_et_to);
		etContent.setVisibility(flag ? View.GONE : View.VISIBLE);
		findViewById(R.id.history_query_ll).setVisibility(flag ? View.VISIBLE : View.GONE);
		// 默认查今天：从零点到现在
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		// A minute is added first so the end time covers messages from the current minute. For
		// example, at 14:30 the end reads 14:31 and the start reads 00:00 of the same day.
		c.add(Calendar.MINUTE, 1);
		etTo.setText(format.format(c.getTime()));
		// The same Calendar is reused after the minute shift; only hour and minute are reset, and
		// the format drops seconds.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		etFrom.setText(format.format(c.getTime()));
		findViewById(R.id.history_query_activity_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.history_query_activity_commit) {
			Intent data = new Intent();
			// Only the extras for the current mode are set, so callers must read dateFrom and
			// dateTo or result according to the flag they passed.
			if (flag) {
				data.putExtra("dateFrom", etFrom.getText().toString());
				data.putExtra("dateTo", etTo.getText().toString());
			} else {
				data.putExtra("result", etContent.getText().toString());
			}
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
