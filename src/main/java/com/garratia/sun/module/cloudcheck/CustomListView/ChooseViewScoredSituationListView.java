/*
 * Shows a list of experts, one row each, with a fixed default photo and the expert's person name;
 * the position text in each row is always hidden. setData builds the inner adapter and attaches it
 * on the first call. On later calls it hands the new list to the same adapter and asks it to
 * redraw. The adapter keeps a reference to the caller's list and reads it each time a row is
 * drawn. Rows are reused through a ViewHolder stored in the row's tag, so the findViewById lookups
 * run only when a row is first inflated.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;

import java.util.ArrayList;

/**
 * 选择被扫描项目信息 专家列表
 */
public class ChooseViewScoredSituationListView extends ListView {

    /**
     * Stays null until the first setData call, so setAdapter runs only once and later data changes
     * go through notifyDataSetChanged.
     */
    CloudCheckCommonListViewAdapter adapter;

    public ChooseViewScoredSituationListView(Context context) {
        this(context, null);
    }

    public ChooseViewScoredSituationListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseViewScoredSituationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list must be non-null, because getCount calls size() on it. The list is held by
     * reference, so a caller that changes it in place must call setData again (or otherwise
     * notify) before the rows change.
     */
    public void setData(ArrayList<ExpertListBean> arrayList){
        if (adapter == null){
            adapter = new CloudCheckCommonListViewAdapter(arrayList);
            this.setAdapter(adapter);
        }else {
            adapter.setListViewList(arrayList);
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * 现场打分专家适配器
     */
    public class CloudCheckCommonListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ExpertListBean> list;

        /**
         * LayoutInflater comes from the outer view's context through getContext(), which works
         * because this is an inner, non-static class.
         */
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
                // The row is inflated without a parent, so the XML root's layout parameters are
                // not measured against the list.
                convertView = inflater.inflate(R.layout.cloud_check_choose_people_project_listview_adapter_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.headPhoto = (ImageView) convertView.findViewById(R.id.head_photo);
                viewHolder.expertName = (TextView) convertView.findViewById(R.id.score_name);
                viewHolder.position = (TextView) convertView.findViewById(R.id.score_object_position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // This is reapplied on every bind, so a reused row never shows its position text
            // either.
            viewHolder.position.setVisibility(View.GONE);
            viewHolder.headPhoto.setImageResource(R.drawable.cloud_check_people_default_photo);
            viewHolder.expertName.setText(getItem(position).getPersonName());

            return convertView;
        }

        public void showComponent(View view) {
            view.setVisibility(View.VISIBLE);
        }

        class ViewHolder {
            ImageView headPhoto;
            TextView expertName;
            TextView position;
        }
    }
}
