/*
 * Supplies the main screen's grid of feature icons, each a square cell a quarter of the device
 * width wide, with a count badge shown only for positive counts. Icon and count come from the
 * IndexBean at each position of the public list.
 */
package com.garratia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.Assistant.IndexBean;
import com.garratia.sun.R;
import com.garratia.sun.common.WeizhanApplication;

import java.util.List;

import reconstruction.utils.DeviceUtils;

/*主界面适配器*/
public class IndexAdapter extends BaseAdapter {

    private Context con;
    private LayoutInflater mlayoutInflater;
    private static final String TAG = "index";
    private boolean flag = false;
    public List<IndexBean> list;
    public WeizhanApplication app;
    /**
     * Cell side in pixels; on a 1080-pixel-wide device this is 1080 / 4 = 270, so four cells span
     * the screen width.
     */
    private int mSize = 0;

    public IndexAdapter(Context con, List<IndexBean> list) {
        this.con = con;
        this.mlayoutInflater = LayoutInflater.from(con);
        this.list = list;
        this.app = (WeizhanApplication) con
                .getApplicationContext();
        mSize = DeviceUtils.getDeviceWid(con)/4;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public IndexBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int num = list.get(position).getNum();
        final ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the layout's root params are dropped and the square
            // AbsListView.LayoutParams set below are used instead.
            convertView = mlayoutInflater.inflate(
                    R.layout.index_adapter_layout, null);
            holder = new ViewHolder();
            holder.item = (ImageView) convertView
                    .findViewById(R.id.index_icon);
            holder.num = (TextView) convertView
                    .findViewById(R.id.index_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item.setBackgroundResource(list.get(position).getDrawable());

        // Zero or negative counts hide the badge; 1 through 100 show the number, so 100 shows
        // "100" while 101 and above show "N".
        if (num<=0){
            holder.num.setVisibility(View.GONE);
        }else {
            holder.num.setVisibility(View.VISIBLE);
            if (num>100){
                holder.num.setText("N");
            }else {
                holder.num.setText(num + "");
            }
        }

        // Applied on every bind, so recycled views get the same square size as new ones.
        convertView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
        return convertView;
    }

    public class ViewHolder {
        public ImageView item;
        public TextView num;
    }

}
