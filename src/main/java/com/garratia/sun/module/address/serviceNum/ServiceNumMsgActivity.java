/*
 * Shows the chat screen for one service-number conversation, built on TalkingActivity. onCreate
 * reads the conversation entity from the "chat_MSG" intent extra, loads the first page of stored
 * history into chatList, builds the list UI and registers a broadcast receiver for IM events. The
 * receiver turns each broadcast it handles into a handler1 message with a what code from 0 to 5,
 * so list changes run on the thread that created the activity; sending does the same, broadcasting
 * the outgoing text and then posting what 3 to show it locally. chatList, chatAdapter and records
 * are shared by all these paths, and onDestroy undoes the receiver registration and stops the
 * status thread.
 */
package com.garratia.sun.module.address.serviceNum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garratia.Assistant.ConInfo;
import com.garratia.Assistant.Sendstatus;
import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.Assistant.SessionHelper;
import com.garratia.adapter.PublicNumChatAdapter;
import com.garratia.components.PullDownView;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.easyncim.IMService;
import com.garratia.easyncim.XMPPMindBean;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.ChatMsgState;
import com.garratia.sun.common.ChatMsgType;
import com.garratia.sun.module.address.publicNum.PublicNumInfoActivity;
import com.garratia.sun.module.session.TalkingActivity;
import com.garratia.util.SessionUtil;
import com.garratia.util.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 订阅号聊天消息界面
 */
public class ServiceNumMsgActivity extends TalkingActivity {
    /**
     * Backing list for chatAdapter: getMoreData inserts older pages at the front and update_item
     * appends new messages at the end, so rows appear in that order.
     */
    private List<ChatEntity> chatList = new ArrayList<ChatEntity>();

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
     * still points to this object, so a newer instance keeps its own reference.
     */
    public static ServiceNumMsgActivity serviceNumMsgActivity = null;

    /**
     * 聊天内容Adapter
     */
    public PublicNumChatAdapter chatAdapter = null;

    private SessionHelper sessionhelper;

    /**
     * Singleton watcher whose thread is started in initImdata, fed each incoming message in
     * handler case 0 and stopped in onDestroy.
     */
    private Sendstatus status;

