/*
 * Organization or unit node for the address book, built on AddressBookBaseBean, which receives the
 * id, name, group type and, in one constructor, a staff flag. It adds a parent-unit id,
 * head-office, leaf and sum flags, an optional child list for nesting, a relation id and the
 * isFromSkyEye marker. It also carries a result code and message. The constructors differ in which
 * fields they set, and the rest stay at their defaults of null, false or 0.
 */
package jsondata.im;

import com.garratia.sun.bean.AddressBookBaseBean;

import java.util.List;

/**
 * 机构或组织数据类
 */
public class GroupItem extends AddressBookBaseBean {
	
	/**
	 * A fixed serialization id for this subclass, separate from the base class's own.
	 */
	private static final long serialVersionUID = 25449828L;
	
	private String userName;
	/**是否归属天眼系统*/
	private boolean isFromSkyEye = false;
	private int code;
	private String info;
	private String higerAuthoritiesId;
	
	private boolean isHeadOffice;
	private boolean isLeaf;
	private boolean isSum;
	/**
	 * Null unless set by the eight-argument constructor or setChildList, so code that walks the
	 * tree must handle null.
	 */
	private List<GroupItem> childList;
	
	public GroupItem(){
		super();
	}
	
	

	/**
	 * The order argument is stored as the parent-unit id, not as a sort position. isSum stays
	 * false and childList stays null.
	 */
	public GroupItem(String id , String name , String order,int GroupType ,  boolean isHeadOffice , boolean isLeaf) {
		super(id,name,GroupType);
		this.higerAuthoritiesId = order;
		this.isHeadOffice = isHeadOffice;
		this.isLeaf = isLeaf;
	}
	
	
	/**
	 * Same as the six-argument form, but it passes isStaff to a different base constructor.
	 */
	public GroupItem(String id , String name , String order,int GroupType ,  boolean isHeadOffice , boolean isLeaf, boolean isStaff) {
		super(id,name,isStaff,GroupType);
		this.higerAuthoritiesId = order;
		this.isHeadOffice = isHeadOffice;
		this.isLeaf = isLeaf;
	}
	
	/**
	 * Does not pass a staff flag to the base. The child list is stored by reference, so later
	 * changes to it show up here.
	 */
	public GroupItem(String id , String name , String order,int GroupType ,  boolean isHeadOffice , boolean isLeaf, boolean isSum, List<GroupItem> childList) {
		super(id,name,GroupType);
		this.higerAuthoritiesId = order;
		this.isHeadOffice = isHeadOffice;
		this.isLeaf = isLeaf;
		this.isSum = isSum;
		this.childList = childList;
	}
	
	public boolean isFromSkyEye() {
		return isFromSkyEye;
	}

	public boolean isSum() {
		return isSum;
	}
	public void setSum(boolean isSum) {
		this.isSum = isSum;
	}
	/**
	 * Null until setRelationId is called; no constructor sets it.
	 */
	private String  relationId;
	public String getRelationId() {
		return relationId;
	}

	public List<GroupItem> getChildList() {
		return childList;
	}

	public void setChildList(List<GroupItem> childList) {
		this.childList = childList;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}



	public void setFromSkyEye(boolean isFromSkyEye) {
		this.isFromSkyEye = isFromSkyEye;
	}

	/**
	 * 上级单位id
	 */
	public String getHigerAuthoritiesId() {
			return higerAuthoritiesId;
	}
	public void setHigerAuthoritiesId(String higerAuthoritiesId) {
			this.higerAuthoritiesId = higerAuthoritiesId;
	}

	public boolean isHeadOffice() {
		return isHeadOffice;
	}
	public void setHeadOffice(boolean isHeadOffice) {
		this.isHeadOffice = isHeadOffice;
	}
	
	public boolean isLeaf() {
		return isLeaf;
	}
	public void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	
	/**
	 * 用户名
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 执行结果code
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * 返回执行结果信息
	 */
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
