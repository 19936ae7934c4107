/*
 * Lists scoring targets, either people or projects, in a regular ListView, one
 * StartScoreProjectAndPeopleBean per row. Each row has a role name, an optional position and an
 * icon. setData builds the adapter on the first call and afterwards swaps its list and notifies.
 * Each row's icon and position text depend on the bean's type field.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.StartScoreProjectAndPeopleBean;

import java.util.ArrayList;

public class ChoosePeopleAndProjectListView extends ListView {

    private ListViewAdapter adapter;

    public ChoosePeopleAndProjectListView(Context context) {
        this(context, null);
    }

    public ChoosePeopleAndProjectListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ChoosePeopleAndProjectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * getCount calls size() on the stored list, so passing null here throws a NullPointerException
     * as soon as the ListView asks for the count.
     */
    public void setData(ArrayList<StartScoreProjectAndPeopleBean> arrayList) {
        if (adapter == null) {
            adapter = new ListViewAdapter(arrayList);
            setAdapter(adapter);
        } else {
            adapter.setListViewList(arrayList);
            adapter.notifyDataSetChanged();
        }
    }

    class ListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        private ArrayList<StartScoreProjectAndPeopleBean> arrayList;

        public ListViewAdapter(ArrayList<StartScoreProjectAndPeopleBean> arrayList) {
            this.arrayList = arrayList;
        }

        public void setListViewList(ArrayList<StartScoreProjectAndPeopleBean> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public StartScoreProjectAndPeopleBean getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // convertView is reused when present, and the ViewHolder in its tag avoids repeating
            // the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_check_choose_people_project_listview_adapter_layout, null);
                holder = new ViewHolder();
                holder.headImageView = (ImageView) convertView.findViewById(R.id.head_photo);
                holder.topTextView = (TextView) convertView.findViewById(R.id.score_name);
                holder.positionTextView = (TextView) convertView.findViewById(R.id.score_object_position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.topTextView.setText(getItem(position).getRoleName());
            // Type "1" marks a project: the position is blanked and the project icon is shown. Any
            // other type, including null, is treated as a person.
            if (getItem(position).getType() != null && getItem(position).getType().equals("1")) {
                // Position text and icon are set in both branches because a recycled row may still
                // hold the values of the other kind.
                holder.positionTextView.setText("");
                holder.headImageView.setImageResource(R.drawable.cloud_check_project_icon);
            } else {
                if (TextUtils.isEmpty(getItem(position).getPosition()) || getItem(position).getPosition() == null) {
                    holder.positionTextView.setText("");
                } else {
                    // A non-empty position is wrapped in parentheses, so Lead shows as (Lead); an
                    // empty or null position shows nothing.
                    holder.positionTextView.setText(String.format("(%s)", getItem(position).getPosition()));
                }
                holder.headImageView.setImageResource(R.drawable.cloud_check_people_default_photo);
            }
            return convertView;
        }

        public void showComponent(View view) {
            view.setVisibility(View.VISIBLE);
        }

        /**
         * Holds the icon, name and position views of one row, stored as the row's tag.
         */
        class ViewHolder {
            TextView topTextView;

            TextView positionTextView;

            ImageView headImageView;
        }
    }
}
