/*
 * Wraps the group, discussion, public-account and notice endpoints behind one HttpObserve. Each
 * request method records its code in currentRequest, builds a GET URL or POST parameters, and
 * hands them to HttpThreadFactory with itself as the observer. When the factory calls back
 * handleEvent with the response text, an error flag and that same code, the matching branch parses
 * the text into beans, lists or maps. It then posts a Message whose what is that code to the
 * Handler given at construction. For most codes a nonzero error leaves obj null, while the
 * discussion, search and public-account branches deliver empty lists or maps instead.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.garratia.components.RequestMgr;
import com.garratia.dao.DBOperator;
import com.garratia.easyncim.ChatBean;
import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.jsonbeancontrol.NormalResult;
import com.garratia.mytools.Agreement;
import com.garratia.sun.bean.GroupListItem;
import com.garratia.sun.bean.StaffBean;
import com.garratia.util.JSONUtil;
import com.garratia.util.MD5;
import com.garratia.util.ShareTool;
import com.garratia.util.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jsondata.groupitem.GroupInfoBean;
import jsondata.groupitem.GroupNoticeBean;
import jsondata.groupitem.Groupgroup;
import jsondata.groupitem.PublicNumBean;
import jsondata.groupitem.PublicNumInfoBean;
import jsondata.im.GroupItem;
import jsondata.result.CodeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信录http连接
 */
public class MyGroupHttp implements HttpObserve {
    /** 我的通信录组的成员标识 */
    public static final int TO_GETGROUPMEMBERLIST = 901;
    /**
     * Each code is both the requestCode passed to HttpThreadFactory and the what of the Message
     * posted back; as case labels in handleEvent they must stay distinct.
     */
    public static final int TO_GETSAVEHTTP = 902;
    public static final int TO_CREATE_GROUP = 904;// 创建组标识
    public static final int TO_GET_GROUP_LIST = 909;
    public static final int TO_GET_GROUP_HIDDEN_LIST = 911;
    public static final int TO_GET_GROUP_OWN_DISCUSS = 912;
    public static final int TO_GET_SEARCH_REGISTER = 913;
    public static final int TO_GET_SERVICE_NUM_LIST = 914;
    public static final int TO_GET_PUBLIC_NUM_LIST = 915;
    public static final int TO_GET_PUBLIC_NUM_SEARCH = 916;
    public static final int TO_GET_PUBLIC_NUM_INFO = 917;
    public static final int TO_GET_PUBLIC_NUM_SUBSCRIBE = 919;
    public static final int TO_GET_GROUP_NOTICE_LIST = 926;
    public static final int TO_GET_GROUP_NOTICE_DELETE = 927;
    public static final int TO_GET_GROUP_NOTICE_CREAT = 928;
    public static final int TO_GET_DISCUSS_LOGO_CREATE = 929;
    public static final int TO_GET_GROUP_MEMBERS = 930;
    public static final int TO_GET_GROUP_INFO = 931;
    public static final int TO_GET_DISCUSS_MEMBERS_PLUS_LIST = 932;
    public static final int TO_GET_SESSION_ORG_LIST = 933;
    public static final int TO_GET_PUBLIC_NUM_UNSUBSCRIBE = 920;
    public static final int TO_UPDATE_GROUP_NAME = 903;// 改聊天室标识
    public static final int TO_ADD_GROUP_MEMBER = 905;// 增加组成员标识
    public static final int TO_DELETE_GROUP_MEMBER = 906;// 删除组成员标识
    public static final int TO_EXIT_GROUP = 907;// 退出组群
    public static final int TO_CREATE_DISCUSS = 908;// 创建讨论组
    public static final int TO_CLOSE_GROUP = 910;// 解散组群
    /**
     * Group type values. doGetDeleteGroupMember sends gtype "1", the same value as TYPE_GROUP, and
     * doPostCreateGroupChat treats 1 as a group and any other value as a discussion.
     */
    public static final int TYPE_GROUP = 1;// 群标识
    public static final int TYPE_DISCUSS = 2;// 讨论组标识
    public static final int TYPE_SYSTEM = 3;// 系统组标识
    /**
     * Used to read the account, device id and password through Agreement, for shared-preference
     * access, and for the database in the session-list branch.
     */
    Context con;
    /**
     * Receives the parsed responses: handleEvent posts one Message here per handled code, and none
     * for codes that reach the default branch.
     */
    Handler mHandler;
    private HttpThreadFactory httpFactory = null;
    /**
     * Code of the most recently started request, or -1 before any. Every request method overwrites
     * it and doCancel reads it, so only the latest request can be cancelled through doCancel.
     */
    private int currentRequest = -1;
    /**
     * Set by doGetSearchRegister and read when the search response arrives, stamping each
     * StaffBean. Two searches with different types in flight share this one value.
     */
    private int mGroupType;

    public MyGroupHttp(Context con, Handler mHandler) {
        super();
        this.con = con;
        this.mHandler = mHandler;
        // The factory is fetched once here and reused for every request this object starts.
        httpFactory = HttpThreadFactory.getInstance(con);
    }

