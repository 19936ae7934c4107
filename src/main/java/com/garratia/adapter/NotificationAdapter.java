/*
 * Binds a list of notification rows to a ListView, where each entry is an Object array whose
 * element at index 1 holds the NotificationBean shown. Views are inflated once per recycled row
 * and cached in a ViewItem tag, then refilled from the bean on every getView call. Row icons load
 * asynchronously through the shared ImageLoader and are shown with rounded corners. The
 * expand/collapse state lives in the bean itself, so a recycled view picks up the right state for
 * whichever position it is bound to.
 */
package com.garratia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garratia.Assistant.NotificationBean;
import com.garratia.sun.R;
import com.garratia.sun.module.address.publicNum.PublicNumInfoActivity;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    /**
     * Backing rows; each element's index 1 must be a NotificationBean, or the cast in getView
     * fails.
     */
    private List<Object[]> list;
    private LayoutInflater mlayoutInflater;
    /**
     * Number of content lines shown while a long notification is truncated.
     */
    public static final int MAX_LINE_COUNT = 3;

    public NotificationAdapter(List<Object[]> list, Context mContext) {
        this.list = list;
        mlayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing; the size is logged on each call.
        int size = 0;
        if (list == null) {
            Log.e(getClass().getName(), "===>通知提醒详情0");
        } else {
            Log.e(getClass().getName(), "===>通知提醒详情" + list.size());
            size = list.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewItem item;
        // The same bean object is later read back through list.get(position)[1], so updates
        // through either reference affect the stored state.
        final NotificationBean bean = (NotificationBean) list.get(position)[1];
        // Inflate and look up child views only for a new row; recycled rows reuse the ViewItem
        // cached as the tag.
        if (convertView == null) {
            item = new ViewItem();
            convertView = mlayoutInflater.inflate(
                    R.layout.notification_layout, parent, false);
            item.date = (TextView) convertView
                    .findViewById(R.id.notification_date);
            item.time = (TextView) convertView
                    .findViewById(R.id.notification_time);
            item.title = (TextView) convertView
                    .findViewById(R.id.notification_title);
            item.content = (TextView) convertView
                    .findViewById(R.id.notification_text);
            item.more = (TextView) convertView
                    .findViewById(R.id.notification_more);
            item.more_icon = (ImageView) convertView
                    .findViewById(R.id.notification_more_icon);
            item.ivLogo = ((ImageView) convertView.findViewById(R.id.notify_detail_list_iv_logo));
            convertView.setTag(item);
        } else {
            item = (NotificationAdapter.ViewItem) convertView.getTag();
        }
        item.date.setText(bean.getDate());
        item.time.setText(bean.getTime());
        item.title.setText(bean.getTitle());
        item.content.setText(bean.getContent());
        // The listener callbacks other than completion are empty, so a failed load leaves the view
        // as the layout set it.
        ImageLoader.getInstance().displayImage(bean.getContentTypeImgUrl(), item.ivLogo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                PublicNumInfoActivity.getRoundedCornerBitmap(PublicNumInfoActivity.compressImage(bitmap));
                ((ImageView)view).setImageBitmap(PublicNumInfoActivity.getRoundedCornerBitmap(bitmap));
                ((ImageView)view).setBackgroundDrawable(view.getResources().getDrawable(R.drawable.transparent));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        final ViewItem item1 = item;
        // Posted so the check runs after the new text has been laid out, when getLineCount
        // reflects the real wrapped line count.
        item1.content.post(new Runnable() {
            @Override
            public void run() {
                // When the flag is false the text is truncated if needed; when true the full text
                // is shown with the collapse label.
                if (!((NotificationBean) (list.get(position)[1])).isCollapsed()) {
                    // Example: a 5-line text gives 5 > 3, so it is cut to 3 lines and ismore is
                    // set; after that, ismore alone keeps the more button visible regardless of
                    // the line count measured later.
                    if (item1.content.getLineCount() > MAX_LINE_COUNT
                            && !bean.isIsmore()
                            || bean.isIsmore()) {
                        item1.more.setVisibility(View.VISIBLE);
                        item1.more_icon.setVisibility(View.VISIBLE);
                        item1.content.setMaxLines(MAX_LINE_COUNT);
                        bean.setIsmore(true);
                        item1.more.setText(R.string.list_more);
                    } else {
                        item1.more.setVisibility(View.GONE);
                        item1.more_icon.setVisibility(View.GONE);
                        item1.content.setMaxLines(Integer.MAX_VALUE);
                    }
                } else {
                    item1.more.setVisibility(View.VISIBLE);
                    item1.more_icon.setVisibility(View.VISIBLE);
                    item1.content.setMaxLines(Integer.MAX_VALUE);
                    item1.more.setText(R.string.list_collapse);
                }
            }
        });
        item.more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the flag stored in the list so the choice survives view recycling: true
                // switches back to 3 lines, false shows the full text.
                if (bean.isCollapsed()) {
                    ((NotificationBean) list.get(position)[1])
                            .setCollapsed(false);// 标记为非折叠状态
                    item1.content.setMaxLines(MAX_LINE_COUNT);
                    item1.more.setText(R.string.list_more);
                } else {
                    ((NotificationBean) list.get(position)[1])
                            .setCollapsed(true);// 标记为折叠状态
                    item1.content.setMaxLines(Integer.MAX_VALUE);
                    item1.more.setText(R.string.list_collapse);
                }
            }
        });
        return convertView;
    }

    /**
     * Holder caching one row's child views to avoid repeated findViewById calls.
     */
    public class ViewItem {
        public TextView date;
        public TextView time;
        public TextView title;
        public TextView content;
        public TextView more;
        public ImageView more_icon;
        public ImageView ivLogo;

    }

}
