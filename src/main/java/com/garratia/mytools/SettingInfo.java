/*
 * Stores and reads the app's local user settings in the default SharedPreferences of the Context
 * passed in, using static setter and getter pairs that share one key each. Most toggles and
 * counters put the current account string in front of a fixed suffix, so each account keeps its
 * own values, while login, device and screen values use fixed global keys. Every write calls
 * commit(), so it reaches storage before the setter returns. A few setters also copy the value
 * into static fields of Agreement. The group mention helpers keep the latest mention per group as
 * a "guid_flag" string plus its sender name and text, and isSomebodyCallMe and getCallMeMessageId
 * parse that string back.
 */
package com.garratia.mytools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garratia.Assistant.SessionHelper;
import com.garratia.im.ChatEntity;
import com.garratia.util.ShareTool;

import reconstruction.utils.DeviceUtils;

/**
 * 用户设置的本地数据
 */
public class SettingInfo {
    /**
     * Shared handle that every public method reloads from its Context before use; setCallMeContent
     * takes no Context, so it depends on setCallMeInfo having set this just before calling it.
     */
    private static SharedPreferences mPerferences = null;

    /**
     * Writes 0 under the account-specific key to mark first login as done; getFirstlogin returns 1
     * until then, so a new account or a fresh install reads as a first login.
     */
    public static void setFirstlogin(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putInt(Agreement.getaccount(con) + "firstlogin", 0);
        spEditor.commit();
    }

    public static int getFirstlogin(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        // The default of 1 stands for "not yet logged in"; only setFirstlogin ever stores 0.
        return mPerferences.getInt(Agreement.getaccount(con) + "firstlogin", 1);
    }

