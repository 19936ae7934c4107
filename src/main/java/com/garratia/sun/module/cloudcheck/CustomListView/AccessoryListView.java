/*
 * Shows message attachments in a non-scrolling list, one row per AccessoryBean with name, optional
 * size and a type icon. setData creates the adapter on its first use; later calls swap the
 * adapter's list and refresh. Tapping a row opens a two-item dialog. The first item opens the file
 * from the notification download folder, or starts the download activity when the file is absent.
 * The second item starts the message editor with just that attachment.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollListView;
import com.garratia.sun.module.index.notifycation.NotificationDownLoadFile;
import com.garratia.sun.module.index.notifycation.NotificationWriteMessageActivity;
import com.garratia.sun.module.index.notifycation.bean.AccessoryBean;
import com.garratia.sun.module.index.notifycation.bean.NotificationParenrtBean;
import com.garratia.sun.module.index.notifycation.utils.NotificationDialogUtils;
import com.garratia.sun.module.index.notifycation.utils.NotificationUtils;
import com.garratia.util.CacheTool;

import java.io.File;
import java.util.ArrayList;

import reconstruction.utils.FileUtils;
import reconstruction.utils.bitmap.BitmapUtil;

public class AccessoryListView extends NoScrollListView {
    private AccessoryAdapter adapter;

    public AccessoryListView(Context context) {
        this(context, null);
    }

    public AccessoryListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public AccessoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The first call creates and installs the adapter; later calls only replace its list.
     * refreshAdapter dereferences adapter, so it must not run before the first setData.
     */
    public void setData(ArrayList<AccessoryBean> list) {
        if (adapter == null) {
            adapter = new AccessoryAdapter(list);
            setAdapter(adapter);
        } else {
            adapter.setListViewList(list);
            refreshAdapter();
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public class AccessoryAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        private ArrayList<AccessoryBean> accessory;
        private BitmapUtils mBitmapUtils;
        private BitmapDisplayConfig mBitmapDisplayConfig;

        public AccessoryAdapter(ArrayList<AccessoryBean> accessory) {
            // Thumbnails are decoded to the sun_60 dimension in both directions. They show the
            // loading drawable while fetching and the failure drawable when loading fails.
            int wh = getResources().getDimensionPixelSize(R.dimen.sun_60);
            mBitmapDisplayConfig = NotificationUtils.getInitBitmapDisplayConfig(AccessoryListView.this.getContext(), wh, wh);
            mBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.message_accessory_failure));
            mBitmapDisplayConfig.setLoadingDrawable(BitmapUtil.getInstance(getContext()).getLoadingDrawable());
            mBitmapUtils = NotificationUtils.getInitBitmapUtils(AccessoryListView.this.getContext());
            this.accessory = accessory;
        }

        public void setListViewList(ArrayList<AccessoryBean> accessory) {
            this.accessory = accessory;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list requests no rows and getItem's null return
            // is not reached from getView.
            return accessory == null ? 0 : accessory.size();
        }

        @Override
        public AccessoryBean getItem(int position) {
            return accessory == null ? null : accessory.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (true) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.notification_message_accessory_layout, null);
                holder.accessoryType = (ImageView) convertView.findViewById(R.id.message_accessory_type);
                holder.accessoryName = (TextView) convertView.findViewById(R.id.message_accessory_name);
                holder.accessorySize = (TextView) convertView.findViewById(R.id.message_accessory_size);
                holder.accessoryOperation = (ImageView) convertView.findViewById(R.id.message_accessory_operation);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The bean is captured here for the click handler, so both dialog actions work on the
            // item bound when the row was built.
            final AccessoryBean accessoryBean = getItem(position);
            holder.accessoryName.setText(accessoryBean.getName());
            String size = accessoryBean.getSize();
            // An empty or null size hides the size text; otherwise VISIBLE is set again for a row
            // that was hidden before.
            if (TextUtils.isEmpty(size)) {
                holder.accessorySize.setVisibility(View.GONE);
            } else {
                holder.accessorySize.setVisibility(View.VISIBLE);
                holder.accessorySize.setText(accessoryBean.getSize());
            }

            String attasType = accessoryBean.getType();
            // Only the exact lowercase types .jpg and .png load the attachment URL into the icon.
            // Every other type, including null, gets an icon that NotificationUtils picks from the
            // type string.
            if (TextUtils.isEmpty(attasType) || !(attasType.equals(".jpg") || attasType.equals(".png"))) {// 如果是图片文件则直接显示
                NotificationUtils.getImageDrawable(attasType, holder.accessoryType, AccessoryListView.this.getContext());
            } else {
                mBitmapUtils.display(holder.accessoryType, accessoryBean.getUrl(), mBitmapDisplayConfig);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog title is the item's name, the item labels come from the
                    // operation_nets_accessory array, and which is the index of the chosen item.
                    NotificationDialogUtils dialogUtils = new NotificationDialogUtils(AccessoryListView.this.getContext(), accessory.get(position).getName());
                    dialogUtils.setWithoutButtonListener(new NotificationDialogUtils.DialogWithoutButtonListener() {
                        @Override
                        public void dialogItemClicklistener(DialogInterface dialog, int which) {
                            Intent intent;
                            switch (which) {
                                case 0: {
                                    // The local copy is looked up by attachment name in the
                                    // notification download folder, so attachments with the same
                                    // name resolve to one file.
                                    File file = new File(CacheTool.getNotificationDownloadPath(),
                                            accessoryBean.getName());
                                    if (file == null || !file.exists()) {//文件不存在则重新下载
                                        // The whole attachment record is passed under the bean
                                        // extra to the download activity.
                                        intent = new Intent(AccessoryListView.this.getContext(), NotificationDownLoadFile.class);
                                        intent.putExtra("bean", accessoryBean);
                                        getContext().startActivity(intent);
                                    } else {
                                        FileUtils.openFile(AccessoryListView.this.getContext(), file);
                                    }
                                    break;
                                }
                                case 1: {//编辑转发
                                    intent = new Intent(AccessoryListView.this.getContext(), NotificationWriteMessageActivity.class);
                                    // Wraps the single attachment in a new message bean with an
                                    // attachment count of 1. It is passed as EXTRA_MESSAGE_BEAN
                                    // together with the write-message title.
                                    NotificationParenrtBean bean = new NotificationParenrtBean();
                                    ArrayList<AccessoryBean> list = new ArrayList<AccessoryBean>(1);
                                    list.add(accessoryBean);
                                    bean.setAttList(list);
                                    bean.setAttsize(1);
                                    intent.putExtra("EXTRA_MESSAGE_BEAN", bean);
                                    intent.putExtra("EXTRA_ACTIVITY_TITLE", getContext().getString(R.string.write_message));
                                    getContext().startActivity(intent);
                                    break;
                                }
                            }
                        }
                    });
                    Dialog dialog = dialogUtils.createDialogWithoutButton(R.array.operation_nets_accessory);
                    dialog.show();
                }
            });
            return convertView;
        }

        /**
         * Holds the row's four child views, found once when the row is inflated and stored as its
         * tag.
         */
        public class ViewHolder {
            ImageView accessoryType;
            TextView accessoryName;
            TextView accessorySize;
            ImageView accessoryOperation;
        }
    }
}
