/*
 * Shows a JSONArray of article objects as a list. getItemViewType gives position 0 its own layout
 * type so recycled rows keep the right layout. getView binds the title and img_path keys, and a
 * tap opens EverydayNewsDetailWebActivity with the item's url.
 */
package com.garratia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.index.dailyInfo.EverydayNewsDetailWebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公众号多图文消息的条目：第一条大图（chat_system_template_more_one），其余小图（chat_system_template_more_other），
 * 点一条打开它的网页。
 */
public class PublicNumTemplateMoreAdapter extends BaseAdapter {
	private JSONArray mList;

	public PublicNumTemplateMoreAdapter(JSONArray list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Two types stop a small-image row being recycled for position 0 or the large one for
		// another row; this must agree with getViewTypeCount returning 2.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		if (convertView == null) {
			// Inflated with a null parent, so the layout's root layout_ attributes are not applied
			// from a parent.
			convertView = LayoutInflater.from(context).inflate(position == 0 ? R.layout.chat_system_template_more_one
					: R.layout.chat_system_template_more_other, null);
		}
		final JSONObject item = getItem(position);
		((TextView) convertView.findViewById(R.id.chat_template_more_tv_title)).setText(item.optString("title"));
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.optString("img_path"),
				(ImageView) convertView.findViewById(R.id.chat_template_more_iv_logo));
		// The listener is rebuilt on every bind so a recycled row opens the item it now shows, not
		// the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EverydayNewsDetailWebActivity.class);
				intent.putExtra("url", item.optString("url"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
