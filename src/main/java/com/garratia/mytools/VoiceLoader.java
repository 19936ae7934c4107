/*
 * Downloads voice message files by guid into the voice cache and tracks which downloads are still
 * running. downloadIMVoice skips guids already in flight and files that exist with nonzero size.
 * handleEvent receives completion callbacks, clears the guid and wakes waiting threads.
 */
package com.garratia.mytools;

import android.app.Activity;
import android.text.TextUtils;

import com.PelviRo.HandleObserver;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.util.CacheTool;
import com.garratia.util.FileUtils;

import java.io.File;
import java.util.HashMap;

public class VoiceLoader implements HandleObserver{

	/**
	 * Works as a set of in-flight guids; the values are always empty strings.
	 */
	HashMap<String, String> hashMap;

	Activity context;

	
	public VoiceLoader(Activity context){
		this.context = context;
		hashMap = new HashMap<String, String>();
	}
	
	public void downloadIMVoice(String guid) {

		try {

			if (hashMap.containsKey(guid)) {
				return;
			}
			
			File file = new File(CacheTool.getVoiceSavePath(guid));
			// A file that exists but has size 0 counts as missing and is fetched again.
			if (!file.exists() || (file.exists() && FileUtils.getFileSize(file.toString()) == 0L)) {
				// Marked before the request starts, so a repeat call for the same guid returns
				// early.
				hashMap.put(guid, "");
				String url = String.format("http://ims.example/SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s", guid, Agreement.getaccount(context), Agreement.getimei(context));
				HttpThreadFactory.getInstance(context).downloadSmallFile(context, url, CacheTool.getVoiceSaveRootPath(),guid, "amr", this,0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isVoiceLoading(String guid){
		return hashMap.containsKey(guid);
	}
	
	@Override
	public synchronized void handleEvent(int event, String str, int index) {

		if (!TextUtils.isEmpty(str) ){
			//获取 guid
			if(str.contains(".")){
				// Takes the text before the first dot, so "abc.amr" yields the guid "abc".
				String guid = str.substring(0, str.indexOf("."));
				hashMap.remove(guid);
				// Wakes any threads waiting on this loader's monitor so they can check
				// isVoiceLoading again.
				this.notifyAll();
			}
		}
	}
	
	
}
