package com.garratia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garratia.sun.R;
import com.garratia.sun.entity.NotifycationInfo;
import com.garratia.sun.module.address.publicNum.PublicNumInfoActivity;
import com.garratia.util.SystemTool;

import java.net.URLDecoder;
import java.util.ArrayList;

public class NotifycationtytleAdpter extends BaseAdapter {

    private ArrayList<NotifycationInfo> notifycation;
    private LayoutInflater inflater;
    private Context context;

    /**
     * A null list is stored as an empty one, so getCount and getView never see null.
     */
    public void setNotifycation(ArrayList<NotifycationInfo> notifycation1) {
        if (notifycation1 != null) {
            this.notifycation = notifycation1;
        } else {
            this.notifycation = new ArrayList<NotifycationInfo>();
        }
    }

    public NotifycationtytleAdpter(Context context,
                                   ArrayList<NotifycationInfo> notifycation) {
        this.context = context;
        setNotifycation(notifycation);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in the new list (null becomes empty) and redraws.
     */
    public void changeData(ArrayList<NotifycationInfo> notifycation) {
        setNotifycation(notifycation);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifycation.size();
    }

    @Override
    public Object getItem(int position) {
        return notifycation.get(position);
    }

    @Override
    public long getItemId(int position) {
        return notifycation.get(position).getId();
    }

    private class ViewHolder {
        private ImageView ivImage;
        private TextView tvTitle;
        private TextView num;
        private View vDivider;
        private ViewGroup vgCopyright;
    }

    ViewHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notifycation_list_item,
                    null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.ivImage = (ImageView) convertView
                    .findViewById(R.id.notifycation_imageView);
            holder.num = (TextView) convertView
                    .findViewById(R.id.notifycation_num);
            holder.vDivider = convertView.findViewById(R.id.adapter_notify_style_v_divider);
            holder.vgCopyright = (ViewGroup) convertView.findViewById(R.id.adapter_notify_style_vg_copyright);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotifycationInfo notifycationInfo = notifycation.get(position);
        // Writes the bound position back into the entity, so it holds the index from its latest
        // bind.
        notifycationInfo.setPosition(position);
        holder.tvTitle.setText(notifycationInfo.getType());
        try {
            // The image address is URL-decoded first. A null or malformed address throws, the
            // catch below swallows it, and a recycled row keeps its previous image.
            ImageLoader.getInstance().displayImage(URLDecoder.decode(notifycationInfo.getTypeImg(),"UTF-8"), holder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    PublicNumInfoActivity.getRoundedCornerBitmap(PublicNumInfoActivity.compressImage(bitmap));
                    ((ImageView)view).setImageBitmap(PublicNumInfoActivity.getRoundedCornerBitmap(bitmap));
                    ((ImageView)view).setBackgroundDrawable(view.getResources().getDrawable(R.drawable.transparent));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A count of zero hides the badge. Any other value, including a negative one, is shown as
        // is.
        if (notifycationInfo.getNum() == 0) {
            holder.num.setVisibility(View.GONE);
        } else {
            holder.num.setVisibility(View.VISIBLE);
            holder.num.setText(notifycationInfo.getNum() + "");
        }
        // 获取下一个item的model
        if (notifycation.size() > (position + 1)) {// 还有下一个item
            // The next item's main type must be non-null, or equals throws.
            if (notifycation.get(position + 1).getMainType().equals(notifycationInfo.getMainType())) {// (同一类型)
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.vDivider.getLayoutParams();
                // Same main type: 1 dp line. A different main type gets a 28 dp gap instead.
                linearParams.height = SystemTool.dip2px(context, 1);
                holder.vDivider.setLayoutParams(linearParams);
            } else {//(不同类型)
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.vDivider.getLayoutParams();
                linearParams.height = SystemTool.dip2px(context, 28);
                holder.vDivider.setLayoutParams(linearParams);
            }
        } else {//沒有
            // The last row always gets the thin 1 dp divider.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.vDivider.getLayoutParams();
            linearParams.height = SystemTool.dip2px(context, 1);
            holder.vDivider.setLayoutParams(linearParams);
        }
        // Both branches set visibility so a recycled view never carries the footer onto a middle
        // row.
        if (position == notifycation.size() - 1) {
            holder.vgCopyright.setVisibility(View.VISIBLE);
        } else {
            holder.vgCopyright.setVisibility(View.GONE);
        }
        return convertView;
    }
}
