/*
 * A home-screen grid of six fixed function entries, each an icon drawable and a label. init fills
 * the list once in a set order and attaches FunctionAdapter, which inflates one cell layout per
 * new view and fills it from the entry at that position.
 */
package reconstruction.view.main.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;

import reconstruction.model.main.index.IndexFunctionBean;
import reconstruction.view.base.DrawDividerLineGridView;

/**
 * 首页功能列表界面
 *
 */
public class IndexFunctionsGridView extends DrawDividerLineGridView {

    /**
     * Filled only in init; list order is grid order.
     */
    private List<IndexFunctionBean> mFunctionsList = new ArrayList<IndexFunctionBean>();

    public IndexFunctionsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public IndexFunctionsGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFunctionsGridView(Context context) {
        this(context, null);
    }

    /**
     * 初始化
     */
    private void init() {
        // Position in this list is also the item id returned by getItemId.
        mFunctionsList.add(new IndexFunctionBean(R.drawable.index_chat_btn, "信息提醒"));
        mFunctionsList.add(new IndexFunctionBean(R.drawable.index_photo_btn, "工地拍照"));
        mFunctionsList.add(new IndexFunctionBean(R.drawable.index_worklog_btn, "工作日记"));
        mFunctionsList.add(new IndexFunctionBean(R.drawable.index_cabinets_btn, "资料柜"));
        mFunctionsList.add(new IndexFunctionBean(R.drawable.index_code_btn, "二维码名片"));
        mFunctionsList.add(new IndexFunctionBean(R.drawable.index_scanner_btn, "扫一扫"));
        setAdapter(new FunctionAdapter());
    }

    private class FunctionAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public FunctionAdapter() {
            mInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return mFunctionsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFunctionsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they stay stable because the list never changes after init.
            return position;
        }

        @SuppressLint("InflateParams") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when no recycled view is offered; its holder is stored
            // as the tag so reused cells skip findViewById.
            if (convertView == null) {
                // With a null root, the cell's root layout_* attributes are not applied during
                // inflation.
                convertView = mInflater.inflate(R.layout.index_functions_gridview_layout, null);
                holder = new ViewHolder();
                holder.fuctionIcon = (ImageView) convertView
                        .findViewById(R.id.index_functions_gridview_functionIcon);
                holder.functionName = (TextView) convertView
                        .findViewById(R.id.index_functions_gridview_functionName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each call rebinds icon and label, since a recycled cell still shows its previous
            // entry.
            IndexFunctionBean bean = (IndexFunctionBean) getItem(position);
            holder.fuctionIcon.setImageResource(bean.getImageRes());
            holder.functionName.setText(bean.getImageName());
            return convertView;
        }

        private class ViewHolder {
            private ImageView fuctionIcon;
            private TextView functionName;
        }
    }
}
