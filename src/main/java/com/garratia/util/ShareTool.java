package com.garratia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import com.garratia.components.RecentContactMgr;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.common.ChatTextSizeType;
import com.garratia.sun.module.session.SessionTalkingActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Static helpers over SharedPreferences. Most app-wide values live in the file "NAONAOSHARE".
 * Per-account values use files whose names start with the account string. Every write uses
 * commit(), which writes to disk before returning.
 */
public class ShareTool {
    //用户信息 文件属性
    public static String FILE_USER_INFO = "USER_INFO";
    //私信邮件手机 文件属性
    public static String FILE_MOBILE_TIMESTAMP = "MOBILE_TIMESTAMP";
    public static String KEY_MOBILE_TIMESTAMP_LONG_MOBILE = "MOBILE_TIMESTAMP";
    public static String KEY_MOBILE_TIMESTAMP_STR_JSESSION = "MOBILE_JSESSION";
    public static String KEY_USER_INFO_NAME_POST = "USER_INFO_NAME";
    public static String KEY_USER_INFO_ID_POST = "USER_INFO_ID";

    public static String KEY_USER_INFO_POSITION_POST = "USER_INFO_POSITION";
    public static String KEY_USER_INFO_COMPANY_POST = "USER_INFO_COMPANY";
    public static String KEY_USER_INFO_EMAIL_POST = "USER_INFO_EMAIL";
    public static String KEY_USER_INFO_PHONE_POST = "USER_INFO_PHONE";
    public static String KEY_USER_INFO_PHONE_OFFICE_POST = "USER_INFO_PHONE_OFFICE";
    public static String KEY_USER_INFO_FAX_POST = "USER_INFO_FAX";
    public static String KEY_USER_INFO_BOUND_MOBILE_POST = "USER_INFO_BOUND";
    public static String KEY_USER_INFO_ADDRESS_POST = "USER_INFO_ADDRESS";
    public static String KEY_USER_INFO_POSTCODE_POST = "USER_INFO_POSTCODE";
    public static String KEY_USER_INFO_IS_FIRST_LOGIN_POST = "USER_INFO_FIRST_LOGIN";
    // 字体大小
    public static String KEY_USER_INFO_CHAT_TEXT_SIZE_POST = "USER_INFO_CHAT_TEXT_SIZE";
    //没有公开企业信息
    public static String KEY_USER_INFO_IS_OPEN_COMPANY_POST = "USER_INFO_IS_OPEN_COMPANY";

    public static String VALUE_USER_INFO_CHAT_TEXT_SIZE_SMALL = "VALUE_USER_INFO_CHAT_TEXT_SIZE_SMALL";
    public static String VALUE_USER_INFO_CHAT_TEXT_SIZE_NORMAL = "VALUE_USER_INFO_CHAT_TEXT_SIZE_NORMAL";
    public static String VALUE_USER_INFO_CHAT_TEXT_SIZE_LARGE = "VALUE_USER_INFO_CHAT_TEXT_SIZE_LARGE";

    // 组织机构更新的时间戳
    public static String KEY_USER_INFO_ORG_TIMESTAMP_POST = "USER_INFO_ORG_TIMESTAMP";

    /**
     * 通讯录更新的时间戳
     */
    public static String KEY_USER_INFO_USERS_TIMESTAMP_POST = "USER_INFO_USERS_TIMESTAMP";
    //名片夹首页更新时间戳
    public static String KEY_BUSINESS_CARD_HOME_TIMESTAMP = "KEY_BUSINESS_CARD_HOME_TIMESTAMP";
    //服务器消息
    public static String SERVERMEGCOUNT = "SERVERMEGCOUNT";


    /**
     * 保存要更新头像的用户信息的方法
     */
    public static void setNeedHeadupdate(Context context, String id) {
        // An empty id clears the whole pending list instead of adding an entry. id must not be
        // null, since equals is called on it.
        if (id.equals("")) {
            SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
            Editor editor = pre.edit();
            editor.putString("needheadupdate", "");
            editor.commit();
            return;
        }
        String headstr = getNeedHeadupdate(context);
        // The duplicate check is a substring match on the comma-joined string. With "12,345"
        // stored, id "34" counts as present and is not added.
        if (headstr.contains(id)) {
            return;
        }
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        // The list is comma-separated with no leading comma, so "" plus "7" gives "7", then adding
        // "9" gives "7,9".
        if (headstr.equals("")) {
            editor.putString("needheadupdate", id);
        } else {
            editor.putString("needheadupdate", headstr + "," + id);
        }
        editor.commit();
    }

