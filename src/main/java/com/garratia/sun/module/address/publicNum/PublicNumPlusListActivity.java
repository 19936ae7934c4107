/*
 * Lets the user search public accounts by keyword and follow or unfollow them from the result
 * list. A search click encodes the keyword twice and calls MyGroupHttp, whose replies arrive as
 * messages in mHandler. The handler either refills BaseAdapterExtension or updates one row's
 * follow status. Tapping a row opens PublicNumInfoActivity, and the status it returns is written
 * back in onActivityResult. mClickPosition and mClickAttentionButton are shared between the click
 * handlers and the later replies, so each must be set before its request is sent.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CancelableCallBack;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jsondata.groupitem.PublicNumBean;

import reconstruction.utils.user.HeadIconDownUtils;

public class PublicNumPlusListActivity extends BaseActivity implements OnClickListener {
    private BaseAdapterExtension memberAdapter;
    private EditText etSearchKey;
    private CancelableProgressDialog progress;
    private MyGroupHttp https;
    private TextView mClickAttentionButton;
    /**
     * Index of the row last tapped, or of the row whose follow button was last pressed. The reply
     * handler and onActivityResult read it later to find which bean to update.
     */
    private int mClickPosition;
    /**
     * Receives MyGroupHttp replies on the main thread. msg.what picks the request type and msg.obj
     * carries the payload; for follow and unfollow a null payload is treated as failure.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every reply, including unknown ones, closes the dialog that was opened before the
            // request.
            progress.hide();
            switch (msg.what) {
                // search result
                case MyGroupHttp.TO_GET_PUBLIC_NUM_SEARCH:
                    @SuppressWarnings("unchecked")
                    HashMap<String, List<PublicNumBean>> hashMap = (HashMap<String, List<PublicNumBean>>) msg.obj;

                    // Old rows are dropped first, so each search replaces the previous results
                    // instead of appending to them.
                    memberAdapter.clearAdapterData();
                    // The search payload is a map whose results sit under the key "list".
                    List<PublicNumBean> publicNumList = hashMap.get("list");
                    if (publicNumList != null) {

                        for (int i = 0; i < publicNumList.size(); i++) {
                            memberAdapter.addItem(publicNumList.get(i));
                            memberAdapter.notifyDataSetChanged();
                        }
                        memberAdapter.notifyDataSetChanged();
                    }
                    break;
                // subscribe result
                case MyGroupHttp.TO_GET_PUBLIC_NUM_SUBSCRIBE:
                    if (msg.obj != null) {
                        // The pressed button is relabelled at once, and the bean's status is set
                        // to 1 so a later getView for this row keeps drawing the followed state.
                        mClickAttentionButton.setText("取消关注");
                        memberAdapter.getItemValue(mClickPosition).setPublicStatus(1);
                        memberAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PublicNumPlusListActivity.this, "订阅出现点问题，请重试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // unsubscribe result
                case MyGroupHttp.TO_GET_PUBLIC_NUM_UNSUBSCRIBE:
                    if (msg.obj != null) {
                        mClickAttentionButton.setText("关注");
                        // Status 0 makes getView draw the row as not followed again.
                        memberAdapter.getItemValue(mClickPosition).setPublicStatus(0);
                        memberAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PublicNumPlusListActivity.this, "取消订阅操作失败，请重试！", Toast.LENGTH_SHORT).show();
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
        // Cancelling the dialog aborts the pending request through https, which is assigned on the
        // next statement. The callback can only fire once the dialog is shown, and by then https
        // exists.
        progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
            @Override
            public void doCancel() {
                https.doCancel();
            }
        });
        // Replies to every request made through https are posted to mHandler.
        https = new MyGroupHttp(this, mHandler);

        ListView lvMembers = (ListView) findViewById(R.id.search_service_num_lv_data);
        lvMembers.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PublicNumPlusListActivity.this, PublicNumInfoActivity.class);
                ChatEntity mSession = new ChatEntity();

                // Remembered so that onActivityResult updates the same row when the detail screen
                // returns.
                mClickPosition = position;
                PublicNumBean itemValue = memberAdapter.getItemValue(position);
                // The session carries the server form of the id, the name and the public-number
                // session type. The detail screen receives it under "chat_MSG" together with the
                // active status.
                mSession.setGroupid(Agreement.switchServerPublicIdToServerId(itemValue.getPublicId()));
                mSession.setName(itemValue.getPublicName());
                mSession.setGroupType(SessionType.PUBLIC_NUM.getValue());
                intent.putExtra("chat_MSG", mSession);
                intent.putExtra("publicActiveStatus", itemValue.getPublicActiveStatus());
                startActivityForResult(intent, 1);

            }
        });
        lvMembers.setAdapter(memberAdapter = createAdapter());

        etSearchKey = (EditText) findViewById(R.id.search_service_num_et_key);
        findViewById(R.id.search_service_num_btn_check).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String searchKey = etSearchKey.getText().toString().trim();
                try {
                    // The dialog is shown before the request, so mHandler's hide call always has
                    // something to close.
                    progress.show();
                    // The trimmed keyword is URL-encoded twice: "a b" becomes "a+b" and then
                    // "a%2Bb", and "%" ends up as "%2525".
                    https.doGetPublicNumSearchResult(URLEncoder.encode(URLEncoder.encode(searchKey, "UTF-8"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private BaseAdapterExtension createAdapter() {
        return new BaseAdapterExtension();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // The title search icon opens PublicNumSearchActivity; the base class has already seen
            // the click through super.onClick.
            case R.id.title_iv_search: {
                Intent intentPlus = new Intent(this, PublicNumSearchActivity.class);
                startActivity(intentPlus);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent data) {
        super.onActivityResult(requstCode, resultCode, data);
        // Only a RESULT_OK return with data is applied. Its "attentionStatus" extra, defaulting to
        // 0 (not followed), is written to the row remembered in mClickPosition.
        if (resultCode == RESULT_OK) {

            PublicNumBean bean = memberAdapter.getItemValue(mClickPosition);
            if (bean != null && data != null) {
                bean.setPublicStatus(data.getIntExtra("attentionStatus", 0));
                memberAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holds the result beans in list and draws each as a row with an icon, the decoded name and a
     * follow button. The follow and unfollow labels come from string resources loaded once in the
     * constructor.
     */
    private class BaseAdapterExtension extends BaseAdapter {
        private List<PublicNumBean> list = new ArrayList<PublicNumBean>();
        private String mAttention;
        private String mCancelAttention;
        private HeadIconDownUtils iconDownUtils;

        public BaseAdapterExtension() {
            iconDownUtils = HeadIconDownUtils.getInstance(PublicNumPlusListActivity.this);

            mAttention = getString(R.string.attention);
            mCancelAttention = getString(R.string.cancel_attention);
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
            // A freshly inflated row caches its child views in a ViewHolder tag, and recycled rows
            // reuse it. The content text is hidden and the button shown only at inflation; later
            // binds set the button's visibility per item.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(PublicNumPlusListActivity.this).inflate(R.layout.adapter_service_num_item,
                        null);
                holder = new ViewHolder();
                holder.mPublicNumIcon = (RoundTextView) convertView.findViewById(R.id.adapter_service_num_iv_icon);
                holder.mPublicNumName = (TextView) convertView.findViewById(R.id.adapter_service_num_tv_title);
                holder.mAttentionButton = (TextView) convertView.findViewById(R.id.adapter_service_num_attention);
                holder.mPublicNumContentTV = (TextView) convertView.findViewById(R.id.adapter_service_num_tv_content);
                holder.mPublicNumContentTV.setVisibility(View.GONE);
                holder.mAttentionButton.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PublicNumBean item = list.get(position);
            // Active status 1 hides the button. Otherwise status 0 shows the follow label, and any
            // other status shows the unfollow label on a red background.
            if (item.getPublicActiveStatus() == 1) {
                holder.mAttentionButton.setVisibility(View.GONE);
            } else {
                holder.mAttentionButton.setVisibility(View.VISIBLE);
                if (item.getPublicStatus() == 0) {
                    holder.mAttentionButton.setBackgroundResource(R.drawable.btn_meetinglist_join);
                    holder.mAttentionButton.setText(mAttention);
                    holder.mAttentionButton.setClickable(true);
                } else {
                    holder.mAttentionButton.setBackgroundResource(R.color.session_red);
                    holder.mAttentionButton.setClickable(false);
                    holder.mAttentionButton.setText(mCancelAttention);
                }
            }

            // A new listener is attached on every bind because a recycled view may now show a
            // different row. It captures this row's id and position.
            holder.mAttentionButton.setOnClickListener(new AttentionClickListener(item.getPublicId(), position));
            try {
                // The name and image path arrive URL-encoded and are decoded before display. The
                // decoded name is also passed to the icon loader along with the account.
                String name = URLDecoder.decode(item.getPublicName(), "UTF-8");
                holder.mPublicNumName.setText(name);
                iconDownUtils.downHeadIcon(holder.mPublicNumIcon, item.getPublicAccount(), name, URLDecoder.decode(item.getImg_path(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public void addItem(PublicNumBean object) {
            list.add(object);
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
         */
        public PublicNumBean getItemValue(int position) {
            return list.get(position);
        }

        /**
         * Empties the backing list only; the caller must notify the adapter for the view to
         * change.
         */
        public void clearAdapterData() {
            list.removeAll(list);
            list.clear();
        }

        private class ViewHolder {
            public RoundTextView mPublicNumIcon;
            public TextView mPublicNumName;
            public TextView mPublicNumContentTV;
            public TextView mAttentionButton;
        }

        private class AttentionClickListener implements OnClickListener {
            private String mPublicId;
            private int mPosition;

            public AttentionClickListener(String publicId, int clickPosition) {
                this.mPublicId = publicId;
                this.mPosition = clickPosition;
            }

            @Override
            public void onClick(View v) {
                // Position and button are stored on the activity before the request, so the reply
                // handler knows which row and which view to update.
                PublicNumPlusListActivity.this.mClickPosition = mPosition;
                progress.show();
                mClickAttentionButton = ((TextView) (v));
                // The current label chooses the request: the follow label sends a subscribe, and
                // any other label sends an unsubscribe. Both use the id converted by
                // switchLocalPublicIdToServerId.
                if (mClickAttentionButton.getText().equals(mAttention)) {
                    https.doGetPublicNumCheck(Agreement.switchLocalPublicIdToServerId(mPublicId));
                } else {
                    https.doGetPublicNumUnCheck(Agreement.switchLocalPublicIdToServerId(mPublicId));
                }
            }

        }
    }
}
