/*
 * A chat bean that passes false as the group flag to BaseChatBean; getMembershipNum returns the
 * stored userName.
 */
package reconstruction.view.base;

/**
 * 单聊会话；userName 为对方的会员号
 */
public class SingleChatBean extends BaseChatBean {

	private static final long serialVersionUID = 1L;

	private String userName;

	public SingleChatBean(String id, String name, String userName, int type) {
		super(id, name, type, false);
		this.userName = userName;
	}

	public String getMembershipNum() {
		return userName;
	}
}
