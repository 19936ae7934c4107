/*
 * Shows a list of companies, one row per QualificationSearchCompanyBean, each with an avatar and
 * the company name. setData attaches a CompanyAdapter on its first call. Later calls swap the
 * adapter's list and notify it, so the same adapter and image loader stay in use for the life of
 * the view. For each row, getView shows either a remote image loaded through BitmapUtils or a
 * round text badge with a random background, and hides the other.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.QualificationSearchCompanyBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckRoundImageView;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import java.util.ArrayList;
import java.util.Random;

import reconstruction.view.base.SingleLayoutListView;

public class QualificationSearchCompanyListView extends SingleLayoutListView{
    /**
     * Null until the first setData call creates it.
     */
    private CompanyAdapter adapter;

    public QualificationSearchCompanyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QualificationSearchCompanyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QualificationSearchCompanyListView(Context context) {
        this(context,null);
    }

    /**
     * The list is stored by reference, not copied. It must not be null, because getCount reads its
     * size directly. Later calls do not call setAdapter again; they only replace the list and
     * notify.
     */
    public void setData(ArrayList<QualificationSearchCompanyBean> bean){
        if(adapter == null){
            adapter = new CompanyAdapter(bean);
            setAdapter(adapter);
        }else {
            adapter.setListViewList(bean);
            adapter.notifyDataSetChanged();
        }
    }

    class CompanyAdapter extends BaseAdapter {
        private ArrayList<QualificationSearchCompanyBean> arrayList;
        /**
         * Shared by all rows. Each bind draws a new value, so a badge's color can differ each time
         * its row is rebound.
         */
        private Random random = new Random();
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        private BitmapUtils bitmapUtils;

        public CompanyAdapter(ArrayList<QualificationSearchCompanyBean> arrayList) {
            this.arrayList = arrayList;
            bitmapUtils = new BitmapUtils(getContext());
            // Images are decoded to at most 40x40. The same placeholder drawable is shown while
            // loading and on failure. RGB_565 uses 2 bytes per pixel and has no alpha, and loaded
            // images are also cached to disk.
            bitmapUtils.configDefaultBitmapMaxSize(40, 40);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.notification_header_photo);
            bitmapUtils.configDefaultLoadingImage(R.drawable.notification_header_photo);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.configDiskCacheEnabled(true);
        }

        public void setListViewList(ArrayList<QualificationSearchCompanyBean> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public QualificationSearchCompanyBean getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not follow an item when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no recycled view. Its child views are looked up
            // once and kept in a ViewHolder stored as the row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_check_qualification_company_adapter, null);
                holder = new ViewHolder();
                holder.companyHeader = (RoundTextView) convertView.findViewById(R.id.company_header);
                holder.companyImage = (CloudCheckRoundImageView)convertView.findViewById(R.id.company_image);
                holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
                holder.forward = (ImageView) convertView.findViewById(R.id.company_forward);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With no avatar URL (null or empty), a text badge stands in. A name longer than two
            // characters gets the fixed two-character label, and a shorter name is shown whole;
            // for example, a 2-character name appears as-is, while a 5-character name gets the
            // label.
            if(getItem(position).getCompanyHeaderUrl() == null || TextUtils.isEmpty(getItem(position).getCompanyHeaderUrl())){
                if(getItem(position).getCompanyName().length() > 2) {
                    holder.companyHeader.setText("\u4F01\u4E1A");
                }else {
                    holder.companyHeader.setText(getItem(position).getCompanyName());
                }
                // nextInt(10) yields a value from 0 to 9, which is handed to the badge as its
                // background choice.
                holder.companyHeader.setRoundBackgound(random.nextInt(10));
                // Both branches set the visibility of both views, because a recycled row may still
                // show the other state from its previous item.
                setComponentVisibility(holder.companyHeader,holder.companyImage);
            }else {
                setComponentVisibility(holder.companyImage,holder.companyHeader);
                // The image loads through the shared BitmapUtils, using the size, placeholder and
                // cache settings from the constructor.
                bitmapUtils.display(holder.companyImage,getItem(position).getCompanyHeaderUrl());
            }
            holder.companyName.setText(arrayList.get(position).getCompanyName());
            return convertView;
        }

        /**
         * GONE rather than INVISIBLE, so the hidden view takes no space in the row layout.
         */
        public void setComponentVisibility(View show,View hide){
            show.setVisibility(View.VISIBLE);
            hide.setVisibility(View.GONE);
        }

        class ViewHolder {
            CloudCheckRoundImageView companyImage;
            RoundTextView companyHeader;
            TextView companyName;
            ImageView forward;
        }
    }
}
