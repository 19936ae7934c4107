/*
 * Shows a non-scrolling list of a contact's qualification certificates. Each row shows a numbered
 * heading, then the certificate name, number and validity period taken from a
 * QualificationPersonBean. The first setData call creates and attaches the adapter. Later calls
 * swap the adapter's list reference and notify it to redraw. Rows are reused through a ViewHolder
 * kept in each row's tag.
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
import com.garratia.sun.module.cloudcheck.Bean.QualificationPersonBean;

import java.util.ArrayList;

/**
 * 联系人资质listView
 */
public class ContactsQualificationListView extends NoScrollListView {

    /**
     * Created lazily on the first setData call and reused afterwards, so the ListView's adapter is
     * set only once.
     */
    private ContactQualificationAdapter adapter;

    public ContactsQualificationListView(Context context) {
        this(context, null);
    }

    public ContactsQualificationListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactsQualificationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list must be non-null, because getCount calls size() on it. It is stored by reference,
     * not copied.
     */
    public void setData(ArrayList<QualificationPersonBean> bean){
        if (adapter == null){
            adapter = new ContactQualificationAdapter(bean);
            this.setAdapter(adapter);
        }else {
            adapter.setListViewList(bean);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Package-private inner class; it depends on the outer view's getContext() to obtain its
     * LayoutInflater.
     */
    class ContactQualificationAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private ArrayList<QualificationPersonBean> arrayList;

        public ContactQualificationAdapter(ArrayList<QualificationPersonBean> arrayList) {
            inflater = LayoutInflater.from(getContext());
            this.arrayList = arrayList;
        }

        public void setListViewList(ArrayList<QualificationPersonBean> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            // The row count is exactly the list size. An empty list shows no rows.
            return arrayList.size();
        }

        @Override
        public QualificationPersonBean getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.cloud_check_contact_qualification_adapter, null);
                holder = new ViewHolder();
                holder.certificateName = (TextView) convertView.findViewById(R.id.certificate_name);
                holder.certificateNameContent = (TextView) convertView.findViewById(R.id.certificate_name_content);
                holder.certificateNumberContent = (TextView) convertView.findViewById(R.id.certificate_number_content);
                holder.validityContent = (TextView) convertView.findViewById(R.id.validity_content);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The heading is 1-based. Position 0 shows "证书名称1" and position 2 shows "证书名称3", so
            // the numbering follows list order, not any field of the bean.
            holder.certificateName.setText("证书名称"+(position+1));
            // Each field is rebound on every call, so a reused row never keeps text from the bean
            // it showed before.
            holder.certificateNameContent.setText(getItem(position).getName());
            holder.certificateNumberContent.setText(getItem(position).getNumber());
            holder.validityContent.setText(getItem(position).getValidityPeriod());
            return convertView;
        }

        class ViewHolder{
            TextView certificateName;
            TextView certificateNameContent;
            TextView certificateNumberContent;
            TextView validityContent;
        }
    }
}
