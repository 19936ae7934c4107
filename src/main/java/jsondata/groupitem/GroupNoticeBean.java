/*
 * One group notice with id, title, content, managing account and creation time, all kept as
 * Strings; create_time is stored as received and never parsed. Both booleans start false, so a new
 * notice is not collapsed and has hasMore false until a caller sets them.
 */
package jsondata.groupitem;

/**
 * 群公告；collapsed、hasMore 是列表中展开/收起的界面状态
 */
public class GroupNoticeBean {

	private String noticeid;
	private String title;
	private String content;
	private String manager;
	private String create_time;
	private boolean collapsed;
	private boolean hasMore;

	public String getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
