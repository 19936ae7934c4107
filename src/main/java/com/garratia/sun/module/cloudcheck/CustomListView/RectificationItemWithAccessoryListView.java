/*
 * Shows rectification items as a numbered list, each row with a name, a description, an
 * attachment-count flag, and a nested AccessoryListView for that item's attachments. setData
 * creates and attaches the adapter on its first call, and on later calls swaps the list and calls
 * refreshAdapter. The adapter tolerates a null list by reporting zero rows, and getView builds a
 * new row view for every position.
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
import com.garratia.sun.module.cloudcheck.Bean.RectificationItemWithAccessoryBean;

import java.util.ArrayList;

public class RectificationItemWithAccessoryListView extends NoScrollListView {

    private RectificationItemWithAccessoryAdapter adapter;

    public RectificationItemWithAccessoryListView(Context context) {
        this(context,null);
    }

    public RectificationItemWithAccessoryListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectificationItemWithAccessoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(ArrayList<RectificationItemWithAccessoryBean> arrayList){
        if(adapter == null){
            adapter = new RectificationItemWithAccessoryAdapter(arrayList);
            setAdapter(adapter);
        }else {
            adapter.setListViewList(arrayList);
            // refreshAdapter relies on the adapter already existing, which the first setData call
            // ensures.
            refreshAdapter();
        }
    }

    /**
     * Must not be called before setData has created the adapter, because it dereferences the field
     * directly.
     */
    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }

    public class RectificationItemWithAccessoryAdapter extends BaseAdapter{
        private ArrayList<RectificationItemWithAccessoryBean> accessory;
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        public RectificationItemWithAccessoryAdapter(ArrayList<RectificationItemWithAccessoryBean> accessory) {
            this.accessory = accessory;
        }

        public void setListViewList(ArrayList<RectificationItemWithAccessoryBean> accessory){
            this.accessory = accessory;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getView is never asked for a row while the list is
            // null.
            return accessory == null? 0:accessory.size();
        }

        @Override
        public RectificationItemWithAccessoryBean getItem(int position) {
            // Returns null when there is no list; getView only runs when getCount is above zero,
            // so this case does not reach it.
            return accessory == null? null:accessory.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions and do not stay with an item when the list is swapped.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are always inflated anew, recycled views are not reused
            if(true){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.cloud_check_rectification_item_with_accessory_list_view_adapter,null);
                holder.index = (TextView)convertView.findViewById(R.id.index);
                holder.rectificationName = (TextView)convertView.findViewById(R.id.rectification_name);
                holder.accessFlag = (TextView)convertView.findViewById(R.id.accessory_flag);
                holder.rectificationDes = (TextView)convertView.findViewById(R.id.rectification_des);
                holder.accessoryListView = (AccessoryListView) convertView.findViewById(R.id.accessory_list);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Numbering is 1-based; position 0 shows "1.", and position 4 shows "5.".
            holder.index.setText(String.valueOf(position+1)+".");
            holder.rectificationName.setText(getItem(position).getIndexName());
            // The flag appears only when the item has at least one attachment, and it shows their
            // count; for example, three attachments show "3". A null or empty attachment list
            // hides the flag.
            if(getItem(position).getAccessoryList() != null && getItem(position).getAccessoryList().size() > 0){
                holder.accessFlag.setVisibility(VISIBLE);
                holder.accessFlag.setText(String.valueOf(getItem(position).getAccessoryList().size()));
            }else {
                holder.accessFlag.setVisibility(GONE);
            }
            holder.rectificationDes.setText(getItem(position).getDesc());

            // Uses the same test as the flag, so the count and the nested list are always shown or
            // hidden together. Because the row is new on every call, the nested list receives its
            // data fresh each time the row is bound.
            if(getItem(position).getAccessoryList() != null && getItem(position).getAccessoryList().size() > 0){
                holder.accessoryListView.setVisibility(VISIBLE);
                holder.accessoryListView.setData(getItem(position).getAccessoryList());
            }else {
                holder.accessoryListView.setVisibility(GONE);
            }
            return convertView;
        }

        public class ViewHolder{
            TextView index;
            TextView rectificationName;
            TextView accessFlag;
            TextView rectificationDes;
            AccessoryListView accessoryListView;
        }
    }
}
