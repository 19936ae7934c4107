/*
 * One group member row: account, name, position, department and company, plus two independent
 * boolean flags that are both false until set. Nothing here stops a row from having both flags set
 * at once.
 */
package jsondata.groupitem;

/**
 * 群成员
 */
public class GroupMemberBean {

	private String username;
	private String name;
	private String position;
	private String department;
	private String company;
	/** 列表中勾选的状态 */
	private boolean checked;
	/** 已被选中（如已在群中，不可再选） */
	private boolean isselected;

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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The getter for isselected is spelled Isselected, with a capital I, so callers must use this
	 * exact name.
	 */
	public boolean Isselected() {
		return isselected;
	}

	public void setIsselected(boolean isselected) {
		this.isselected = isselected;
	}
}
