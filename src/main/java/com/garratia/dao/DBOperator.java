/*
 * Runs synchronous database work through one DBHelper shared by all instances. Raw-SQL methods run
 * the given statement as-is and read rows by column index. The other methods build ContentValues,
 * mostly through values(), and bind their arguments. Chat rows store a whole ChatEntity serialized
 * by SerializableBean as a blob, keyed by group id or user name and by the current account, which
 * account() reads from Agreement on each call. Batch writes put all their inserts or updates in
 * one transaction, and the site-photo helpers keep one row per image filename.
 */
package com.garratia.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.util.SerializableBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsondata.contact.ContactBean;
import jsondata.contact.ExtendedContactData;
import reconstruction.utils.database.DBHelper;

/**
 * 同步的数据库操作（库 naonao.db，表见 reconstruction.utils.database.DBHelper）。
 * 传入整句 SQL 的方法照原样执行；其余方法的值都作为参数绑定。
 */
public class DBOperator {
	private static final String TAG = "DBOperator";
	private static final String SITE_PHOTOS = "tb_content_site_photos";
	private static DBHelper helper;
	/**
	 * The application context is kept so account() can run later without holding an Activity.
	 */
	private Context context;

	public DBOperator(Context context) {
		this.context = context.getApplicationContext();
		synchronized (DBOperator.class) {
			if (helper == null) {
				helper = new DBHelper(this.context);
			}
		}
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	private String account() {
		return Agreement.getaccount(context);
	}

	/** cols[i] 对应 values[i]（String/byte[]/Integer/Long），多出的值不入库 */
	private static ContentValues values(String[] cols, Object... values) {
		ContentValues cv = new ContentValues();
		// Pairs stop at the shorter array: 3 columns with 5 values store 3, and 5 columns with 3
		// values leave 2 columns unset. null becomes SQL NULL, and types other than byte[],
		// Integer and Long are stored as toString, so Boolean true is stored as "true".
		for (int i = 0; i < cols.length && i < values.length; i++) {
			Object v = values[i];
			if (v == null) {
				cv.putNull(cols[i]);
			} else if (v instanceof byte[]) {
				cv.put(cols[i], (byte[]) v);
			} else if (v instanceof Integer) {
				cv.put(cols[i], (Integer) v);
			} else if (v instanceof Long) {
				cv.put(cols[i], (Long) v);
			} else {
				cv.put(cols[i], v.toString());
			}
		}
		return cv;
	}

	// ---------- 整句 SQL ----------

	public void deleteBySQL(String sql) {
		execSQL(sql);
	}

	public void updateBySQL(String sql) {
		execSQL(sql);
	}

	private void execSQL(String sql) {
		// Errors are logged with the statement and then swallowed, so the caller cannot tell a
		// failed statement from one that worked.
		try {
			db().execSQL(sql);
		} catch (Exception e) {
			Log.e(TAG, sql, e);
		}
	}

	/** 每行第一列的 blob */
	public ArrayList<byte[]> getArrayList(String sql) {
		// Empty list when the query returns no rows.
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		Cursor c = db().rawQuery(sql, null);
		while (c.moveToNext()) {
			list.add(c.getBlob(0));
		}
		c.close();
		return list;
	}

	/**
	 * 每行各列的值。types[i] 指定第 i 列的取法：s short、l long、t 字符串、i int、b blob、f float、d double；
	 * 未指定的列按库中类型取（整数为 Integer）
	 */
	public List<Object[]> getArrayList(String sql, char[] types) {
		List<Object[]> list = new ArrayList<Object[]>();
		Cursor c = db().rawQuery(sql, null);
		int n = c.getColumnCount();
		while (c.moveToNext()) {
			Object[] row = new Object[n];
			for (int i = 0; i < n; i++) {
				// Example: types {'t','l'} on a 3-column query reads column 0 as String, column 1
				// as long and column 2 by its stored type; integers map to Integer, floats to
				// Double, and NULL gives 'n', which matches no case and leaves the slot null.
				char t = i < types.length ? types[i] : typeOf(c.getType(i));
				switch (t) {
				case 's': row[i] = c.getShort(i); break;
				case 'l': row[i] = c.getLong(i); break;
				case 't': row[i] = c.getString(i); break;
				case 'i': row[i] = c.getInt(i); break;
				case 'b': row[i] = c.getBlob(i); break;
				case 'f': row[i] = c.getFloat(i); break;
				case 'd': row[i] = c.getDouble(i); break;
				default: break;
				}
			}
			list.add(row);
		}
		c.close();
		return list;
	}

	private static char typeOf(int type) {
		switch (type) {
		case Cursor.FIELD_TYPE_INTEGER: return 'i';
		case Cursor.FIELD_TYPE_FLOAT: return 'd';
		case Cursor.FIELD_TYPE_STRING: return 't';
		case Cursor.FIELD_TYPE_BLOB: return 'b';
		default: return 'n';
		}
	}

	/** 每行第一列的字符串 */
	public List<String> getList(String sql) {
		List<String> list = new ArrayList<String>();
		Cursor c = db().rawQuery(sql, null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	/** 第一列为键、第二列为整数值 */
	public HashMap<String, Integer> getHashMap(String sql) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		Cursor c = db().rawQuery(sql, null);
		while (c.moveToNext()) {
			// Duplicate keys: the later row overwrites the earlier value.
			map.put(c.getString(0), c.getInt(1));
		}
		c.close();
		return map;
	}

	/** 第一行第一列；没有结果时 0 */
	public int getIntResultBysql(String sql) {
		Cursor c = db().rawQuery(sql, null);
		// An empty result and a stored 0 both return 0.
		int result = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return result;
	}

	/** 第一行第一列；没有结果时 null */
	public String getStringResultBysql(String sql) {
		Cursor c = db().rawQuery(sql, null);
		String result = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return result;
	}

	/** 第一行第一列；没有结果时 null */
	public byte[] getBlobResultBysql(String sql) {
		Cursor c = db().rawQuery(sql, null);
		byte[] result = c.moveToFirst() ? c.getBlob(0) : null;
		c.close();
		return result;
	}

	// ---------- 通用增删改 ----------

	public void insert(String table, ContentValues cv) {
		db().insert(table, null, cv);
	}

	public void insert(String table, String[] cols, String v0, byte[] v1, String v2) {
		insert(table, values(cols, v0, v1, v2));
	}

	public void insertWith3Param(String table, String[] cols, String v0, String v1, byte[] v2) {
		insert(table, values(cols, v0, v1, v2));
	}

	/** 会话行：mobile, mymobile, newnum, guid, talk */
	public void insertChat(String table, String[] cols, String mobile, String mymobile, String newnum, String guid,
			byte[] talk) {
		insert(table, values(cols, mobile, mymobile, newnum, guid, talk));
	}

	/** 聊天记录行：mobile, mymobile, guid, receipt, talk, sendTime */
	public void insertChat(String table, String[] cols, String mobile, String mymobile, String guid, int receipt,
			byte[] talk, long sendTime) {
		insert(table, values(cols, mobile, mymobile, guid, receipt, talk, sendTime));
	}

	/** 推送消息行：account, infobean, typecode（日期、时间已在 infobean 中，不单独入库） */
	public void insertInfo(String table, String[] cols, String account, byte[] bean, String typeCode, String date,
			String time) {
		// values() drops values beyond the names in cols, so date and time are stored only if cols
		// names five columns.
		insert(table, values(cols, account, bean, typeCode, date, time));
	}

	public void update(String table, ContentValues cv, String where) {
		// An empty or null where becomes null, which updates every row in the table.
		db().update(table, cv, TextUtils.isEmpty(where) ? null : where, null);
	}

	public void update(String table, String col, byte[] value, String where) {
		update(table, values(new String[] { col }, value), where);
	}

	public void update(String table, String[] cols, String v0, byte[] v1, String where) {
		update(table, values(cols, v0, v1), where);
	}

	public void delete(String table, String where, String[] args) {
		db().delete(table, where, args);
	}

	/** 清空表（表不存在时忽略） */
	public void deleteAll(String table) {
		try {
			// Any failure, such as a missing table, is logged as a warning and not rethrown.
			db().delete(table, null, null);
		} catch (Exception e) {
			Log.w(TAG, "deleteAll " + table + ": " + e.getMessage());
		}
	}

	// ---------- 聊天 ----------

	private static String chatKey(ChatEntity bean) {
		// Group chats are keyed by group id and the rest by user name; this key fills the mobile
		// column.
		return bean.isIsgroupchat() ? bean.getGroupid() : bean.getUsername();
	}

	/** 离线消息写入聊天记录（receipt 0） */
	public void insertOfflineChat(List<ChatEntity> list) {
		String[] cols = { "mobile", "mymobile", "guid", "receipt", "talk", "sendTime" };
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (ChatEntity bean : list) {
				// receipt is 0 and sendTime is the chat time in milliseconds; if any insert
				// throws, the whole batch rolls back.
				db.insert("tb_content_chatlog", null, values(cols, chatKey(bean), account(), bean.getGuid(), 0,
						SerializableBean.toByteArray(bean), bean.getChatTime().getTime()));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 每个会话的最新一条离线消息写入会话表，未读数加上原有的未读数 rootmap */
	public void insertOfflineChatUser(HashMap<String, ChatEntity> map, HashMap<String, Integer> rootmap) {
		String[] cols = { "mobile", "mymobile", "newnum", "guid", "talk" };
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Map.Entry<String, ChatEntity> entry : map.entrySet()) {
				ChatEntity bean = entry.getValue();
				Integer old = rootmap.get(entry.getKey());
				// Changes the passed bean too: newnum 2 with 3 earlier unread stores 5 and leaves
				// 5 on the bean; a key missing from rootmap adds 0.
				bean.setNewnum(bean.getNewnum() + (old == null ? 0 : old));
				db.insert("tb_content_chatuser", null, values(cols, entry.getKey(), account(),
						bean.getNewnum(), bean.getGuid(), SerializableBean.toByteArray(bean)));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 批量写入会话行（cols: mobile, mymobile, newnum, guid, talk） */
	public void insertChatEntityBySQLBatch(String table, String account, String[] cols, ArrayList<ChatEntity> list) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (ChatEntity bean : list) {
				// Uses the account argument, not account().
				db.insert(table, null, values(cols, chatKey(bean), account, bean.getNewnum(), bean.getGuid(),
						SerializableBean.toByteArray(bean)));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 按 guid 更新聊天记录的内容 */
	public void updateSingleChatLog(ChatEntity bean) {
		// Matches on guid and the current account; every row with that pair gets the new blob.
		db().update("tb_content_chatlog", values(new String[] { "talk" }, SerializableBean.toByteArray(bean)),
				"guid=? and mymobile=?", new String[] { bean.getGuid(), account() });
	}

	/** 批量按 guid 更新聊天记录的内容（guids 为本次回执涉及的消息） */
	public void updateBySQLBatch(List<ChatEntity> list, String[] guids) {
		// SQLiteOpenHelper returns the same open database to each call, so the updates made by
		// updateSingleChatLog run inside this transaction.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (ChatEntity bean : list) {
				updateSingleChatLog(bean);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 草稿内容 */
	public ArrayList<String> getChatDraft(String type, String chatId, String name) {
		// Every matching row, in no set order; empty if there is no draft.
		return strings("select content from tb_content_draft where account=? and type=? and chatid=? and name=?",
				account(), type, chatId, name);
	}

	private ArrayList<String> strings(String sql, String... args) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db().rawQuery(sql, args);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	/** 联系人的本地详情（TB_USER_INFO）；没有时为 null */
	public ExtendedContactData getLastContact(String username) {
		// Only the first matching row is used.
		Cursor c = db().rawQuery("select S_NAME, S_POSITION, S_MOBILE, S_EMAIL, S_ORG_ID from TB_USER_INFO where S_USERNAME=?",
				new String[] { username });
		ExtendedContactData data = null;
		if (c.moveToFirst()) {
			ContactBean bean = new ContactBean();
			bean.setUsername(username);
			bean.setName(c.getString(0));
			bean.setPosition(c.getString(1));
			bean.setMobile(c.getString(2));
			bean.setEmail(c.getString(3));
			bean.setOid(c.getString(4));
			data = new ExtendedContactData(bean);
		}
		c.close();
		return data;
	}

	// ---------- 推送消息 ----------

	/** 删除一条消息；account 不为 null 时只删该账号的 */
	public void delInfo(String table, String id, String account) {
		// With a null account the row is deleted by id whatever account it belongs to.
		if (account == null) {
			db().delete(table, "id=?", new String[] { id });
		} else {
			db().delete(table, "id=? and account=?", new String[] { id, account });
		}
	}

	/** 某类未读消息数 */
	public int getUnReadNotify(String typeCode, String account) {
		// N_IS_READ 0 marks unread; count(*) always returns one row, so the 0 fallback only guards
		// the cursor.
		Cursor c = db().rawQuery(
				"select count(*) from tb_content_infolist where account=? and typecode=? and N_IS_READ=0",
				new String[] { account, typeCode });
		int n = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return n;
	}

	/** 当前账号某类（typeCode 为 null 时全部）消息置为已读 */
	public void modifyNotifyReadState(String typeCode) {
		ContentValues cv = new ContentValues();
		cv.put("N_IS_READ", 1);
		// A null typeCode marks every message of the current account as read.
		if (typeCode == null) {
			db().update("tb_content_infolist", cv, "account=?", new String[] { account() });
		} else {
			db().update("tb_content_infolist", cv, "account=? and typecode=?", new String[] { account(), typeCode });
		}
	}

	// ---------- 搜索历史、天眼动态 ----------

	/** 搜索历史，新的在前 */
	public ArrayList<String> getSearchHistory(String account, String type) {
		// Highest id first; no limit, so every saved entry of this account and type is returned.
		return strings("select history from search_history_detail where account=? and type=? order by id desc",
				account, type);
	}

	public void saveSearchHistory(ContentValues cv) {
		insert("search_history_detail", cv);
	}

	/** 已读的项目动态 id */
	public ArrayList<String> getSkyEyeProjectNewsId() {
		return strings("select newId from tb_sky_eye_project_news");
	}

	public void insertSkyEyeNewId(String newId) {
		ContentValues cv = new ContentValues();
		cv.put("newId", newId);
		insert("tb_sky_eye_project_news", cv);
	}

	// ---------- 现场拍照（tb_content_site_photos，按 filename 对应图片路径） ----------

	/** 图片的记录行，调用方关闭 */
	public Cursor getConstructionTakePictureDetail(String filename) {
		// The caller owns the returned cursor and must close it.
		return seleteSQL(db(), filename);
	}

	/** select * 的列：id, date, address, filename, photoName, desc, typeID, uploadUrl, type, size */
	public Cursor seleteSQL(SQLiteDatabase db, String filename) {
		// The filename is bound as an argument; only the table constant is concatenated.
		return db.rawQuery("select * from " + SITE_PHOTOS + " where filename=?", new String[] { filename });
	}

	public void insertSQL(ContentValues cv) {
		insert(SITE_PHOTOS, cv);
	}

	public void updateSQL(ContentValues cv, String filename) {
		db().update(SITE_PHOTOS, cv, "filename=?", new String[] { filename });
	}

	/** {date, address, desc}；没有记录时各项为 null */
	private String[] photoDetail(String filename) {
		// All three entries stay null when no row has this filename.
		String[] info = new String[3];
		Cursor c = db().rawQuery("select date, address, desc from " + SITE_PHOTOS + " where filename=?",
				new String[] { filename });
		if (c.moveToFirst()) {
			info[0] = c.getString(0);
			info[1] = c.getString(1);
			info[2] = c.getString(2);
		}
		c.close();
		return info;
	}

	/** 输入框显示图片的描述 */
	public void setUploadPicGridDesc(String filename, EditText editText) {
		editText.setText(photoDetail(filename)[2]);
	}

	/** 把输入框的当前文字存为图片描述（没有记录时新建） */
	public void saveDesAfterTextChange(String filename, EditText editText) {
		ContentValues cv = new ContentValues();
		cv.put("desc", editText.getText().toString());
		// update returns the count of changed rows; 0 means no row has this filename yet, so a new
		// row is inserted holding only the filename and description.
		if (db().update(SITE_PHOTOS, cv, "filename=?", new String[] { filename }) == 0) {
			cv.put("filename", filename);
			insert(SITE_PHOTOS, cv);
		}
	}

	/** 图片详情页：拍摄时间、地点、描述 */
	public void setPictureFolderDetail(Activity activity, String filename, TextView time, TextView address,
			TextView desc) {
		String[] info = photoDetail(filename);
		time.setText(info[0]);
		address.setText(info[1]);
		desc.setText(info[2]);
	}

	/**
	 * 上传前记下图片的大小、名称、文件夹和上传地址，返回 {拍摄时间, 地点, 描述}
	 */
	public String[] getPictureUploadDesc(String size, String filename, String photoName, String typeId,
			String uploadUrl) {
		ContentValues cv = new ContentValues();
		cv.put("size", size);
		cv.put("photoName", photoName);
		cv.put("typeID", typeId);
		cv.put("uploadUrl", uploadUrl);
		// If no row exists the update changes nothing and the returned array is all nulls.
		db().update(SITE_PHOTOS, cv, "filename=?", new String[] { filename });
		return photoDetail(filename);
	}
}
