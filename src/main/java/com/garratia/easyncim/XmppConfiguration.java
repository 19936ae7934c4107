package com.garratia.easyncim;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.DelayInformationProvider;

/**
 * 登录前向 Smack 注册客户端要解析的扩展：离线消息的 jabber:x:delay（DelayInformation，取原发送时间）。
 * Android 打包时 smackx 的 META-INF/smack.providers 不在，所以在代码里注册。
 */
public class XmppConfiguration {

	public static void configureConnection(ProviderManager pm) {
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
	}
}
