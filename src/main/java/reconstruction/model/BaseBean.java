/*
 * Serializable base holding an id and a name, set through the two-argument constructor or the
 * setters. With the no-argument constructor, both stay null.
 */
package reconstruction.model;

import java.io.Serializable;

/**
 * 带 id 与名称的数据基类
 */
public class BaseBean implements Serializable {

	/**
	 * Version pinned to 1 for serialization.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public BaseBean() {
	}

	public BaseBean(String id, String name) {
		this.id = id;
		this.name = name;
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
}
