/*
 * Shows experts who can receive distributed indicators. Each row shows the expert's person name,
 * the user name as a phone line, and a checkbox. The checkbox only reflects each bean's isCheck
 * flag, because the box itself is made non-clickable. To change a selection, a caller updates the
 * beans in the list it passed to setData and then calls refreshAdapter to redraw. The first
 * setData call creates and attaches the adapter, and later calls replace the adapter's list
 * reference before refreshing.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;

import java.util.ArrayList;

/**
 * 分发指标给专家ListView
 */
public class DistributionIndexToPeopleListView extends ListView {

    /**
     * Remains null until setData runs, which is why refreshAdapter must not be called before the
     * first setData.
     */
    private CloudCheckCommonListViewAdapter adapter;

    public DistributionIndexToPeopleListView(Context context) {
        this(context, null);
    }

    public DistributionIndexToPeopleListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DistributionIndexToPeopleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list must be non-null, because getCount calls size(). It is held by reference, so
     * changes the caller makes to it show up after refreshAdapter.
     */
    public void setData(ArrayList<ExpertListBean> arrayList){
        if (adapter == null){
            adapter = new CloudCheckCommonListViewAdapter(arrayList);
            this.setAdapter(adapter);
        }else {
            adapter.setListViewList(arrayList);
            refreshAdapter();

        }
    }

    /**
     * Only re-runs getView for the current list. It throws a NullPointerException if called before
     * setData has created the adapter.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


    /**
     * 现场打分专家适配器
     */
    public class CloudCheckCommonListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ExpertListBean> list;

        public CloudCheckCommonListViewAdapter(ArrayList<ExpertListBean> list) {
            inflater = LayoutInflater.from(getContext());
            this.list = list;
        }

        public void setListViewList(ArrayList<ExpertListBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ExpertListBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_check_distribution_index_people_listview_adapter_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.photo = (ImageView) convertView.findViewById(R.id.expert_photo);
                viewHolder.expertName = (TextView) convertView.findViewById(R.id.expert_name);
                viewHolder.expertPhone = (TextView) convertView.findViewById(R.id.expert_phone);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.choose_bottom);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.expertName.setText(getItem(position).getPersonName());
            // TextUtils.isEmpty treats both null and "" as empty, so either value hides the phone
            // line.
            if (TextUtils.isEmpty(getItem(position).getUserName()))
                viewHolder.expertPhone.setVisibility(View.GONE);
            else{
                // Visibility is restored explicitly because a reused row may have been set to GONE
                // for an earlier expert with no user name.
                viewHolder.expertPhone.setVisibility(View.VISIBLE);
                viewHolder.expertPhone.setText(getItem(position).getUserName());
            }
            // With the box not clickable, a tap cannot flip it on its own. Its checked state is
            // drawn only from isCheck, so the bean remains the single source of the selection.
            viewHolder.checkBox.setClickable(false);
            viewHolder.checkBox.setChecked(getItem(position).isCheck());

            return convertView;
        }

        public void showComponent(View view) {
            view.setVisibility(View.VISIBLE);
        }

        class ViewHolder {
            ImageView photo;
            TextView expertName;
            TextView expertPhone;
            CheckBox checkBox;
        }
    }
}
