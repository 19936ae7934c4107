/*
 * Records each location fix in the local photo table against a file name that must be set through
 * setFile first, stamping it with the current time. When no file name is set, nothing is stored.
 * After every callback the location client is stopped, so each start of the client produces at
 * most one stored record.
 */
package com.garratia.sun.custom.inter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.garratia.dao.DBOperator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationListener implements BDLocationListener {

	private LocationClient mLocationClient;
	private String file;
	private Context mContext;
	public LocationListener(Context context ,LocationClient client){
		this.mLocationClient = client;
		this.mContext = context;
	}
	
	public String getFile() {
		return file;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		String time = format.format(new Date(System.currentTimeMillis()));
		String address = location.getAddrStr();
		// Without a file name the fix is dropped, but the client is still stopped at the end.
		if(file != null){
			if (!TextUtils.isEmpty(address)) {
				String describ = location.getLocationDescribe();
				if (!TextUtils.isEmpty(describ)) {
					// The description is appended in full-width parentheses only when an address
					// exists; a null address is stored as null.
					address += "（" + describ + "）";
				}
			}
			DBOperator dbOperator = new DBOperator(mContext.getApplicationContext());
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("date", time);
			values.put("filename", file);
			Cursor cursor = null;
			try {
				cursor = dbOperator.getConstructionTakePictureDetail(file);
				// The row count decides the write: several rows for the file are deleted and
				// replaced by one insert, a single row is updated in place, and no rows means a
				// plain insert.
				if (cursor.getCount() > 0) {
					if (cursor.getCount() > 1) {
						dbOperator.delete("tb_content_site_photos", "filename=?", new String[]{ file});
						dbOperator.insertSQL(values);
					} else {
						dbOperator.updateSQL(values, file);
					}
				} else {
					dbOperator.insertSQL(values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Runs whether or not the database write failed, so the client stops after this fix.
		mLocationClient.stop();
	}

}
