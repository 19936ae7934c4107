/*
 * Keeps the current account's chat data in a local database. This covers drafts, a session table
 * (tb_content_chatuser) with one row per conversation, the full message log (tb_content_chatlog),
 * receipt states and a latest-contacts table. Messages are stored as ChatEntity objects serialized
 * to byte arrays through SerializableBean and deserialized on every read. Storing a message writes
 * the full entity to the log. It then replaces the conversation's session row in three steps: read
 * the unread count, delete the row, insert it again holding a shortened summary from
 * doChatuserStr. getChatUserlist orders the session list and, as a side effect, refills
 * mGroupItemList. deleteCloseGroupFromDB also uses that list.
 */
package com.garratia.easyncim;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garratia.dao.DBOperator;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.util.SerializableBean;
import com.garratia.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import jsondata.im.GroupItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.ListUtils;

/**
 * Every query is scoped to the current account, read through Agreement. Most methods call
 * Agreement.getaccount(con); a few read the static Agreement.account field directly. Conversation
 * rows are keyed by the "mobile" column, which holds the group id for group chats and the
 * partner's username otherwise.
 */
public class ChatBean {
    /**
     * Filled with one GroupItem per group-chat session row by getChatUserlist. It is cleared at
     * the start of getChatUserlist and of deleteCloseGroupFromDB. The setter replaces the
     * reference rather than the contents.
     */
    private List<GroupItem> mGroupItemList = new ArrayList<GroupItem>();
    private final static String TAG = "chatBean";
    /**
     * Built once from the constructor's context; every read and write in this class goes through
     * it.
     */
    DBOperator dbOperator;
    /**
     * Used to look up the current account, to read nothing else from resources here, and as the
     * sender in sendrepeict.
     */
    Context con;

    public ChatBean(Context cons) {
        dbOperator = new DBOperator(cons);
        con = cons;
    }

    public List<GroupItem> getGroupItemList() {
        return mGroupItemList;
    }

    public void setGroupItemList(List<GroupItem> mGroupItemList) {
        this.mGroupItemList = mGroupItemList;
    }

    /**
     * Works as an upsert. When the draft lookup for (groupType, chatId, name) returns no rows, a
     * new row is inserted. Otherwise every row matching the account, type, chatid and name is
     * overwritten with the new content.
     */
    public void saveChatDraft(String groupType, String chatId, String name, String content) {
        ArrayList<String> array = dbOperator.getChatDraft(groupType, chatId, name);
        ContentValues cv = new ContentValues();
        cv.put("account", Agreement.getaccount(con));
        cv.put("type", groupType);
        cv.put("chatid", chatId);
        cv.put("name", name);
        cv.put("content", content);
        if (array.size() == 0) {
            dbOperator.insert("tb_content_draft", cv);
        } else {
            dbOperator.update("tb_content_draft", cv,
                    "account='" + Agreement.getaccount(con) + "' and type='" + groupType + "' and chatid='" + chatId + "' and name='" + name + "'");
        }
    }

    /**
     * Returns the first draft found for the key, or null when there is none.
     */
    public String getChatDraft(String type, String chatid, String name) {
        String str = null;
        ArrayList<String> array = dbOperator.getChatDraft(type, chatid, name);
        if (array.size() > 0)
            str = array.get(0);
        return str;
    }

    /**
     * Deletes every draft row for this account and key; nothing happens when no row matches.
     */
    public void deleteChatDraft(String type, String chatid, String name) {
        String sql = "delete from tb_content_draft where account='" + Agreement.getaccount(con) + "' and type='" + type + "' and chatid='" + chatid + "' and name='" + name + "'";
        dbOperator.deleteBySQL(sql);
    }

    /**
     * Counts the log rows exchanged between the current account and the given partner or group
     * key.
     */
    public int getRecordcount(String username) {
        String sql = "select count(*) from tb_content_chatlog where mymobile='" + Agreement.getaccount(con) + "' and mobile='" + username + "'";
        return dbOperator.getIntResultBysql(sql);
    }

    /**
     * Sums the unread counts of the entries. It returns 0 for a null or empty list and skips null
     * entries. For example, newnum values 2, (null entry), 3 give 5.
     */
    public int getChatNum(List<ChatEntity> list) {
        int newNum = 0;
        int n;
        if (list == null || list.size() < 1)
            return newNum;
        else
            n = list.size();
        for (int i = 0; i < n; i++) {
            ChatEntity chatBean = list.get(i);
            if (chatBean != null)
                newNum += chatBean.getNewnum();
        }
        return newNum;
    }

    /**
     * Clears the unread count. The in-memory entity's count is set to 0 first, so the
     * re-serialized blob written to the "talk" column carries 0, and the "newnum" column is
     * written as "0" in the same update.
     */
    public void delChatnum(ChatEntity chatBean) {
        chatBean.setNewnum(0);
        // The column names are paired in order with the values passed next: "newnum" takes "0" and
        // "talk" takes the serialized entity.
        String[] talks = new String[2];
        talks[0] = "newnum";
        talks[1] = "talk";
        // Group sessions are keyed by group id and private ones by username, which matches how
        // addChatLog writes the row.
        if (chatBean.isIsgroupchat()) {
            dbOperator.update("tb_content_chatuser", talks, "0",
                    SerializableBean.toByteArray(chatBean), " mymobile='"
                            + Agreement.getaccount(con) + "' and mobile='"
                            + chatBean.getGroupid() + "'");
        } else {
            dbOperator.update("tb_content_chatuser", talks, "0",
                    SerializableBean.toByteArray(chatBean), " mymobile='"
                            + Agreement.getaccount(con) + "' and mobile='"
                            + chatBean.getUsername() + "'");

        }
    }