    /**
     * This replaces the stored list entirely. A null or empty list stores "", which clears it.
     */
    public static void setNeedHeadupdateList(Context context, List<String> list) {
        StringBuffer headstr = new StringBuffer();
        if (list != null && list.size() >= 1) {
            for (int i = 0; i < list.size(); i++) {
                headstr.append("," + list.get(i));
            }
            // Each element is written with a leading comma, so the first character is dropped:
            // ["a","b"] becomes ",a,b", then "a,b". A list holding one empty string yields ",", of
            // length 1, which is kept as is.
            if (headstr.length() > 1) {
                headstr.deleteCharAt(0);
            }
        }
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putString("needheadupdate", headstr.toString());
        editor.commit();
    }

    /**
     * Only the map keys are stored and the values are ignored. The map must not be null. The
     * output format matches setNeedHeadupdateList.
     */
    public static void setNeedHeadupdateHashmap(Context context, HashMap<String, String> map) {
        StringBuffer headstr = new StringBuffer();
        Iterator<Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            headstr.append("," + entry.getKey());
        }
        if (headstr.length() > 1) {
            headstr.deleteCharAt(0);
        }
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putString("needheadupdate", headstr.toString());
        editor.commit();
    }

    /**
     * 返回要更新头像的用户信息的方法
     */
    public static HashMap<String, String> getNeedHeadupdateHashmap(Context context) {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        String headstr = getNeedHeadupdate(context);
        // An empty stored string splits into one empty element, so the map then holds a single ""
        // key rather than being empty.
        String[] ids = headstr.split(",");
        if (ids.length >= 1) {
            for (int i = 0; i < ids.length; i++) {
                hashmap.put(ids[i], "");
            }
        }
        return hashmap;
    }

    /**
     * 返回要更新头像的用户信息的方法
     */
    public static String getNeedHeadupdate(Context context) {
        String headstr = "";
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        if (pre != null) {
            headstr = pre.getString("needheadupdate", "");
        }
        return headstr;
    }

    /**
     * 存储是否更新版本
     */
    public static void setNewVersion(Context context, boolean newversion) {
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("newversion", newversion);
        editor.commit();
    }

    /**
     * 读取是否更新版本
     */
    public static boolean getNewVersion(Context context) {
        boolean newversion = false;
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        if (pre != null) {
            newversion = pre.getBoolean("newversion", false);
        }
        return newversion;
    }

    /**
     * 存储私信数量
     */
    public static void setTalknum(Context context, int talknum) {
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putInt("talknum", talknum);
        editor.commit();
    }

    /**
     * 读取私信数量
     */
    public static int getTalknum(Context context) {
        int talknum = 0;
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        if (pre != null) {
            talknum = pre.getInt("talknum", 0);
        }
        return talknum;
    }

    /**
     * 存储BG默认的头像
     */
    public static void setDefaultHeadpath(Context context, String path) {
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putString("defaultheadpath", path);
        editor.commit();
    }

    /**
     * 提取BG默认的头像
     */
    public static String getDefaultHeadpath(Context context) {
        String path = "";
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        if (pre != null) {
            // The default here is null, so this returns null, not "", when no path was ever
            // stored.
            path = pre.getString("defaultheadpath", null);
        }
        return path;
    }

    /**
     * 存储好友助手新消息
     */
    public static void setFriendAssistant(Context context, int num) {
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putInt("friendAssistant", num);
        // Every call marks hasfriendAssistant true, even with num 0. No method in this class sets
        // it back to false.
        editor.putBoolean("hasfriendAssistant", true);
        editor.commit();
    }

    /**
     * 提取好友助手新消息
     */
    public static int getFriendAssistant(Context context) {
        int num = 0;
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        if (pre != null) {
            num = pre.getInt("friendAssistant", 0);
        }
        return num;
    }

    /**
     * 是否有好友助手新消息
     */
    public static boolean getHasFriendAssistant(Context context) {
        boolean b = false;
        SharedPreferences pre = context.getSharedPreferences("NAONAOSHARE", Context.MODE_PRIVATE);
        if (pre != null) {
            b = pre.getBoolean("hasfriendAssistant", false);
        }
        return b;
    }

    /**
     * 读取群组屏蔽列表
     */
    public static List<String> getGroupSlienceList(Context context, String userAccount) {
        // This reads the file "SELIENCE_SHARE" with no account prefix. userAccount is not used
        // here.
        SharedPreferences pre = context.getSharedPreferences("SELIENCE_SHARE", Context.MODE_PRIVATE);
        List<String> mlist = new ArrayList<String>();
        if (pre != null) {
            Map<String, Boolean> map = (Map<String, Boolean>) pre.getAll();
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                // Every value in the file is cast to boolean. A value of another type throws
                // ClassCastException.
                boolean isselience = (boolean) val;
                if (isselience) {
                    mlist.add((String) key);
                }
            }
        } else {
            // Callers must handle a null list coming from this branch.
            mlist = null;
        }
        return mlist;
    }

    /**
     * 删除群组屏蔽列表
     */
    public static boolean delGroupSlienceItem(Context context, String gxinid, String userAccount) {
        boolean issuc = false;
        // The file is named account + "SELIENCE_SHARE" and the key is the group id.
        SharedPreferences pre = context.getSharedPreferences(userAccount + "SELIENCE_SHARE", Context.MODE_PRIVATE);
        if (pre != null) {
            Editor editor = pre.edit();
            editor.remove(gxinid);
            editor.commit();
            issuc = true;
        }
        return issuc;
    }

    /**
     * 存群组屏蔽列表
     */
    public static boolean addGroupSlienceItem(Context context, String gxinid, String userAccount, boolean selience) {
        boolean issuc = false;
        // Passing false removes the key instead of storing false, so the per-account file only
        // holds true entries for groups.
        if (!selience) {
            issuc = delGroupSlienceItem(context, gxinid, userAccount);
            return issuc;
        }
        SharedPreferences pre = context.getSharedPreferences(userAccount + "SELIENCE_SHARE", Context.MODE_PRIVATE);
        if (pre != null) {
            Editor editor = pre.edit();
            editor.putBoolean(gxinid, true);
            editor.commit();
            issuc = true;
        }
        return issuc;
    }

    /**
     * 存储登录错误次数
     */
    public static void setLoginDenyTime(Context context, int count, String userAccount) {
        // The error count is kept in the same per-account file as the group silence entries, under
        // the key "errorTime".
        SharedPreferences pre = context.getSharedPreferences(userAccount + "SELIENCE_SHARE", Context.MODE_PRIVATE);
        if (pre != null) {
            Editor editor = pre.edit();
            editor.putInt("errorTime", count);
            editor.commit();
        }
    }

    /**
     * 提取登录错误次数
     */
    public static int getLoginDenyTime(Context context, String userAccount) {
        SharedPreferences pre = context.getSharedPreferences(userAccount + "SELIENCE_SHARE", Context.MODE_PRIVATE);
        return pre.getInt("errorTime", 0);
    }

    /**
     * 存储群组创建状态
     */
    public static void setIsGroupCreate(Context context, String userAccount, boolean isCreate) {
        // This is the per-account file account + "USER_INFO", separate from the shared
        // FILE_USER_INFO file.
        SharedPreferences pre = context.getSharedPreferences(userAccount + "USER_INFO", Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putBoolean("isGroupCreate", isCreate);
        editor.commit();
    }

    /**
     * 提取群组创建状态
     */
    public static boolean getIsGroupCreate(Context context, String userAccount) {
        SharedPreferences pre = context.getSharedPreferences(userAccount + "USER_INFO", Context.MODE_PRIVATE);
        return pre.getBoolean("isGroupCreate", false);
    }

    /**
     * 读取string 类型的数据
     */
    public static String getShareStr(Context context, String FILE_KEY, String valuekey) {
        SharedPreferences pre = context.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        // A missing key returns "".
        return pre.getString(valuekey, "");
    }

    /**
     * 用来保存不同人，在某地方的特定数值信息
     */
    public static String getPersonKey(Context context) {
        // The key is the account, then Class.toString(), then the activity title when it is
        // non-empty. For example, account "u1" and class com.a.Main titled "Chat" give "u1class
        // com.a.MainChat". The same screen with a different title therefore gets a separate key.
        String key = Agreement.getaccount(context) + context.getClass();

        if (context instanceof Activity) {
            CharSequence text = ((Activity) context).getTitle();
            if (!TextUtils.isEmpty(text)) {
                key += text.toString();
            }
        }

        return key;
    }

    /**
     * 用来保存不同人，在某地方的特定数值信息
     */
    public static String getPersonKey(Context context, String cls) {
        // The title is not used here; cls is appended after the class name.
        String key = Agreement.getaccount(context) + context.getClass() + cls;
        return key;
    }

    /**
     * 存储string 类型的数据
     */
    public static void setShareStr(Context context, String FILE_KEY, String valuekey,
                                   String s) {
        SharedPreferences pre = context.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putString(valuekey, s);
        editor.commit();
    }

    /**
     * 保存IM服务器的IP地址已经获取IP的系统的时间
     */
    public static void setIM_IP(Context context) {
        // The time is stored as milliseconds since the epoch in decimal. Both keys are built from
        // the static field Agreement.account.
        setShareStr(context, FILE_USER_INFO, Agreement.account + "_UPDATE_TIME", String.valueOf(new Date().getTime()));
        setShareStr(context, FILE_USER_INFO, Agreement.account + "IM_IP", Agreement.IM_IP);
    }

    /**
     * getIM_IP 根据当天时间获取IP
     */
    public static String getIM_IP(Context context) {
        String time = getShareStr(context, FILE_USER_INFO, Agreement.account + "_UPDATE_TIME");
        // The cached IP is returned only if it was saved on a date DateTool.isToday accepts;
        // otherwise null is returned. A stored time that is not numeric makes parseLong throw.
        if (!TextUtils.isEmpty(time)) {
            Date date = new Date(Long.parseLong(time));
            if (DateTool.isToday(date)) {
                return getShareStr(context, FILE_USER_INFO, Agreement.account + "IM_IP");
            }
        }
        return null;
    }

    /**
     * Numbers are joined with "&", so ["1","2"] is stored as "1&2". phones must not be null. The
     * key is prefixed with the current account.
     */
    public static void saveMyPhoneList(Context context, String FILE_KEY, List<String> phones) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phones.size(); i++) {
            sb.append(phones.get(i));
            if (i != phones.size() - 1) {
                sb.append("&");
            }
        }
        SharedPreferences pre = context.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        pre.edit().putString(Agreement.getaccount(context) + KEY_USER_INFO_PHONE_OFFICE_POST, sb.toString()).commit();
    }

    public static List<String> getMyPhoneList(Context context, String FILE_KEY) {
        List<String> phoneList = new ArrayList<String>();
        SharedPreferences pre = context.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        String content = pre.getString(Agreement.getaccount(context) + KEY_USER_INFO_PHONE_OFFICE_POST, "");
        // Without "&", the whole content becomes a single entry, including "" when nothing is
        // stored, so the returned list is never empty. With "&", empty pieces are dropped.
        if (content != null && content.contains("&")) {
            String[] phones = content.split("&");
            for (String phone : phones) {
                if (phone.length() > 0)
                    phoneList.add(phone);
            }
        } else {
            phoneList.add(content);
        }
        return phoneList;
    }

    public static ChatTextSizeType getChatTextSizeType(Context context) {
        // The size is stored as an integer string under getPersonKey. An empty value maps to 0,
        // and a non-numeric value makes parseInt throw NumberFormatException.
        String sizeType = getShareStr(context, FILE_USER_INFO, getPersonKey(context));
        return ChatTextSizeType.valueOf(TextUtils.isEmpty(sizeType) ? 0 : Integer.parseInt(sizeType));
    }

    /**
     * 取企业通讯录更新时间戳
     */
    public static String getUpdateOrgTimestamp(Context context) {
        // This getter, the other two timestamp getters and getChatTextSizeType all read the same
        // key, getPersonKey(context). For the same context they return the same stored value.
        String updateOrgTimestamp = getShareStr(context, FILE_USER_INFO,
                getPersonKey(context));
        return updateOrgTimestamp;
    }

    /**
     * 取公共通讯录更新时间戳
     */
    public static String getUpdateUsersTimestamp(Context context) {
        String updateUsersTimestamp = getShareStr(context, FILE_USER_INFO,
                getPersonKey(context));
        return updateUsersTimestamp;
    }

    /**
     * 获取更新时间戳
     */
    public static String getUpdateTimestamp(Context context) {
        String timeStamp = getShareStr(context, FILE_USER_INFO,
                getPersonKey(context));
        return timeStamp;
    }

    public static void setUpdateTimestamp(Context context, String timeStamp) {
        SharedPreferences pre = context.getSharedPreferences(FILE_USER_INFO, Context.MODE_PRIVATE);
        Editor edit = pre.edit();
        // The value is written under getPersonKey(context), so only a read from a context of the
        // same class and title finds it.
        edit.putString(getPersonKey(context), timeStamp).commit();
    }

    /**
     * Opens the chat screen with the extras "chat_MSG", "serverId", "flag" and "mark". The contact
     * is recorded as recent after startActivity is called.
     */
    public static void sendMessage(Context context, String name, String username, int serverId, boolean isShowAssociate) {
        Intent talking = new Intent(context, SessionTalkingActivity.class);
        Bundle mBundle = new Bundle();
        ChatEntity bean = new ChatEntity();
        bean.setUserImage(1);
        bean.setName(name);
        bean.setUsername(username);
        bean.setWhophoto(Agreement.getaccount(context));
        mBundle.putSerializable("chat_MSG", bean);
        talking.putExtras(mBundle);
        talking.putExtra("serverId", serverId);
        talking.putExtra("flag", true);
        talking.putExtra("mark", isShowAssociate);
        context.startActivity(talking);
        RecentContactMgr.INSTANCE.add(bean.getUsername());
    }

    /**
     * 清除未读短信
     */
    public static void setMsgCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(SERVERMEGCOUNT, Context.MODE_PRIVATE);
        // Always stores 0 whatever count is passed, so this clears the unread count.
        sp.edit().putInt(SERVERMEGCOUNT, 0).commit();
    }

    /**
     * 获取未读短信
     */
    public static int getMsgCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SERVERMEGCOUNT, Context.MODE_PRIVATE);
        return sp.getInt(SERVERMEGCOUNT, 0);
    }

}
