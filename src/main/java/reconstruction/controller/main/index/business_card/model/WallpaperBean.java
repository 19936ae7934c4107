/*
 * Wallpaper or template with an id, name, image URL, an int default flag and a link address. The
 * account field has no getter or setter in this class.
 */
package reconstruction.controller.main.index.business_card.model;

/**
 * 壁纸/模板
 */
public class WallpaperBean {

	private String id;
	private String name;
	private String url;
	/** 默认标记 */
	private int defFlag;
	private String linkAddress;
	/** 所属账号，本地库按此列查询 */
	private String account;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDefFlag() {
		return defFlag;
	}

	public void setDefFlag(int defFlag) {
		this.defFlag = defFlag;
	}

	public String getLinkAddress() {
		return linkAddress;
	}

	public void setLinkAddress(String linkAddress) {
		this.linkAddress = linkAddress;
	}
}
