/*
 * Company card with an id, name, logo, web address, postal address, visit count and a home-display
 * flag, all behind plain accessors. The flag's getter is isOpen while its setter is setIsOpen, and
 * visitCount is a plain int that this class never changes on its own.
 */
package reconstruction.controller.main.index.business_card.model;

import java.io.Serializable;

/**
 * 企业名片（也存入本地数据库，id 为主键）
 */
public class CompanyBusinessCardBean implements Serializable {

	/**
	 * Version pinned to 1 for serialization.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String logo;
	/** 企业网址，也是二维码内容 */
	private String url;
	private String address;
	private int visitCount;
	/** 是否在名片夹首页显示 */
	private boolean isOpen;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
}
