/*
 * Holds one company card entry: the company id, name, logo URL and web address, plus the contact
 * person's account, real name, QQ, email, address, mobile, fax and position. No getters or setters
 * are declared. The twelve-argument constructor assigns each argument to the field in the same
 * position, and the no-argument constructor leaves every field null.
 */
package jsondata.card;

/**
 * 企业名片（接口 busCardlist 中的一项）
 */
public class CompanyCallingCard {

	private String comId;
	private String comName;
	private String comImgUrl;
	private String userName;
	private String realName;
	private String qq;
	private String email;
	private String address;
	private String mobile;
	private String comWebUrl;
	private String fax;
	private String position;

	public CompanyCallingCard() {
	}

	public CompanyCallingCard(String comId, String comName, String comImgUrl, String userName, String realName, String qq,
			String email, String address, String mobile, String comWebUrl, String fax, String position) {
		this.comId = comId;
		this.comName = comName;
		this.comImgUrl = comImgUrl;
		this.userName = userName;
		this.realName = realName;
		this.qq = qq;
		this.email = email;
		this.address = address;
		this.mobile = mobile;
		this.comWebUrl = comWebUrl;
		this.fax = fax;
		this.position = position;
	}
}