    /**
     * Fetches one group's info. In handleEvent the reply is parsed straight into GroupInfoBean
     * with JSON.parseObject rather than through NormalResult.
     */
    public void getGroupInfohttp(String id) {
        currentRequest = TO_GET_GROUP_INFO;
        String url2 = String.format("http://im-server.example/SunInterface/getMyGroupUserInfo.do?id=%s", id);
        httpFactory.doGet(url2, this, TO_GET_GROUP_INFO);
    }

    /**
     * 群组成员列表
     *
     * @param id
     *            群组ID
     * @param pageIndex
     *            页码
     */
    public void getGroupMemberhttp(String id, int pageIndex) {
        // pageIndex is formatted with %s, so page 2 is sent as pageIndex=2, and the current
        // account goes in as userName. The reply is turned into a Groupgroup by
        // getrgroupdetailesult.
        currentRequest = TO_GET_GROUP_MEMBERS;
        String url2 = String.format("http://im-server.example/SunInterface/getMyGroupUserListPage.do?id=%s&pageIndex=%s&userName=%s",
                id, pageIndex, Agreement.getaccount(con));
        httpFactory.doGet(url2, this, TO_GET_GROUP_MEMBERS);
    }

    /**
     * 创建讨论组时的通信录
     *
     * @param gid
     *            群组ID
     * @param disGroupId
     *            讨论组ID
     * @param pageIndex
     *            页码
     */
    public void getCreateDiscussionGroupMembershttp(String gid, String disGroupId,
                                                    int pageIndex) {
        // Answered with the same Groupgroup parsing as the member list, but posted under
        // TO_GET_DISCUSS_MEMBERS_PLUS_LIST so the receiver can tell the two apart.
        currentRequest = TO_GET_DISCUSS_MEMBERS_PLUS_LIST;
        String url2 = String.format("http://im-server.example/SunInterface/getCreateDiscussionGroupMembers.do?gid=%s&disGroupId=%s&pageIndex=%s",
                gid, disGroupId, pageIndex);
        httpFactory.doGet(url2, this, TO_GET_DISCUSS_MEMBERS_PLUS_LIST);
    }

    /**
     * 通信录组
     *
     * @param gType
     *            组类型
     */
    public void getGroupListhttp(int gType) {
        currentRequest = TO_GET_GROUP_LIST;
        // The signature is MD5.getMD5 over imei, username and password joined as
        // imei=X&username=Y&pwd=Z. The URL carries imei and username, and the password appears
        // only through this hash.
        String code = "imei=" + Agreement.getimei(con) + "&username="
                + Agreement.getaccount(con) + "&pwd=" + Agreement.getPwd(con);
        code = MD5.getMD5(code);
        String url2 = String.format("http://im-server.example/SunInterface/getMyGroupInfoV02.do?imei=%s&username=%s&gtype=%s&code=%s&version=1.10.2.10.0",
                Agreement.getimei(con), Agreement.getaccount(con), gType, code);
        // gType is inserted as a number. On success handleEvent turns the reply's glist into a
        // tree of GroupItem through getGroupItemList.
        httpFactory.doGet(url2, this, TO_GET_GROUP_LIST);
    }

    /**
     * 获取会话群接口
     */
    public void getSessionGroupListhttp() {
        currentRequest = TO_GET_SESSION_ORG_LIST;
        // Same three-field imei/username/pwd signature as getGroupListhttp.
        String code = "imei=" + Agreement.getimei(con) + "&username="
                + Agreement.getaccount(con) + "&pwd=" + Agreement.getPwd(con);
        code = MD5.getMD5(code);
        String url2 = String.format("http://im-server.example/SunInterface/getglist.do?imei=%s&username=%s&version=1.10.2.10.0&code=%s",
                Agreement.getimei(con), Agreement.getaccount(con), code);
        // currentRequest is passed as the code; it equals TO_GET_SESSION_ORG_LIST because it was
        // set just above.
        httpFactory.doGet(url2, this, currentRequest);
    }

    /**
     * 通信录隐藏组
     */
    public void getGroupHiddenListhttp() {
        currentRequest = TO_GET_GROUP_HIDDEN_LIST;
        // Only imei and username are hashed here, with no password field. The discussion and
        // notice requests use the same two-field form, and doGetGroupClose uses key in place of
        // pwd.
        String code = "imei=" + Agreement.getimei(con) + "&username="
                + Agreement.getaccount(con);
        code = MD5.getMD5(code);
        String url2 = String.format("http://im-server.example/SunInterface/getHiddenGroupList.do?imei=%s&username=%s&version=1.10.2.10.0&code=%s",
                Agreement.getimei(con), Agreement.getaccount(con), code);
        httpFactory.doGet(url2, this, TO_GET_GROUP_HIDDEN_LIST);

    }

