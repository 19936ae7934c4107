/*
 * Describes one project with its id, name and address, a click flag and its list of floderBean
 * folders. isClick and flist are assigned only by the five-argument constructor, and flist is read
 * through getFlist with no setter.
 */
package jsondata.choice;

import java.io.Serializable;
import java.util.List;

/**
 * 项目（我的项目列表中的一项）及其文件夹列表
 */
public class ItemBean implements Serializable {

	/**
	 * Pinned to 1 so serialized instances still deserialize while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 项目地址 */
	private String content;
	private boolean isClick;
	private List<floderBean> flist;

	public ItemBean() {
	}

	public ItemBean(String id, String name, String content, boolean isClick, List<floderBean> flist) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.isClick = isClick;
		this.flist = flist;
	}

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

	public List<floderBean> getFlist() {
		return flist;
	}
}
