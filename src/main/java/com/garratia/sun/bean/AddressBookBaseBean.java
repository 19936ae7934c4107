/*
 * Serializable base for address book rows that holds an id, a name, a type code, and flags for
 * staff and UI selection.
 */
package com.garratia.sun.bean;

import java.io.Serializable;

/**
 * 通讯录条目的基类（人员 StaffBean、机构/群组 GroupItem）
 */
public class AddressBookBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/** 会话/机构类型，见 SessionType */
	private int groupType;
	/** 是否人员（否则为机构或群组） */
	private boolean isStaff;
	/**
	 * Selection is UI state only; no constructor sets it, so it starts false.
	 */
	private boolean isSelected;

	public AddressBookBaseBean() {
	}

	/**
	 * Leaves isStaff false, so entries built this way count as groups or organizations.
	 */
	public AddressBookBaseBean(String id, String name, int groupType) {
		this.id = id;
		this.name = name;
		this.groupType = groupType;
	}

	/**
	 * There is no setter for isStaff, so this constructor is the only place it becomes true.
	 */
	public AddressBookBaseBean(String id, String name, boolean isStaff, int groupType) {
		this(id, name, groupType);
		this.isStaff = isStaff;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public boolean isStaff() {
		return isStaff;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
