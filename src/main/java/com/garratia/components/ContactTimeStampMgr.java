/*
 * Singleton enum that, when init is called, loads contact time stamps from a private preference
 * file into a string-keyed map. The stored value is one comma-separated string of alternating keys
 * and numbers.
 */
package com.garratia.components;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public enum ContactTimeStampMgr {
	INSTANCE;

	Context context;
	private HashMap<String, Long> _map = new HashMap<String, Long>();
	String dataForMap = null;

	final String prefName = "EnterpriseIMData";
	final String prefKey = "ContactTimeStampString";

	public void init(Context context) {
		this.context = context;
		read();
	}

	// ********************below are for preference files***************************
	private void read() {
		SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

		if (sp != null) {
			dataForMap = sp.getString(prefKey, null);
		}

		if (dataForMap != null) {
			// For example, "a,5,b,7" maps a to 5 and b to 7; a value that is not a number makes
			// parseLong throw.
			String[] token = dataForMap.split(",");
			for (int i = 0; i < token.length; i += 2) {
				_map.put(token[i], Long.parseLong(token[i + 1]));
			}
		}
	}

}