    /**
     * Renames a group by POST. Parameters are collected in the shared RequestMgr.INSTANCE,
     * starting with prepare() before the three pairs are put. name is marked for URL encoding, and
     * the packed string is turned into RequestParams by Tool.splitPost_url.
     */
    public void savename(String name, String id, String gType) {
        currentRequest = TO_UPDATE_GROUP_NAME;
        RequestMgr.INSTANCE.prepare();
        RequestMgr.INSTANCE.put("name", name, "id", id, "gtype", gType);
        RequestMgr.INSTANCE.setUrlEncodeKeys("name");
        RequestMgr.INSTANCE.setEncryptedKeys("key");
        String postStr = RequestMgr.INSTANCE.packPostRequest();
        RequestParams args1 = Tool.splitPost_url(postStr);
        httpFactory.doPost(Agreement.URL_UPDATE_CHAT_GROUP_NAME_HTTP, args1,
                this, TO_UPDATE_GROUP_NAME);
    }

    /**
     * Converts a JSON array of groups into GroupItem objects, recursing into subGlist whenever
     * isSum is 1, so nesting depth follows the data. Names are URL-decoded as UTF-8, e.g. A%20B
     * becomes A B. Each element has its own try, so an element with a missing field is printed and
     * skipped while the rest are kept. This includes an isSum element without subGlist. An empty
     * array gives an empty list.
     */
    private ArrayList<GroupItem> getGroupItemList(JSONArray jsonArr) {
        ArrayList<GroupItem> mDatas = new ArrayList<GroupItem>();
        JSONObject jobj = null;
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                jobj = jsonArr.getJSONObject(i);
                // isSum sets both the flag passed to GroupItem and whether children are built.
                // When it is not 1 the children argument is null, not an empty list.
                boolean isSum = jobj.getInt("isSum") == 1;
                mDatas.add(new GroupItem(jobj.getString("id"),
                        URLDecoder.decode(jobj.getString("name"), "UTF-8"),
                        null, jobj.getInt("type"), true, false, isSum, isSum ? getGroupItemList(jobj
                                .getJSONArray("subGlist"))
                                : null));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mDatas;
    }

