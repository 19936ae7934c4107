/*
 * A module entry holding a name and two int fields. isShow and order are stored as given with no
 * range check, and this class does no sorting.
 */
package reconstruction.controller.main.index.business_card.model;

/**
 * 企业首页的功能模块：名称、是否显示与排序
 */
public class FunctionModelBean {

	private String name;
	private int isShow;
	private int order;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