    /**
     * Delete callback built in init_adapter and passed to every adapter instance.
     */
    private SessionAdapterHelper.DeleteUpdate update;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendtalk_layout);
        serviceNumMsgActivity = ServiceNumMsgActivity.this;
        sessionhelper = new SessionHelper(this);
        cBean = new ChatBean(this);
        // records must be set here before initImdata, because initImdata reads it for
        // mCallMeMessageId before reading the extra again.
        records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");
        // History and page counts are loaded before initview builds the screen.
        initImdata();
        initview();
        ivTitleMore.setImageResource(R.drawable.selector_session_person_info);
        recieve();
    }

    @Override
    public void tan_info(View view) {
        // Tapping the title info icon opens the service-number profile through check_info.
        check_info();
    }

    /**
     * 注册所需的所有广播；
     */
    @Override
    public void recieve() {
        // Only five of these actions are handled in onReceive; broadcasts for the others arrive
        // but are ignored there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garratia.easync.msgchat");
        filter.addAction("com.garratia.easync.getalreadyread");
        filter.addAction("com.garratia.easync.msgsendResult");
        filter.addAction("com.garratia.easync.calllogmsgsystem");
        filter.addAction("com.garratia.easync.friendfeedbackmsgsystem");
        filter.addAction("com.garratia.easync.clearchatlog");
        filter.addAction("com.garratia.easync.exitmsgchatgroup");
        filter.addAction("com.garratia.easync.conflict");
        filter.addAction("com.garratia.easync.msggroupchatoffline");
        // The permission argument limits delivery to senders that hold the IM broadcast
        // permission.
        this.registerReceiver(msgReceiver, filter, "com.garratia.sun.permission.IM_BROADCAST", null);
    }

    /**
     * 初始化所有数据；
     */
    @Override
    public void initImdata() {
        getIntent().getIntExtra("groupType", 0);
        // Uses the records read in onCreate, which is why onCreate sets records before calling
        // this method.
        mCallMeMessageId = SettingInfo.getCallMeMessageId(this, records);
        records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");
        cBean = new ChatBean(this);
        // Loads page nowpage of at most VIEW_COUNT stored messages for this conversation's
        // username.
        chatList = cBean.getChatLoglist(records.getUsername(), nowpage, VIEW_COUNT, true);

        int totalnum = cBean.getRecordcount(records.getUsername());
        // Ceiling division with a floor of one page: if VIEW_COUNT were 20, 45 records give
        // 45/20+1 = 3 pages, 40 give 2, and 0 gives 0, raised to 1.
        if (totalnum % VIEW_COUNT == 0) {
            totalpage = totalnum / VIEW_COUNT;
            if (totalpage < 1)
                totalpage = 1;
        } else {
            totalpage = totalnum / VIEW_COUNT + 1;
        }
        // Static IMService fields: nowusername names the open conversation, and nomind is set true
        // here and in onResume and false in onPause.
        IMService.nowusername = records.getUsername();
        IMService.nomind = true;

        status = Sendstatus.getIntance();
        status.setIsrun(true);// 开启状态监听线程
        // The thread watches this username until onDestroy calls setIsrun(false).
        status.startthethread(records.getUsername());

    }

    /**
     * 添加新的消息体；
     */
    @Override
    public void update_item(ChatEntity chatEntity) {
        // A message with a null or empty nickname takes the conversation's name, so every row has
        // a name to show.
        if (chatEntity.getName() == null || chatEntity.getName().equals("")) {
            // 如果没有昵称这样直接给他昵称设置
            chatEntity.setName(records.getName());
        }
        chatList.add(chatEntity);
        // A new adapter over the same chatList is built and set for each message, then the list
        // jumps to the last row so the new message is visible.
        chatAdapter = new PublicNumChatAdapter(this, UserName_ForRecord, chatList, chatListView, update, sessionhelper, mCallMeMessageId);
        chatListView.setAdapter(chatAdapter);
        chatListView.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * 初始化UI数据源；
     */
    @Override
    public void init_adapter() {
        update = new SessionAdapterHelper.DeleteUpdate() {
            @Override
            public void updatelist(int index) {
                // theLast must be computed before the removal shrinks the list: in a three-item
                // list, deleting index 2 gives true.
                boolean theLast = chatList.size() - 1 == index ? true : false;

                ChatEntity beans = chatList.remove(index);
                chatAdapter.notifyDataSetChanged();

                ChatEntity beans2 = null;
                // The row before the deleted one is passed as the new neighbour; deleting index 0
                // leaves beans2 null, deleting index 2 passes the item now at index 1.
                if (index - 1 >= 0 && chatList.size() > index - 1) {
                    beans2 = chatList.get(index - 1);
                }
                // Removes the stored record by GUID, so the database matches the list that was
                // just updated.
                cBean.deletethelast(beans.getGuid(), beans2, theLast);
            }
        };
        // UserName_ForRecord must be set before the adapter that takes it is built.
        UserName_ForRecord = records.getUsername();
        chatAdapter = new PublicNumChatAdapter(this, UserName_ForRecord, chatList, chatListView, update, sessionhelper, mCallMeMessageId);
        chatListView.setAdapter(chatAdapter);
        chatListView.setDivider(null);
        chatListView.setSelection(chatAdapter.getCount() - 1);// 默认选中最后一行
        /**
         * 初始化listView数据源
         */
        mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                getMoreData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mPullDownView.enableAutoFetchMore(false, 0);
        mPullDownView.enableLoadMore(false);
        mPullDownView.notifyDidDataLoad(false);

    }

    /**
     * 下拉刷新人员绑定；
     */
    private void getMoreData() {
        // Loads the next older page only while pages remain: with nowpage 1 and totalpage 3 it
        // reads page 2 and puts it before the current rows.
        if (nowpage < totalpage) {
            nowpage++;
            List<ChatEntity> list = cBean.getChatLoglist(records.getUsername(), nowpage, VIEW_COUNT, true);
            chatList.addAll(0, list);
        }
        chatAdapter.notifyDataSetChanged();
        // Called even when no page was added, so the refresh indicator always finishes.
        mPullDownView.notifyDidRefresh(chatList.isEmpty());
    }

    /**
     * Marks every listed GUID in the comma-separated message with state 3; the map removes
     * duplicate GUIDs, and each key is dropped after its first match, so only the first row with a
     * given GUID changes.
     */
    public void updatestatus(String message) {
        String bodylist[] = message.split(",");
        HashMap<String, String> mapdata = new HashMap<String, String>();
        if (bodylist.length != 0) {
            for (String guid : bodylist) {
                mapdata.put(guid, guid);
            }
            for (int i = 0; i < chatList.size(); i++) {
                ChatEntity bean = chatList.get(i);
                if (mapdata.containsKey(bean.getGuid())) {
                    bean.setState(3);
                    chatList.set(i, bean);
                    mapdata.remove(bean.getGuid());
                }
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 面对单聊时候发送消息；
     */
    @Override
    public void send_intent(final String sendContent, final String showContent) {
        Intent intent = new Intent("com.garratia.easync.msgsend");
        Bundle bundle = new Bundle();
        // The 32-character dash-free UUID is the message key; the send result broadcast returns it
        // as "forsearch" so forsearch can update that row's state.
        String guids = UUID.randomUUID().toString().replaceAll("-", "");
        // The shared records entity is changed in place to carry this message's GUID, type and
        // content, and is then sent inside the broadcast.
        records.setGuid(guids);
        records.setMess_type(0);
        records.setContent(sendContent);
        bundle.putString("to", records.getUsername());
        bundle.putString("msg", sendContent);
        bundle.putString("forsearch", guids);
        records.setWhophoto(Agreement.getaccount(this));
        records.toString();
        bundle.putSerializable("chat_MSG", records);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        // The broadcast carries sendContent, while the local row shows showContent under the same
        // GUID.
        send(showContent, guids);
    }

    public void send(final String sendContent, final String guid) {
        // The worker thread only posts what 3, so addmessages itself runs in handler1 on the
        // activity's thread.
        new Thread() {
            public void run() {
                Message msg = new Message();
                ConInfo bean = new ConInfo();
                bean.setContent(sendContent);
                bean.setGuid(guid);
                msg.obj = bean;
                msg.what = 3;
                handler1.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 查看群组或对方个人信息；
     */
    @Override
    public void check_info() {
        Intent groupinfo = new Intent(this, PublicNumInfoActivity.class);
        groupinfo.putExtra("chat_MSG", records);
        // Passes on the caller's publicActiveStatus extra, or 0 when it is missing.
        groupinfo.putExtra("publicActiveStatus", getIntent().getIntExtra("publicActiveStatus", 0));
        startActivity(groupinfo);
    }

    /**
     * 消息接收广播
     */
    protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.garratia.easync.msgsendResult")) {
                try {
                    int result = intent.getIntExtra("result", -1);
                    String forsearch = intent.getStringExtra("forsearch");
                    Message msg = Message.obtain();
                    // The integer result maps to a ChatMsgState: SUCCESS posts what 1, FAILURE
                    // posts what 2, and any other state posts nothing; exceptions thrown while
                    // reading or mapping are caught and the broadcast is dropped.
                    switch (ChatMsgState.valueOf(result)) {
                        case SUCCESS: {// 发送成功；
                            msg.what = 1;
                            msg.obj = forsearch;
                            handler1.sendMessage(msg);
                            break;
                        }
                        case FAILURE: {// 发送失败
                            msg.what = 2;
                            msg.obj = forsearch;
                            handler1.sendMessage(msg);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            } else if (action.equals("com.garratia.easync.msgchat")) {
                ChatEntity bean = (ChatEntity) intent.getSerializableExtra("chat_MSG");
                // Only messages for this conversation that have content are forwarded to the list.
                if (bean.getUsername().equals(records.getUsername()) && bean.getContent() != null) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = bean;
                    handler1.sendMessage(msg);
                }
            } else if (action.equals("com.garratia.easync.clearchatlog")) {
                String mobile = intent.getStringExtra("mobile");
                // The clear request applies only when its mobile extra matches this conversation's
                // username.
                if (mobile.equals(records.getUsername())) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = mobile;
                    handler1.sendMessage(msg);
                }
            } else if (action.equals("com.garratia.easync.msggroupchatoffline")) {
                // The whole offline batch is posted; handler case 5 keeps only the entries for
                // this conversation.
                List<ChatEntity> runlist = (ArrayList<ChatEntity>) intent.getSerializableExtra("chat_MSG");
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = runlist;
                handler1.sendMessage(msg);
            } else if (action.equals("com.garratia.easync.conflict")) {
                // A conflict broadcast closes the screen, and onDestroy then runs its cleanup.
                finish();
            }
        }
    };

    /**
     * 消息更新handle; handler msg.what消息统一标识；
     */
    public Handler handler1 = new Handler() {
         @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
					/* 接收到了聊天信息 */
                    ChatEntity bean = (ChatEntity) msg.obj;
                    update_item(bean);// 添加数据源
                    status.offer(bean);// 放入监听队列
                    break;
                }
                case 1: {
                    String forsearch_success = (String) msg.obj;
                    // Rows whose GUID matches the send result take state 1 on success and state 2
                    // on failure.
                    forsearch(forsearch_success, 1);
                    break;
                }
                case 2: {
                    String forsearch_faild = (String) msg.obj;
                    forsearch(forsearch_faild, 2);
                    break;
                }
                case 3: {
                    addmessages(false, (ConInfo) msg.obj, "", null, 0, 1, "", 0);
                    break;
                }
                case 4:
                    // Clears only the rows in memory; what is stored is not touched here.
                    chatList.clear();
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    List<ChatEntity> runlist = (ArrayList<ChatEntity>) msg.obj;
                    String name = records.getName();
                    if (runlist != null) {
                        for (int i = 0; i < runlist.size(); i++) {
                            ChatEntity beanChatEntity = runlist.get(i);
                            // Each offline entry for this username is added with the conversation
                            // name and its own time, id and image, passing true where the local
                            // send in case 3 passes false.
                            if (beanChatEntity.getUsername().equals(records.getUsername())) {
                                ConInfo cons = new ConInfo();
                                cons.setContent(beanChatEntity.getContent());
                                addmessages(true, cons, name, beanChatEntity.getChatTime(), beanChatEntity.getNnid(), beanChatEntity.getUserImage(), "", 0);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the status thread is stopped and the static handle
        // is cleared, so no broadcast reaches a destroyed screen.
        unregisterReceiver(msgReceiver);
        status.setIsrun(false);
        if (serviceNumMsgActivity == this) {
            serviceNumMsgActivity = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen turns nomind off and stops any voice clip the adapter is playing.
        IMService.nomind = false;
        if(chatAdapter.mVoiceManage != null){
            chatAdapter.mVoiceManage.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        forwardMessageIfNecessary();
        IMService.nomind = true;
        // The title prefers the decoded group name; when it is empty, the URL-decoded conversation
        // name is used instead.
        String titleString = Tool.decodeHtmlCode(GroupBean.getGroupName(this, records.getUsername()));
        if (TextUtils.isEmpty(titleString)) {
            String name = "";
            try {
                name = URLDecoder.decode(records.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The fallback name is cut to 10 characters without an ellipsis, while a group name
            // longer than 10 shows its first 10 characters followed by "...".
            if (name.length() > 10) {
                name = name.substring(0, 10);
            }

            this.setTitle(name);// 聊天界面名字显示；
        } else {
            tvTitleLabel.setText(titleString.length() > 10 ? titleString.substring(0, 10) + "..." : titleString);
        }
        // A pending notification for this conversation is cleared from settings, and notification
        // id 2 is cancelled, because the chat is now open.
        if(records.getUsername().equals(SettingInfo.getNotification(this))){
            SettingInfo.setNotification(this, "");
            if(XMPPMindBean.mNotificationManager != null){
                XMPPMindBean.mNotificationManager.cancel(2);
            }
        }
        if(chatListView != null){
            // Redraws the visible rows so changes made while paused show up.
            chatListView.invalidateViews();
        }
    }

    public void forsearch(String forsearch, int state) {
        // Scans from the end, where recent sends sit; it does not stop at the first match, so
        // every row with that GUID takes the new state.
        for (int i = chatList.size() - 1; i >= 0; i--) {
            String guid = chatList.get(i).getGuid();
            if (guid != null && guid.equals(forsearch)) {
                chatList.get(i).setState(state);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void forwardImage(ConInfo info, String imageID) {
        // Builds the image content from imageID between a fixed prefix and suffix, shows it
        // locally, then passes the entity to sessionhelper to broadcast to this conversation.
        ChatEntity chatEntity = addmessages(false, info, "", null, 0, 1, "):)10" + imageID + "0000", ChatMsgType.IMAGE.getValue());
        sessionhelper.sendborad(chatEntity, 0, 0, info.getGuid(), "", records, false, false);
    }

    @Override
    public void button_left() {

    }

    /**
     * 接收拍照，图片和文件咋读的数据；
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The attachment panel is hidden for every result, including cancelled ones.
        rgg.setVisibility(View.GONE);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101: {// 拍照返回
                    // Camera result: a null ConInfo means no capture was found, and nothing is
                    // sent.
                    ConInfo coninfo = sessionhelper.take_capture();
                    if (coninfo != null) {
                        ChatEntity chatEntity = addmessages(false, coninfo, "", null, 0, 1, "):)10" + coninfo.getGuid() + "0000", ChatMsgType.IMAGE.getValue());
                        SessionUtil.getInstance(getApplicationContext()).sendChatFile(chatEntity, coninfo.getGuid(), coninfo.getFilepath(), records, sessionhelper, "jpg", false, false);
                    }
                    break;
                }

                case 202: {// 多图返回
                    if (data != null) {
                        // Multi-image result: each path is added as an image row and uploaded,
                        // with the isArtwork flag passed on to sendChatFile.
                        ArrayList<String> pathList = data.getStringArrayListExtra("uploadList");
                        boolean isArtwork = data.getBooleanExtra("isArtwork",false);
                        if (pathList != null) {
                            for (String path : pathList) {
                                ConInfo coninfo2 = sessionhelper.take_imagvige(path);
                                ChatEntity chatEntity2 = addmessages(false, coninfo2, "", null, 0, 1, "):)10" + coninfo2.getGuid() + "0000", ChatMsgType.IMAGE.getValue());
                                SessionUtil.getInstance(getApplicationContext()).sendChatFile(chatEntity2, coninfo2.getGuid(), path, records, sessionhelper, coninfo2.getFileType(), false, isArtwork);
                            }
                        }
                    }
                    break;
                }

                case 303: {// 选择文件
                    // File picker result: the returned intent goes to sessionhelper, which sends
                    // it to this conversation.
                    sessionhelper.sendFile(this, data, false, records);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void stopPlayVoice() {
        if(chatAdapter.mVoiceManage != null){
            chatAdapter.mVoiceManage.stop();
        }
    }


    @Override
    public void onFinishedRecord(String guid, String audioPath, int sec) {
        
    }

}
