/*
 * Shows a list screen that opens with a progress dialog and fills the list from MyGroupHttp search
 * replies delivered to mHandler. A reply with a payload resets memberList and installs a
 * DiscussGroupAdapter over it and the list view; a null payload shows a network toast instead.
 * Cancelling the dialog aborts the pending request through https. Until a reply arrives, the list
 * uses the local BaseAdapterExtension.
 */
package com.garratia.sun.module.address.publicNum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.adapter.DiscussGroupAdapter;
import com.garratia.components.CancelableCallBack;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.common.ViewHolder;
import com.garratia.sun.custom.CancelableProgressDialog;

import java.util.ArrayList;
import java.util.List;

import jsondata.groupitem.GroupMemberBean;

public class PublicNumSearchActivity extends BaseActivity implements OnClickListener {
    private BaseAdapter memberAdapter;
    private List<GroupMemberBean> memberList = new ArrayList<GroupMemberBean>();
    private ListView lvMembers;
    private MyGroupHttp https;
    private ImageView ivTitleRightPlus;
    private CancelableProgressDialog progress;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any reply, with or without a payload, closes the startup dialog first.
            progress.hide();
            switch (msg.what) {
                // search result
                case MyGroupHttp.TO_GET_PUBLIC_NUM_SEARCH:
                    if (msg.obj != null) {
                        List list = (List) (msg.obj);
                        // memberList is emptied before the new adapter is created over it.
                        memberList.removeAll(memberList);
                        memberAdapter = new DiscussGroupAdapter(PublicNumSearchActivity.this, memberList, lvMembers);
                        lvMembers.setAdapter(memberAdapter);
                    } else {
                        Toast.makeText(PublicNumSearchActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_service_num);
        init();
    }

    private void init() {
        // The dialog is cancelable, and cancelling it calls https.doCancel. https is assigned on
        // the next statement, before the dialog is shown.
        progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
            /**
             * 取消请求时的回调，仅在设置为可取消的情况下可用
             */
            @Override
            public void doCancel() {
                https.doCancel();
            }
        });
        https = new MyGroupHttp(this, mHandler);
        // Shown at startup and hidden by mHandler when a reply arrives.
        progress.show();

        lvMembers = (ListView) findViewById(R.id.discuss_member_select_lv_members);
        lvMembers.setAdapter(memberAdapter = createAdapter());

    }

    private BaseAdapter createAdapter() {
        return new BaseAdapterExtension();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.title_iv_search: {
                // Starts a new instance of this same activity on top of the current one.
                Intent intentPlus = new Intent(this, PublicNumSearchActivity.class);
                startActivity(intentPlus);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Row adapter whose count follows its own string list, and is zero if that list is null.
     */
    private class BaseAdapterExtension extends BaseAdapter {
        private List<String> list = new ArrayList<String>();

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in. Its child views are then
            // looked up through ViewHolder.getViewHandle.
            if (convertView == null) {
                convertView = LayoutInflater.from(PublicNumSearchActivity.this).inflate(R.layout.adapter_service_num_item, null);
            }

            ImageView ivIcon = (ImageView) ViewHolder.getViewHandle(convertView, R.id.adapter_service_num_iv_icon);
            TextView tvTitle = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_service_num_tv_title);
            TextView tvContent = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_service_num_tv_content);

            return convertView;
        }
    }
}
