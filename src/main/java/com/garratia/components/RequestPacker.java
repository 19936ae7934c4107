/*
 * Builds request strings the way RequestMgr does, but as a fresh object for each request, so
 * callers do not share state. Values are URL-encoded as they are put, so the content and the hash
 * both use the encoded text. specialCommonMode moves the username out of the device fields and
 * takes it from the caller's own "username" parameter instead.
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

public class RequestPacker {

    private Context context;

    private HashMap<String, String> params = new HashMap<String, String>();

    private ArrayList<String> encryptedKeys = new ArrayList<String>();
    private ArrayList<String> urlEncodeKeys = new ArrayList<String>();
    private ArrayList<String> contentIgnoreKeys = new ArrayList<String>();

    private boolean specialCommonMode = false;

    /**
     * The context is taken from RequestMgr.INSTANCE, so RequestMgr.init must have run before any
     * packer is built; prepare then seeds "version".
     */
    private RequestPacker() {
        init(RequestMgr.INSTANCE.context);
    }

    public static RequestPacker getInstance() {
        return new RequestPacker();
    }

    private void init(Context context) {
        this.context = context;
        prepare();
    }

    public void prepare() {
        params.clear();

        encryptedKeys.clear();
        urlEncodeKeys.clear();
        contentIgnoreKeys.clear();

        params.put("version", "1.10.2.10.0");
    }

    /**
     * Each value is encoded with URLEncoder before it is stored, e.g. "a b&c" becomes "a+b%26c",
     * while names are stored as given. An odd-length call is dropped, and a null value becomes "".
     */
    public void put(Object... objs) {
        if (objs.length % 2 == 0) {
            for (int i = 1; i < objs.length; i+= 2) {
                if (objs[i] == null) objs[i] = "";
                try {
                    objs[i] = URLEncoder.encode(objs[i].toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put(objs[i - 1].toString(), objs[i].toString());
            }
        }
    }

    public void setEncryptedKeys(Object... objs) {
        String[] keys = objsToString(objs);

        for (String key: keys) {
            if (key.equals("key")) {
                // The "key" value is stored without encoding and is left out of the content, so it
                // appears only in the hash.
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
        // In special mode only the imei is prefixed, and the username reaches the content through
        // the parameter loop if the caller put one.
        return specialCommonMode? "imei=" + Agreement.getimei(context) : "imei=" + Agreement.getimei(context) + "&username=" + Agreement.getaccount(context);
    }

    private String getCode() {
        String code = getCommon();
        // The hash still needs the username right after the imei, so it is taken from params; if
        // none was put, the text "null" is hashed. For example, put("username","a b") gives the
        // hash input "imei=I&username=a+b&...".
        if (specialCommonMode)
            code += "&username=" + params.get("username");
        for (String key: encryptedKeys) {
            code += "&" + key + "=" + params.get(key);
        }
        return MD5.getMD5(code);
    }

    private String getContent() {
        String content = getCommon();

        for (Map.Entry<String, String> entry: params.entrySet()) {
            boolean pass = false;
            for (String key: contentIgnoreKeys) {
                if (key.equals(entry.getKey())) pass = true;
            }
            if (pass) continue;

            // put has already encoded the values, so no encoding step is done here.
            content += "&" + entry.getKey() + "=" + entry.getValue();
        }
        return content;
    }

    /**
     * The url must end with its separator, because the content begins with "imei=".
     */
    public String packGetRequest(String url) {
        return url + getContent() + "&code=" + getCode();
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

    /**
     * Must be set before a pack call, because it changes both the content prefix and the hash
     * input.
     */
    public void setSpecialCommonMode(boolean b) {
        specialCommonMode = b;
    }
}
