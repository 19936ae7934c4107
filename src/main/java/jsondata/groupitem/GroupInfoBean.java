/*
 * Carries one group's info: status code, creator, group name, an int group type, the latest notice
 * as a nested GroupNoticeBean, the parent id and name, a relation id and a total count. Every
 * field has a plain getter and setter, and newgroupnotice stays null until it is set.
 */
package jsondata.groupitem;

/**
 * 群信息（接口 getMyGroupUserInfo 的结果）
 */
public class GroupInfoBean {

	private int code;
	private String creator;
	private String groupName;
	/**
	 * gtype is a raw int; this class defines no values for it and checks none.
	 */
	private int gtype;
	/** 最新一条群公告 */
	private GroupNoticeBean newgroupnotice;
	private String parentId;
	private String parentName;
	private String relationId;
	/**
	 * totalcount is kept as an int, whereas Groupgroup carries its count as a String.
	 */
	private int totalcount;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGtype() {
		return gtype;
	}

	public void setGtype(int gtype) {
		this.gtype = gtype;
	}

	public GroupNoticeBean getNewgroupnotice() {
		return newgroupnotice;
	}

	public void setNewgroupnotice(GroupNoticeBean newgroupnotice) {
		this.newgroupnotice = newgroupnotice;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}
}
