/*
 * Builds a non-scrolling grid of function tiles, each with a drawable and a Chinese label.
 * setGridViewData stores a key and then creates the adapter on the first call. The adapter's
 * constructor reads that key once to choose between nine tiles (key "0") and eight tiles (any
 * other key). Because the arrays are built only in that constructor, the tile set is fixed by the
 * key seen at the first call. Later calls only redraw the same tiles, even if they pass a
 * different key.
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
import com.garratia.sun.custom.NoScrollGridView;

/**
 * 9个功能模块的类
 */
public class CloudCheckFunctionBlockListView extends NoScrollGridView {

    private MyGridViewAdapter adapter;
    /**
     * Read by the adapter constructor. "0" selects the nine-tile set; any other value, including
     * null, selects the eight-tile set.
     */
    private String key;

    public CloudCheckFunctionBlockListView(Context context) {
        this(context, null);
    }

    public CloudCheckFunctionBlockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The key is assigned before the adapter is created because the constructor reads it. Setting
     * it after creation would have no effect on which tiles are shown.
     */
    public void setGridViewData(String key) {
        this.key = key;
        if (adapter == null) {
            adapter = new MyGridViewAdapter();
            this.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public class MyGridViewAdapter extends BaseAdapter {

        private int[] resNormalId;
        private String[] text;
        private LayoutInflater inflater;

        public MyGridViewAdapter() {
            inflater = LayoutInflater.from(getContext());
            // Calling "0".equals(key) with the literal first means a null key is handled: it falls
            // to the else branch instead of throwing. For example, key "1" gives 8 tiles, and key
            // "0" gives 9 tiles, the ninth being 专家组管理.
            if ("0".equals(key)) {
                resNormalId = new int[]{R.drawable.cloud_check_score_live_drawable,
                        R.drawable.cloud_check_result_approval_drawable,
                        R.drawable.cloud_check_score_history_drawable,
                        R.drawable.cloud_check_sweep_drawable, R.drawable.cloud_check_project_map_drawable,
                        R.drawable.cloud_check_qualification_check_drawable, R.drawable.cloud_check_online_drawable, R.drawable.cloud_check_result_check_drawable,
                        R.drawable.cloud_check_expert_group_management_drawable};
                // The text array runs parallel to resNormalId by index. Both arrays must keep the
                // same length and order, because getCount uses resNormalId.length and getView
                // reads text at that same position.
                text = new String[]{"现场打分", "检查结果审批", "历史打分", "扫一扫", "项目地图", "资质查询", "在线检查", "检查结果查询", "专家组管理"};
            } else {
                resNormalId = new int[]{R.drawable.cloud_check_score_live_drawable,
                        R.drawable.cloud_check_result_approval_drawable,
                        R.drawable.cloud_check_score_history_drawable,
                        R.drawable.cloud_check_sweep_drawable, R.drawable.cloud_check_project_map_drawable,
                        R.drawable.cloud_check_qualification_check_drawable, R.drawable.cloud_check_online_drawable, R.drawable.cloud_check_result_check_drawable};
                text = new String[]{"现场打分", "检查结果审批", "历史打分", "扫一扫", "项目地图", "资质查询", "在线检查", "检查结果查询"};
            }
        }

        @Override
        public int getCount() {
            // The count comes from the drawable array, so a label array shorter than it would
            // throw in getView.
            return resNormalId.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the tile's drawable resource id, boxed as an Integer, rather than its label.
            return resNormalId[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_chek_main_grid_view_adapter_layout, null);
                holder = new ViewHolder();

                holder.mImageView = (ImageView) convertView.findViewById(R.id.cloud_check_image);
                holder.mTextView = (TextView) convertView.findViewById(R.id.cloud_check_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The drawable is set as the view's background rather than its image source, so it
            // stretches to fill the ImageView's bounds.
            holder.mImageView.setBackgroundResource(resNormalId[position]);
            holder.mTextView.setText(text[position]);
            return convertView;
        }

        private class ViewHolder {
            private ImageView mImageView;
            private TextView mTextView;

        }
    }
}
