/*
 * Organization-structure response built in one step by its constructor. Only code and info can be
 * read back, while the timestamp t and the OrganizationBean list are held without getters.
 */
package jsondata.contact;

import java.util.ArrayList;

/**
 * 组织架构的接口结果：code、时间戳 t、info 与组织列表
 */
public class OrganizationGroup {

	private int code;
	private String t;
	private String info;
	private ArrayList<OrganizationBean> list;

	public OrganizationGroup(int code, String t, String info, ArrayList<OrganizationBean> list) {
		this.code = code;
		this.t = t;
		this.info = info;
		this.list = list;
	}

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}
}
