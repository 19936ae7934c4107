/*
 * Shows a non-scrolling list of score items for confirming score results. Each row shows the
 * item's index name followed by its score in parentheses, a withdrawn marker for status 2, and a
 * right arrow. setData builds and attaches the adapter on the first call. On later calls it
 * replaces the adapter's list and requests a redraw. Row views are reused through a ViewHolder
 * kept in the row's tag, so each bind sets the marker's visibility and the title again.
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
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollListView;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;

import java.util.ArrayList;

import reconstruction.utils.StringUtils;

/**
 * 云检查 确认评分结果 ListView
 */
public class VerifyScoreResultListView extends NoScrollListView {


    /**
     * Null until the first setData call creates and attaches it.
     */
    private ListViewAdapter adapter;


    public VerifyScoreResultListView(Context context) {
        this(context, null);
    }

    public VerifyScoreResultListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyScoreResultListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null list is tolerated because getCount returns 0. The reference is kept as given, not
     * copied.
     */
    public void setData(ArrayList<ScoreItemListBean> bean){
        if(adapter==null){
            adapter=new ListViewAdapter(bean);
            this.setAdapter(adapter);
        }else{
            adapter.setList(bean);
            adapter.notifyDataSetChanged();
        }
    }

    public class ListViewAdapter extends BaseAdapter {
        private ArrayList<ScoreItemListBean> arrayList;


        public ListViewAdapter(ArrayList<ScoreItemListBean> arrayList){
            this.arrayList=arrayList;
        }

        public void setList(ArrayList<ScoreItemListBean> arrayList){
            this.arrayList=arrayList;
        }

        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            return arrayList != null ? arrayList.size() : 0;
        }

        @Override
        public ScoreItemListBean getItem(int position) {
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
                convertView = inflater.inflate(R.layout.cloud_check_verify_score_result_listview_adapter_layout, null);

                holder = new ViewHolder();
                // This is held as a plain View with no cast, because only its visibility is ever
                // changed.
                holder.withDraw=convertView.findViewById(R.id.withdraw_flag);
                holder.rectificationName = (TextView) convertView.findViewById(R.id.rectification_name);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.bottomImage = (ImageView) convertView.findViewById(R.id.bottom_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 状态 2 表示已撤回
            if(getItem(position).getStatus()==2){
                holder.withDraw.setVisibility(View.VISIBLE);
            }else{
                // The marker is hidden again for other statuses, so a recycled row that last
                // showed a withdrawn item does not keep the marker.
                holder.withDraw.setVisibility(View.GONE);
            }


            // Builds the title text. For example, name "A" with score 8 gives "A(8)". An empty
            // name gives "(8)", a null score gives just "A", and both missing give an empty
            // string.
            StringBuilder sb=new StringBuilder();

            if (!TextUtils.isEmpty(getItem(position).getIndexName())) {
                sb.append(getItem(position).getIndexName());
            }
            if (getItem(position).getSorce() != null) {
                sb.append( String.format("(%s)", getItem(position).getSorce()));

            }
            // The assembled string goes to StringUtils.setTextStyle along with the size and colour
            // resource ids for this row's title.
            StringUtils.setTextStyle(getContext(),holder.rectificationName,R.dimen.small_title_size,R.color.last_title_color,sb.toString());

            // The arrow image is set on every bind, whatever the item holds.
            holder.bottomImage.setImageResource(R.drawable.arrow_right);
            return convertView;
        }

        public void showComponent(View view) {
            view.setVisibility(View.VISIBLE);
        }

        class ViewHolder {
            TextView rectificationName;
            TextView score;
            ImageView bottomImage;
            View withDraw;
        }
    }
}
