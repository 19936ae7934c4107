/*
 * A chat bean that passes true as the group flag to BaseChatBean and keeps relationId beside id,
 * name and type.
 */
package reconstruction.view.base;

/**
 * 群聊会话；relationId 为群关联的组织/项目 id
 */
public class GroupChatBean extends BaseChatBean {

	private static final long serialVersionUID = 1L;

	private String relationId;

	public GroupChatBean(String id, String name, String relationId, int type) {
		super(id, name, type, true);
		this.relationId = relationId;
	}
}
