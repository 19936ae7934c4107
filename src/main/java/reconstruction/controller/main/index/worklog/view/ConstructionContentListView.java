/*
 * Shows a list of CCBean rows inside a NoScrollListView, each with a name label and an editable
 * content field, and writes the user's edits straight back into the beans. getList therefore
 * returns the same bean objects, now holding the edited text, for a caller to save. Call
 * setIsControllable(true) before setList when rows should be editable, because the flag is read
 * only when a row view is first inflated.
 */
package reconstruction.controller.main.index.worklog.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.model.main.index.worklog.CCBean;
import reconstruction.utils.ListUtils;
import reconstruction.view.base.NoScrollListView;

/**
 * @描述： 基建添加列表
 */

public class ConstructionContentListView extends NoScrollListView {

    private ContentAdapter mContentAdapter;
    private boolean isControllable;

    public ConstructionContentListView(Context context) {
        this(context,null);
    }

    public ConstructionContentListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstructionContentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The first call creates and attaches the adapter. Later calls swap its list and refresh,
     * keeping one adapter.
     */
    public void setList(List<CCBean> list){
        if(mContentAdapter == null){
            mContentAdapter = new ContentAdapter(list);
            setAdapter(mContentAdapter);
        }else{
            mContentAdapter.setList(list);
            mContentAdapter.notifyDataSetChanged();
        }
    }
    public void setIsControllable(boolean isControllable) {
        this.isControllable = isControllable;
    }
    public List<CCBean> getList() {
        // Returns null before the first setList.
        return mContentAdapter == null ? null : mContentAdapter.getList();
    }

    private class ContentAdapter extends BaseAdapter{

        private List<CCBean> list;
        private LayoutInflater mInflater;

        public ContentAdapter(List<CCBean> list){
            super();
            this.list = list;
            mInflater = LayoutInflater.from(getContext());
        }
        public List<CCBean> getList() {
            return list;
        }
        public void setList(List<CCBean> list) {
            this.list = list;
        }
        @Override
        public int getCount() {
            return ListUtils.getCount(list);
        }
        @Override
        public CCBean getItem(int position) {
            return list == null ? null : list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CCBean bean = getItem(position);
            if(bean!=null){
                ViewHolder holder ;
                if(convertView == null){

                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.list_construction_content_item_layout,null );
                    holder.typeNameTV  = (TextView) convertView.findViewById(R.id.list_construction_content_item_typeName);
                    holder.typeContentET = (EditText) convertView.findViewById(R.id.list_construction_content_item_typeContent);
                    // Applied only to newly inflated rows; recycled rows keep the enabled state
                    // they were created with.
                    if(!isControllable) holder.typeContentET.setEnabled(false);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder)  convertView.getTag();
                }

                // The holder points at the bean now shown, which is the bean the watchers write
                // to.
                holder.bean = bean;

                holder.typeNameTV.setText(bean.getName());
                holder.typeContentET.setText(bean.getContent());
                // A new watcher is added on every bind. All of them share this holder, so on a
                // recycled row they all write to the bean bound last.
                holder.typeContentET.addTextChangedListener(new ETChangedListener(holder));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView typeNameTV;
            EditText typeContentET;
            CCBean bean;
        }

        private class ETChangedListener implements TextWatcher{

            private ViewHolder holder;
            public ETChangedListener(ViewHolder holder){
                this.holder = holder;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // Only text changed while the field has focus is saved, so a setText on an
                // unfocused field during binding leaves the bean unchanged.
                if(holder.typeContentET.isFocused())
                    holder.bean.setContent(s.toString());
            }
        }

    }
}
