/*
 * Shows live-scoring projects as a flat, non-scrolling list that uses the same row layout as the
 * expandable list's group rows. Each row shows the bean's project name and check time with a fixed
 * project icon and a right arrow. The first setData call creates and attaches the adapter. Later
 * calls replace the adapter's list reference and trigger a redraw. Rows are reused through a
 * ViewHolder stored in each row's tag.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollListView;
import com.garratia.sun.module.cloudcheck.Bean.LiveScoreOrHistoryScoreBean;

import java.util.ArrayList;

/**
 * 现场打分ListView
 */
public class LiveScoreListView extends NoScrollListView {

    /**
     * Created once by setData and kept for later updates, so setAdapter is called a single time.
     */
    private ListViewAdapter adapter;


    public LiveScoreListView(Context context) {
        this(context, null);
    }

    public LiveScoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveScoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list must be non-null, because getCount calls size(). It is kept by reference, not
     * copied.
     */
    public void setData(ArrayList<LiveScoreOrHistoryScoreBean> bean){
        if (adapter == null){
            adapter = new ListViewAdapter(bean);
            this.setAdapter(adapter);
        }else {
            adapter.setListViewList(bean);
            adapter.notifyDataSetChanged();

        }
    }

    class ListViewAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private ArrayList<LiveScoreOrHistoryScoreBean> arrayList;

        public ListViewAdapter(ArrayList<LiveScoreOrHistoryScoreBean> arrayList) {
            inflater = LayoutInflater.from(getContext());
            this.arrayList = arrayList;
        }

        public void setListViewList(ArrayList<LiveScoreOrHistoryScoreBean> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            // No null check here, unlike the expandable variant's group count. An empty list gives
            // zero rows.
            return arrayList.size();
        }

        @Override
        public LiveScoreOrHistoryScoreBean getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.cloud_check_live_score_list_adapter_layout, null);
                holder = new ViewHolder();
                holder.projectPhoto = (ImageView) convertView.findViewById(R.id.photo);
                holder.projectName = (TextView) convertView.findViewById(R.id.project_name);
                holder.projectTime = (TextView) convertView.findViewById(R.id.project_time);
                holder.bottomImageView = (ImageView) convertView.findViewById(R.id.bottom_image);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Name and time are rebound every time, so reused rows show the bean at the current
            // position.
            holder.projectName.setText(getItem(position).getProjectName());
            holder.projectTime.setText(getItem(position).getCheckTime());
            holder.projectPhoto.setImageResource(R.drawable.cloud_check_project_icon);
            // The arrow is always the same drawable, because this list has no expandable children
            // to signal.
            holder.bottomImageView.setImageResource(R.drawable.arrow_right);

            return convertView;
        }

        public void showComponent(View view) {
            view.setVisibility(View.VISIBLE);
        }

        class ViewHolder {
            ImageView projectPhoto;
            TextView projectName;
            TextView projectTime;
            ImageView bottomImageView;
        }
    }
}
