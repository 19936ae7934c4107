/*
 * Holds detail information for one public or service account: name, image URL, authorizing system
 * id and authentication value, description, and follow state. Getters and setters pass values
 * through unchanged. Here publicStatus 0 means not followed and 1 means followed, while
 * PublicNumBean uses 1 and 2 for follow state, so the two codes cannot be copied across as they
 * are.
 */
package jsondata.groupitem;

/**
 * 公众号/服务号信息 JSON data Bean
 */
public class PublicNumInfoBean {

	/**
	 * Name and image URL are documented on their getters below.
	 */
	private String publicName;
	private String publicImg;

	/*
	 * 授权系统id
	 */
	private String sysId;

	/*
	 * 公众号/服务号描述
	 */
	private String publicDes;

	/*
	 * 授权系统认证
	 */
	private String sysAuthenticate;
	
	/**
	 * 关注(1)/未关注(0)
	 */
	private int publicStatus;

	/**
	 * 公众号/服务号名称
	 */
	public String getPublicName() {
		return publicName;
	}

	public void setPublicName(String publicName) {
		this.publicName = publicName;
	}

	/**
	 * 公众号/服务号图片URL
	 */
	public String getPublicImg() {
		return publicImg;
	}

	public void setPublicImg(String publicImg) {
		this.publicImg = publicImg;
	}

	/*
	 * 授权系统id
	 */
	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	/*
	 * 公众号/服务号描述
	 */
	public String getPublicDes() {
		return publicDes;
	}

	public void setPublicDes(String publicDes) {
		this.publicDes = publicDes;
	}

	/*
	 * 授权系统认证
	 */
	public String getSysAuthenticate() {
		return sysAuthenticate;
	}

	public void setSysAuthenticate(String sysAuthenticate) {
		this.sysAuthenticate = sysAuthenticate;
	}

	public int getPublicStatus() {
		return publicStatus;
	}

	public void setPublicStatus(int publicStatus) {
		this.publicStatus = publicStatus;
	}

}
