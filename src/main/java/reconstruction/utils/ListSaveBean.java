/*
 * Wraps a List so it can be passed where a Serializable is needed. Serializing it works only if
 * the list and its elements are serializable.
 */
package reconstruction.utils;

import java.io.Serializable;
import java.util.List;

/**
 * 序列化支持List
 */
public class ListSaveBean<T> implements Serializable {
	private static final long serialVersionUID = 9L;
	private List<T> list;

	public List<T> getList() {
		return list;
	}

	public ListSaveBean(List<T> list) {
		this.list = list;
	}
}
