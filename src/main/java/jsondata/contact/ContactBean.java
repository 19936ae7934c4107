/*
 * Holds one contact: account, display name, position, mobile, email, the owning organization id,
 * two int flags and an extra-info list. It is Serializable, so it can be passed or stored in
 * serialized form, and every field is reached through a plain getter and setter pair.
 */
package jsondata.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系人
 */
public class ContactBean implements Serializable {

	/**
	 * Version pinned to 1; changing it makes previously serialized contacts fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String username;
	private String name;
	private String position;
	private String mobile;
	private String email;
	/** 所属组织id */
	private String oid;
	private int groupType;
	/**
	 * isCheck is an int flag rather than a boolean, and this class attaches no meaning to its
	 * values.
	 */
	private int isCheck;
	/** 附加信息列表（天眼人员的项目与职务） */
	private ArrayList<HashMap<String, String>> array;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public ArrayList<HashMap<String, String>> getArray() {
		return array;
	}

	public void setArray(ArrayList<HashMap<String, String>> array) {
		this.array = array;
	}
}
