/*
 * Serializable holder for a list of ChatEntity. The list starts as an empty ArrayList, and
 * setGroup stores the given list as is. Serializing the holder requires every element to be
 * serializable.
 */
package com.garratia.easyncim;

import com.garratia.im.ChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Friendtalkgroup implements Serializable {
	private static final long serialVersionUID = -4761076594253679983L;
	private List<ChatEntity> group;

	public Friendtalkgroup() {
		super();
		group = new ArrayList<ChatEntity>();
	}

	public List<ChatEntity> getGroup() {
		return group;
	}

	public void setGroup(List<ChatEntity> group) {
		this.group = group;
	}

}
