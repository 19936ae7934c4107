/*
 * Stores notification beans per account in the tb_content_infolist table and reads them back. On
 * insert each bean is serialized to bytes with SerializableBean; on read it is turned back into a
 * NotificationBean. Reads return rows newest first, as two-element arrays of row id and bean.
 * Counting unread, deleting and marking as read are passed straight to DBOperator.
 */
package com.garratia.mytools;

import android.content.Context;

import com.garratia.Assistant.NotificationBean;
import com.garratia.dao.DBOperator;
import com.garratia.util.SerializableBean;

import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.database.DBHelper;

public class Info_dao {
	private DBOperator dbOperator;
	private Context con;
	public Info_dao(Context context) {
		dbOperator = new DBOperator(context);
		new DBHelper(context);
		con = context;
	}

	//人物信息列表
	public List<Object[]> getInfolist(){
		String sql = "select id,infobean from tb_content_infolist where account='"+ Agreement.getaccount(con)+"' order by id desc";
		List<Object[]> rows;
		ArrayList<Object[]> infoList = new ArrayList();
		rows = dbOperator.getArrayList(sql, new char[]{});
		NotificationBean bean;
		// A null or empty row set yields an empty list, not null.
		if(rows!=null){
			if(rows.size()>=1){
				for(int i=0;i<rows.size();i++){
					// Column 1 holds the serialized bean; the cast throws ClassCastException if a
					// stored blob deserializes to another type.
					bean = (NotificationBean) SerializableBean.getObject((byte[])rows.get(i)[1]);
					Object oTemp[] = new Object[2];
					oTemp[0] = rows.get(i)[0];
					oTemp[1] = bean;
					infoList.add(oTemp);
				}
			}
		}
		return infoList;
	}


	//人物信息列表
	public List<Object[]> getInfolist(String typeCode){
		// Single quotes in typeCode are doubled, e.g. O'K becomes O''K, so the value stays inside
		// the quoted literal.
		String sql = "select id,infobean from tb_content_infolist where account='"+ Agreement.getaccount(con)+"' and typeCode = '"+escapeSql(typeCode)+"' order by id desc";
		List<Object[]> rows;
		ArrayList<Object[]> infoList = new ArrayList();
		rows = dbOperator.getArrayList(sql, new char[]{});
		NotificationBean bean;
		if(rows!=null){
			if(rows.size()>=1){
				for(int i=0;i<rows.size();i++){
					bean = (NotificationBean) SerializableBean.getObject((byte[])rows.get(i)[1]);
					Object oTemp[] = new Object[2];
					oTemp[0] = rows.get(i)[0];
					oTemp[1] = bean;
					infoList.add(oTemp);
				}
			}
		}
		return infoList;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	//新增一条消息
	public void addInfoData(NotificationBean bean) {
		// A null bean is ignored without any insert.
		if(bean != null){
			String[] column = {"account","infobean","typecode"};
			dbOperator.insertInfo("tb_content_infolist", column,
					Agreement.getaccount(con), SerializableBean.toByteArray(bean), bean.getTypeCode(),bean.getDate(),bean.getTime());
		}
	}

	//获取某一类的未读消息数量
	public int getUnreadNotify(String typecode, String account){
		return dbOperator.getUnReadNotify(typecode, account);
	}

	//删除一条消息内容
	public void delInfoData(int id) {
		// The int id is turned into its decimal string for delInfo.
		dbOperator.delInfo("tb_content_infolist", "" + id, null);
	}

	//修改阅读状态
	public void readNotice(String typeCode){
		dbOperator.modifyNotifyReadState(typeCode);
	}
}
