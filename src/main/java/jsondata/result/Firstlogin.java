/*
 * Holds the first-login welcome message as three Strings: the sender's account, the sender's
 * display name and the text in say.
 */
package jsondata.result;

import java.io.Serializable;

/**
 * 首次登录时企信小秘书的欢迎消息：发送人账号、名字与内容
 */
public class Firstlogin implements Serializable {

	/**
	 * Version pinned to 1 for serialization.
	 */
	private static final long serialVersionUID = 1L;

	private String username;
	private String name;
	private String say;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSay() {
		return say;
	}

	public void setSay(String say) {
		this.say = say;
	}
}
