/*
 * Shows one tab of messages, such as inbox, drafts, sent or recycle, as a paged list, and handles
 * opening, selecting and deleting messages. Arguments from getInstance set the tab type, search
 * key and all-messages flag, and the first page is requested from onCreateView. Every server reply
 * comes back through the shared callBack, which dispatches on the request code to list or delete
 * handling. Refresh and load more share the page counter, the accumulated messageBeanList and two
 * busy flags. While in selection mode, checkboxes and the delete button are shown and refresh and
 * load more are turned off.
 */
package reconstruction.controller.main.message.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CloudCheckObjectionSituationActivity;
import com.garratia.sun.module.index.notifycation.NotificationMessageActivity;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;
import com.garratia.sun.module.index.notifycation.bean.MessageType;
import com.garratia.sun.module.index.notifycation.utils.NotificationHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.message.MessageMainActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view.message.MessageListView;

/**
 * 此类是消息列表的单个子页面,在这里获取并显示消息
 * 同时实现了删除逻辑
 */
public class MessageFragment extends Fragment implements MessageListView.OnItemControllListener,
        OnRefreshAndLoadListener, AdapterView.OnItemLongClickListener, View.OnClickListener,
        MessageMainActivity.OnTitleButtonClickListener {

    /**
     * Argument keys written by getInstance and read back in onCreate, so the tab keeps its
     * settings when the fragment is recreated from its arguments.
     */
    private static final String EXTRA_SEARCH_KEY = "EXTRA_SEARCH_KEY";

    private static final String EXTRA_IS_GET_ALL = "EXTRA_IS_GET_ALL";

    private static final String EXTRA_MESSAGE_TYPE = "EXTRA_MESSAGE_TYPE";

    /**
     * Request code for both detail screens; onActivityResult only acts on this code.
     */
    private static final int REQUEST_READ_MESSAGE = 1;

    /**
     * 存放所有ListView数据的集合
     */
    private ArrayList<MessageBean> messageBeanList;

    /**
     * 用来获取网络数据
     */
    private NotificationHttp<String> mHttp;

    /**
     * Custom list view that holds the displayed list, which can differ from messageBeanList after
     * a search.
     */
    private MessageListView mMessageLV;

    private View mDeleteButton;

    /**
     * 用来记录页码
     */
    private int mCurrentPage = 0;

    /**
     * 用来记录点击的条目下标
     */
    private int mRemovePosition = -1;

    /**
     * Set to one by onDelete so a successful delete removes just that row; any other value redraws
     * the whole list instead.
     */
    private int mRemoveCount = 0;

    private CustomProgressDialog mProgressDialog;

    /**
     * Tab type from the arguments; it picks the title, the delete mode and the draft-specific
     * result handling.
     */
    private int mMessageType;

    private String mSearchKey;
    /**
     * Busy flags that stop a second refresh or load more from starting until loadComplete clears
     * them.
     */
    private boolean isRefresh = false;

    private boolean isLoadMore = false;

    private boolean isGetAllMessage = true;

    /**
     * 创建实例
     */
    public static MessageFragment getInstance(int messageType, String searchKey, boolean isGetAllMessage){
        // All three values go into the arguments bundle so onCreate can restore them.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SEARCH_KEY,searchKey);
        bundle.putBoolean(EXTRA_IS_GET_ALL,isGetAllMessage);
        bundle.putInt(EXTRA_MESSAGE_TYPE, messageType);
        MessageFragment messageFragment = new MessageFragment();
        messageFragment.setArguments(bundle);
        return messageFragment;
    }

    /**
     * 获取网络数据的回调方法
     */
    protected CallBack<String> callBack = new CallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            super.onSuccess(arg0);
            // The reply is parsed as a message list before dispatch, even for delete replies,
            // which only use the raw JSON below.
            ArrayList<MessageBean> messageList = MessageBean.getMessageList(arg0.result,mMessageType);
            // requestCode comes from CallBack and tells which NotificationHttp request this reply
            // belongs to.
            switch (requestCode) {
                case NotificationHttp.GET_INBOX_MESSAGE:
                    getMessagesResult(false,messageList);
                    break;

                case NotificationHttp.REQUEST_DELETE_MESSAGE:

                    try {
                        // If the reply parses as a JSON object, the success path runs and returns
                        // early; a JSONException falls through to the failure toast.
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        if(null != jsonObject){
                            Toast.makeText(getActivity(),"消息删除成功",Toast.LENGTH_SHORT).show();
                            // A single delete from onDelete removes one row in place; a batch
                            // delete redraws the list instead.
                            if(mRemoveCount == 1){
                                mMessageLV.removeListItemViewAt(mRemovePosition);
                            }else{
                                mMessageLV.notifyDataSetChanged();
                            }
                            DialogUtils.hideDialog(mProgressDialog);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getActivity(),"消息删除失败",Toast.LENGTH_SHORT).show();
                    break;
                case NotificationHttp.REQUEST_SEARCH_MESSAGE:
                    // Search results go through the same handler but replace the displayed list
                    // rather than adding to it.
                    getMessagesResult(true,messageList);
                    break;
            }
            // The dialog is hidden on every path, including the failed delete that breaks out of
            // the switch.
            DialogUtils.hideDialog(mProgressDialog);
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            super.onFailure(exception, message);
            // A failed request ends a pending refresh or load more, as a result does.
            loadComplete();
            DialogUtils.hideDialog(mProgressDialog);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers for title bar button clicks only when the host is MessageMainActivity; any
        // other host never forwards them.
        if (activity instanceof MessageMainActivity) {
            ((MessageMainActivity) activity).setOnTitleButtonClickListener(this);
        }
    }

    /**
     * 这里进行初始化操作
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the loading dialog before any view exists; the callback hides it once the first
        // page request from onCreateView finishes.
        mHttp = new NotificationHttp<String>(getActivity(), callBack);
        messageBeanList = new ArrayList<MessageBean>();
        showProgressDialog(R.string.being_load);
        Bundle bundle = getArguments();
        if(null != bundle){
            mMessageType = bundle.getInt(EXTRA_MESSAGE_TYPE);
            mSearchKey = bundle.getString(EXTRA_SEARCH_KEY);
            isGetAllMessage = bundle.getBoolean(EXTRA_IS_GET_ALL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.message_fragment_layout, container, false);
        mMessageLV = (MessageListView) parentView.findViewById(R.id.message_fragment_ListView);
        mDeleteButton = parentView.findViewById(R.id.message_fragment_delete);
        mMessageLV.setCanLoadMore(true);
        mMessageLV.setCanRefresh(true);
        mMessageLV.setEmptyView(parentView.findViewById(R.id.message_fragment_emptyHintView));
        getInternetData();
        mDeleteButton.setOnClickListener(this);
        mMessageLV.setOnItemControllListener(this);
        mMessageLV.setOnItemLongClickListener(this);
        mMessageLV.setOnRefreshAndLoadListener(this);
        return parentView;
    }

    /**
     * 获取网络数据
     */
    private void getInternetData() {
        // Pre-increments the page, so the first call asks for page 1 and each load more asks for
        // the next page. A refresh resets the counter to 0, so its request is page 1 again. A null
        // or empty key is sent as an empty string, and the last argument is 0 when all messages
        // are wanted, 1 otherwise.
        mHttp.getInboxMessage(TextUtils.isEmpty(mSearchKey) ? "" : mSearchKey,++mCurrentPage,mMessageType,isGetAllMessage ? 0:1);
    }

    private void loadComplete() {
        if(isLoadMore){
            isLoadMore = false;
            mMessageLV.onLoadMoreComplete();
        }

        if(isRefresh){
            isRefresh = false;
            mMessageLV.onRefreshComplete();
            // A refresh turns load more back on, because an earlier short page may have turned it
            // off.
            mMessageLV.setCanLoadMore(true);
        }
    }

    /**
     * 处理获取到的消息数据并刷新列表
     */
    protected void getMessagesResult(boolean isSearchResult,ArrayList<MessageBean> messageList) {
        // Runs before the short-page check so that, after a refresh, the check below can still
        // turn off the load more that loadComplete turned back on.
        loadComplete();

        // Fewer than ten items means there is no next page. For example, a page of seven items
        // turns off load more.
        if(ListUtils.getCount(messageList) < 10){
            mMessageLV.setCanLoadMore(false);
        }

        if(isSearchResult){
            mMessageLV.setData(messageList,mMessageType);
        }else{
            if(!ListUtils.isEmpty(messageList)){
                // Normal pages are added to messageBeanList, so the list grows page by page until
                // a refresh clears it.
                messageBeanList.addAll(messageList);
            }
            mMessageLV.setData(messageBeanList, mMessageType);
        }
    }

    /**
     * 进行delete指定下标的消息
     */
    @Override
    public void onDelete(View v, int position) {
        mRemovePosition = position;
        mRemoveCount = 1;
        // The id is read from the list view's own data, so the position must index that list.
        deleteMessage(mMessageLV.getList().get(position).getId());
    }

    /**
     * 全选/反全选时来改变界面信息
     */
    @Override
    public void onChecked(int chooseNum, boolean isCanCheck) {
        // The host activity is updated only when checking is allowed and the activity is still
        // running, so the select-all state in the title bar matches the list.
        if (isCanCheck) {
            MessageMainActivity activity = (MessageMainActivity) getActivity();
            if (null != activity && !activity.isFinishing()) {
                activity.switchState(true, mMessageLV.isSelectAll());
            }
        }

    }

    /**
     * 点击指定条目进行跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox check = (CheckBox) view.findViewById(R.id.message_choose);
        if(null != check){
            // A visible checkbox means selection mode, where a tap only toggles the check instead
            // of opening the message.
            if(check.getVisibility() == View.VISIBLE){
                if (check.isChecked()) {
                    check.setChecked(false);
                } else {
                    check.setChecked(true);
                }
            }else{
                Intent intent;
                Log.i("type is = ",""+((MessageBean) parent.getAdapter().getItem(position)).getMessageType());
                // Messages of type PROJECT_CHECK_DONE open the cloud check screen with that one
                // message; all other types open the list detail screen.
                if(MessageType.valueOf(((MessageBean) parent.getAdapter().getItem(position)).getMessageType())
                        == MessageType.PROJECT_CHECK_DONE){
                    intent = new Intent(getActivity(),CloudCheckObjectionSituationActivity.class);
                    intent.putExtra("messageBean",((MessageBean) parent.getAdapter().getItem(position)));
                    startActivityForResult(intent,REQUEST_READ_MESSAGE);
                }else{
                    // 此时应进行跳转到指定的消息条目界面
                    mRemovePosition = position - 1;
                    intent = new Intent(getActivity(), NotificationMessageActivity.class);
                    intent.putExtra("EXTRA_MESSAGE_LIST", mMessageLV.getList());
                    intent.putExtra("EXTRA_MESSAGE_TITLE", getTitle());
                    intent.putExtra("EXTRA_MESSAGE_POSITION", mRemovePosition);
                    intent.putExtra("EXTRA_MESSAGE_SOURCE", mMessageType);
                    startActivityForResult(intent, REQUEST_READ_MESSAGE);
                }
            }
        }
    }

    /**
     * 下拉刷新，刷新当前所在的界面
     */
    @Override
    public void onRefresh() {
        if(!isRefresh){
            mHttp.setRefresh(true);
            isRefresh = true;
            // Resets the page and clears the stored messages before the request, so the reply
            // fills the list from page 1.
            mCurrentPage = 0;
            messageBeanList.clear();
            getInternetData();
        }
    }

    /**
     * 加载更多操作，会加载当前TAB类型的消息
     */
    @Override
    public void onLoadMore() {
        if(!isLoadMore){
            // The refresh flag on the HTTP helper is set to false here and to true in onRefresh.
            mHttp.setRefresh(false);
            isLoadMore = true;
            getInternetData();
        }
    }

    /**
     * ListView长按事件，显示删除按钮，同时设置checkView为可见
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection mode starts only if the list allows long clicks, no search key is set, and the
        // delete button is not already shown. Returning false leaves the event unconsumed.
        if (mMessageLV.isCanLongClick() && (TextUtils.isEmpty(mSearchKey) && mDeleteButton.getVisibility() != View.VISIBLE)) {
            isShowCheckView(true);
        }
        return false;
    }

    /**
     * 删除按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_fragment_delete) {
            ArrayList<MessageBean> messageBeans = mMessageLV.getList();
            if(!ListUtils.isEmpty(messageBeans)){
                StringBuilder sb = new StringBuilder() ;
                // Walks the whole displayed list and joins the ids of checked messages with
                // commas. For example, checked ids 3 and 8 give "3,8".
                for(int i = 0;i < messageBeans.size();i++){
                    mRemoveCount++;
                    mRemovePosition = i;
                    MessageBean bean = messageBeans.get(i);
                    if(bean.isCheck()){
                        if(!TextUtils.isEmpty(sb)){
                            sb.append(",");
                        }
                        sb.append(bean.getId());
                    }
                }
                // If nothing is checked, a hint is shown and no request is sent.
                if(TextUtils.isEmpty(sb)){
                    ToastManager.showShort(getActivity(),R.string.message_empty_delete_hint);
                }else{
                    deleteMessage(sb);
                }
            }
        }
    }

    @Override
    public void onLeftButtonClick(View view) {
        mMessageLV.selectAll();
    }

    @Override
    public void onRightButtonClick(View view) {
        // Leaves selection mode and restores the normal list state.
        mMessageLV.setCheckBoxVisibility(View.GONE);
        isShowCheckView(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_READ_MESSAGE:
                // 草稿箱中的消息在详情页被删除
                if(mMessageType == MessageMainActivity.MESSAGE_TYPE_DRAFT && resultCode == 2){
                    messageBeanList.remove(mRemovePosition);
                    mMessageLV.setData(messageBeanList,mMessageType);
                }else if(null != data){
                    // Otherwise the list returned by the detail screen replaces both the stored
                    // and displayed lists.
                    messageBeanList = (ArrayList<MessageBean>) data.getSerializableExtra("EXTRA_MESSAGE_LIST");
                    mMessageLV.setData(messageBeanList,mMessageType);
                }
                break;
        }
    }

    /**
     * 进行删除消息
     */
    private void deleteMessage(CharSequence id) {
        // Empty ids are ignored, so no dialog appears and no request is sent.
        if (!TextUtils.isEmpty(id)) {
            showProgressDialog(R.string.being_delete);
            // The recycle tab deletes messages completely; every other tab uses the recycle-bin
            // mode.
            mHttp.deleteMessage(id.toString(),mMessageType == MessageMainActivity.MESSAGE_TYPE_RECYCLE ? NotificationHttp.DELETE_COMPLETELE : NotificationHttp.DELETE_RECYCLE_BINT);
        }
    }

    /**
     * 根据当前消息类型获取标题
     */
    private String getTitle() {
        // Stays -1 for an unknown tab type, so the method returns null and the detail screen gets
        // no title.
        int resId = -1;
            switch (mMessageType) {
                case MessageMainActivity.MESSAGE_TYPE_RECEIVE:
                    resId = R.string.inbox;
                    break;
                case MessageMainActivity.MESSAGE_TYPE_DRAFT:
                    resId = R.string.drafts;
                    break;
                case MessageMainActivity.MESSAGE_TYPE_SENT:
                    resId = R.string.outbox;
                    break;
                case MessageMainActivity.MESSAGE_TYPE_RECYCLE:
                    resId = R.string.Recycle_Bin;
                    break;
            }
        return resId != -1 ? getString(resId) : null;
    }

    /**
     * 将正在加载显示出来
     */
    private void showProgressDialog(int resId){
        // Keeps the returned dialog so the callback can hide the same instance.
        mProgressDialog = DialogUtils.showProgressDialog(getActivity(), getString(resId), true, false);
    }

    /**
     * 这里会进行数据的UI修改,分别是头部按钮（全选，反全选，取消）,ListView中的CheckBox,长按是底部显示删除键
     */
    private void isShowCheckView(boolean isShow){
        ((MessageMainActivity) getActivity()).switchState(isShow, mMessageLV
                .isSelectAll());
        // Refresh and load more are turned off while selecting, so the list cannot reload under
        // the user's checks. Leaving selection mode turns both back on.
        if(isShow){
            mMessageLV.setCheckBoxVisibility(View.VISIBLE);
            mDeleteButton.setVisibility(View.VISIBLE);
            mMessageLV.setCanRefresh(false);
            mMessageLV.setCanLoadMore(false);
        }else{
            mMessageLV.setCheckBoxVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);
            mMessageLV.setCanRefresh(true);
            mMessageLV.setCanLoadMore(true);
        }
    }
}
