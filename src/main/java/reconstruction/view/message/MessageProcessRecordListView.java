/*
 * Shows a list of processing records, one row per record, with its user, date, company name and
 * process type. Callers pass the records to setList. The first call builds the row adapter and
 * attaches it; later calls swap the list into that same adapter and refresh it. Each row is
 * inflated once and its child views are kept in a holder that recycled rows reuse. Divider lines
 * above and below each row are shown or hidden by the row's position, so lines only appear between
 * adjacent records.
 */
package reconstruction.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.index.notifycation.bean.NotificationIncomeProcessBean.IncomeProcessRecordList;

import java.util.List;

import reconstruction.utils.ListUtils;
import reconstruction.view.base.SingleLayoutListView;

public class MessageProcessRecordListView extends SingleLayoutListView {

    /**
     * Stays null until the first setList call; every later call reuses this adapter.
     */
    private ProcessRecordAdapter mRecordAdapter;

    public MessageProcessRecordListView(Context pContext) {
        this(pContext, null);
    }

    public MessageProcessRecordListView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public MessageProcessRecordListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    /**
     * 设置处理记录数据源
     */
    public void setList(List<IncomeProcessRecordList> list){
        // Attaching the adapter once and then only replacing its list lets later updates refresh
        // the rows in place.
        if(mRecordAdapter == null){
            mRecordAdapter = new ProcessRecordAdapter(list);
            setAdapter(mRecordAdapter);
        }else{
            mRecordAdapter.setRecordList(list);
            mRecordAdapter.notifyDataSetChanged();
        }
    }

    private class ProcessRecordAdapter extends BaseAdapter{

        private List<IncomeProcessRecordList> mRecordList;
        private LayoutInflater layoutInflater;

        /**
         * Keeps the caller's list reference itself, so later changes to that list show up after
         * notifyDataSetChanged.
         */
        public ProcessRecordAdapter(List<IncomeProcessRecordList> list){
            super();

            mRecordList = list;
            layoutInflater = LayoutInflater.from(getContext());
        }

        public List<IncomeProcessRecordList> getRecordList() {
            return mRecordList;
        }

        public void setRecordList(List<IncomeProcessRecordList> mRecordList) {
            this.mRecordList = mRecordList;
        }

        @Override
        public int getCount() {
            return ListUtils.getCount(mRecordList);
        }

        @Override
        public IncomeProcessRecordList getItem(int position) {
            return ListUtils.getItem(mRecordList, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row: inflate it and cache its child views in the tag,
            // so recycled rows skip the findViewById lookups.
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.item_process_record_layout, parent, false);

                holder = new ViewHolder();

                holder.mTopLineView = convertView.findViewById(R.id.process_record_topLine);
                holder.mRecordNameTV = (TextView)convertView.findViewById(R.id.process_record_userName);
                holder.mRecordTimeTV = (TextView)convertView.findViewById(R.id.process_record_time);
                holder.mBottomLineView = convertView.findViewById(R.id.process_record_bottomLine);
                holder.mRecordCompanyTV = (TextView)convertView.findViewById(R.id.process_record_company);
                holder.mRecordDesTV = (TextView)convertView.findViewById(R.id.process_record_des);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            IncomeProcessRecordList recordBean = getItem(position);
            // For a null record, nothing is rebound, so a recycled row keeps the text and line
            // state of whatever record it showed before.
            if(recordBean != null){
                setDividerLineVisibility(holder, position);
                holder.mRecordNameTV.setText(recordBean.getUser());
                holder.mRecordTimeTV.setText(recordBean.getDate());
                holder.mRecordCompanyTV.setText(recordBean.getEntName());
                holder.mRecordDesTV.setText(recordBean.getProcessType());
            }

            return convertView;
        }

        /**
         * 设置头布局、尾布局是否显示
         *
         * @param position  当前索引
         */
        private void setDividerLineVisibility(ViewHolder holder, int position){
            // With three records, row 0 hides its top line, rows 0 and 1 show their bottom line
            // and row 2 hides it. A single record hides both lines. INVISIBLE keeps the space, so
            // every row stays the same size.
            holder.mTopLineView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

            if(position < getCount() - 1){
                holder.mBottomLineView.setVisibility(View.VISIBLE);
            }else{
                holder.mBottomLineView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Caches the row's child views so each recycled row can be rebound without lookups.
         */
        private class ViewHolder{
            View mTopLineView;
            TextView mRecordNameTV;
            TextView mRecordTimeTV;
            TextView mRecordCompanyTV;
            TextView mRecordDesTV;
            View mBottomLineView;
        }
    }
}