    /**
     * Builds the session list from session rows read newest id first, keeping only the first row
     * per conversation key. Service entries go through addServiceBean. Other entries with content
     * are placed by chat time through addChatsBean. Entries with empty content are kept only for
     * group types 3, 4 and 5, appended in read order; any other empty, non-service entry is
     * dropped.
     */
    public List<ChatEntity> getChatUserlist() {
        // Cleared so that repeated calls do not accumulate group items from earlier runs.
        mGroupItemList.clear();
        List<ChatEntity> list = new ArrayList<ChatEntity>();
        String sql = "select talk from tb_content_chatuser where mymobile='" + Agreement.getaccount(con) + "' order by id desc";
        List<byte[]> oList = dbOperator.getArrayList(sql);
        if (oList == null || oList.size() < 1)
            return list;
        // Used as a set of conversation keys already placed; the values are unused empty strings.
        HashMap<String, String> returnMap = new HashMap<String, String>();
        // number of service accounts already placed at the top of the list
        int size = 0;
        for (int i = 0; i < oList.size(); i++) {
            // Each stored blob is expected to deserialize to a ChatEntity; the cast relies on
            // that.
            ChatEntity entity = (ChatEntity) SerializableBean
                    .getObject(oList.get(i));
            int groupType = entity.getGroupType();
            // A GroupItem is added for every group-chat row, before the duplicate check below, so
            // a group id seen twice yields two items. The group name is used, falling back to the
            // entity name when the group name is empty.
            if (entity.isIsgroupchat()) {
                GroupItem groupItem = new GroupItem();
                if (TextUtils.isEmpty(entity.getGroupName())) {
                    groupItem.setName(entity.getName());
                } else {
                    groupItem.setName(entity.getGroupName());
                }
                groupItem.setGroupType(entity.getGroupType());
                groupItem.setId(entity.getGroupid());
                mGroupItemList.add(groupItem);
            }
            // Group chats never take the service branch. A service username is placed only on its
            // first appearance; later rows with the same key fall through to the next branches.
            if (!entity.isIsgroupchat() && isServiceNum(entity.getGroupType(), entity.getUsername())
                    && !returnMap.containsKey(entity.getUsername())) {
                // Counts the service entries handed to addServiceBean. addChatsBean starts its
                // time-ordered scan at this index.
                size++;
                returnMap.put(entity.getUsername(), "");
                addServiceBean(list, entity);
            } else if (!TextUtils.isEmpty(entity.getContent())) {
                // The duplicate key is the group id for group chats and the username otherwise,
                // the same key used when the row was stored.
                if ((entity.isIsgroupchat() ? !returnMap.containsKey(entity.getGroupid())
                        : !returnMap.containsKey(entity.getUsername()))) {
                    addChatsBean(list, entity, size);
                    returnMap.put(
                            entity.isIsgroupchat() ? entity.getGroupid() : entity.getUsername(), "");
                }
            } else if (groupType == 3 || groupType == 4 || groupType == 5) {
                if (!returnMap.containsKey(entity.getGroupid())) {
                    list.add(entity);
                    returnMap.put(entity.getGroupid(), "");
                }
            }
        }

        return list;
    }

    /**
     * Scans from position size (the first index after the counted service entries). It asks
     * getAddPosition for each index until one returns a slot. When no slot is found, or size
     * already reaches the list end, the entry is appended. Example: list [S, A 10:00, B 09:00],
     * size 1, entity at 09:30. At index 1 the entity falls between A and B, so it is inserted at
     * 2, giving [S, A, E, B].
     */
    private void addChatsBean(List<ChatEntity> list, ChatEntity entity, int size) {
        int index = -1;
        if (size < list.size()) {
            for (int i = size; i < list.size(); i++) {
                index = getAddPosition(list, entity, i);
                if (index != -1) {
                    break;
                }
            }
            if (index == -1) {
                list.add(entity);
                return;
            } else {
                list.add(index, entity);
                return;
            }
        } else {
            list.add(entity);
            return;
        }
    }


    /**
     * Inserts a service account entry into the session list; entries without content go to the top.
     *
     * @param list
     * @param group
     */
    private void addServiceBean(List<ChatEntity> list, ChatEntity group) {
        // Only a service entry with content looks for a position; an empty one goes straight to
        // index 0 below.
        if (!TextUtils.isEmpty(group.getContent())) {
            int index = -1;
            // Walks from the top. The first non-service entry found makes the insert index that
            // entry's own index, so the new service entry lands just before it.
            for (int i = 0; i < list.size(); i++) {

                ChatEntity chatBean = list.get(i);
                if (isServiceNum(chatBean.getGroupType(), chatBean.getUsername())) {
                    // When another entry follows this service entry, the decision is made here. If
                    // the next entry is not a service entry, the slot is right after this one. In
                    // both cases the loop stops at this first service entry.
                    if (i + 1 < list.size()) {
                        chatBean = list.get(i + 1);
                        if (!isServiceNum(chatBean.getGroupType(), chatBean.getUsername())) {
                            index = i + 1;
                        }
                        break;
                    } else {
                        // Reached only for a service entry that is last in the list. With content
                        // it is compared by chat time; otherwise the loop ends with index -1 and
                        // the entry is appended.
                        if (!TextUtils.isEmpty(chatBean.getContent())) {
                            index = getAddPosition(list, group, i);
                            if (index != -1) {
                                break;
                            }
                        }
                    }
                } else {
                    index = i;
                    break;
                }

            }
            if (index == -1) {
                list.add(group);
                return;
            } else {
                list.add(index, group);
                return;
            }
        } else {
            // Empty-content service entries are pushed to the top. A later one therefore ends up
            // above an earlier one.
            list.add(0, group);
            return;
        }
    }

    /**
     * Finds the position at which the entry is to be inserted, judged by chat time.
     *
     * @param list
     * @param group
     * @return index, -1 if no position was found
     */
    private int getAddPosition(List<ChatEntity> list, ChatEntity group, int startIndex) {
        // A null entity or an empty list yields startIndex itself, so the caller inserts at that
        // position.
        if (group == null || ListUtils.isEmpty(list)) {
            return startIndex;
        }
        // The entry currently at startIndex; the new entity is compared against it and, when one
        // exists, against the entry after it.
        ChatEntity chatBean = list.get(startIndex);
        // If the current entry is missing or undated, the new entity is placed before it.
        if (chatBean == null || chatBean.getChatTime() == null) {
            return startIndex;
        }
        int index = -1;
        if (startIndex + 1 < list.size()) {
            Date chatTime = list.get(startIndex + 1).getChatTime();
            if (group.getChatTime() != null) {
                // Since && binds tighter than ||, this reads as: the next entry is undated, or the
                // entity is strictly older than the current entry and strictly newer than the next
                // one. Either case puts it right after the current entry. Example: current 10:00,
                // next 09:00, entity 09:30 gives startIndex+1.
                if (chatTime == null || group.getChatTime().before(chatBean.getChatTime()) && group.getChatTime().after(chatTime)) {
                    index = startIndex + 1;
                }
            }
        }
        // an undated or newer entry goes before the current one
        if (group.getChatTime() == null || group.getChatTime().after(chatBean.getChatTime())) {
            index = startIndex;
        }
        // -1 means the scan should move on. Example: current 10:00, next 09:00, entity 08:00 fits
        // neither case. An entity with exactly the current entry's time also gets -1, because
        // before and after are both strict.
        return index;
    }

    /**
     * Tells whether the type or the user belongs to the service accounts.
     *
     * @param type
     * @param username
     * @return
     */
    public static boolean isServiceNum(int type, String username) {
        // True for group types 7 and 8, or for either of two fixed usernames. Since && binds
        // tighter than ||, the emptiness check guards only the username comparisons.
        return type == 7 || type == 8
                || !TextUtils.isEmpty(username) && ("jl29".equals(username) || "1000".equals(username));
    }

    /**
     * Returns the group-chat session entries, newest row id first, with one entry per group id.
     * Non-group rows are skipped.
     */
    public List<ChatEntity> getmyteamlist() {
        List<ChatEntity> list = new ArrayList<ChatEntity>();
        String sql = "select talk from tb_content_chatuser where mymobile='"
                + Agreement.getaccount(con) + "' order by id desc";
        List<byte[]> oList = dbOperator.getArrayList(sql);
        if (oList == null || oList.size() < 1)
            return list;
        HashMap<String, String> returnMap = new HashMap<String, String>();

        for (int i = 0; i < oList.size(); i++) {
            ChatEntity entity = (ChatEntity) SerializableBean
                    .getObject(oList.get(i));
            // The first row seen for a group id wins, which is the one with the highest id.
            if (entity.isIsgroupchat() && !returnMap.containsKey(entity.getGroupid())) {
                list.add(entity);
                returnMap.put(entity.getGroupid(), "");
            }
        }

        return list;
    }

