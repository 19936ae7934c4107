/*
 * Adds a group flag and an int session type to BaseBean. Both are set only by the four-argument
 * constructor, since there are no setters.
 */
package reconstruction.model.chat;

import reconstruction.model.BaseBean;
import reconstruction.utils.enumerate.SessionType;

/**
 * 通讯录与会话的基类：id、名称、是否群组以及会话类型（SessionType 的值）
 */
public class BaseContactBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private boolean isGroup;
	private int type;

	public BaseContactBean() {
	}

	public BaseContactBean(String id, String name, boolean isGroup, int type) {
		super(id, name);
		this.isGroup = isGroup;
		this.type = type;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public int getType() {
		return type;
	}

	/** 服务号（客服、订阅号、服务号） */
	public boolean isServiceNum() {
		// Converts the stored int through SessionType.valueOf on each call and compares the result
		// with a single constant.
		return SessionType.valueOf(type) == SessionType.SERVICE_NUM;
	}

	/** 系统群（公司、项目、机构、单位群） */
	public boolean isSystemGroup() {
		return SessionType.valueOf(type) == SessionType.GROUP_SYSTEM_COMPANY;
	}
}
