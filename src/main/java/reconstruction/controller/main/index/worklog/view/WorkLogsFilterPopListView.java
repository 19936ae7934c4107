/*
 * Shows a single-choice list of BaseBean items. OrgBean and WorkLogTypeBean items carry a selected
 * flag, shown by each row's check icon. Clicking an icon that is not selected calls the listener
 * saved by setOnItemClickListener with the row's position, and the caller then marks the choice
 * with updateCheckState. updateCheckState changes only the beans' flags, so the icons change when
 * rows are next bound, for example after setList.
 */
package reconstruction.controller.main.index.worklog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.model.BaseBean;
import reconstruction.model.main.index.worklog.OrgBean;
import reconstruction.model.main.index.worklog.WorkLogTypeBean;
import reconstruction.utils.ListUtils;

/**
 * @描述： 筛选弹层
 */

public class WorkLogsFilterPopListView extends ListView {

    private AdapterView.OnItemClickListener itemClickListener;
    private ListAdapter listAdapter;

    public WorkLogsFilterPopListView(Context context) {
        this(context, null);
    }

    public WorkLogsFilterPopListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkLogsFilterPopListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setList(List<?> list){
        if(listAdapter == null){
            listAdapter = new ListAdapter(list);
            setAdapter(listAdapter);
        }else{
            listAdapter.setList(list);
            listAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        this.itemClickListener = listener;
    }
    /**
     * Does nothing before the first setList.
     */
    public void updateCheckState(int position) {
        if(listAdapter!=null)
            listAdapter.updateCheckState(position);
    }

    private class ListAdapter extends BaseAdapter{

        private List<?> list;
        private LayoutInflater inflater;

        public ListAdapter(List<?> list){
            this.list = list;
            inflater = LayoutInflater.from(getContext());
        }

        public List<?> getList() {
            return list;
        }
        public void setList(List<?> list) {
            this.list = list;
        }
        @Override
        public int getCount() {
            return ListUtils.getCount(list);
        }
        @Override
        public BaseBean getItem(int position) {
            // Every element must be a BaseBean, or this cast fails.
            return list == null ? null : (BaseBean)list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.text_image_layout,parent,false);
                holder = new ViewHolder();
                holder.nameTV = (TextView) convertView.findViewById(R.id.text_image_text);
                holder.checkStateIV = (ImageView) convertView.findViewById(R.id.text_image_icon);
                convertView.setBackgroundResource(R.drawable.list_item_background);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            BaseBean baseBean = getItem(position);
            if(baseBean!=null){

                holder.nameTV.setText(baseBean.getName());
                boolean isSelect = false;
                // Other BaseBean types always show as unselected.
                if(baseBean instanceof  OrgBean)
                    isSelect = ((OrgBean)baseBean).isSelect();
                else if(baseBean instanceof  WorkLogTypeBean)
                    isSelect = ((WorkLogTypeBean)baseBean).isSelect();
                holder.checkStateIV.setSelected(isSelect);
                // A new click listener is set on each bind, so the captured position matches the
                // row now shown.
                holder.checkStateIV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking an icon that is already selected does nothing. The position is
                        // passed as both position and id, matching getItemId.
                        if(!v.isSelected() && itemClickListener != null){
                            itemClickListener.onItemClick(WorkLogsFilterPopListView.this,v,position,position);
                        }
                    }
                });
            }

            return convertView;
        }

        // 更新选中状态
        private void updateCheckState(int position) {

            // Sets exactly one flag: position 2 in a four-item list leaves items 0, 1 and 3 false
            // and item 2 true, and a position outside the list clears them all.
            for (int x = 0; x < getCount(); x++) {
                BaseBean baseBean = getItem(x);
                if(baseBean!=null){
                    if(baseBean instanceof  OrgBean)
                        ((OrgBean)baseBean).setIsSelect(position == x);
                    else if(baseBean instanceof  WorkLogTypeBean)
                        ((WorkLogTypeBean)baseBean).setIsSelect(position == x);
                }
            }
        }

        private class ViewHolder {
            TextView nameTV;
            ImageView checkStateIV;
        }
    }
}
