/*
 * Shows a non-scrolling list of ExpertLookScoreAllRecordBean rows, each displaying the bean's
 * rectification explanation. setData attaches the adapter on the first call; later calls replace
 * its list and refresh. When delete mode is on, each row shows a delete icon, and tapping it
 * passes the row position to a VerifyRemoveListener. The list itself is not changed, so the caller
 * removes the item and then calls setData or refreshAdapter.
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
import com.garratia.sun.custom.NoScrollListView;
import com.garratia.sun.module.cloudcheck.Bean.ExpertLookScoreAllRecordBean;

import java.util.ArrayList;

public class VerifyAddOrDeleteListView extends NoScrollListView {
    /**
     * Created by the first setData; isShowDeleteButton and setVerifyRemoveListener forward to it,
     * so they must be called after setData.
     */
    private ListViewAdapter adapter;

    public VerifyAddOrDeleteListView(Context context) {
        this(context,null);
    }

    public VerifyAddOrDeleteListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VerifyAddOrDeleteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the flag; visible rows change after the next refreshAdapter or setData.
     */
    public void isShowDeleteButton (boolean isDelete){
        adapter.isDeleteVerify(isDelete);
    }

    public void setData (ArrayList<ExpertLookScoreAllRecordBean> arrayList){
        if(adapter == null){
            adapter = new ListViewAdapter(arrayList);
            setAdapter(adapter);
        }else {
            setVerifyList(arrayList);
        }
    }

    private void setVerifyList(ArrayList<ExpertLookScoreAllRecordBean> arrayList){
        adapter.setListViewList(arrayList);
        refreshAdapter();
    }

    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }

    public void setVerifyRemoveListener(VerifyRemoveListener listener){
        adapter.setVerifyRemoveListener(listener);
    }

    /**
     * Receives the adapter position of the row whose delete icon was tapped.
     */
    public interface VerifyRemoveListener{
        void verifyRemoveClick(int position);
    }

    class ListViewAdapter extends BaseAdapter{
        private ArrayList<ExpertLookScoreAllRecordBean> arrayList;
        private LayoutInflater inflater;
        private boolean canDeleteVerify = false;
        private VerifyRemoveListener listener;

        public ListViewAdapter(ArrayList<ExpertLookScoreAllRecordBean> arrayList) {
            inflater = LayoutInflater.from(getContext());
            this.arrayList = arrayList;
        }

        public void isDeleteVerify(boolean isDeleteVerify){
            this.canDeleteVerify = isDeleteVerify;
        }

        public  void setListViewList(ArrayList<ExpertLookScoreAllRecordBean> arrayList){
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            // Gives the list size, zero for an empty list; size() requires a non-null list.
            return arrayList.size()>0 ? arrayList.size() : 0;
        }

        @Override
        public ExpertLookScoreAllRecordBean getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.cloud_check_verify_score_result_listview_adapter_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.withDrawFlag = convertView.findViewById(R.id.withdraw_flag);
                viewHolder.name = (TextView) convertView.findViewById(R.id.rectification_name);
                viewHolder.score = (TextView) convertView.findViewById(R.id.score);
                viewHolder.bottomImageView = (ImageView) convertView.findViewById(R.id.bottom_image);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The row layout also has a withdraw flag and a score, which this list always hides.
            viewHolder.withDrawFlag.setVisibility(View.GONE);
            viewHolder.name.setText(getItem(position).getRectificationExplain());
            viewHolder.score.setVisibility(View.GONE);
            // The click listener is set again on every bind, so a recycled row reports its current
            // position and not the one it was first drawn at.
            if(canDeleteVerify){
                viewHolder.bottomImageView.setImageResource(R.drawable.delete);
                showComponent(viewHolder.bottomImageView);

                viewHolder.bottomImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRemoveVerify(position);
                    }
                });
            }else {
                viewHolder.bottomImageView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder{
            TextView name;
            TextView score;
            View withDrawFlag;
            ImageView bottomImageView;
        }

        public void showComponent(View view){
            view.setVisibility(View.VISIBLE);
        }

        /**
         * Passes the position straight to the listener, so setVerifyRemoveListener must have been
         * called before delete mode is turned on.
         */
        public void clickRemoveVerify(int position){
            listener.verifyRemoveClick(position);
        }

        public void setVerifyRemoveListener(VerifyRemoveListener listener){
            this.listener = listener;
        }
    }

}
