/*
 * Builds avatar cells for group members from userList. Each cell shows the member's role name and
 * a default head photo, and any extra cell sits at position userList.size(). Cells are recycled
 * through a ViewHolder in the view tag, so each bind sets the name's visibility and the image
 * again. key only steers which of the equivalent branches getView takes, and context is used only
 * to inflate cells.
 */
package com.garratia.sun.module.cloudcheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.GroupUserBean;

import java.util.List;

/**
 *成员头像网格适配器，type 为 0 或 2 时末尾追加一个添加按钮
 */

public  class PnaelGridViewAdapter extends BaseAdapter {
        private Context context;
        private List<GroupUserBean> userList;
        /**
         * Compared as "0".equals(type) and "2".equals(type), so a null type means no extra cell.
         */
        private String type;
        /**
         * Unlike type, key has equals called on it directly, so it must be non-null whenever type
         * is "0" or "2".
         */
        private String key;

    public PnaelGridViewAdapter(Context context, List<GroupUserBean> listitem, String type, String key){
        this.context = context;
        this.userList = listitem;
        this.type = type;
        this.key = key;
    }

        @Override
        public int getCount() {
             // For example, three members with type "2" give four cells, and with type "1" give
             // three.
             if("0".equals(type)||"2".equals(type)){
                 return userList.size()+1;
             }else{
                 return userList.size();
             }
        }

        @Override
        public Object getItem(int position) {
            // Only member positions are valid here; the add cell at position userList.size() has
            // no backing item.
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating against parent with attachToRoot false lets the grid supply the cell's
                // layout params without adding the cell twice.
                convertView = LayoutInflater.from(context).inflate(R.layout.gallery_panel_group_photo_item, parent, false);
                holder = new ViewHolder();
                holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
                holder.textname = (TextView) convertView.findViewById(R.id.textname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For these types, every inner branch draws the same way. The cell at position
            // userList.size() is the add button, and all other cells show a member.
            if("0".equals(type)||"2".equals(type)){
                if(key.equals("1")){
                // This test holds whenever userList is non-empty. With an empty list, the only
                // cell is the add cell at position 0.
                if(userList.size()+1>1){
                    if ((position == userList.size())) {
                        // INVISIBLE keeps the name's space in the layout, so the add cell stays
                        // the same height as member cells.
                        holder.textname.setVisibility(View.INVISIBLE);
                        holder.img_head.setImageResource(R.drawable.panel_add_rectangular);
                        holder.img_head.setVisibility(View.VISIBLE);
                    } else {
                        holder.textname.setVisibility(View.VISIBLE);
                        holder.textname.setText(userList.get(position).getRoleName());
                        holder.img_head.setImageResource(R.drawable.notification_header_photo);
                    }
                }else{
                    if (position == userList.size()) {
                        holder.textname.setVisibility(View.INVISIBLE);
                        holder.img_head.setVisibility(View.VISIBLE);
                        holder.img_head.setImageResource(R.drawable.panel_add_rectangular);
                    } else {
                        holder.textname.setVisibility(View.VISIBLE);
                        holder.textname.setText(userList.get(position).getRoleName());
                        holder.img_head.setImageResource(R.drawable.notification_header_photo);
                    }
                }
                }else{
                    if ((position == userList.size())) {
                        holder.textname.setVisibility(View.INVISIBLE);
                        holder.img_head.setVisibility(View.VISIBLE);
                        holder.img_head.setImageResource(R.drawable.panel_add_rectangular);
                    } else {
                        holder.textname.setVisibility(View.VISIBLE);
                        holder.textname.setText(userList.get(position).getRoleName());
                        holder.img_head.setImageResource(R.drawable.notification_header_photo);
                    }
                }
            }else{
                // No add cell exists for these types, so every position maps directly to a member.
                holder.textname.setVisibility(View.VISIBLE);
                holder.textname.setText(userList.get(position).getRoleName());
                holder.img_head.setImageResource(R.drawable.notification_header_photo);
            }
            return convertView;
        }
    public  class ViewHolder{
        public ImageView img_head;
        public TextView textname;
    }
}