    /**
     * Reads the log rows for one conversation and walks them in reverse of the query's return
     * order. When b1 is set, every entry is returned. Otherwise only states 1 and 3 are kept,
     * filtered by date range when b2 is set or by text search when it is not. dateFrom and dateTo
     * are used in both filtered branches, so they must be non-null there.
     */
    public List<ChatEntity> getAllChatLoglist(String username, boolean b1,
            boolean b2, String dateFrom, String dateTo, String result) {
        List<ChatEntity> list = new ArrayList<ChatEntity>();
        String sql = "select talk from tb_content_chatlog where mymobile='"
                + Agreement.getaccount(con) + "' and mobile='" + username + "' and id>0";

        List<byte[]> oList = dbOperator.getArrayList(sql);
        if (oList == null || oList.size() < 1)
            return list;
        int n = oList.size();
        for (int i = n - 1; i >= 0; i--) {
            ChatEntity entity = (ChatEntity) SerializableBean
                    .getObject(oList.get(i));
            if (b1) {
                list.add(entity);
            } else if (entity.getState() == 1 || entity.getState() == 3) {
                String message = entity.getContent();
                Date date = entity.getChatTime();
                String userName = entity.getUsername();
                Log.i(TAG, "userName:" + userName);
                // Turns a "yyyy-MM-dd/HH:mm" argument into the "yyyy-MM-dd HH:mm" form parsed
                // below. Repeating the replace on each pass leaves the value unchanged after the
                // first.
                dateFrom = dateFrom.replace("/", " ");
                dateTo = dateTo.replace("/", " ");
                if (b2) {
                    SimpleDateFormat formatter;
                    Date eDate;
                    Date sDate;
                    try {
                        // A new formatter is built for each entry. A parse failure is logged and
                        // the entry is skipped, not returned.
                        formatter = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm");
                        sDate = formatter.parse(dateFrom);
                        eDate = formatter.parse(dateTo);
                        // Both bounds are exclusive: an entry stamped exactly at dateFrom or
                        // dateTo is left out. An entry with no chat time makes the comparison
                        // throw, and the catch below skips it.
                        if (sDate.before(date) && eDate.after(date)) {
                            list.add(entity);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "e:" + e);
                    }

                } else {
                    Log.i(TAG, "result boolean:"
                            + Pattern.compile(result, Pattern.LITERAL).matcher(message).find()
                            + ":" + result.contains(message));
                    // The search text is compiled with Pattern.LITERAL, so characters such as "."
                    // or "(" match themselves. find() makes it a plain substring match. An empty
                    // search text returns nothing.
                    if (!result.equals("")
                            && Pattern.compile(result, Pattern.LITERAL).matcher(message).find()) {
                        list.add(entity);
                    }
                }
            }
        }
        return list;
    }

