/*
 * Lists service-number search results and opens a profile for the row the user taps. init wires a
 * cancelable progress dialog whose cancel aborts the MyGroupHttp request; that request reports
 * back to mHandler, which replaces the adapter's contents with the PublicNumBean list stored under
 * the "list" key. A row tap builds a ChatEntity from the bean and passes it to
 * PublicNumInfoActivity, and the title search icon opens PublicNumSearchActivity.
 */
package com.garratia.sun.module.address.serviceNum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garratia.components.CancelableCallBack;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.common.ViewHolder;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.module.address.publicNum.PublicNumInfoActivity;
import com.garratia.sun.module.address.publicNum.PublicNumSearchActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jsondata.groupitem.PublicNumBean;

public class ServiceNumPlusListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivTitleRightPlus;
    private EditText etSearchKey;
    private CancelableProgressDialog progress;
    private MyGroupHttp https;
    private BaseAdapterExtension memberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_service_num);
        init();
    }
    
    private void init(){
        // Cancelling the dialog aborts the HTTP request; https is assigned on the next line,
        // before the dialog can be cancelled.
        progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
            @Override
            public void doCancel() {
                https.doCancel();
            }
        });
        // Results from this client arrive in mHandler.
        https = new MyGroupHttp(this, mHandler);
        ListView lvMembers = (ListView) findViewById(R.id.search_service_num_lv_data);
        lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent intent = new Intent(ServiceNumPlusListActivity.this, PublicNumInfoActivity.class);
                ChatEntity chatEntity = new ChatEntity();
                PublicNumBean itemValue = memberAdapter.getItemValue(position);
                // The public id is converted to a server id, and the entity is marked as a
                // public-number session, then passed under the same "chat_MSG" key that the
                // profile and chat screens read.
                chatEntity.setGroupid(Agreement.switchServerPublicIdToServerId(itemValue.getPublicId()));
                chatEntity.setName(itemValue.getPublicName());
                chatEntity.setGroupType(SessionType.PUBLIC_NUM.getValue());
                intent.putExtra("chat_MSG", chatEntity);
                startActivity(intent);
            }
        });
        // The adapter is created and stored in one step; the click listener reads memberAdapter
        // only when a row is tapped.
        lvMembers.setAdapter(memberAdapter = createAdapter());
        
        etSearchKey = (EditText) findViewById(R.id.search_service_num_et_key);
        findViewById(R.id.search_service_num_btn_check).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                etSearchKey.getText().toString().trim();
            }
        });
    }
    
    private BaseAdapterExtension createAdapter(){
        return new BaseAdapterExtension();
    }
    
    @Override
    public void onClick(View v) {
        // The base class handles its own view ids first; this activity only adds the search icon.
        super.onClick(v);
         Intent intentPlus;
        switch (v.getId()) {
        case R.id.title_iv_search:
            intentPlus = new Intent(this, PublicNumSearchActivity.class);
            startActivity(intentPlus);
            break;
        default:
            break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is hidden for every message, including what codes that are not
            // handled.
            progress.hide();
            switch (msg.what) {
            case MyGroupHttp.TO_GET_PUBLIC_NUM_SEARCH:
                // Search results replace the list instead of adding to it.
                memberAdapter.clearAdapterData();
                @SuppressWarnings("unchecked")
                List<PublicNumBean> publicNumList = (List<PublicNumBean>) ((HashMap<String, Object>) msg.obj).get("list");
                if(publicNumList != null){
                    for (int i = 0; i < publicNumList.size(); i++) {
                        memberAdapter.addItem(publicNumList.get(i));
                        memberAdapter.notifyDataSetChanged();
                    }
                    memberAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        };
    };
    
    /**
     * Adapter holding PublicNumBean rows in arrival order.
     */
    private class BaseAdapterExtension extends BaseAdapter{
        private List<PublicNumBean> list;
        
        public BaseAdapterExtension() {
        	list = new ArrayList<PublicNumBean>();
        }
        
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
            // Rows are inflated only when no recycled view is offered; child views are then
            // fetched through ViewHolder.getViewHandle.
            if (convertView == null){
                convertView = LayoutInflater.from(ServiceNumPlusListActivity.this).inflate(R.layout.adapter_service_num_item, null);
            }
                ImageView ivIcon = (ImageView) ViewHolder.getViewHandle(convertView, R.id.adapter_service_num_iv_icon);
                TextView tvTitle = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_service_num_tv_title);
                TextView tvContent = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_service_num_tv_content);
                
                PublicNumBean item = list.get(position);
                // Names and image paths arrive URL-encoded and are decoded before display and
                // image loading.
                tvTitle.setText(URLDecoder.decode(item.getPublicName()));
                ImageLoader.getInstance().displayImage(URLDecoder.decode(item.getImg_path()), ivIcon);
                return convertView;
        }

        public void addItem(PublicNumBean object) {
            list.add(object);
        }
        
        /**
         * The row click listener reads beans through this typed accessor.
         */
        public PublicNumBean getItemValue(int position) {
        	return list.get(position);
        }
        
        /**
         * Empties the list so the next result set starts from zero rows.
         */
        public void clearAdapterData() {
        	list.removeAll(list);
            list.clear();
        }
    }
}
