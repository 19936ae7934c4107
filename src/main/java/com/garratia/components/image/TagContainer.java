/*
 * Records which tags are waiting on each URL, so one download can notify them all. Every method
 * locks the object, so it can be used from more than one thread.
 */
package com.garratia.components.image;

import java.util.ArrayList;
import java.util.HashMap;

public class TagContainer {
	private HashMap<String, ArrayList<String>> container;
	
	public TagContainer() {
		container = new HashMap<String, ArrayList<String>>();
	}
	
	/**
	 * Returns false and starts a new list the first time a URL is seen; later calls add the tag
	 * only if it is new and return true.
	 */
	public boolean putTag(String url, String tag) {
		synchronized (this) {
			if (container.containsKey(url)) {
				ArrayList<String> tagList = container.get(url);
				if (!tagList.contains(tag)) {
					tagList.add(tag);
				}
				return true;
			} else {
				ArrayList<String> tagList = new ArrayList<String>();
				tagList.add(tag);
				container.put(url, tagList);
				return false;
			}
		}
	}
	
	/**
	 * Returns the stored list itself, or null for a URL that is not recorded.
	 */
	public ArrayList<String> getTags(String url) {
		synchronized (this) {
			if (container.containsKey(url)) {
				return container.get(url);
			} else {
				return null;
			}
		}
	}
	
	public void clearData() {
		synchronized (this) {
			container.clear();
		}
	}
	
	public void removeTags(String url) {
		synchronized (this) {
			container.remove(url);
		}
	}
}
