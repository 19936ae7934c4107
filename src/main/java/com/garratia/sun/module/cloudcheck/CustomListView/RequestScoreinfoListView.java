/*
 * Shows a fixed form of labelled values: each String in the data list is printed beside the label
 * in title at the same position. setData creates and attaches a ListViewAdapter the first time,
 * and later only replaces its list and notifies it. The labels are fixed in code, so the meaning
 * of each row depends on the order of values the caller passes.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollListView;

import java.util.ArrayList;

public class RequestScoreinfoListView extends NoScrollListView {
    /**
     * Null until the first setData call creates it.
     */
    private ListViewAdapter adapter;

    public RequestScoreinfoListView(Context context) {
        this(context, null);
    }

    public RequestScoreinfoListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequestScoreinfoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list is kept by reference and must not be null, because getCount calls size on it. Later
     * calls reuse the adapter instead of calling setAdapter again.
     */
    public void setData(ArrayList<String> bean) {
        if (adapter == null) {
            adapter = new ListViewAdapter(bean);
            setAdapter(adapter);
        } else {
            adapter.setListViewList(bean);
            adapter.notifyDataSetChanged();
        }
    }

    class ListViewAdapter extends BaseAdapter {
        private ArrayList<String> arrayList;
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        /**
         * Five fixed labels, matched to data rows by index: row 0 takes the first label, and so on
         * through row 4.
         */
        String[] title = new String[]{"\u9879\u76EE\u540D\u79F0", "\u5DE5\u7A0B\u7C7B\u522B",
                "\u5DE5\u7A0B\u5730\u5740", "\u516C\u53F8\u540D\u79F0(\u76D1\u7406)", "\u603B\u76D1\u7406\u5DE5\u7A0B\u5E08"};

        public ListViewAdapter(ArrayList<String> arrayList) {
            this.arrayList = arrayList;
        }

        public void setListViewList(ArrayList<String> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            // The row count comes from the data list, not from title, so each position must have a
            // matching label.
            return arrayList.size();
        }

        @Override
        public String getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no recycled view. The two text views are cached
            // in a ViewHolder set as the row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_check_request_score_info_listview_adapter_layout, null);
                holder = new ViewHolder();
                holder.tag = (TextView) convertView.findViewById(R.id.request_tag);
                holder.name = (TextView) convertView.findViewById(R.id.request_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The label is read from title by position and followed by a fixed suffix character;
            // the value goes into the second view.
            holder.tag.setText(String.format("%s\uFF1A", title[position]));
            holder.name.setText(getItem(position));
            return convertView;
        }

        /**
         * Makes the given view visible.
         */
        public void showComponent(View view) {
            view.setVisibility(View.VISIBLE);
        }

        class ViewHolder {
            TextView tag;
            TextView name;
        }
    }
}
