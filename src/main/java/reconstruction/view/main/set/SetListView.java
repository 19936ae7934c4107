/*
 * Shows a fixed settings list with an icon and a text per row, on a DividerListView whose refresh
 * and load-more are turned off. The first setList call creates and attaches the adapter; later
 * calls swap the adapter's list and redraw.
 */
package reconstruction.view.main.set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.model.main.index.set.SetItemBean;
import reconstruction.view.base.DividerListView;

/**
 * 设置列表
 * 
 */
public class SetListView extends DividerListView
{
    private SetAdapter setAdapter;

    public SetListView(Context pContext)
    {
        this(pContext, null);
    }

    public SetListView(Context pContext, AttributeSet pAttrs)
    {
        this(pContext, pAttrs, 0);
    }

    public SetListView(Context pContext, AttributeSet pAttrs, int pDefStyle)
    {
        super(pContext, pAttrs, pDefStyle);
        // Pull-to-refresh and load-more are both disabled, so the list only shows what setList
        // gives it.
        setCanRefresh(false);
        setCanLoadMore(false);
    }

    public void setList(List<SetItemBean> list)
    {
        // The adapter is created and attached only once; later calls reuse it, replacing the list
        // and calling notifyDataSetChanged.
        if (setAdapter == null)
        {
            setAdapter = new SetAdapter(list);
            setAdapter(setAdapter);
        }
        else
        {
            setAdapter.setList(list);
            setAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The list field it reads comes from the DividerBaseAdapter constructor, and getItemView
     * builds the row for each position.
     */
    private class SetAdapter extends DividerBaseAdapter
    {
        private LayoutInflater mInflater;

        public SetAdapter(List<SetItemBean> list)
        {
            super(list);
            mInflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent)
        {
            // View-holder pattern: the icon and text views are found once per inflated row and
            // kept in its tag.
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.activity_set_list_layout, null);
                holder = new ViewHolder();
                holder.contentTV = (TextView) convertView.findViewById(R.id.activity_set_list_contentTV);
                holder.iconIV = (ImageView) convertView.findViewById(R.id.activity_set_list_iconIV);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Casts the superclass list element; the position is passed straight to List.get.
            SetItemBean itemBean = (SetItemBean) list.get(position);
            holder.iconIV.setImageResource(itemBean.getDrawableId());
            holder.contentTV.setText(itemBean.getItemContent());
            return convertView;
        }

        private class ViewHolder
        {
            TextView contentTV;

            ImageView iconIV;
        }
    }

}
