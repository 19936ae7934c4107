/*
 * Wraps either an organization record or a contact record as a node in a selection tree, with a
 * type code, id, display name, parent link and child list. The checked state is derived rather
 * than kept in a field. isItemCheck treats a node with children as checked only when every child
 * is checked, and at a leaf it reads the wrapped bean's isCheck flag. setItemCheck pushes a value
 * down to the leaves. At contact leaves, a change of flag also updates the selection count and the
 * selected-person list held by CreateMeetingManager.getInstance(). Nodes of the recent-contact
 * type take their children from that same manager instead of their own list.
 */
package jsondata.contact;

import android.os.Parcelable;

import com.garratia.components.CreateMeetingManager;
import com.garratia.components.OrderedNonDuplicatedList;
import com.garratia.im.ChatEntity;

import java.io.Serializable;

public class ExtendedContactData implements Serializable{
	/**
	 * A fixed serialization id keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -3330222375955237329L;
	
	/**
	 * 目录
	 */
	public static final int type_root = -1;
	/**
	 * Organization node type. The one-argument OrganizationBean constructor always uses it.
	 */
	public static final int type_folder = 0;
	/**
	 * 联系人
	 */
	public static final int type_contact = 1;
	/**
	 * 最近联系人/群发
	 */
	public static final int type_recentContact = 2;
	/**
	 * 通讯录-群组
	 */
	public static final int type_address_group = 3;
	/**
	 * 通讯录下讨论组
	 */
	public static final int type_address_discuss = 4;
	/**
	 * 通讯录下 公众号
	 */
	public static final int type_address_public_num = 5;
	/**
	 * 通讯录下 服务号
	 */
	public static final int type_address_service_num = 6;
	
	
	String idString;
	
	String displayName;
	
	private String pyPrefix;
	
	public void setPyPrefix(String pyPrefix) {
		this.pyPrefix = pyPrefix;
	}

	public String getPyPrefix() {
		return pyPrefix;
	}
	
	
	ContactBean contactBean;
	
	ContactGroup contactGroup;
	
	OrganizationBean organizationBean;
	
	ExtendedContactData father;
	
	String fatherID;
	
	boolean itemCheck;
	
	private OrderedNonDuplicatedList<ExtendedContactData> childrenList = new OrderedNonDuplicatedList<ExtendedContactData>();
	
	private OrderedNonDuplicatedList<ExtendedContactData> allChildren = new OrderedNonDuplicatedList<ExtendedContactData>();
	
	private OrderedNonDuplicatedList<ExtendedContactData> allFathers = new OrderedNonDuplicatedList<ExtendedContactData>();
	
	private Parcelable state = null;
	
	
	private long scrollingPosition = 0;
	
	/**
	 * Leaves id, display name and both beans null; callers fill them in through setters.
	 */
	public ExtendedContactData(int type){
		this.type = type;
	}
	
	/**
	 * Copies id, name and parent id from the bean once. A later rename of the bean does not change
	 * displayName.
	 */
	public ExtendedContactData(int type,OrganizationBean organizationBean){
		this.type = type;
		this.organizationBean = organizationBean;
		idString = organizationBean.getId();
		displayName = organizationBean.getName();
		setFatherID(organizationBean.getFatherid());
		
	}
	
	/**
	 * Unlike the one-argument contact constructor, this does not copy id or display name, so both
	 * stay null.
	 */
	public ExtendedContactData(int type,ContactBean contactBean){
		this.type = type;
		this.contactBean = contactBean;
		
	}
	
	
	
	public Parcelable getState() {
		return state;
	}

	public void setState(Parcelable state) {
		this.state = state;
	}

	public ExtendedContactData(OrganizationBean organizationBean){
		this.type = type_folder;
		this.organizationBean = organizationBean;
		idString = organizationBean.getId();
		displayName = organizationBean.getName();
		setFatherID(organizationBean.getFatherid());
	}
	
