/*
 * One contact line with its text and an int type, both fixed at construction.
 */
package reconstruction.controller.main.index.business_card.model;

/**
 * 个人名片上的一行联系方式；type：1 电话，2 传真，3 邮箱
 */
public class PersonInfoListBean {

	private String info;
	private int type;

	public PersonInfoListBean(String info, int type) {
		this.info = info;
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	/**
	 * Only types 2 and 3 are recognised; type 1, or any other value, answers false to both checks.
	 */
	public boolean isFax() {
		return type == 2;
	}

	public boolean isEmail() {
		return type == 3;
	}
}