    public static void setMyvoices(Context con, boolean voices) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean(Agreement.getaccount(con) + "voices", voices);
        spEditor.commit();
    }

    public static boolean Hasmyvoices(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Defaults to true, so voice is on for an account that has never changed it.
        return mPerferences.getBoolean(Agreement.getaccount(con) + "voices", true);
    }

    /**
     * The flag is stored under the account plus the suffix "bbb", and HasMyVibrate must read that
     * same suffix; it defaults to true.
     */
    public static void setMyVibrate(Context con, boolean vibrate) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean(Agreement.getaccount(con) + "bbb", vibrate);
        spEditor.commit();
    }

    public static boolean HasMyVibrate(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        return mPerferences.getBoolean(Agreement.getaccount(con) + "bbb", true);
    }

    public static void setMysessionline(Context con, boolean session) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean(Agreement.getaccount(con) + "sessionline", session);
        spEditor.commit();
    }

    /**
     * Per-account flag; it reads as true until setMysessionline stores false.
     */
    public static boolean Getmysessionline(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        return mPerferences.getBoolean(Agreement.getaccount(con) + "sessionline", true);
    }

    /**
     * Besides persisting the flag, keeps Agreement.sessioffline in step as 1 for true and 0 for
     * false, so code that reads the static field sees the change without a preference lookup.
     */
    public static void setMysessioffline(Context con, boolean session) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean(Agreement.getaccount(con) + "sessioffline", session);
        spEditor.commit();
        if (session) {
            Agreement.sessioffline = 1;
        } else {
            Agreement.sessioffline = 0;
        }
    }

    public static boolean Getmysessioffline(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Reads only the stored preference, not Agreement.sessioffline; it defaults to true when
        // never set.
        return mPerferences.getBoolean(Agreement.getaccount(con) + "sessioffline", true);
    }

    public static void setMyNewInfo(Context con, boolean newInfo) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean(Agreement.getaccount(con) + "newinfo", newInfo);
        spEditor.commit();
    }

    public static boolean HasmyNewInfo(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Per-account flag that defaults to true.
        return mPerferences.getBoolean(Agreement.getaccount(con) + "newinfo", true);
    }

    public static void setMyOfflneMsg(Context con, boolean offlineMsg) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean(Agreement.getaccount(con) + "offlinemsg", offlineMsg);
        spEditor.commit();
    }

    public static boolean HasMyOfflneMsg(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Per-account flag that defaults to true.
        return mPerferences.getBoolean(Agreement.getaccount(con) + "offlinemsg", true);
    }

    /**
     * Global key with no account prefix, so one value is shared by all accounts on the device.
     */
    public static void setMyImeis(Context con, String imei) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putString("myimei", imei);
        spEditor.commit();
    }

    public static String HasmyImeis(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        // The DeviceUtils.getImei default is evaluated on every call, even when a stored value
        // exists, because Java evaluates arguments before getString runs; the stored string wins
        // whenever one is present.
        String imei = mPerferences.getString("myimei", DeviceUtils.getImei(con));
        return imei;
    }

    /**
     * Global key shared by all accounts; HasmyAccount returns an empty string when nothing has
     * been saved.
     */
    public static void setMyAccount(Context con, String account) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putString("myaccount", account);
        spEditor.commit();
    }

    public static String HasmyAccount(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        String myaccount = mPerferences.getString("myaccount", "");
        return myaccount;
    }

    public static void setMysuccess(Context con, boolean success) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean("Mysuccess", success);
        spEditor.commit();
    }

    /**
     * Defaults to false until setMysuccess stores true.
     */
    public static boolean Hasmysuccess(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        boolean Mysuccess = mPerferences.getBoolean("Mysuccess", false);
        return Mysuccess;
    }

    //是否记住密码
    public static void setisneedremberpass(Context con, boolean setisneedremberpass) {
        // Global flag; getneedremberpass defaults to true, so remembering stays on until this
        // stores false.
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean("setisneedremberpass", setisneedremberpass);
        spEditor.commit();
    }

    public static boolean getneedremberpass(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        boolean remberpass = mPerferences.getBoolean("setisneedremberpass", true);
        return remberpass;
    }

    //记住密码的本地账号
    public static void RemberMyAccount(Context con, String account) {
        // Saved under a global key exactly as given; GetMyAccount returns an empty string when
        // nothing has been saved.
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putString("rembermyaccount", account);
        spEditor.commit();
    }

    public static String GetMyAccount(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        String account = mPerferences.getString("rembermyaccount", "");
        return account;
    }

    //记住密码的本地密码
    public static void RemberMypass(Context con, String rembermypass) {
        // Also copies the value into Agreement.pass; GetMyPass reads back only the stored string,
        // or an empty string when nothing was stored.
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putString("rembermypass", rembermypass);
        spEditor.commit();
        Agreement.pass = rembermypass;
    }

    public static String GetMyPass(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        String pass = mPerferences.getString("rembermypass", "");
        return pass;
    }

    //记住密码的本地密码
    public static void Remberitempass(Context con, String remberitempass) {
        // Same pattern under the "itempass" key; because RemberMypass and this method both write
        // Agreement.pass, whichever runs last decides its value.
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putString("itempass", remberitempass);
        spEditor.commit();
        Agreement.pass = remberitempass;
    }

    public static String Getitempass(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        String pass = mPerferences.getString("itempass", "");
        return pass;
    }

    /**
     * @param con
     * @param b   经过后台的获取列表的判断
     */
    public static void setMyOrganizationList(Context con, boolean b) {
        // Stores a global, not per-account, boolean under "MyOrganizationList".
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean("MyOrganizationList", b);
        spEditor.commit();
    }

    /**
     * @param con
     * @param b   经过后台的戳获取列表的判断
     */
    public static void setMyOrganizationStamp(Context con, boolean b) {
        // Stores a global boolean under "MyOrganizationStamp", separate from the list flag above.
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean("MyOrganizationStamp", b);
        spEditor.commit();
    }

    /**
     * Per-account counter; getMyMeetingNotification returns 1 until a value has been stored.
     */
    public static void setMyMeetingNotification(Context con, int num) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putInt(Agreement.getaccount(con) + "MeetingNotification", num);
        spEditor.commit();
    }

    public static int getMyMeetingNotification(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        int num = mPerferences.getInt(Agreement.getaccount(con) + "MeetingNotification", 1 );
        return num;
    }
    /**
     * Same pattern as the meeting counter, under its own suffix and with the same default of 1.
     */
    public static void setMyCancelMeetingNotification(Context con, int num) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putInt(Agreement.getaccount(con) + "CancelMeetingNotification", num);
        spEditor.commit();
    }

    public static int getMyCancelMeetingNotification(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        int num = mPerferences.getInt(Agreement.getaccount(con) + "CancelMeetingNotification", 1);
        return num;
    }

    /**
     * Global key; HasmyviewAccount returns an empty string when unset.
     */
    public static void setMyviewAccount(Context con, String account) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putString("viewmyaccount", account);
        spEditor.commit();
    }

    public static String HasmyviewAccount(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        String myaccount = mPerferences.getString("viewmyaccount", "");
        return myaccount;
    }

    public static void setQixinSecretaryUserName(Context context, String account) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPerferences.edit();
        editor.putString("QixinSecretaryUserName", account);
        editor.commit();
    }

    public static String getQixinSecretaryUserName(Context context) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to a fixed built-in account name when no name has been stored.
        String account = mPerferences.getString("QixinSecretaryUserName", "helper_example_com");
        return account;
    }

    public static void setNotification(Context context, String notification) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPerferences.edit();
        editor.putString("notification", notification);
        editor.commit();
    }

    public static String getNotification(Context context) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the four-letter string "null", not a null reference, so callers must
        // compare against that text to detect an unset value.
        String notification = mPerferences.getString("notification", "null");
        return notification;
    }

    public static void setConflictedDialogShowed(Context context, int dialogShowed) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putInt("ConflictedDialog", dialogShowed);
        spEditor.commit();
    }

    /**
     * Returns 0 when the dialog state has never been stored.
     */
    public static int getConflictedDialogShowed(Context context) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        int n = mPerferences.getInt("ConflictedDialog", 0);
        return n;
    }

    public static void setMywidths(Context con, int mywidth) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putInt("mywidth", mywidth);
        spEditor.commit();
    }

    /**
     * 0 means no width has been stored yet; the same holds for getMyheigths.
     */
    public static int getMywidths(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        int mywidth = mPerferences.getInt("mywidth", 0);
        return mywidth;
    }

    public static void setMyheigths(Context con, int myheigth) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putInt("myheigth", myheigth);
        spEditor.commit();
    }

    public static int getMyheigths(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        int myhigth = mPerferences.getInt("myheigth", 0);
        return myhigth;
    }

    public static void setMyContacts(Context con, boolean isexit) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putBoolean("isexitmycontacts", isexit);
        spEditor.commit();
    }

    public static boolean getMyContacts(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Defaults to false when never set.
        boolean isexit = mPerferences.getBoolean("isexitmycontacts", false);
        return isexit;
    }

    /**
     * Keyed by the static Agreement.account field rather than Agreement.getaccount(con), so the
     * key follows whatever that field holds at call time; the getter defaults to 0.
     */
    public static void setMylogo_pic(Context con, int logopic) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putInt(Agreement.account + "logopic", logopic);
        spEditor.commit();
    }

    public static int getMylogo_pic(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        int logopic = mPerferences.getInt(Agreement.account + "logopic", 0);
        return logopic;
    }

    /**
     * Uses the same Agreement.account prefix as the logo value; getMyindex_pic returns 0 when
     * unset.
     */
    public static void setMyindex_pic(Context con, int index_pic) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor spEditor = mPerferences.edit();
        spEditor.putInt(Agreement.account + "index_pic", index_pic);
        spEditor.commit();
    }

    public static int getMyindex_pic(Context con) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(con);
        int index_pic = mPerferences.getInt(Agreement.account + "index_pic", 0);
        return index_pic;
    }

    /**
     *存储@我的记录,只更新最新的
     * @param context
     * @param chatEntity
     */
    public static void setCallMeInfo(Context context, ChatEntity chatEntity) {
        // Only group chat entities are handled; a null entity or a one-to-one chat leaves all
        // stored mention data untouched.
        if (chatEntity != null && chatEntity.isIsgroupchat()) {
            // Looks up the current user's display name in ShareTool's user info file, using an
            // account-specific key.
            String displayName =
                    ShareTool.getShareStr(context, ShareTool.FILE_USER_INFO, Agreement.getaccount(context) + ShareTool.KEY_USER_INFO_NAME_POST);
            String reply = chatEntity.getContent();
            // With display name "Li" and account "u1" the token is "#:#15Li$u1 #"; the content
            // must contain it, or the token built from a fixed group-wide name and account
            // "00000", before anything is stored.
            if (!TextUtils.isEmpty(reply) && (reply.contains(String.format("#:#15%s$%s #", displayName, Agreement.account))
                    || reply.contains(String.format("#:#15%s$%s #", "\u5168\u4f53\u6210\u5458", "00000")))) {
                mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
                // One key per account and group, so a newer mention overwrites the older one; the
                // value is the message guid plus "_0" when unread or "_1" when read, for example
                // "m42_0".
                mPerferences.edit().putString(Agreement.account + "_CALL_INFO_" + chatEntity.getGroupid(),
                        chatEntity.getGuid() + "_" + (!chatEntity.isHasRead() ? 0 : 1)).commit();

                // 把@的内容存储起来
                setCallMeContent(chatEntity.getGroupid(), chatEntity.getName(), new SessionHelper(context).dealReceiveString(reply));
            }
        }
    }

    /**
     * Writes the mention text and the sender name in a single commit, keyed by account and group
     * like the info entry.
     */
    private static void setCallMeContent(String groupId, String name, String content) {
        SharedPreferences.Editor editor = mPerferences.edit();
        editor.putString(Agreement.account + "_CALL_CONTENT_" + groupId, content);
        editor.putString(Agreement.account + "_CALL_NAME_" + groupId, name);
        editor.commit();
    }

    public static String getCallMeName(Context context, String groupId) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no mention has been stored for this group.
        return mPerferences.getString(Agreement.account + "_CALL_NAME_" + groupId, null);
    }

    public static String getCallMeContent(Context context, String groupId) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no mention text has been stored for this group.
        return mPerferences.getString(Agreement.account + "_CALL_CONTENT_" + groupId, null);
    }

    public static int getIsCreditUser(Context context) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 2 when no credit state has ever been stored.
        int isCreditUser = mPerferences.getInt("isCreditUser", 2);
        return isCreditUser;
    }

    public static void setIsCreditUser(Context context, int isCreditUser) {
        mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPerferences.edit();
        editor.putInt("isCreditUser", isCreditUser);
        editor.commit();
    }

    /**
     * 判断是否有人@我
     *
     * @param context
     * @param chatEntity
     * @return
     */
    public static boolean isSomebodyCallMe(Context context, ChatEntity chatEntity) {
        boolean flag = false;

        if (chatEntity != null && chatEntity.isIsgroupchat()) {
            mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
            // An empty default has no "_", so a group with no stored mention returns false.
            String str = mPerferences.getString(Agreement.account + "_CALL_INFO_" + chatEntity.getGroupid(), "");
            if (str.contains("_")) {
                String[] strs = str.split("_");
                // Tracing "m42_0": split gives "m42" and "0", and 0 means unread, so the result is
                // true; "m42_1" gives 1 and the result stays false.
                if (strs[0] != null && Integer.parseInt(strs[1]) == 0) {
                    flag = true;
                }
            }
        }

        return flag;
    }

    /**
     * 获取未读的@我的单个messageid
     * @param context
     * @param chatEntity
     * @return
     */
    public static String getCallMeMessageId(Context context, ChatEntity chatEntity) {
        // Stays null for non-group chats, for groups with no stored mention, or when the stored
        // mention is already read.
        String messageId = null;
        if (chatEntity != null && chatEntity.isIsgroupchat()) {
            mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
            String str = mPerferences.getString(Agreement.account + "_CALL_INFO_" + chatEntity.getGroupid(), "");
            if (str.contains("_")) {
                String[] strs = str.split("_");
                if (strs[0] != null && Integer.parseInt(strs[1]) == 0) {
                    // Tracing "m42_0" yields "m42", the guid stored by setCallMeInfo; a value
                    // ending in "_1" leaves the result null.
                    messageId = strs[0];
                }
            }
        }
        return messageId;
    }

}
