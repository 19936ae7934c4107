/*
 * Wraps the my-projects response: an int status code, an info message that can be set but has no
 * getter here, and the list of ItemBean projects.
 */
package jsondata.choice;

import java.util.List;

/**
 * 我的项目列表的接口结果：code、info 与项目列表
 */
public class GroupBean {

	private int code;
	private String info;
	private List<ItemBean> list;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<ItemBean> getList() {
		return list;
	}

	public void setList(List<ItemBean> list) {
		this.list = list;
	}
}
