/*
 * Contact-list response carrying a status code, an info message and the organization id the list
 * belongs to.
 */
package jsondata.contact;

/**
 * 联系人列表的接口结果
 */
public class ContactGroup {

	private int code;
	private String info;
	/** 组织id */
	private String oid;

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

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
