/*
 * Holds the personal-info result: a status code and info message, followed by the contact's
 * account, name, position, department, phones, email, avatar flag, mail and fax. hashead is kept
 * as a String even though the constructor receives it as an int. mail and fax are set only through
 * the constructor, since they have no accessors here.
 */
package jsondata.contact;

import java.io.Serializable;

/**
 * 联系人详情（接口 getPersonalInfo 的结果，序列化后存入数据库）
 */
public class ContactDetailBean implements Serializable {

	/**
	 * Version pinned to 1 so details serialized earlier still deserialize while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int code;
	private String info;
	private String username;
	private String name;
	private String position;
	private String department;
	private String mobile;
	private String tel;
	private String email;
	/** 是否有头像，存库时按数字写入 */
	private String hashead;
	private String mail;
	private String fax;

	public ContactDetailBean() {
	}

	public ContactDetailBean(int code, String info, String username, String name, String position, String department,
			String mobile, String tel, String email, int hashead, String mail, String fax) {
		this.code = code;
		this.info = info;
		this.username = username;
		this.name = name;
		this.position = position;
		this.department = department;
		this.mobile = mobile;
		this.tel = tel;
		this.email = email;
		// The int flag becomes its decimal text, so hashead 1 is stored as "1" and 0 as "0".
		this.hashead = String.valueOf(hashead);
		this.mail = mail;
		this.fax = fax;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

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

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHashead() {
		return hashead;
	}

	/**
	 * Unlike the constructor, this setter takes the text as given, so a value that is not a number
	 * can end up in hashead.
	 */
	public void setHashead(String hashead) {
		this.hashead = hashead;
	}
}
