/*
 * Plain holder for one public or service account entry: follow status, category, id, name, image
 * path, account and an active flag. Each is exposed through a getter and setter with no checks.
 * The documented int codes are 1 and 2, and nothing enforces them. An unset int reads as 0, which
 * matches none of them.
 */
package jsondata.groupitem;

/**
 * 公众号/服务号 JSON data Bean
 */
public class PublicNumBean {
	
	/**
	 * 关注属性：1)关注 2)取消关注
	 */
	private int publicStatus;
	public int getPublicStatus() {
		return publicStatus;
	}
	public void setPublicStatus(int publicStatus) {
		this.publicStatus = publicStatus;
	}
	/**
	 * This getter and setter use the type field declared below them.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/*
	 * 公众号或服务号分类：1)公众号 2)服务号
	 */
	private int type;
	
	private String publicId;
	private String publicName;
	private String img_path;
	/**
	 * Holds the raw code only; nothing here turns it into a boolean.
	 */
	private int publicActiveStatus;//公众服务号有效标记：1)有效 2）无效 
	private String publicAccount; //公众号id
	
	public String getPublicId() {
		return publicId;
	}
	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}
	public String getPublicName() {
		return publicName;
	}
	public void setPublicName(String publicName) {
		this.publicName = publicName;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public int getPublicActiveStatus() {
		return publicActiveStatus;
	}
	public void setPublicActiveStatus(int publicActiveStatus) {
		this.publicActiveStatus = publicActiveStatus;
	}
	public String getPublicAccount() {
		return publicAccount;
	}
	public void setPublicAccount(String publicAccount) {
		this.publicAccount = publicAccount;
	}
	
}
