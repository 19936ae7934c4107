/*
 * One page of group members: count, pageIndex, pagecount, pagenum and the GroupMemberBean list.
 * The paging values are Strings, so a caller doing arithmetic, such as checking whether pageIndex
 * has reached pagecount, must parse them first.
 */
package jsondata.groupitem;

import java.util.List;

/**
 * 分页的群成员列表
 */
public class Groupgroup {

	private String count;
	private String pageIndex;
	private String pagecount;
	private String pagenum;
	private List<GroupMemberBean> list;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getPagecount() {
		return pagecount;
	}

	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}

	public String getPagenum() {
		return pagenum;
	}

	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}

	public List<GroupMemberBean> getList() {
		return list;
	}

	public void setList(List<GroupMemberBean> list) {
		this.list = list;
	}
}
