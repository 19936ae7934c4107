/*
 * Wraps a DBOperator built from the given context and keeps that context; it defines no other
 * operations.
 */
package com.garratia.sun.module.index.notifycation.utils;

import android.content.Context;

import com.garratia.dao.DBOperator;

public class NotificationDao{
	
	DBOperator dbOperator;
	Context con;
	public NotificationDao(Context context){
		dbOperator = new DBOperator(context);
		con = context;
	}
	
}