	/**
	 * The contact's username becomes the id and its name becomes the display name.
	 */
	public ExtendedContactData(ContactBean contactBean){
		this.type = type_contact;
		this.contactBean = contactBean;
		idString = contactBean.getUsername();
		displayName = contactBean.getName();
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public ContactBean getContactBean() {
		return contactBean;
	}
	public void setContactBean(ContactBean contactBean) {
		this.contactBean = contactBean;
	}
	public ContactGroup getContactGroup() {
		return contactGroup;
	}
	public void setContactGroup(ContactGroup contactGroup) {
		this.contactGroup = contactGroup;
	}
	public OrganizationBean getOrganizationBean() {
		return organizationBean;
	}
	public void setOrganizationBean(OrganizationBean organizationBean) {
		this.organizationBean = organizationBean;
	}
	public ExtendedContactData getFather() {
		return father;
	}
	public void setFather(ExtendedContactData father) {
		this.father = father;
	}
	/**
	 * For type_recentContact the stored childrenList is ignored, so setChildrenList has no visible
	 * effect on that type.
	 */
	public OrderedNonDuplicatedList<ExtendedContactData> getChildrenList() {
		if(type == type_recentContact){
			return CreateMeetingManager.getInstance().getRecentContactList();
		}
		return childrenList;
	}
	public void setChildrenList(
			OrderedNonDuplicatedList<ExtendedContactData> childrenList) {
		this.childrenList = childrenList;
	}

	public String getIdString() {
		return idString;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

	/**
	 * Recurses to the depth of the tree. For example, a folder with two contact children whose
	 * isCheck values are 1 and 0 returns false. A node with an empty child list falls through to
	 * its own bean's flag.
	 */
	public boolean isItemCheck() {
		if(getChildrenList()!= null&&getChildrenList().size()>0){
			for(ExtendedContactData childData : getChildrenList()){
				if(!childData.isItemCheck()){
					return false;
				}
			}
			return true;
		}else{
			// Every type other than type_contact reads the organization bean, including group and
			// public-number types.
			if(type == type_contact){
				return (contactBean.getIsCheck() == 1);
			}else
			{
				return (organizationBean.getIsCheck() == 1);
			}
		}
	}

	/**
	 * A node with children only writes to its leaves and never sets its own bean's flag.
	 */
	public void setItemCheck(boolean itemCheck) {
		if(getChildrenList() !=null&&getChildrenList().size()>0){
			for(ExtendedContactData childData : getChildrenList()){
				childData.setItemCheck(itemCheck);
			}
		}else{
			int newCheckStatus = 0;
			if(itemCheck)newCheckStatus = 1;
			if(type == type_contact)
			{
				if(contactBean != null){
					// The counter and the selected list change only when the flag actually flips,
					// so checking the same person twice counts them once.
					if(contactBean.getIsCheck()!= newCheckStatus){
						if(newCheckStatus ==1){
							CreateMeetingManager.getInstance().addSelectNum();
							CreateMeetingManager.getInstance().addSelectPerson(contactBean);
						}else{
							CreateMeetingManager.getInstance().removeSelectNum();
							CreateMeetingManager.getInstance().removeSelectPerson(contactBean);
						}
					}
					
					contactBean.setIsCheck(newCheckStatus);
				}
				
			}
			else{
				// Organization leaves flip only their own flag and do not touch the meeting
				// manager.
				if(organizationBean!= null){
					organizationBean.setIsCheck(newCheckStatus);
				}
			}
		}
		
	}
	
	/**
	 * Set by every constructor. It decides which bean the check methods use and where the children
	 * come from.
	 */
	int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Separate from OrganizationBean's own processed flag; neither one updates the other.
	 */
	private boolean processed;
	
	@Deprecated
	public boolean isProcessed() {
		return processed;
	}
	
	@Deprecated
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public String getFatherID() {
		return fatherID;
	}

	public void setFatherID(String fatherID) {
		this.fatherID = fatherID;
	}
	
	ChatEntity entityForChat = null;

	public ChatEntity getEntityForChat() {
		return entityForChat;
	}

	public void setEntityForChat(ChatEntity chatEntity) {
		this.entityForChat = chatEntity;
	}

}
