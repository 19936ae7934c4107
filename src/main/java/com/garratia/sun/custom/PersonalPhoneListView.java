/*
 * Lists phone number strings, one row each. Each row is labeled "电话", followed by its 1-based
 * position when there is more than one number. The first setList creates and attaches the adapter;
 * later calls replace its list and notify it to redraw.
 */
package com.garratia.sun.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

public class PersonalPhoneListView extends NoScrollListView{
    private PhoneAdapter mPhoneAdapter;
    
    public PersonalPhoneListView(Context context) {
        super(context);
    }

    public PersonalPhoneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * The adapter keeps the caller's list object rather than a copy, so later changes to that list
     * appear on the next redraw.
     */
    public void setList(List<String> list){
        if(null == mPhoneAdapter){
            mPhoneAdapter = new PhoneAdapter(list);
            setAdapter(mPhoneAdapter);
        }else{
            mPhoneAdapter.setPhoneList(list);
            mPhoneAdapter.notifyDataSetChanged();
        }
    }
    
    private class PhoneAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private List<String> mPhoneList;
        
        public PhoneAdapter(List<String> list){
            this.mPhoneList = list;
            mInflater = LayoutInflater.from(getContext());
        }

        public List<String> getPhoneList() {
            return mPhoneList;
        }

        public void setPhoneList(List<String> mPhoneList) {
            this.mPhoneList = mPhoneList;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so getView is only called while mPhoneList is non-null.
            return null == mPhoneList ? 0 : mPhoneList.size();
        }

        @Override
        public Object getItem(int position) {
            return null == mPhoneList ? null : mPhoneList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.phone_list_layout, null);
                holder.mIndexTV = (TextView)convertView.findViewById(R.id.phone_list_index);
                holder.mPhoneTV = (TextView)convertView.findViewById(R.id.phone_list_phone);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            
            // The label depends on the total count. One number shows just "电话". Three numbers show
            // "电话1", "电话2" and "电话3", because position is 0-based.
            if(getCount() == 1){
                holder.mIndexTV.setText("电话");
            }else{
                holder.mIndexTV.setText("电话" + (position + 1));
            }
            
            holder.mPhoneTV.setText(mPhoneList.get(position));
            
            return convertView;
        }
        
        private class ViewHolder{
            private TextView mIndexTV;
            private TextView mPhoneTV;
        } 
    }
}
