/*
 * Displays work-log diary entries as a flat list, one row per DiaryBean with its update time,
 * content text, an upload flag and a photo marker. The first setList creates the adapter and shows
 * the empty view. Later calls swap the list into that same adapter and notify it, so getList and
 * getItem read the latest data.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.model.main.index.worklog.DiaryBean;
import reconstruction.utils.ListUtils;
import reconstruction.view.base.SingleLayoutListView;

/**
 * <p>工作日志列表.</p>
 */
public class DiaryListView extends SingleLayoutListView {

    /**
     * Null until the first setList call; getList and getItem return null before then.
     */
    private DiaryAdapter mDiaryAdapter;

    public DiaryListView(Context pContext) {
        this(pContext, null);
    }

    public DiaryListView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public DiaryListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        setCanRefresh(true);
    }

    public void setList(List<DiaryBean> list) {
        // Only the first call attaches an adapter and triggers the empty view.
        if (mDiaryAdapter == null) {
            mDiaryAdapter = new DiaryAdapter(list);
            setAdapter(mDiaryAdapter);
            showEmptyView();
            return;
        }
        // Later calls reuse the adapter: the reference is swapped and the rows redrawn.
        mDiaryAdapter.setDiaryList(list);
        mDiaryAdapter.notifyDataSetChanged();
    }

    public List<DiaryBean> getList() {
        return mDiaryAdapter == null ? null : mDiaryAdapter.getDiaryList();
    }

    public DiaryBean getItem(int position) {
        return mDiaryAdapter == null ? null : mDiaryAdapter.getItem(position);
    }

    /**
     * 主列表适配器
     */
    private class DiaryAdapter extends BaseAdapter {
        private List<DiaryBean> diaryList;
        private LayoutInflater mInflater;

        public DiaryAdapter(List<DiaryBean> diaryList) {
            this.diaryList = diaryList;
            this.mInflater = LayoutInflater.from(getContext());
        }

        public List<DiaryBean> getDiaryList() {
            return diaryList;
        }

        public void setDiaryList(List<DiaryBean> diaryList) {
            this.diaryList = diaryList;
        }

        @Override
        public int getCount() {
            return ListUtils.getCount(diaryList);
        }

        @Override
        public DiaryBean getItem(int position) {
            // Returns null when the count is zero rather than indexing the list.
            return getCount() == 0 ? null : diaryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // 每次都重新创建条目视图，不复用convertView
            if (true) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_diary_list_layout, null);
                holder.senderTime = (TextView) convertView.findViewById(R.id.item_list_time);
                holder.content = (TextView) convertView.findViewById(R.id.item_list_content);
                holder.unUploadFlag = (ImageView) convertView.findViewById(R.id.item_diary_list_uploadFlag);
                holder.hasPhotoFlag = (ImageView)convertView.findViewById(R.id.item_diary_list_hasPhotoFlag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DiaryBean diaryBean = getItem(position);
            if (diaryBean != null) {
                holder.senderTime.setText(diaryBean.getUpdateTime(false));
                String content = diaryBean.getDiaryContent();
                // Empty or null content shows the placeholder text instead of a blank row.
                holder.content.setText(TextUtils.isEmpty(content) ? "无内容" : content);
                // The selected state carries isUpload, leaving the flag's look to its drawable.
                holder.unUploadFlag.setSelected(diaryBean.isUpload());
                // INVISIBLE rather than GONE keeps the space for the icon, so rows line up whether
                // or not there is a photo.
                holder.hasPhotoFlag.setVisibility(diaryBean.isHasPhoto() ? View.VISIBLE : View.INVISIBLE);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView senderTime;
            public TextView content;
            private ImageView unUploadFlag;
            private ImageView hasPhotoFlag;
        }
    }
}
