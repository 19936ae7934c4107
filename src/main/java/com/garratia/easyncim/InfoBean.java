/*
 * Stores and reads push notification records for the current account in the tb_content_infolist
 * table through DBOperator. Each NotificationBean is serialized to bytes on insert and rebuilt on
 * read. Queries are built as SQL text from the Agreement account plus quote-doubled filter values.
 * The readers return id and bean pairs, newest first, while the other methods hand deletes,
 * read-state changes and unread counts straight to DBOperator.
 */
package com.garratia.easyncim;

import android.content.Context;

import com.garratia.Assistant.NotificationBean;
import com.garratia.dao.DBOperator;
import com.garratia.mytools.Agreement;
import com.garratia.util.SerializableBean;

import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.database.DBHelper;

public class InfoBean {
	private DBOperator dbOperator;
	private Context con;
	public InfoBean(Context context) {
		dbOperator = new DBOperator(context);
		DBHelper dbHelper = new DBHelper(context);
		con=context;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps a value inside its quoted SQL literal, so it's becomes
		// it''s; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 查询所有数据
	 */
	public List<Object[]> getInfolist() {
		String sql = "select id,infobean from "
				+ "tb_content_infolist" + " where "
				+ "account" + "='" + escapeSql(Agreement.getaccount(con))
				+ "' order by id desc";
		List<Object[]> oList = new ArrayList<Object[]>();
		// 查询所有推送信息表
		oList = dbOperator.getArrayList(sql,
				new char[] {});

		// A null or empty result becomes a fresh empty list, so callers never receive null.
		if (oList == null || oList.size() < 1) {
			oList = new ArrayList<Object[]>();
		} else {
			List<Object[]> guidList = new ArrayList<Object[]>();
			for (int i = 0; i < oList.size(); i++) {
				// Column 1 holds the serialized bean bytes; each row becomes {id,
				// NotificationBean} and keeps the descending id order.
				NotificationBean bean = (NotificationBean) SerializableBean
						.getObject((byte[]) oList.get(i)[1]);

				Object[] oTemp = new Object[] { oList.get(i)[0], bean };
				guidList.add(oTemp);
			}
			oList = guidList;
		}
		return oList;
	}
	/**
	 * Same as the no-argument query, narrowed by an extra typeCode equality filter.
	 */
	public List<Object[]> getInfolist(String typeCode) {
		String sql = "select id,infobean from "
			+ "tb_content_infolist" + " where "
			+ "account" + "='" + escapeSql(Agreement.getaccount(con))
			+ "' and typeCode = '"+escapeSql(typeCode)+"' order by id desc";
		List<Object[]> oList = new ArrayList<Object[]>();
		// 查询所有推送信息表
		oList = dbOperator.getArrayList(sql,
				new char[] {});

		if (oList == null || oList.size() < 1) {
			oList = new ArrayList<Object[]>();
		} else {
			List<Object[]> guidList = new ArrayList<Object[]>();
			for (int i = 0; i < oList.size(); i++) {
				NotificationBean bean = (NotificationBean) SerializableBean
						.getObject((byte[]) oList.get(i)[1]);
				
				Object[] oTemp = new Object[] { oList.get(i)[0], bean };
				guidList.add(oTemp);
			}
			oList = guidList;
		}
		return oList;
	}

	/**
	 * 添加一条推送信息数据
	 */
	public void addInfoData(NotificationBean bean) {
		// A null bean is ignored; the row is stored under the account Agreement reports at insert
		// time, so reads for another account will not see it.
		if (bean != null) {
			String[] column = { "account", "infobean",
					"typecode",};
			dbOperator.insertInfo("tb_content_infolist", column,
					Agreement.getaccount(con),
					SerializableBean.toByteArray(bean), bean.getTypeCode(), bean.getDate(), bean.getTime());
		}
	}

	/**
	 * 返回某个分类的未读消息数量
	 * 
	 * @param type
	 * @param account
	 * @return
	 */
	public int getUnreadNotify(String type, String account) {
		return dbOperator.getUnReadNotify(type, account);
	}

	/**
	 * 根据id删除某些数据
	 */
	public void delInfoData(int id) {
		// The id is passed to DBOperator as its decimal string.
		dbOperator.delInfo("tb_content_infolist",
				"" + id, null);
	}

	public void readNotice(String typeCode){
		dbOperator.modifyNotifyReadState(typeCode);
	}
}
