/*
 * Grid adapter that shows the name of each PartPictureBean in its list. The list is held by
 * reference, so a caller that changes it must call notifyDataSetChanged.
 */
package com.garratia.sun.module.cabinets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.bean.PartPictureBean;

import java.util.ArrayList;

/**
 * 不滚动网格的适配器：每格显示一个分项(PartPictureBean)的名称
 */
public class NoScrollGridViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PartPictureBean> array;

    public NoScrollGridViewAdapter(Context context, ArrayList<PartPictureBean> array) {
        this.inflater = LayoutInflater.from(context);
        this.array = array;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of failing.
        return array == null ? 0 : array.size();
    }

    @Override
    public PartPictureBean getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the item layout's root layout_ attributes are not
            // applied. Recycled views skip inflation and only get new text.
            convertView = inflater.inflate(R.layout.noscroll_gridview_item, null);
        }
        ((TextView) convertView.findViewById(R.id.noscroll_gridview_item_text)).setText(array.get(position).getName());
        return convertView;
    }
}
