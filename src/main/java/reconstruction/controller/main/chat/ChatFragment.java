/*
 * Shows the chat session list in a ChatListView. On the first onActivityCreated with a network
 * connection, and on each pull-to-refresh, it requests the list through BaseChatBean.getChatList
 * with one shared callback. The callback fills the view from either stored database rows or a JSON
 * response. The isRefreshing flag lets only one refresh run at a time and is cleared on every
 * completion path. Load-more is a no-op.
 */
package reconstruction.controller.main.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SerializableBean;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view.base.BaseChatBean;
import reconstruction.view.base.GroupChatBean;
import reconstruction.view.base.SingleChatBean;
import reconstruction.view.chat.ChatListView;

public class ChatFragment extends Fragment implements OnRefreshAndLoadListener {


    private View mFragmentView;
    private ChatListView mChatListView;
    /**
     * Cleared only when a network connection exists, so if this instance starts offline, a later
     * onActivityCreated tries again.
     */
    private boolean isFirstLoad = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.main_chat_fragment_layout, null);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mChatListView = (ChatListView) mFragmentView.findViewById(R.id.chat_fragment_listView);
        mChatListView.setCanRefresh(true);
        if (isFirstLoad) {
            if (HttpAgreement.isConnect(getActivity())) {
                isFirstLoad = false;
                loadData();
            }
        }
        mChatListView.setOnRefreshAndLoadListener(this);
    }


    /**
     * Set only by onRefresh. The first load leaves it false, so that load's completion never calls
     * onRefreshComplete.
     */
    private boolean isRefreshing = false;

    private void loadData() {
        BaseChatBean bean = new BaseChatBean();
        bean.getChatList(getActivity(), callBack);
    }

    @Override
    public void onRefresh() {
        // A refresh gesture made while one is still running is ignored instead of starting a
        // second request.
        if (!isRefreshing) {
            isRefreshing = true;
            loadData();
        }
    }

    @Override
    public void onLoadMore() {

    }

    private CallBack<String> callBack = new CallBack<String>() {
        @Override
        public void onDBSuccess(List<Object[]> list) {
            // A null or empty result leaves the current list unchanged.
            if (!ListUtils.isEmpty(list)) {
                ArrayList<BaseChatBean> chatList = new ArrayList<>();
                BaseChatBean bean;
                for (Object[] objects : list) {
                    // Column 0 of each row holds serialized bytes that are turned back into a
                    // BaseChatBean.
                    bean = (BaseChatBean) SerializableBean.getObject((byte[]) objects[0]);
                    // Service-number items are inserted at the front, so they end up in reverse
                    // order ahead of all others. For example, rows A (service), B (plain), C
                    // (service) give [C, A, B].
                    if (bean.isSystemGroup())//系统消息往下放
                        chatList.add(bean);
                    else if (bean.isServiceNum())//服务消息往上放
                        chatList.add(0, bean);
                    else
                        chatList.add(bean);
                }
                mChatListView.setList(chatList);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            if (!TextUtils.isEmpty(result)) {
                Log.i("tag", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Any other code skips parsing and falls through to the refresh reset below.
                    if (object.getInt("code") == JSONUtils.RESULT_CODE_SUCCESS) {
                        JSONArray jsonArray = object.getJSONArray("glist");
                        BaseChatBean baseBean;
                        JSONObject mJSONObject;
                        ArrayList<BaseChatBean> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mJSONObject = jsonArray.getJSONObject(i);
                            // The type decides the bean class: group types get a GroupChatBean
                            // keyed by relationId, and others get a SingleChatBean keyed by
                            // userName. The "id" field is used as the image URL, and the name is
                            // URL-decoded.
                            int type = mJSONObject.getInt("type");
                            String name = StringUtils.getUrlDecoderString(mJSONObject.getString("name"));
                            String imgUrl = mJSONObject.getString("id");
                            baseBean = new BaseChatBean();
                            if (baseBean.isGroupChat(type))
                                baseBean = new GroupChatBean(imgUrl, name, mJSONObject.getString("relationId"), type);
                            else
                                baseBean = new SingleChatBean(imgUrl, name, mJSONObject.getString("userName"), type);
                            list.add(baseBean);
                        }
                        // The parsed list replaces what the view was showing.
                        mChatListView.setList(list);
                        if (isRefreshing) {
                            isRefreshing = false;
                            mChatListView.onRefreshComplete();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure leaves the previous list in place.
                    e.printStackTrace();
                }
            }
            // This covers an empty result, a non-success code and a thrown exception, so a refresh
            // never stays open.
            if (isRefreshing) {
                isRefreshing = false;
                mChatListView.onRefreshComplete();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // On network failure, only the refresh state is reset, and the list keeps its last
            // content.
            if (isRefreshing) {
                isRefreshing = false;
                mChatListView.onRefreshComplete();
            }
        }
    };
}