    // 回调
    @Override
    public void handleEvent(String result, int error, int requestCode) {
        // Called with the raw text, an error flag where 0 means success, and the code given when
        // the request started. The switch routes on that code, not on currentRequest, so
        // overlapping requests are each parsed by their own branch. A fresh Message is filled on
        // every callback.
        Message msg = new Message();
        switch (requestCode) {
            case TO_GETGROUPMEMBERLIST:// 群组详情
                Groupgroup detailesult = null;
                // Group detail parsing is shared with the member-list and discuss-candidate
                // branches through getrgroupdetailesult.
                if (error == 0) {
                    detailesult = getrgroupdetailesult(result);
                }
                msg.what = TO_GETGROUPMEMBERLIST;
                msg.obj = detailesult;
                mHandler.sendMessage(msg);
                break;

            case TO_CREATE_GROUP:// 创建群组结果
                GroupItem group = null;
                if (error == 0) {
                    // Group and discussion creation both read the reply as a GroupItem through
                    // NormalResult.get.
                    group = NormalResult.get(result, GroupItem.class);
                }
                msg.what = TO_CREATE_GROUP;
                msg.obj = group;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_GROUP_LIST:
                List<GroupItem> list = null;
                if (error == 0) {
                    // Three outcomes reach the handler. A nonzero error gives null. A body that
                    // fails to parse, has a code other than 200, or has an empty glist gives an
                    // empty list. Otherwise the filled tree is sent.
                    list = new ArrayList<GroupItem>();
                    try {
                        JSONObject jobj = new JSONObject(result);
                        // glist is first read as a string, so an empty value is rejected by
                        // JSONUtil.isNotEmpty before getJSONArray is tried.
                        if (jobj.getInt("code") == 200
                                && JSONUtil
                                .isNotEmpty(jobj.getString("glist"))) {
                            list = getGroupItemList(jobj.getJSONArray("glist"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                msg.what = TO_GET_GROUP_LIST;
                // arg1 carries the error flag, letting the receiver tell a failed request (null
                // obj) from an empty result (empty list).
                msg.arg1 = error;
                msg.obj = list;
                mHandler.sendMessage(msg);
                break;
            case TO_ADD_GROUP_MEMBER: // 增加群成员
                CodeInfo codeinfo = null;
                if (error == 0) {
                    codeinfo = NormalResult.get(result, CodeInfo.class);
                }
                msg.what = TO_ADD_GROUP_MEMBER;
                msg.obj = codeinfo;
                mHandler.sendMessage(msg);
                break;
            case TO_UPDATE_GROUP_NAME:// 修改群组名称
                CodeInfo rcode = null;
                if (error == 0) {
                    // Renames are read with NormalResult.GetreSult rather than the typed
                    // NormalResult.get used by the other CodeInfo branches.
                    rcode = NormalResult.GetreSult(result);
                }
                msg.what = TO_UPDATE_GROUP_NAME;
                msg.obj = rcode;
                mHandler.sendMessage(msg);
                break;
            case TO_CREATE_DISCUSS:// 创建讨论组
                GroupItem disgroup = null;
                if (error == 0) {
                    disgroup = NormalResult.get(result, GroupItem.class);
                }
                msg.what = TO_CREATE_DISCUSS;
                msg.obj = disgroup;
                mHandler.sendMessage(msg);
                break;
            case TO_CLOSE_GROUP:// 解散群组
                CodeInfo resultclose = null;
                if (error == 0) {
                    resultclose = NormalResult.get(result, CodeInfo.class);
                }
                msg.what = TO_CLOSE_GROUP;
                msg.obj = resultclose;
                mHandler.sendMessage(msg);
                break;
            // Deleting a member and leaving a group share one parser. msg.what keeps whichever of
            // the two codes arrived, e.g. 906 for a delete.
            case TO_DELETE_GROUP_MEMBER://删除群好友
            case TO_EXIT_GROUP://退出群组
                CodeInfo results = null;
                if (error == 0) {
                    results = NormalResult.get(result, CodeInfo.class);
                }
                msg.what = requestCode;
                msg.obj = results;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_GROUP_HIDDEN_LIST:// 隐藏组
                List<GroupListItem> grouplist = null;
                if (error == 0) {
                    // Hidden groups and service numbers (below) are both read into GroupListItem
                    // lists by NormalResult.getGroupHiddenList.
                    grouplist = NormalResult.getGroupHiddenList(result);
                }
                msg.what = TO_GET_GROUP_HIDDEN_LIST;
                msg.obj = grouplist;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_GROUP_OWN_DISCUSS:// 讨论组
                // The list is created before the error check, so the handler always gets a
                // non-null list, empty on failure. If the body has no list array, disArr stays the
                // empty array made above and the loop does nothing. An entry that getString
                // rejects is logged and skipped.
                List<String> disucss = new ArrayList<String>();
                if (error == 0) {
                    JSONArray disArr = new JSONArray();
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        disArr = resultObj.getJSONArray("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < disArr.length(); i++) {
                        try {
                            disucss.add(disArr.getString(i));
                        } catch (JSONException e) {
                            Log.e(this.getClass().getName(), "解析群下的讨论组失败");
                            e.printStackTrace();
                        }
                    }
                }
                msg.what = TO_GET_GROUP_OWN_DISCUSS;
                msg.obj = disucss;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_SEARCH_REGISTER:// 模糊搜索集合
                // Also never null. Each entry must carry name, username, position, email and
                // mobile. The first entry missing one ends parsing, and the users added before it
                // are still sent.
                List<StaffBean> regiList = new ArrayList<StaffBean>();
                if (error == 0) {
                    JSONObject jObject;
                    try {
                        jObject = new JSONObject(result);
                        JSONArray jArray = jObject.getJSONArray("list");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject js = jArray.getJSONObject(i);
                            // mGroupType is read at response time, so it holds the type of the
                            // latest doGetSearchRegister call, not necessarily the one that sent
                            // this request.
                            regiList.add(new StaffBean(null,
                                    js.getString("name"), js
                                    .getString("username"), true, js
                                    .getString("position"), null, null,
                                    null, js.getString("email"), js
                                    .getString("mobile"), mGroupType));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                msg.what = TO_GET_SEARCH_REGISTER;
                msg.obj = regiList;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_SERVICE_NUM_LIST:// 获取服务号列表
                List<GroupListItem> numList = null;
                if (error == 0) {
                    numList = NormalResult.getGroupHiddenList(result);
                }
                msg.what = TO_GET_SERVICE_NUM_LIST;
                msg.obj = numList;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_PUBLIC_NUM_LIST:// 获取公众号列表
                List<PublicNumBean> list1 = null;
                if (error == 0) {
                    list1 = NormalResult.getCommonJsonObjList(
                            result, PublicNumBean.class);
                }
                // The map is built even when error is nonzero, and then list1 stays null. If the
                // body does not parse, the map holds only the keys put before the failure,
                // possibly none.
                HashMap<String, Object> map = new HashMap<String, Object>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    map.put("code", jsonObject.getInt("code"));
                    map.put("info", jsonObject.getString("info"));
                    map.put("list", list1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                msg.what = TO_GET_PUBLIC_NUM_LIST;
                msg.obj = map;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_PUBLIC_NUM_SEARCH:// 查找公众号搜索结果
                List<PublicNumBean> searchList = null;
                if (error == 0) {
                    try {
                        // The list is parsed from the URL-decoded body, while code and info below
                        // are read from the raw body.
                        searchList = NormalResult.getCommonJsonObjList(
                                URLDecoder.decode(result,"UTF-8"), PublicNumBean.class);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                HashMap<String, Object> searchmap = new HashMap<String, Object>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    searchmap.put("code", jsonObject.getInt("code"));
                    searchmap.put("info", jsonObject.getString("info"));
                    searchmap.put("list", searchList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg.what = TO_GET_PUBLIC_NUM_SEARCH;
                msg.obj = searchmap;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_PUBLIC_NUM_INFO:
                // There is no error check here: NormalResult.get is called on whatever text
                // arrived, and its result is sent as is.
                msg.what = TO_GET_PUBLIC_NUM_INFO;
                msg.obj = NormalResult.get(result, PublicNumInfoBean.class);
                mHandler.sendMessage(msg);
                break;
            case TO_GET_PUBLIC_NUM_SUBSCRIBE://订阅公众号
                msg.what = TO_GET_PUBLIC_NUM_SUBSCRIBE;
                if (error == 0) {
                    // Success is signalled by the Integer 200 in obj, and any error leaves obj
                    // null. The unsubscribe branch below works the same way.
                    msg.obj = 200;
                }
                mHandler.sendMessage(msg);
                break;
            case TO_GET_PUBLIC_NUM_UNSUBSCRIBE: //退订公众号
                msg.what = TO_GET_PUBLIC_NUM_UNSUBSCRIBE;
                if (error == 0) {
                    msg.obj = 200;
                }
                mHandler.sendMessage(msg);
                break;
            case TO_GET_GROUP_NOTICE_LIST: //公告列表
                // The map is filled from the body whatever the error flag says, but it is attached
                // to the message only when error is 0, so a failed request arrives with obj null.
                HashMap<String, Object> noticeList = new HashMap<String, Object>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    List<GroupNoticeBean> list3 = NormalResult.getCommonJsonObjList(result, GroupNoticeBean.class);
                    noticeList.put("code", jsonObject.getInt("code")); //回应信息
                    noticeList.put("info", jsonObject.getString("info")); //回应信息
                    noticeList.put("list", list3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                msg.what = TO_GET_GROUP_NOTICE_LIST;
                if (error == 0) {
                    msg.obj = noticeList;
                }
                mHandler.sendMessage(msg);
                break;
            case TO_GET_GROUP_NOTICE_DELETE: //删除群公告
                CodeInfo noticeDel = null;
                if (error == 0) {
                    noticeDel = NormalResult.get(result, CodeInfo.class);
                }
                msg.what = requestCode;
                msg.obj = noticeDel;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_GROUP_NOTICE_CREAT: //创建群公告
                CodeInfo codeNoticeCreate = null;
                if (error == 0) {
                    codeNoticeCreate = NormalResult.get(result, CodeInfo.class);
                }
                msg.what = requestCode;
                msg.obj = codeNoticeCreate;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_DISCUSS_LOGO_CREATE:
                CodeInfo discussLogoResult = null;
                // Besides error 0, this branch needs a non-empty body before parsing; otherwise
                // obj is null.
                if (error == 0 &&
                        !TextUtils.isEmpty(result)) {
                    discussLogoResult = NormalResult.get(result, CodeInfo.class);
                }
                msg.what = requestCode;
                msg.obj = discussLogoResult;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_GROUP_MEMBERS: //获取群组成员列表
                Groupgroup groupMembersResultMap = null;
                if (error == 0) {
                    groupMembersResultMap = getrgroupdetailesult(result);
                }
                msg.what = requestCode;
                msg.obj = groupMembersResultMap;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_GROUP_INFO:
                GroupInfoBean beanInfo = null;
                if (error == 0) {
                    // Parsed directly with JSON.parseObject into GroupInfoBean instead of going
                    // through NormalResult.
                    beanInfo = JSON.parseObject(result, GroupInfoBean.class);
                }
                msg.what = TO_GET_GROUP_INFO;
                msg.obj = beanInfo;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_DISCUSS_MEMBERS_PLUS_LIST: //创建讨论组获取通信录的列表
                Groupgroup discussNeedAddMembers = null;
                if (error == 0) {
                    discussNeedAddMembers = getrgroupdetailesult(result);
                }
                msg.what = requestCode;
                msg.obj = discussNeedAddMembers;
                mHandler.sendMessage(msg);
                break;
            case TO_GET_SESSION_ORG_LIST: //获取会话群列表
                List<GroupItem> sessionList = null;
                if (error == 0) {
                    // Follows the same null, empty or filled pattern as TO_GET_GROUP_LIST, but the
                    // list is flat and every item also carries the top-level code and info. code
                    // is not required to be 200 here. A JSONException on any item ends the loop,
                    // and the items already added are still delivered.
                    sessionList = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String info = jsonObject.getString("info");
                        // The database helper is used only by the type 8 cleanup below.
                        DBOperator dbOperator = new DBOperator(con);
                            if (JSONUtil.isNotEmpty(jsonObject.getString("glist"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("glist");
                                new ChatBean(con);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                    GroupItem item = new GroupItem();
                                    item.setCode(code);
                                    item.setInfo(info);
                                    item.setId(jsonObject1.getString("id"));
                                    try {
                                        item.setName(URLDecoder.decode(jsonObject1.getString("name"), "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // type decides which extra field is read: relationId for
                                    // ordinary groups, and userName for the types
                                    // ChatBean.isServiceNum accepts.
                                    int type = jsonObject1.getInt("type");
                                    item.setGroupType(type);
                                    //不是服务号
                                    if (!ChatBean.isServiceNum(type, null)) {
                                        // The relationId is also written to the user-info shared
                                        // preferences with the group id as key, overwriting any
                                        // earlier value for that group.
                                        item.setRelationId(jsonObject1.getString("relationId"));
                                        ShareTool.setShareStr(con, ShareTool.FILE_USER_INFO, item.getId(),
                                                item.getRelationId());
                                    } else {
                                        String userName = jsonObject1.getString("userName");
                                        item.setUserName(userName);
                                    }
                                    // For type 8, the per-account key account+store_group_id acts
                                    // as a one-time flag. When it is empty, it is set to the text
                                    // null and the chat rows whose guid is this group's id are
                                    // deleted. Because the stored text is then non-empty, later
                                    // responses skip the delete until the key is cleared. This
                                    // branch uses the Agreement.account field rather than
                                    // getaccount(con).
                                    if (item.getGroupType() == 8) {
                                        String str = ShareTool.getShareStr(con,
                                                ShareTool.FILE_USER_INFO,
                                                Agreement.account + "store_group_id");
                                        if (TextUtils.isEmpty(str)) {
                                            ShareTool.setShareStr(con,
                                                    ShareTool.FILE_USER_INFO,
                                                    Agreement.account + "store_group_id", "null");
                                            // 单引号转义，防止拼接 SQL 出错
                                            dbOperator.updateBySQL("delete from tb_content_chatuser where guid='"
                                                    + item.getId().replace("'", "''") +"'");
                                        }
                                    }
                                    sessionList.add(item);
                                }
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                msg.what = TO_GET_SESSION_ORG_LIST;
                // arg1 again carries the error flag, as in the group-list branch.
                msg.arg1 = error;
                msg.obj = sessionList;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }

    }

    /**
     * Thin wrapper over NormalResult.GetGroupDetailResult. It is public and serves the 901, 930
     * and 932 branches of handleEvent.
     */
    public Groupgroup getrgroupdetailesult(String result) {
        Groupgroup mgroup;
        mgroup = NormalResult.GetGroupDetailResult(result);
        return mgroup;
    }

    /**
     * 创建群联系人的方法
     *
     * @param type 创建的类型（1 为群，其他为讨论组）
     */
    public void doPostCreateGroupChat(String str, int type) {
        // Only type 1 gives TO_CREATE_GROUP (904); any other value, e.g. 2, gives
        // TO_CREATE_DISCUSS (908). Both post to the same URL, and both replies are parsed as
        // GroupItem.
        if (type == 1)
            currentRequest = TO_CREATE_GROUP;
        else
            currentRequest = TO_CREATE_DISCUSS;
        // str goes to Tool.splitPost_url unchanged; no parameters are added or signed here.
        RequestParams args1 = Tool.splitPost_url(str);
        httpFactory.doPost(Agreement.URL_CREATE_NEW_CHAT_GROUP_HTTP, args1,
                this, currentRequest);
    }

    /**
     * Same as doPostCreateGroupChat called with a type other than 1.
     */
    public void doPostCreateDiscussChat(String str) {
        currentRequest = TO_CREATE_DISCUSS;
        RequestParams args1 = Tool.splitPost_url(str);
        httpFactory.doPost(Agreement.URL_CREATE_NEW_CHAT_GROUP_HTTP, args1,
                this, TO_CREATE_DISCUSS);
    }

    /**
     * Posts a caller-built string to the add-member URL. The reply is read as CodeInfo and posted
     * under TO_ADD_GROUP_MEMBER.
     */
    public void doPostAddGroupChatMember(String str) {
        currentRequest = TO_ADD_GROUP_MEMBER;
        RequestParams args1 = Tool.splitPost_url(str);
        httpFactory.doPost(Agreement.URL_ADD_CHAT_GROUP_USER_HTTP, args1, this,
                TO_ADD_GROUP_MEMBER);
    }

    /**
     * 删除群组成员
     *
     * @param participator 要删除的成员账号
     * @param id 群组ID
     */
    public void doGetDeleteGroupMember(String participator, String id) {
        currentRequest = TO_DELETE_GROUP_MEMBER;
        RequestMgr.INSTANCE.prepare();
        // gtype is fixed to "1", the TYPE_GROUP value, whatever group the id refers to.
        RequestMgr.INSTANCE.put("id", id, "participator", participator, "gtype", "1");
        RequestMgr.INSTANCE.setEncryptedKeys("key");
        // packGetRequest yields the full GET URL from the base URL and the prepared parameters, so
        // the result goes to doGet rather than doPost.
        String reqStr = RequestMgr.INSTANCE
                .packGetRequest(Agreement.URL_DELETE_CHAT_GROUP_USER_HTTP);
        httpFactory.doGet(reqStr, this, TO_DELETE_GROUP_MEMBER);
    }

    /**
     * 获取群下面讨论组
     *
     * @param id 群组ID
     */
    public void doGetGroupOwnDiscuss(String id) {
        currentRequest = TO_GET_GROUP_OWN_DISCUSS;
        // Two-field imei/username signature. The reply's list array of strings becomes the
        // List<String> sent to the handler.
        String code = "imei=" + Agreement.getimei(con) + "&username="
                + Agreement.getaccount(con);
        code = MD5.getMD5(code);
        String url2 = String.format("http://im-server.example/SunInterface/getDiscussGroupByGid.do?imei=%s&username=%s&groupId=%s&code=%s&version=1.10.2.10.0",
                Agreement.getimei(con), Agreement.getaccount(con), id, code);
        httpFactory.doGet(url2, this, TO_GET_GROUP_OWN_DISCUSS);
    }

    public void doGetExitGroup(String id,String gtype) {
        currentRequest = TO_EXIT_GROUP;
        // Unlike doGetDeleteGroupMember, gtype comes from the caller. prepare() must run before
        // the two put calls, as in the other RequestMgr users.
        RequestMgr.INSTANCE.prepare();
        RequestMgr.INSTANCE.put("id", id);
        RequestMgr.INSTANCE.put("gtype", gtype);
        RequestMgr.INSTANCE.setEncryptedKeys("key");
        String reqStr = RequestMgr.INSTANCE.packGetRequest(Agreement.URL_EXIT_CHAT_GROUP_HTTP);
        httpFactory.doGet(reqStr, this, TO_EXIT_GROUP);

    }

    public void doGetGroupClose(String id, String groupname) {
        currentRequest = TO_CLOSE_GROUP;
        // The third field is named key, not pwd, yet it still holds Agreement.getPwd, so this hash
        // differs from the group-list one even for the same account.
        String code = "imei=" + Agreement.getimei(con) + "&username="
                + Agreement.getaccount(con) + "&key=" + Agreement.getPwd(con);
        code = MD5.getMD5(code);
        // Agreement.URL_CLOSE_CHAT_GROUP_HTTP is used as a format string and receives imei,
        // username, id, code and groupname in that order, so its placeholders must follow this
        // order.
        String url2 = String.format(Agreement.URL_CLOSE_CHAT_GROUP_HTTP,
                Agreement.getimei(con), Agreement.getaccount(con), id, code,
                groupname);
        httpFactory.doGet(url2, this, TO_CLOSE_GROUP);

    }

    /**
     * 搜索注册的用户
     *
     * @param searchKey 搜索关键字
     * @param gType    ：1·群，2·讨论组
     */
    public void doGetSearchRegister(String searchKey, String id, int gType) {
        currentRequest = TO_GET_SEARCH_REGISTER;
        // Stored for handleEvent, which attaches it to each StaffBean in the results.
        mGroupType = gType;
        String url2 = null;
        try {
            // searchKey is URL-encoded twice: a b becomes a+b and then a%2Bb. The outer call is
            // the one-argument URLEncoder.encode, which uses the platform default charset.
            url2 = String.format("http://im-server.example/SunInterface/getAllUserInfoList.do?imei=%s&username=%s&queryStr=%s&groupId=%s&version=1.10.2.10.0",
                    Agreement.getimei(con), Agreement.getaccount(con),
                    URLEncoder.encode(URLEncoder.encode(searchKey, "UTF-8")), id);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpFactory.doGet(url2, this, TO_GET_SEARCH_REGISTER);
    }

    /**
     * 获取公众号列表
     *
     * @param searchKey
     */
    public void doGetPublicNum(String searchKey) {
        currentRequest = TO_GET_PUBLIC_NUM_LIST;
        // Only the account is sent. The reply is delivered as a map of code, info and list.
        String url2 = String.format("http://im-server.example/SunInterface/getPublicAccount.do?username=%s",
                Agreement.getaccount(con));
        httpFactory.doGet(url2, this, TO_GET_PUBLIC_NUM_LIST);
    }

    /**
     * 获取搜索的公众号信息
     *
     * @param searchKey 搜索关键字
     */
    public void doGetPublicNumSearchResult(String searchKey) {
        currentRequest = TO_GET_PUBLIC_NUM_SEARCH;
        // searchKey is inserted as given. handleEvent URL-decodes the reply before parsing its
        // list.
        String url2 = String.format("http://im-server.example/SunInterface/queryPublicAccount.do?username=%s&queryStr=%s",
                Agreement.getaccount(con), searchKey);
        httpFactory.doGet(url2, this, TO_GET_PUBLIC_NUM_SEARCH);
    }

    /**
     * 获取公众号信息
     *
     * @param publicId 公众号ID
     */
    public void doGetPublicNumInfo(String publicId) {
        currentRequest = TO_GET_PUBLIC_NUM_INFO;
        // The reply is parsed into PublicNumInfoBean whatever the error flag, as noted in
        // handleEvent.
        String url2 = String.format("http://im-server.example/SunInterface/getPublicAccountDes.do?publicId=%s&username=%s",
                publicId, Agreement.getaccount(con));
        httpFactory.doGet(url2, this, TO_GET_PUBLIC_NUM_INFO);
    }

    /**
     * 订阅公众号
     *
     * @param publicId 公众号ID
     */
    public void doGetPublicNumCheck(String publicId) {
        currentRequest = TO_GET_PUBLIC_NUM_SUBSCRIBE;
        // Any successful reply, whatever its body, is reported to the handler as 200.
        String url2 = String.format("http://im-server.example/SunInterface/subscribePublicAccount.do?publicId=%s&username=%s",
                publicId, Agreement.getaccount(con));
        httpFactory.doGet(url2, this, TO_GET_PUBLIC_NUM_SUBSCRIBE);
    }

    /**
     * 退订公众号
     *
     * @param publicId 公众号ID
     */
    public void doGetPublicNumUnCheck(String publicId) {
        currentRequest = TO_GET_PUBLIC_NUM_UNSUBSCRIBE;
        String url2 = String.format("http://im-server.example/SunInterface/unsubscribePublicAccount.do?publicId=%s&username=%s",
                publicId, Agreement.getaccount(con));
        httpFactory.doGet(url2, this, TO_GET_PUBLIC_NUM_UNSUBSCRIBE);
    }

    /**
     * 获取群公告列表
     *
     * @param groupId 群组id
     */
    public void doGetGroupNoticeList(String groupId) {
        currentRequest = TO_GET_GROUP_NOTICE_LIST;
        String code = "imei=" + Agreement.getimei(con) + "&username="
                + Agreement.getaccount(con);
        code = MD5.getMD5(code);
        // Two-field signature. The reply becomes a map of code, info and a GroupNoticeBean list,
        // sent only when error is 0.
        String url2 = String.format("http://im-server.example/SunInterface/getGroupNoticeList.do?imei=%s&username=%s&groupId=%s&version=1.10.2.10.0&code=%s",
                Agreement.getimei(con), Agreement.getaccount(con), groupId, code);
        httpFactory.doGet(url2, this, TO_GET_GROUP_NOTICE_LIST);
    }

    /**
     * 删除群公告
     *
     * @param noticeId
     */
    public void doGetGroupNoticeDel(String noticeId) {
        currentRequest = TO_GET_GROUP_NOTICE_DELETE;
        String code = "imei=" + Agreement.getimei(con) + "&username="
                + Agreement.getaccount(con);
        code = MD5.getMD5(code);
        // The reply is read as CodeInfo and posted under TO_GET_GROUP_NOTICE_DELETE.
        String url2 = String.format("http://im-server.example/SunInterface/deleteGroupNotice.do?imei=%s&username=%s&noticeid=%s&version=1.10.2.10.0&code=%s",
                Agreement.getimei(con), Agreement.getaccount(con), noticeId, code);
        httpFactory.doGet(url2, this, TO_GET_GROUP_NOTICE_DELETE);
    }

    /**
     * 创建群公告
     *
     * @param groupId
     * @param manager
     * @param title
     * @param content
     * @param publicTime
     */
    public void doGetGroupNoticeCreate(String groupId, String manager,
                                       String title, String content, String publicTime) {
        currentRequest = TO_GET_GROUP_NOTICE_CREAT;
        String code = "imei=" + Agreement.getimei(con) + "&username="
                + Agreement.getaccount(con);
        code = MD5.getMD5(code);
        // Fields fill the placeholders in order: imei, username, groupId, manager, title, content,
        // publicTime and finally code. Each value is inserted as given.
        String url2 = String.format("http://im-server.example/SunInterface/addGroupNotice.do?imei=%s&username=%s&groupId=%s&manager=%s&title=%s&content=%s&publicTime=%s&version=1.10.2.10.0&code=%s",
                Agreement.getimei(con), Agreement.getaccount(con), groupId, manager,
                title, content, publicTime, code);
        httpFactory.doGet(url2, this, TO_GET_GROUP_NOTICE_CREAT);
    }

    /**
     * 生成讨论组头像
     */
    public void doGetDiscussLogoGenerate(String discussId) {
        currentRequest = TO_GET_DISCUSS_LOGO_CREATE;
        // Only imei and the discussion id are sent, with no signature. The reply is parsed only
        // when its body is non-empty.
        String urlGet = String.format("http://im-server.example/SunInterface/generateDiscussHeadPic.do?imei=%s&groupId=%s&version=1.10.2.10.0",
                Agreement.getimei(con), discussId);
        httpFactory.doGet(urlGet, this, TO_GET_DISCUSS_LOGO_CREATE);
    }

    // 取消当前请求
    public void doCancel() {
        // Nothing is cancelled before the first request. Afterwards the factory cancels by this
        // observer and the last code, and currentRequest is not reset, so repeated calls pass the
        // same code.
        if (-1 != currentRequest) {
            httpFactory.cancelHttp(this, currentRequest);
        }
    }

}
