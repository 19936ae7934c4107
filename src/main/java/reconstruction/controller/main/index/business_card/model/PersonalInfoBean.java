/*
 * Personal card holding the account id, username, real name, position, company, signature, a
 * registered phone, up to three more phones, email, fax, visit count, and the chosen wallpaper's
 * id, name and URL. Apart from the phone-list pair, every member is a plain accessor. The
 * phone-list methods are a view over telePhone1..3 rather than separate storage.
 */
package reconstruction.controller.main.index.business_card.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人名片（也存入本地数据库，id 为账号）
 */
public class PersonalInfoBean implements Serializable {

	/**
	 * Version pinned to 1 for serialization.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userName;
	private String realName;
	private String position;
	private String companyName;
	/** 个性签名 */
	private String description;
	private String regTelePhone;
	private String telePhone1;
	private String telePhone2;
	private String telePhone3;
	private String email;
	private String fax;
	private int visitCount;
	private String wallPaperId;
	private String wallPaperName;
	private String wallPaperUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRegTelePhone() {
		return regTelePhone;
	}

	public void setRegTelePhone(String regTelePhone) {
		this.regTelePhone = regTelePhone;
	}

	public String getTelePhone1() {
		return telePhone1;
	}

	public void setTelePhone1(String telePhone1) {
		this.telePhone1 = telePhone1;
	}

	public String getTelePhone2() {
		return telePhone2;
	}

	public void setTelePhone2(String telePhone2) {
		this.telePhone2 = telePhone2;
	}

	public String getTelePhone3() {
		return telePhone3;
	}

	public void setTelePhone3(String telePhone3) {
		this.telePhone3 = telePhone3;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	/** 电话列表就是 telePhone1..3：读时由三个字段中非空的组成，写时依次写回三个字段 */
	public List<String> getPhoneList() {
		// A new list is built on every call, so changes to it do not reach the fields until it is
		// passed back through setPhoneList. For example, telePhone1 "a", telePhone2 "" and
		// telePhone3 "b" give ["a", "b"].
		List<String> phoneList = new ArrayList<String>();
		for (String phone : new String[]{telePhone1, telePhone2, telePhone3}) {
			if (phone != null && !phone.isEmpty()) {
				phoneList.add(phone);
			}
		}
		return phoneList;
	}

	public void setPhoneList(List<String> phoneList) {
		// A null list counts as empty and clears all three fields.
		int count = phoneList == null ? 0 : phoneList.size();
		// Slots past the list size become null, and entries beyond the third are dropped. Writing
		// back ["a", "b"] from the example above moves "b" into telePhone2 and sets telePhone3 to
		// null.
		telePhone1 = count > 0 ? phoneList.get(0) : null;
		telePhone2 = count > 1 ? phoneList.get(1) : null;
		telePhone3 = count > 2 ? phoneList.get(2) : null;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public String getWallPaperId() {
		return wallPaperId;
	}

	public void setWallPaperId(String wallPaperId) {
		this.wallPaperId = wallPaperId;
	}

	public String getWallPaperName() {
		return wallPaperName;
	}

	public void setWallPaperName(String wallPaperName) {
		this.wallPaperName = wallPaperName;
	}

	public String getWallPaperUrl() {
		return wallPaperUrl;
	}

	public void setWallPaperUrl(String wallPaperUrl) {
		this.wallPaperUrl = wallPaperUrl;
	}
}
