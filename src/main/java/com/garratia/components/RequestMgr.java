/*
 * Builds request query strings from one shared parameter map. prepare resets the map, then put,
 * setEncryptedKeys and setUrlEncodeKeys fill it, and a pack method joins the device fields, every
 * parameter and a code hashed over chosen keys. The enum has a single instance, so all callers
 * share the map and key lists, and each request must run from prepare to its pack call before
 * another begins. init must be called first, because the device fields and the "key" value are
 * read through the stored context.
 */
package com.garratia.components;

import android.content.Context;

import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum RequestMgr {
	INSTANCE;
	
	public Context context;

	private HashMap<String, String> params = new HashMap<String, String>();
	
	private ArrayList<String> encryptedKeys = new ArrayList<String>();
	private ArrayList<String> urlEncodeKeys = new ArrayList<String>();
	private ArrayList<String> contentIgnoreKeys = new ArrayList<String>();

	public void init(Context context) {
		this.context = context;
	}
	
	public void prepare() {
		params.clear();

        encryptedKeys.clear();
        urlEncodeKeys.clear();
        contentIgnoreKeys.clear();

		// Each request carries this "version" unless put later overwrites it.
		params.put("version", "1.10.2.10.0");
	}
	
	/**
	 * Takes alternating names and values, and an odd-length call is dropped whole. A null value
	 * becomes "", and a repeated name overwrites the earlier value.
	 */
	public void put(Object... objs) {
		if (objs.length % 2 == 0) {
			for (int i = 1; i < objs.length; i+= 2) {
				if (objs[i] == null) objs[i] = "";
				objs[i] = objs[i].toString();
				params.put(objs[i - 1].toString(), objs[i].toString());
			}			
		}
	}
	
	public void setEncryptedKeys(Object... objs) {
		String[] keys = objsToString(objs);

		// For "key" the value comes from SettingInfo.Getitempass and is kept out of the content,
		// so it enters only the hash.
		for (String key: keys) {
			if (key.equals("key")) {
				params.put("key", SettingInfo.Getitempass(context));
				contentIgnoreKeys.add("key");
			}
		}

		Collections.addAll(encryptedKeys, keys);
	}
	
	public void setUrlEncodeKeys(Object... objs) {
		Collections.addAll(urlEncodeKeys, objsToString(objs));
	}
	
	@SuppressWarnings("unused")
	private void setContentIgnoreKeys(Object... objs) {
		Collections.addAll(contentIgnoreKeys, objsToString(objs));
	}
	
	private String getCommon() {
		return "imei=" + Agreement.getimei(context) + "&username=" + Agreement.getaccount(context);
	}
	
	/**
	 * Joins the device fields with each encrypted key in the order given to setEncryptedKeys, e.g.
	 * "imei=I&username=U&id=5" for key "id", and hashes that text. It uses the raw values from
	 * before URL encoding, and a key that was never put adds "=null".
	 */
	private String getCode() {
		String code = getCommon();
		for (String key: encryptedKeys) {
			code += "&" + key + "=" + params.get(key);
		}
		return MD5.getMD5(code);
	}

    private String getContent() {
        String content = getCommon();

        // HashMap order is not fixed, so the order of parameters in the content can vary between
        // calls; only the hash input has a set order.
        for (Map.Entry<String, String> entry: params.entrySet()) {
            boolean pass = false;
            for (String key: contentIgnoreKeys) {
                if (key.equals(entry.getKey())) pass = true;
            }
            if (pass) continue;

            String value = entry.getValue();
            if (urlEncodeKeys.contains(entry.getKey())) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            content += "&" + entry.getKey() + "=" + value;
        }
        return content;
    }
	
	/**
	 * The url is prefixed as it is, so it must already end with its separator such as "?", giving
	 * e.g. "...?imei=I&username=U&version=...&id=5&code=<hash>".
	 */
	public String packGetRequest(String url) {		
		return url + getContent() + "&code=" + getCode();
	}

	/**
	 * wh sits before the code but is not part of the hash.
	 */
	public String packGetRequestwh(String url, String wh) {
		return url + getContent() + "&wh=" + wh + "&code=" + getCode();
	}
	
	public String packGetRequestWithoutCode(String url) {
		return url + getContent();
	}

    public String packPostRequest() {
        return getContent() + "&code=" + getCode();
    }

	private String[] objsToString(Object... objs) {
		String[] s = new String[objs.length];
		for (int i = 0; i < objs.length; i ++) {
			s[i] = objs[i].toString();
		}
		return s;
	}
}
