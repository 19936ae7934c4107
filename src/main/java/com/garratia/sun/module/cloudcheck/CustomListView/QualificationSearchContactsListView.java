/*
 * Shows a list of contacts, one row per QualificationSearchContactBean, with an avatar, the role
 * name, the company name in parentheses, and the certificate text. setData creates and attaches a
 * ContactAdapter once, and afterwards only swaps its list and notifies it. For each row, getView
 * chooses between a remote image loaded by BitmapUtils and a round text badge built from the role
 * name, and hides whichever is not used.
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
import com.garratia.sun.module.cloudcheck.Bean.QualificationSearchContactBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckRoundImageView;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import java.util.ArrayList;
import java.util.Random;

import reconstruction.view.base.SingleLayoutListView;

public class QualificationSearchContactsListView extends SingleLayoutListView{
    /**
     * Null until the first setData call creates it.
     */
    private ContactAdapter adapter;

    public QualificationSearchContactsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QualificationSearchContactsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QualificationSearchContactsListView(Context context) {
        this(context,null);
    }

    /**
     * The list is kept by reference, not copied, and must not be null, because getCount calls size
     * on it. After the first call, the existing adapter and its image loader are reused instead of
     * calling setAdapter again.
     */
    public void setData(ArrayList<QualificationSearchContactBean> bean){
        if(adapter == null){
            adapter = new ContactAdapter(bean);
            setAdapter(adapter);
        }else {
            adapter.setListViewList(bean);
            adapter.notifyDataSetChanged();
        }
    }

    class ContactAdapter extends BaseAdapter {
        private ArrayList<QualificationSearchContactBean> arrayList;
        /**
         * Shared by all rows. A fresh value is drawn on every bind, so a badge's color can change
         * when its row is rebound.
         */
        private Random random = new Random();
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        private BitmapUtils bitmapUtils;

        public ContactAdapter(ArrayList<QualificationSearchContactBean> arrayList) {
            this.arrayList = arrayList;
            bitmapUtils = new BitmapUtils(getContext());
            // Images are limited to 40x40 and decoded as RGB_565 (2 bytes per pixel, no alpha).
            // One placeholder drawable covers both loading and failure, and disk caching is on.
            bitmapUtils.configDefaultBitmapMaxSize(40, 40);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.notification_header_photo);
            bitmapUtils.configDefaultLoadingImage(R.drawable.notification_header_photo);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.configDiskCacheEnabled(true);
        }

        public void setListViewList(ArrayList<QualificationSearchContactBean> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public QualificationSearchContactBean getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they do not stay with an item when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row is inflated only when nothing is recycled. Its children are found once and
            // cached in a ViewHolder set as the row's tag; this layout reuses the company_* ids
            // for the contact fields.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_check_qualification_contact_adapter, null);
                holder = new ViewHolder();
                holder.contactHeader = (RoundTextView) convertView.findViewById(R.id.company_header);
                holder.contactImage = (CloudCheckRoundImageView)convertView.findViewById(R.id.company_image);
                holder.contactName = (TextView) convertView.findViewById(R.id.company_name);
                holder.contactPosition = (TextView) convertView.findViewById(R.id.company_position);
                holder.contactDescription = (TextView) convertView.findViewById(R.id.company_description);
                holder.forward = (ImageView) convertView.findViewById(R.id.company_forward);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With a null or empty URL, a text badge replaces the image.
            if(getItem(position).getUrl() == null || TextUtils.isEmpty(getItem(position).getUrl())){
                String roleName = getItem(position).getRoleName();
                // A role name longer than two characters is cut to its last two. For example, a
                // 5-character name gives substring(3), which keeps characters 4 and 5. Names of
                // two characters or fewer are shown whole.
                if(roleName.length() > 2) {
                    holder.contactHeader.setText(roleName.substring(roleName.length()-2));
                }else {
                    holder.contactHeader.setText(roleName);
                }
                holder.contactHeader.setRoundBackgound(random.nextInt(10));
                // Visibility is set on both views in each branch, because a recycled row may still
                // show the other state from its previous item.
                setComponentVisibility(holder.contactHeader,holder.contactImage);
            }else {
                setComponentVisibility(holder.contactImage,holder.contactHeader);
                bitmapUtils.display(holder.contactImage,getItem(position).getUrl());
            }
            holder.contactName.setText(getItem(position).getRoleName());
            // The company name is wrapped in parentheses; for example, "X" becomes "(X)".
            holder.contactPosition.setText(String.format("(%s)",getItem(position).getCompanyName()));
            holder.contactDescription.setText(getItem(position).getCertificate());
            return convertView;
        }

        /**
         * The hidden view is set to GONE, so it takes no layout space.
         */
        public void setComponentVisibility(View show,View hide){
            show.setVisibility(View.VISIBLE);
            hide.setVisibility(View.GONE);
        }

        class ViewHolder {
            CloudCheckRoundImageView contactImage;
            RoundTextView contactHeader;
            TextView contactName;
            TextView contactPosition;
            TextView contactDescription;
            ImageView forward;
        }
    }
}
