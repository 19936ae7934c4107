/*
 * Shows a non-scrolling list of rectification records. Each row carries a one-based number, the
 * record's index name, and its rectification explanation in an editable text field. The first
 * setData call creates the adapter and attaches it. Later calls hand the new list to that same
 * adapter and ask it to redraw. Rows are recycled through a ViewHolder stored in each row's tag,
 * so every field is rewritten on every bind rather than only when the item has a value.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollListView;
import com.garratia.sun.module.cloudcheck.Bean.ExpertLookScoreAllRecordBean;

import java.util.ArrayList;

import reconstruction.view.CustomEditText;

/**
 * 专家评分 ListView  确认评分整改说明内容
 */
public class VerifyRectificationListView extends NoScrollListView {

    /**
     * Built lazily by the first setData call and null until then, so the list shows no rows before
     * data arrives.
     */
    private ListViewAdapter adapter;

    public VerifyRectificationListView(Context context) {
        this(context, null);
    }

    public VerifyRectificationListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyRectificationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null list is accepted because getCount reports 0 for it. The adapter keeps the caller's
     * list reference, so later edits to that list appear after the next redraw.
     */
    public void setData(ArrayList<ExpertLookScoreAllRecordBean> array) {
        if (adapter == null) {
            adapter = new ListViewAdapter(array);
            this.setAdapter(adapter);
        } else {
            adapter.setList(array);
            adapter.notifyDataSetChanged();
        }
    }

    public class ListViewAdapter extends BaseAdapter {
        private ArrayList<ExpertLookScoreAllRecordBean> arrayList;

        public ListViewAdapter(ArrayList<ExpertLookScoreAllRecordBean> arrayList) {
            this.arrayList = arrayList;
        }

        public void setList(ArrayList<ExpertLookScoreAllRecordBean> arrayList) {
            this.arrayList = arrayList;
        }

        /**
         * This field initializer runs when the adapter is constructed and takes its context from
         * the enclosing list view.
         */
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            return arrayList != null ? arrayList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_check_rectification_listview_adapter_layout, null);

                holder = new ViewHolder();
                holder.indexName = (TextView) convertView.findViewById(R.id.index_number);
                holder.rectificationName = (TextView) convertView.findViewById(R.id.rectification_name);
                holder.explanationContent = (CustomEditText) convertView.findViewById(R.id.explanation_content);

                // Keeping the holder in the tag lets a recycled row skip the three findViewById
                // lookups on later binds.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Numbering is one-based and follows adapter position, not any field of the item:
            // position 0 shows "1." and position 4 shows "5.".
            holder.indexName.setText((position + 1) + ".");


            // Only a non-empty index name is written. For a null or empty name the view is
            // cleared.
            if (!TextUtils.isEmpty(arrayList.get(position).getIndexName())) {
                holder.rectificationName.setText(arrayList.get(position).getIndexName());
            } else {
                holder.rectificationName.setText("");
            }

            // The same rule applies to the explanation: null or empty clears the field's current
            // text.
            if (!TextUtils.isEmpty(arrayList.get(position).getRectificationExplain())) {
                holder.explanationContent.setText(arrayList.get(position).getRectificationExplain());
            } else {
                holder.explanationContent.setText("");
            }

            return convertView;
        }

        public void showComponent(View view) {
            view.setVisibility(View.VISIBLE);
        }

        class ViewHolder {
            TextView indexName;
            TextView rectificationName;
            CustomEditText explanationContent;
        }
    }
}