    /**
     * pageIndex is 1-based and returns at most pageCount entries. Page 1 uses only a limit; later
     * pages skip (pageIndex - 1) * pageCount rows. For example, pageIndex 3 with pageCount 20
     * gives limit 20 offset 40, which is the 41st to 60th newest messages.
     */
    public List<ChatEntity> getChatLoglist(String userName, int pageIndex,
            int pageCount, boolean b) {
        List<ChatEntity> list = new ArrayList<ChatEntity>();
        String sql = "";
        if (pageIndex == 1) {
            sql = "select talk from tb_content_chatlog " +
                    "where mymobile='" + Agreement.getaccount(con) + "' " +
                    "and mobile='" + userName + "' " +
                    "order by sendTime desc " +
                    "limit " + String.valueOf(pageCount);
        } else {
            sql = "select talk from tb_content_chatlog " +
                    "where mymobile='" + Agreement.getaccount(con) + "' " +
                    "and mobile='" + userName + "' " +
                    "order by sendTime desc " +
                    "limit " +
                    pageCount + " offset " +
                    (pageIndex - 1) * pageCount;
        }
        List<byte[]> oList = dbOperator.getArrayList(sql);
        if (oList == null || oList.size() < 1)
            return list;
        // When b is false, entries with a state other than 1 or 3 are dropped, so a page can hold
        // fewer than pageCount entries.
        int n = oList.size();
        // rows come newest first; the result is in chronological order
        for (int i = n - 1; i >= 0; i--) {
            ChatEntity entity = (ChatEntity) SerializableBean
                    .getObject(oList.get(i));
            if (b) {
                list.add(entity);
            } else if (entity.getState() == 1 || entity.getState() == 3) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Stores an outgoing message. The unread count already on the session row is read and reused
     * unchanged. The session row is then deleted, the full entity is written to the log with
     * receipt 0, and a new session row holding the summarized content is inserted. getChatTime()
     * must be non-null because its millis become sendTime.
     */
    public void addChatsendLog(ChatEntity chatBean) {
        String[] tolog = {"mobile", "mymobile", "guid", "receipt", "talk",
                "sendTime"};
        String[] touser = {"mobile", "mymobile", "newnum", "guid", "talk"};
        if (chatBean.isIsgroupchat()) {
            // The count is read before the delete on the next step; reversing the two would lose
            // it.
            int newNum = dbOperator
                    .getIntResultBysql("select newnum from tb_content_chatuser where  mobile='"
                            + chatBean.getGroupid()
                            + "' and mymobile='"
                            + Agreement.getaccount(con)
                            + "'");
            // Set before serializing, so both the log blob and the session blob carry the
            // session's stored count.
            chatBean.setNewnum(newNum);
            dbOperator
                    .deleteBySQL("delete from tb_content_chatuser where mobile='"
                            + chatBean.getGroupid()
                            + "' and mymobile='"
                            + Agreement.getaccount(con) + "'");
            // The log blob is serialized here, before the content is shortened below. The log
            // therefore keeps the full text while only the session row gets the summary.
            dbOperator.insertChat("tb_content_chatlog", tolog,
                    chatBean.getGroupid(), Agreement.getaccount(con),
                    chatBean.getGuid(), 0, SerializableBean.toByteArray(chatBean),
                    chatBean.getChatTime().getTime());
            String content = "";
            // the session list shows only the title of the first collected item
            if (chatBean.getGroupType() == 8) {
                try {
                    JSONObject jb = new JSONObject(chatBean.getContent());
                    String publishDate = jb.getString("publish_date");
                    JSONArray items = jb.getJSONArray("list");
                    JSONObject item = (JSONObject) items.get(0);
                    String id = (String) item.get("id");
                    String title = (String) item.get("title");
                    String imagePath = (String) item.get("img_path");
                    String des = (String) item.get("des");
                    String url = (String) item.get("url");
                    content = title;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chatBean.setContent(content);
            }
            // This mutates the caller's entity: after the call its content is the summary, not the
            // original message.
            chatBean.setContent(doChatuserStr(chatBean.getContent()));
            dbOperator.insertChat("tb_content_chatuser", touser,
                    chatBean.getGroupid(), Agreement.getaccount(con),
                    String.valueOf(newNum), chatBean.getGuid(),
                    SerializableBean.toByteArray(chatBean));
        } else {
            int newNum = dbOperator
                    .getIntResultBysql("select newnum from tb_content_chatuser where  mobile='"
                            + chatBean.getUsername()
                            + "' and mymobile='"
                            + Agreement.getaccount(con)
                            + "'");
            chatBean.setNewnum(newNum);
            dbOperator
                    .deleteBySQL("delete from tb_content_chatuser where mobile='"
                            + chatBean.getUsername()
                            + "' and mymobile='"
                            + Agreement.getaccount(con) + "'");
            dbOperator.insertChat("tb_content_chatlog", tolog,
                    chatBean.getUsername(), Agreement.getaccount(con),
                    chatBean.getGuid(), 0, SerializableBean.toByteArray(chatBean),
                    chatBean.getChatTime().getTime());
            chatBean.setContent(doChatuserStr(chatBean.getContent()));
            dbOperator.insertChat("tb_content_chatuser", touser,
                    chatBean.getUsername(), Agreement.getaccount(con),
                    String.valueOf(newNum), chatBean.getGuid(),
                    SerializableBean.toByteArray(chatBean));

        }

    }

    /**
     * Stores an incoming message the same way as addChatsendLog, except that the session's unread
     * count is raised by one. The count is left unchanged when IMService.nomind is set and
     * IMService.nowusername equals this conversation's key. For group chats it is also left
     * unchanged when the message's msgtype is 1.
     */
    public void addChatLog(ChatEntity chatBean) {
        String[] tolog = {"mobile", "mymobile", "guid", "receipt", "talk",
                "sendTime"};
        String[] touser = {"mobile", "mymobile", "newnum", "guid", "talk"};
        if (chatBean.isIsgroupchat()) {
            int newNum = dbOperator
                    .getIntResultBysql("select newnum from tb_content_chatuser where  mobile='"
                            + chatBean.getGroupid()
                            + "' and mymobile='"
                            + Agreement.getaccount(con)
                            + "'");
            // The empty branch is the "no increment" case; newNum++ runs only in the else branch.
            if ((IMService.nomind
                    && IMService.nowusername.equals(chatBean.getGroupid()))
                    || chatBean.getMsgtype() == 1) {
            } else {
                newNum++;
            }
            // The incremented count is set on the entity before both serializations, so the log
            // and session blobs both record it.
            chatBean.setNewnum(newNum);
            dbOperator
                    .deleteBySQL("delete from tb_content_chatuser where mobile='"
                            + chatBean.getGroupid()
                            + "' and mymobile='"
                            + Agreement.getaccount(con) + "'");
            dbOperator.insertChat("tb_content_chatlog", tolog,
                    chatBean.getGroupid(), Agreement.getaccount(con),
                    chatBean.getGuid(), 0, SerializableBean.toByteArray(chatBean),
                    chatBean.getChatTime().getTime());
            String content = "";
            // the session list shows only the title of the first collected item
            if (chatBean.getGroupType() == 8) {
                try {
                    JSONObject jb = new JSONObject(chatBean.getContent());
                    String publishDate = jb.getString("publish_date");
                    JSONArray items = jb.getJSONArray("list");
                    JSONObject item = (JSONObject) items.get(0);
                    String id = (String) item.get("id");
                    String title = (String) item.get("title");
                    String imagePath = (String) item.get("img_path");
                    String des = (String) item.get("des");
                    String url = (String) item.get("url");
                    content = title;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chatBean.setContent(content);
            }
            // The entity passed in keeps the shortened content after this method returns.
            chatBean.setContent(doChatuserStr(chatBean.getContent()));
            dbOperator.insertChat("tb_content_chatuser", touser,
                    chatBean.getGroupid(), Agreement.getaccount(con),
                    String.valueOf(newNum), chatBean.getGuid(),
                    SerializableBean.toByteArray(chatBean));
        } else {
            // For private chats a failed count lookup is caught and treated as 0, so the message
            // still gets stored with a count of 1.
            int newNum = 0;
            try {
                newNum = dbOperator
                        .getIntResultBysql("select newnum from tb_content_chatuser where  mobile='"
                                + chatBean.getUsername()
                                + "' and mymobile='"
                                + Agreement.getaccount(con)
                                + "'");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // IMService.nowusername must be non-null when nomind is set, since equals is called on
            // it.
            if (IMService.nomind && IMService.nowusername
                    .equals(chatBean.getUsername())) {

            } else {
                newNum++;
            }
            chatBean.setNewnum(newNum);
            dbOperator
                    .deleteBySQL("delete from tb_content_chatuser where mobile='"
                            + chatBean.getUsername()
                            + "' and mymobile='"
                            + Agreement.getaccount(con) + "'");
            // Serialized before doChatuserStr runs, so the log keeps the full message.
            dbOperator.insertChat("tb_content_chatlog", tolog,
                    chatBean.getUsername(), Agreement.getaccount(con),
                    chatBean.getGuid(), 0, SerializableBean.toByteArray(chatBean),
                    chatBean.getChatTime().getTime());
            chatBean.setContent(doChatuserStr(chatBean.getContent()));
            dbOperator.insertChat("tb_content_chatuser", touser,
                    chatBean.getUsername(), Agreement.getaccount(con),
                    String.valueOf(newNum), chatBean.getGuid(),
                    SerializableBean.toByteArray(chatBean));

        }

    }

    /**
     * Stores a batch of messages. The whole list goes to insertOfflineChat first. Then one session
     * entry per conversation key is built, holding the newest message with newnum equal to the
     * number of messages that key has in the batch. The list must contain at least one entry,
     * since deleteCharAt(0) on an empty buffer throws.
     */
    public void addChatLog(List<ChatEntity> chatBeanlist) {
        dbOperator.insertOfflineChat(chatBeanlist);
        HashMap<String, ChatEntity> map = new HashMap<String, ChatEntity>();
        int n = chatBeanlist.size();
        StringBuffer buffer = new StringBuffer();
        // keep the newest message per chat and count the messages per chat
        for (int i = n - 1; i >= 0; i--) {
            ChatEntity chatBean = chatBeanlist.get(i);
            String key;
            if (chatBean.isIsgroupchat()) {
                key = chatBean.getGroupid();
            } else {
                key = chatBean.getUsername();
            }
            // Example: messages for one user at 10:00, 10:05 and 10:02 are visited in reverse.
            // 10:02 starts with count 1; 10:05 is newer, so it replaces it with count 2; 10:00 is
            // older, so the kept entry's count becomes 3. Every entry must have a chat time,
            // because both are read through getTime().
            if (map.containsKey(key)) {
                ChatEntity old = map.get(key);
                if (old != null
                        && old.getChatTime().getTime() < chatBean.getChatTime().getTime()) {
                    chatBean.setNewnum(old.getNewnum() + 1);
                    map.put(key, chatBean);
                } else {
                    old.setNewnum(old.getNewnum() + 1);
                    map.put(key, old);
                }
            } else {
                chatBean.setNewnum(1);
                map.put(key, chatBean);
                // Each key is escaped and added only once, the first time it is seen, so the IN
                // list has no duplicates.
                buffer.append("," + sqlLiteral(key));
            }
        }
        // Drops the leading comma added before the first key.
        buffer.deleteCharAt(0);
        String sqlString = "delete from tb_content_chatuser where  mymobile='"
                + Agreement.getaccount(con)
                + "' and mobile in (" + buffer.toString() + ") ";
        String sql = "select mobile,newnum from tb_content_chatuser where  mymobile='"
                + Agreement.getaccount(con)
                + "' and mobile in ("
                + buffer.toString() + ") ";
        // The previous session counts are read before the delete on the next line, so they survive
        // it. They are handed to insertOfflineChatUser together with the new entries.
        HashMap<String, Integer> rootmap = dbOperator.getHashMap(sql);
        dbOperator.deleteBySQL(sqlString);
        dbOperator.insertOfflineChatUser(map, rootmap);
    }


    /**
     * Removes only the session row for this key; the message log rows for the conversation stay in
     * tb_content_chatlog.
     */
    public void delAllChatLog(String userName) {
        dbOperator
                .deleteBySQL("delete from tb_content_chatuser where mobile='"
                        + userName + "' and mymobile='"
                        + Agreement.getaccount(con) + "'");
    }

    /**
     * Quotes and escapes a value as an SQL string literal; for example O'Brien becomes 'O''Brien'.
     * String.valueOf turns a null into the text null, which is then quoted like any other value.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Deletes the message from the log and also deletes any session row that carries the same
     * guid. A session row matches only when this message was the one last written into it. Neither
     * statement is limited to the current account.
     */
    public void deleteOneChatLog(String guid) {
        String sql1 = "delete from tb_content_chatlog where guid="
                + sqlLiteral(guid);
        String sql2 = "delete from tb_content_chatuser where guid="
                + sqlLiteral(guid);
        dbOperator.deleteBySQL(sql1);
        dbOperator.deleteBySQL(sql2);
    }

    /**
     * Deletes a message by guid from both tables, like deleteOneChatLog. When b is true and
     * chatBean is non-null, it then writes a session row for chatBean with summarized content and
     * an unread count of 0. The later edits are applied to the object returned by clone(), not to
     * chatBean itself.
     */
    public void deletethelast(String guid, ChatEntity chatBean, boolean b) {
        ChatEntity bean = null;
        if (chatBean == null)
            bean = null;
        else
            bean = (ChatEntity) chatBean.clone();
        String sql1 = "delete from tb_content_chatlog where guid="
                + sqlLiteral(guid);
        String sql2 = "delete from tb_content_chatuser where guid="
                + sqlLiteral(guid);
        dbOperator.deleteBySQL(sql1);
        dbOperator.deleteBySQL(sql2);
        // With b false or no replacement entity, the conversation may be left without a session
        // row.
        if (!b || bean == null)
            return;
        String[] touser = {"mobile", "mymobile", "newnum", "guid", "talk"};
        if (bean.isIsgroupchat()) {
            String content = "";
            // This test reads mess_type from the original chatBean, whereas addChatLog tests the
            // group type. When it holds, the session text is the first item's title, or empty when
            // any expected JSON key is missing.
            if (chatBean.getMess_type() == 8) {
                try {
                    JSONObject jb = new JSONObject(bean.getContent());
                    String publishDate = jb.getString("publish_date");
                    JSONArray items = jb.getJSONArray("list");
                    JSONObject item = (JSONObject) items.get(0);
                    String id = (String) item.get("id");
                    String title = (String) item.get("title");
                    String imagePath = (String) item.get("img_path");
                    String des = (String) item.get("des");
                    String url = (String) item.get("url");
                    content = title;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bean.setContent(content);
            }
            bean.setContent(doChatuserStr(bean.getContent()));
            // The replacement session row starts with no unread messages, both in the blob and in
            // the newnum column.
            bean.setNewnum(0);
            dbOperator.insertChat("tb_content_chatuser", touser,
                    bean.getGroupid(), Agreement.getaccount(con), "0",
                    bean.getGuid(), SerializableBean.toByteArray(bean));
        } else {
            bean.setContent(doChatuserStr(bean.getContent()));
            bean.setNewnum(0);
            dbOperator.insertChat("tb_content_chatuser", touser,
                    bean.getUsername(), Agreement.getaccount(con), "0",
                    bean.getGuid(), SerializableBean.toByteArray(bean));
        }

    }

    /**
     * Empties a conversation while keeping it in the session list. It reads the first session row,
     * blanks its content and unread count, and deletes the session row and every log row for the
     * key. The blanked entity is then inserted again with its old guid. If there was no session
     * row, nothing is re-inserted.
     */
    public void clearAllChatLog(String groupid) {
        String sql = "select talk from tb_content_chatuser where mobile='"
                + groupid + "' and mymobile='" + Agreement.getaccount(con)
                + "'";
        List<byte[]> oList = dbOperator.getArrayList(sql);
        ChatEntity chatUser = null;
        if (oList != null && oList.size() >= 1) {
            chatUser = (ChatEntity) SerializableBean
                    .getObject(oList.get(0));
        }

        if (chatUser != null) {
            chatUser.setNewnum(0);
            chatUser.setContent("");
        }

        String[] touser = {"mobile", "mymobile", "newnum", "guid", "talk"};
        dbOperator
                .deleteBySQL("delete from tb_content_chatuser where mobile='"
                        + groupid + "' and mymobile='"
                        + Agreement.getaccount(con) + "'");
        dbOperator
                .deleteBySQL("delete from tb_content_chatlog where mobile='"
                        + groupid + "' and mymobile='"
                        + Agreement.getaccount(con) + "'");
        // keep the session entry, emptied
        if (chatUser != null) {
            dbOperator.insertChat("tb_content_chatuser", touser, groupid,
                    Agreement.getaccount(con), "0", chatUser.getGuid(),
                    SerializableBean.toByteArray(chatUser));
        }
    }

    /**
     * Builds the short text shown in the session list: image, voice and file messages
     * become placeholders, other text is cut to at most 30 characters.
     *
     * @param content
     * @return
     */
    public static String doChatuserStr(String content) {
        // Null or empty content is returned as is. A 41-character content starting with either of
        // two markers becomes a fixed bracketed placeholder. Content starting with a third marker
        // becomes a third placeholder. Other text over 30 characters, unless it contains "#:#15",
        // is shortened. Text of 30 characters or fewer, and text containing that marker, is
        // returned as is.
        if (!TextUtils.isEmpty(content)) {
            if (content.length() == 41) {
                if (content.startsWith("):)10")) {
                    content = "[\u56fe\u7247]";
                } else if (content.startsWith("):)11")) {
                    content = "[\u8bed\u97f3]";
                } else {
                    int htmlEndIndex = 0;
                    // In this 41-character branch the minimum is always 30, so this keeps the
                    // first 30 characters.
                    htmlEndIndex = content.length() > 30 ? 30 : content.length();
                    content = content.substring(0, htmlEndIndex);
                    // If the last ")" inside the kept 30 characters sits at index 26 to 29, the
                    // text is cut just before it. Otherwise the 30 characters stay.
                    htmlEndIndex = content.lastIndexOf(")");
                    content = htmlEndIndex > 25 ? content.substring(0, htmlEndIndex) : content;
                }
            } else {
                if (content.startsWith("):)14")) {
                    content = "[\u6587\u4ef6]";
                } else if (!content.contains("#:#15") && content.length() > 30) {
                    int htmlEndIndex = 0;
                    htmlEndIndex = content.length() > 30 ? 30 : content.length();
                    content = content.substring(0, htmlEndIndex);
                    htmlEndIndex = content.lastIndexOf(")");
                    // Example: 40 characters with the last ")" among the first 30 at index 28 give
                    // the first 28 characters; a ")" at index 10 leaves all 30.
                    content = htmlEndIndex > 25 ? content.substring(0, htmlEndIndex) : content;
                }
            }
        }
        return content;
    }

    /**
     * Creates a discussion group session.
     *
     * @param gid discussion group id
     */
    public ChatEntity createDiscusschat(Context context, String gid, String gname) {
        // The group type set here is set again to 2 inside buildSessionEntity. The returned entity
        // is the one written to both tables.
        ChatEntity bean = new ChatEntity();
        bean.setGroupType(2);
        buildSessionEntity(context, gid, gname, bean, 2);
        return bean;
    }

    /**
     * Creates a group session.
     *
     * @param gid group id
     */
    public ChatEntity createGroupchat(Context context, String gid, String gname) {
        // As createDiscusschat, but with group type 1 and the group-creation resource text as the
        // first message.
        ChatEntity bean = new ChatEntity();
        bean.setGroupType(1);
        buildSessionEntity(context, gid, gname, bean, 1);
        return bean;
    }

    /**
     * Fills the session entity and stores it in the chat log and the session list.
     *
     * @param gid     group id
     * @param gname   group name
     * @param bean
     * @param theType group type
     */
    private void buildSessionEntity(Context context, String gid, String gname, ChatEntity bean, int theType) {
        // Every field is set before the two inserts below, since each insert serializes the entity
        // as it is at that moment.
        bean.setChatTime(new Date());
        bean.setComeMsg(false);
        if (theType == 1)
            bean.setContent(context.getString(R.string.address_group_create_record));
        else
            bean.setContent(context.getString(R.string.address_discuss_create_record));
        bean.setGroupid(gid);
        // The guid is a random UUID with dashes removed and lowercased, 32 hex characters.
        bean.setGuid(UUID.randomUUID().toString().replaceAll("-", "").toLowerCase(Locale.CHINA));
        bean.setIsgroupchat(true);
        bean.setGroupType(theType);
        bean.setMess_type(0);
        bean.setMsgtype(0);
        bean.setGroupName(gname);
        bean.setNewnum(0);
        bean.setNnid(0);
        bean.setSex(1);
        bean.setState(1);
        bean.setUserImage(1);
        // The creator is recorded as the current account, and comeMsg is false, so the entry reads
        // as an outgoing message.
        bean.setUsername(Agreement.getaccount(con));
        String[] tolog = {"mobile", "mymobile", "guid", "receipt", "talk", "sendTime"};
        String[] touser = {"mobile", "mymobile", "newnum", "guid", "talk"};
        // Both the log row (receipt 0) and the session row (unread "0") are keyed by the group id.
        // The group is then registered through GroupBean.setGroup.
        dbOperator.insertChat("tb_content_chatlog", tolog, gid, Agreement.getaccount(con), bean.getGuid(), 0, SerializableBean.toByteArray(bean),
                bean.getChatTime().getTime());
        dbOperator.insertChat("tb_content_chatuser", touser, gid, Agreement.getaccount(con), "0", bean.getGuid(), SerializableBean.toByteArray(bean));
        GroupBean.setGroup(context, gid, gname);
    }

    /**
     * Removes the local sessions of groups that are no longer in the server's list.
     *
     * @param newGroupList    groups delivered by the server
     * @param localGroupList
     */
    private void deleteCloseGroupFromDB(List<GroupItem> newGroupList, List<byte[]> localGroupList) {

        // Both collections are emptied before the loop runs, whether or not any group gets
        // deleted.
        mGroupItemList.clear();
        GroupBean.hashMap.clear();

        // localGroupList is the session snapshot taken before new rows were inserted. Each row in
        // it is checked against the server list by group id, whether or not it is a group chat.
        for (byte[] temp : localGroupList) {
            boolean isCloseGroup = true;
            ChatEntity bean = (ChatEntity) SerializableBean.getObject(temp);
            for (GroupItem newBean : newGroupList) {
                // The inner loop runs over the whole server list without stopping early; a single
                // id match is enough to keep the row.
                if (bean.getGroupid().equals(newBean.getId())) {
                    isCloseGroup = false;
                }
            }
            if (isCloseGroup) {
                // Uses bound arguments and the static Agreement.account rather than
                // Agreement.getaccount(con).
                dbOperator.delete("tb_content_chatuser", "mobile=? and mymobile=?", new String[]{bean.getGroupid(), Agreement.account});
                GroupBean.deleGroup(con, bean.getGroupid());
            }
        }
    }

    /**
     * Adds the given groups to the session list.
     *
     * @param glist
     * @return
     */
    public ArrayList<ChatEntity> addGroupChatToSessionList(List<GroupItem> glist) {
        // Creates an empty session entry for each server item not already represented locally,
        // batch-inserts them, then prunes local rows whose group is no longer on the server.
        // Returns only the newly created entries. A null or empty glist does nothing and returns
        // an empty list, so no pruning happens either.
        ArrayList<ChatEntity> list = new ArrayList<ChatEntity>();
        if (glist != null && glist.size() > 0) {
            String[] touser = {"mobile", "mymobile", "newnum", "guid", "talk"};
            String sql = "select talk from tb_content_chatuser where mymobile='" + Agreement.getaccount(con) + "' order by id desc";
            List<byte[]> oList = dbOperator.getArrayList(sql);
            // The label lets the inner loop skip straight to the next server item once a matching
            // local row is found.
            x:
            for (GroupItem bean : glist) {
                boolean isUpdate = false;
                for (byte[] b : oList) {
                    String name;
                    ChatEntity entity = (ChatEntity) SerializableBean.getObject(b);
                    try {
                        // Server names are URL-decoded as UTF-8 before comparing; for example
                        // "a%20b" and "a+b" both become "a b".
                        name = URLDecoder.decode(bean.getName(), "UTF-8");
                        if (entity.getGroupid().equals(bean.getId())) {
                            // Same group id and same name means the local row is current, so the
                            // item is skipped. A different name marks it for replacement, but the
                            // inner loop keeps going and a later row can still skip it.
                            if (name.equals(entity.getGroupName())) {
                                continue x;
                            } else {
                                // renamed group: the stored session is replaced
                                isUpdate = true;
                            }
                        }
                        String userName = bean.getUserName();
                        // A service item whose username already has a local session row is
                        // skipped, whatever its group id.
                        if (isServiceNum(bean.getGroupType(), bean.getUserName())
                                && !TextUtils.isEmpty(userName)
                                && userName.equals(entity.getUsername())) {
                            continue x;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (isUpdate) {
                    // The outdated row is deleted before the replacement goes into the batch
                    // insert below.
                    dbOperator.delete("tb_content_chatuser", "mymobile=? and mobile=?", new String[]{Agreement.account, bean.getId()});
                }
                ChatEntity chatBean = new ChatEntity();
                // The entry has no chat time. getAddPosition places undated entries before the
                // entry it is compared with, and their content is empty.
                chatBean.setChatTime(null);
                chatBean.setComeMsg(false);
                chatBean.setContent("");
                chatBean.setGroupid(bean.getId());
                int type = bean.getGroupType();
                try {
                    // Service items keep their own username and a display name. Other items are
                    // owned by the current account and carry the group name.
                    if (isServiceNum(type, bean.getUserName())) {
                        chatBean.setUsername(bean.getUserName());
                        chatBean.setName(URLDecoder.decode(bean.getName(), "UTF-8"));
                    } else {
                        chatBean.setUsername(Agreement.getaccount(con));
                        chatBean.setGroupName(URLDecoder.decode(bean.getName(), "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                chatBean.setGroupType(type);
                chatBean.setGuid(StringUtil.toLowerCase(UUID.randomUUID().toString().replaceAll("-", "")));
                // Service items become private-style sessions and everything else becomes a group
                // session. This decides which key the later code uses.
                chatBean.setIsgroupchat(!isServiceNum(type, chatBean.getUsername()));
                chatBean.setMess_type(0);
                chatBean.setMsgtype(0);
                chatBean.setNewnum(0);
                chatBean.setNnid(0);
                chatBean.setSex(1);
                chatBean.setState(1);
                chatBean.setUserImage(1);
                list.add(chatBean);
            }
            dbOperator.insertChatEntityBySQLBatch("tb_content_chatuser", Agreement.getaccount(con), touser, list);
            // Pruning runs against the snapshot read before the insert, so the rows just inserted
            // are not checked.
            deleteCloseGroupFromDB(glist, oList);
        }
        return list;
    }

    /**
     * Removes only the group's session row; its log rows remain.
     */
    public void exitgroup(String gid) {
        dbOperator
                .deleteBySQL("delete from tb_content_chatuser where mobile='"
                        + gid + "' and mymobile='" + Agreement.getaccount(con)
                        + "'");
    }

    /**
     * Stamps an outgoing message with the current time and the given state before storing it. The
     * unread count set to 0 here is overwritten by addChatsendLog with the session's stored count.
     */
    public void saveSendLog(ChatEntity chatBean, int state) {
        chatBean.setUserImage(1);
        chatBean.setChatTime(new Date());
        chatBean.setComeMsg(false);
        chatBean.setMsgtype(0);
        chatBean.setNewnum(0);
        chatBean.setState(state);
        addChatsendLog(chatBean);
    }

    /**
     * listid must already be a parenthesized SQL list such as ('a','b'). Returns true when the
     * lookup gives null or an empty string, meaning no matching guid was found for this account.
     */
    public boolean isdone(String listid) {
        String sql = "select guid from tb_content_chatlog where guid in "
                + listid + " and mymobile='" + Agreement.getaccount(con) + "'";
        String guids = dbOperator.getStringResultBysql(sql);
        if (guids == null || guids.equals(""))
            return true;
        else
            return false;
    }

    /**
     * Splits received messages into new and already stored. Stored ones are collected and handed
     * to sendrepeict; the rest are returned. offlists must be non-empty, since an empty one leaves
     * only ")" as the IN list.
     */
    public List<ChatEntity> Repeict_SearchDetailForLog(
            List<ChatEntity> offlists) {
        String aditional = "(";
        for (ChatEntity bean : offlists) {
            aditional += sqlLiteral(bean.getGuid()) + ",";
        }
        // Replaces the trailing comma with the closing parenthesis; for guids g1 and g2 this gives
        // ('g1','g2').
        aditional = aditional.substring(0, aditional.length() - 1) + ")";
        String sql = "select guid from tb_content_chatlog where guid in "
                + aditional + " and mymobile='" + Agreement.getaccount(con)
                + "'";
        List<String> oList = dbOperator.getList(sql);
        HashMap<String, ChatEntity> allhashMap = new HashMap<String, ChatEntity>();
        // Keyed by guid, so duplicate guids in offlists collapse to the last entry.
        for (ChatEntity bean : offlists) {
            allhashMap.put(bean.getGuid(), bean);
        }

        List<ChatEntity> newofflists = new ArrayList<ChatEntity>();
        if (oList == null || oList.size() < 1) {
            // When nothing is stored yet, the input list itself is returned.
            newofflists = offlists;
        } else {
            // messages already stored are receipted again and left out of the result
            HashMap<String, ChatEntity> tempMap = new HashMap<String, ChatEntity>();
            for (int i = 0; i < oList.size(); i++) {
                String guid = oList.get(i);
                if (allhashMap.containsKey(guid)) {
                    tempMap.put(guid, allhashMap.get(guid));
                    allhashMap.remove(guid);

                }
            }
            sendrepeict(tempMap);
            Iterator<Map.Entry<String, ChatEntity>> iter = allhashMap.entrySet()
                    .iterator();
            // The remaining entries are returned in HashMap iteration order, not in the order of
            // offlists.
            while (iter.hasNext()) {
                Map.Entry<String, ChatEntity> entry = iter.next();
                ChatEntity bean = entry.getValue();
                newofflists.add(bean);
            }
        }

        return newofflists;
    }

    /**
     * Broadcasts the receipts as comma-separated lists of guids and recipients.
     *
     * @param tempMap
     */
    private synchronized void sendrepeict(HashMap<String, ChatEntity> tempMap) {
        // Broadcasts one intent with action com.garratia.easync.repeict. "msg" holds the guids
        // comma-joined and "to" holds the usernames in the same order; for example two entries
        // give "g1,g2" and "u1,u2". "chat_MSG" holds a ChatEntity whose only field set here is a
        // fresh dashless UUID guid. At least one entry is needed, because the trailing-comma trim
        // on an empty string throws.
        Intent i = new Intent();
        i.setAction("com.garratia.easync.repeict");
        Bundle extras = new Bundle();
        String guids = UUID.randomUUID().toString().replaceAll("-", "");
        ChatEntity bean = new ChatEntity();
        bean.setGuid(guids);
        Iterator<Map.Entry<String, ChatEntity>> iterator = tempMap.entrySet()
                .iterator();
        String body = "";
        String tousername = "";
        while (iterator.hasNext()) {
            Map.Entry<String, ChatEntity> entry = iterator.next();
            body += entry.getKey() + ",";
            tousername += entry.getValue().getUsername() + ",";
        }
        extras.putString("msg", body.substring(0, body.length() - 1));
        extras.putString("to", tousername.substring(0, tousername.length() - 1));
        bean.toString();
        extras.putSerializable("chat_MSG", bean);
        i.putExtras(extras);
        con.sendBroadcast(i);

    }


    /**
     * Returns every log entry of this account whose receipt column is 0, in query order.
     */
    public List<ChatEntity> Repeict_SearchReceipt() {
        List<ChatEntity> newofflists = new ArrayList<ChatEntity>();
        String sql = "select talk from tb_content_chatlog where receipt=0" +
                " and mymobile='" + Agreement.getaccount(con) + "'";
        List<byte[]> oList = dbOperator.getArrayList(sql);
        if (oList == null || oList.size() < 1) {
            return newofflists;
        } else {
            for (int i = 0; i < oList.size(); i++) {
                ChatEntity bean = (ChatEntity) SerializableBean
                        .getObject(oList.get(i));
                newofflists.add(bean);
            }
        }
        return newofflists;
    }

    /**
     * Stores the message in the chat log.
     *
     * @param flag receipt state
     */
    public void Repeict_InsertDetailForLog(ChatEntity bean, int flag) {
        // Stores the full, unsummarized entity in the log with the given receipt value, keyed by
        // group id or username. The session table is not touched. The entity must have a chat
        // time.
        String[] tolog = {"mobile", "mymobile", "guid", "receipt", "talk",
                "sendTime"};
        if (bean.isIsgroupchat()) {
            dbOperator.insertChat("tb_content_chatlog", tolog,
                    bean.getGroupid(), Agreement.getaccount(con),
                    bean.getGuid(), flag, SerializableBean.toByteArray(bean), bean
                            .getChatTime().getTime());
        } else {
            dbOperator.insertChat("tb_content_chatlog", tolog,
                    bean.getUsername(), Agreement.getaccount(con),
                    bean.getGuid(), flag, SerializableBean.toByteArray(bean), bean
                            .getChatTime().getTime());
        }
    }

    /**
     * aditional must be a parenthesized SQL list of guids; every matching log row of this account
     * gets receipt set to flag.
     */
    public void Repeict_UpdateDetailForLog(String aditional, int flag) {
        dbOperator.updateBySQL("update tb_content_chatlog set receipt=" + flag
                + " where mymobile='" + Agreement.getaccount(con)
                + "' and guid in " + aditional);
    }

    /**
     * @param userId id of the chat partner
     * @return
     */
    public List<ChatEntity> SearchSendStatusLog(String userId) {
        // Returns this partner's log entries whose receipt column is 1, in query order.
        List<ChatEntity> lists = new ArrayList<ChatEntity>();
        String sql = "select talk from tb_content_chatlog where mobile='"
                + userId + "' and mymobile='" + Agreement.getaccount(con)
                + "' and receipt=1";
        List<byte[]> oList = dbOperator.getArrayList(sql);
        if (oList == null || oList.size() < 1)
            return lists;
        else {
            for (int i = 0; i < oList.size(); i++) {
                ChatEntity bean = (ChatEntity) SerializableBean
                        .getObject(oList.get(i));
                lists.add(bean);
            }
        }
        return lists;
    }

    /**
     * aditional must be a parenthesized SQL list; the matching log rows of this account get
     * receipt 2.
     */
    public void UpdateSendStatusLog(String aditional) {
        dbOperator.updateBySQL("update tb_content_chatlog set receipt=2"
                + " where mymobile='" + Agreement.getaccount(con)
                + "' and guid in " + aditional);
    }

    /**
     * Returns the latest contacts.
     *
     * @return
     */
    public List<ChatEntity> getLatestContacts() {
        // Reads every stored contact blob for the static Agreement.account, with no ordering
        // clause.
        List<ChatEntity> list = new ArrayList<>();
        String sql = "select chatEntity from tb_latest_contacts where account='" + Agreement.account + "'";
        ArrayList<byte[]> arrayList = dbOperator.getArrayList(sql);
        for (byte[] bs : arrayList) {
            ChatEntity chatBean = (ChatEntity) SerializableBean.getObject(bs);
            list.add(chatBean);
        }
        return list;
    }

    /**
     * Null entries and group chats are ignored. A contact is matched by username: an existing row
     * gets its blob replaced, otherwise a new row is inserted with account, mobile and blob.
     */
    public void addLatestContacts(ChatEntity chatEntity) {
        if (chatEntity == null || chatEntity.isIsgroupchat()) {
            return;
        }
        // Loads and deserializes the whole table just to test whether this username is already
        // present.
        List<ChatEntity> list = getLatestContacts();
        boolean isExit = false;
        for (ChatEntity chat : list) {
            if (chatEntity.getUsername().equals(chat.getUsername())) {
                isExit = true;
                break;
            }
        }
        ContentValues values = new ContentValues();
        if (isExit) {
            values.put("chatEntity", SerializableBean.toByteArray(chatEntity));
            dbOperator.update("tb_latest_contacts", values, "account='" + Agreement.account + "' and mobile='" + chatEntity.getUsername() + "'");
        } else {
            values.put("account", Agreement.account);
            values.put("mobile", chatEntity.getUsername());
            values.put("chatEntity", SerializableBean.toByteArray(chatEntity));
            dbOperator.insert("tb_latest_contacts", values);
        }
    }

    /**
     * Marks the messages as read.
     *
     * @param responseMsg guids of the messages
     */
    public void UpdateAlreadyRead(String[] responseMsg) {

        // responseMsg must be non-empty, since an empty array leaves only ")" as the IN list. The
        // guids are escaped individually, as in Repeict_SearchDetailForLog.
        List<ChatEntity> lists = new ArrayList<ChatEntity>();
        String aditionals = "(";
        for (String guid : responseMsg) {
            aditionals += sqlLiteral(guid) + ",";
        }
        aditionals = aditionals.substring(0, aditionals.length() - 1) + ")";
        String sql = "select talk from tb_content_chatlog where guid in "
                + aditionals + " and mymobile='" + Agreement.getaccount(con)
                + "'";
        List<byte[]> oList = dbOperator.getArrayList(sql);
        if (oList != null && oList.size() >= 1) {
            for (int i = 0; i < oList.size(); i++) {
                ChatEntity bean = (ChatEntity) SerializableBean
                        .getObject(oList.get(i));
                // State 3 is one of the two states that getChatLoglist and getAllChatLoglist keep
                // when filtering.
                bean.setState(3);
                lists.add(bean);
            }
        }
        // Both the updated entities and the original guid array are handed to updateBySQLBatch.
        // The entity list can be shorter than the array when some guids are not stored.
        dbOperator.updateBySQLBatch(lists, responseMsg);
    }
}
