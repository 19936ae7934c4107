/*
 * Keeps an XMPP (Smack) session alive inside an Android service: it logs in with the stored
 * account, sends chat, receipt and read-status messages that arrive as broadcasts, and passes
 * every incoming packet to XmppMsgReceivedManager. The receiver registered in onCreate routes each
 * broadcast action to login, logout, send, relogin or stop; login, chat sending and the presence
 * loop run on a five-thread pool. The connection, current Chat, credentials and the checklogincode
 * flag are static and shared by all these paths, and checklogincode stops a second login from
 * starting while one is running. A loop started at creation resends presence every minute and
 * calls checklogin whenever the connection is down, and onDestroy restarts the service unless
 * logout or killmyself cleared backgroundrun.
 */
package com.garratia.easyncim;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garratia.Assistant.Sendstatus;
import com.garratia.httpbackground.Loginhttp;
import com.garratia.httpclient.HttpTool;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.common.ChatMsgState;
import com.garratia.sun.common.ChatMsgType;
import com.garratia.util.Guid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;

public class IMService extends Service {

	public static final String ACTION_BROADCAST_IM_SEN_DMSG_RESULT = "com.garratia.easync.msgsendResult";
	public static final String ACTION_BROADCAST_IM_SEND_MSG = "com.garratia.easync.msgsend";
	public static final String NOTICATION_STRING = "com.garratia.easync.notication";
	public static final String IM_Activity = "com.garratia.easync.goimactivity";
	public static final String IM_LOGIN = "com.garratia.easync.login";
	public static final String IM_LOGIN_RESULT = "com.garratia.easync.loginResult";
	public static final String IM_LOGOUT = "com.garratia.easync.loginout";
	public static final String IM_CONFLICT = "com.garratia.easync.conflict";
	public static final String IM_EMAIL = "com.garratia.easync.infoemail";
	public static final String IM_NOTIFICATION = "com.garratia.easync.infonotification";
	public static final String IM_GET_CHATMSG = "com.garratia.easync.msgchat";
	public static final String IM_GET_OfflineCHATMSG = "com.garratia.easync.msgchatoffline";
	public static final String IM_GET_GroupCHATMSG = "com.garratia.easync.msggroupchat";
	public static final String IM_GET_OfflineGroupCHATMSG = "com.garratia.easync.msggroupchatoffline";
	public static final String IM_ClEAR_CHATLOG = "com.garratia.easync.clearchatlog";
	public static final String IM_ClEAR_CORRETNUM = "com.garratia.easync.correttabnum";
	public static final String IM_ClEAR_CHATTABNUM = "com.garratia.easync.clearchattabnum";
	public static final String IM_ClEAR_FriendTABNUM = "com.garratia.easync.clearfriendtabnum";
	public static final String IM_EXIT_GROUPMSG = "com.garratia.easync.exitmsgchatgroup";
	public static final String IM_GET_ASSISTANT_SYSTEMMSG3 = "com.garratia.easync.tomeetingmsgsystem";
	public static final String IM_GET_ASSISTANT_SYSTEMMSG2 = "com.garratia.easync.frommeetingmsgsystem";
	public static final String IM_GET_ASSISTANT_SYSTEMMSG_BYCALL = "com.garratia.easync.bycallsystem";
	public static final String IM_SENREPEICT = "com.garratia.easync.repeict";
	public static final String IM_HASREAD = "com.garratia.easync.sendalreadyread";
	public static final String IM_UPDATEHASREAD = "com.garratia.easync.getalreadyread";
	public static final String IM_GET_CALLLOG_SYSTEMMSG = "com.garratia.easync.calllogmsgsystem";
	public static final String IM_GET_FRIENDFEEDBACK_SYSTEMMSG = "com.garratia.easync.friendfeedbackmsgsystem";
	public static final String IM_OUTSIDE_BYITSELF = "com.garratia.easync.killmuself";
	public static final String IM_CHECKLOGIN = "com.garratia.easync.checklogin";
	/**
	 * Returned only by sendreceiptMsg; the receiver ignores the value, so a failed receipt is not
	 * reported anywhere.
	 */
	public static final int SEND_FAIL = 1;
	public static final int SEND_SUCCESS = 0;
	public static final String chat_numserkey = "chat_NUM";
	/**
	 * Intent extra key for the serialized ChatEntity; the message text and the bare recipient
	 * travel separately in the "msg" and "to" extras.
	 */
	public static final String chat_serkey = "chat_MSG";
	private ExecutorService mExecutorService;
	private Loginhttp mLoginhttp;
	/**
	 * Built with the no-argument constructor, so it is bound to the thread that creates the
	 * service; when Loginhttp posts TO_GET_OPENFIRE_IP, another connection attempt is made through
	 * checklogin.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Loginhttp.TO_GET_OPENFIRE_IP:
				checklogin();
				break;
			}
		}

	};

	public static String username = "";
	public static String pwd = "";
	/**
	 * The suffixes below are appended to bare user or group ids to form addresses: plain chat and
	 * presence, delivery receipts, read notices and group messages each use their own suffix.
	 */
	public static final String domain = "@lx-pc";
	public static final String receipt_domain = "@msgsendreceipt.lx-pc";
	public static final String sendread_domain = "@msgsendread.lx-pc";
	public static final String group_domain = "@msgsendgroup.lx-pc";
	public static final int port = 5222;
	public static final String resource = "myim";
	public static boolean autologin = true;// 是否自动登录
	public static String nowusername = "";//   当前登陆的用户名
	public static boolean nomind = false;//是否有小蜜
	/**
	 * Shared by every path; getLogin replaces it with a new connection and closeConnection sets it
	 * to null.
	 */
	static XMPPConnection connection;
	public static boolean backgroundrun = true;
	private static boolean checklogincode = false;// 正在登录时为true，防止重复登录
	public static boolean receiveoffline = true;// 是否能获取离线消息
	public static int rechecklogintime = 0;// 重新检测登录的次数
	/**
	 * Reused while messages go to the same participant; any send to a different address creates a
	 * new Chat from the current connection.
	 */
	static Chat mychat;// 主要用来发送消息
	XmppMsgReceivedManager MsgReceivedManager;

	ChatBean chatBean;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public IMService getService() {
			return IMService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// checklogin's retry path calls mLoginhttp, so it is assigned here on every start command.
		mLoginhttp = new Loginhttp(IMService.this, mHandler);
		
		// START_STICKY asks the system to recreate the service after it is killed, but only while
		// backgroundrun is still set.
		return backgroundrun ? IMService.START_STICKY : super.onStartCommand(
				intent, flags, startId);
	} 

	// --------------------------------------------------
	// 创建的时候调用
	@Override
	public void onCreate() {
		super.onCreate();
		
		
		// One of the five threads is taken for good by the presence loop started in keep_online.
		mExecutorService = Executors.newFixedThreadPool(5);
		username = Agreement.getaccount(this);
		pwd = Agreement.getPwd(this);
		MsgReceivedManager = new XmppMsgReceivedManager(this);
		// Offline messages are processed once at creation and again after each successful login in
		// getLogin.
		MsgReceivedManager.doOfflinemsg();
		IntentFilter localIntentFilter1 = new IntentFilter();
		localIntentFilter1.addAction(IM_LOGIN);
		localIntentFilter1.addAction(IM_LOGOUT);
		localIntentFilter1.addAction(ACTION_BROADCAST_IM_SEND_MSG);
		localIntentFilter1.addAction(IM_CHECKLOGIN);
		localIntentFilter1.addAction(IM_OUTSIDE_BYITSELF);
		localIntentFilter1.addAction(IM_SENREPEICT);
		localIntentFilter1.addAction(IM_HASREAD);
		// Only senders holding the app's own signature permission reach this receiver.
		registerReceiver(msgReceiver, localIntentFilter1, "com.garratia.sun.permission.IM_BROADCAST", null);
		chatBean = new ChatBean(this);
		// firstlogin sets checklogincode before keep_online starts, so the presence loop's first
		// checklogin sees a login in progress and does not start a second one.
		firstlogin();
		keep_online();
	}

	// ----------------------------------------------------
	// 登陆
	private void login() {
	
		// Credentials are re-read because getLogin and stopService blank the static copies.
		username = Agreement.getaccount(this);
		pwd = Agreement.getPwd(this);	
		if (connection != null && connection.isConnected()) {
			// When a different account is connected, this call only disconnects; no login for the
			// new account is started here.
			if (connection.getUser() != null && !connection.getUser().startsWith(username)) {// 如果其他用户登录，则关闭当前已经登录的用户
				closeConnection();
			} else {
				// Already connected as the same account, so success (0) is broadcast without a new
				// login.
				BroadSend.broadLoginResult(this, 0);
			}
		} else {
			// Unlike firstlogin, checklogincode is not set before the task is queued; getLogin
			// sets it once the worker thread runs. Without network nothing is broadcast.
			if (!username.equals("") && !pwd.equals("")
					&& (connection == null || !connection.isConnected())) {
				if(HttpTool.checkNetwork(this)){
					mExecutorService.execute(new Runnable() {
						public void run() {
							try {
								int result = getLogin();
								BroadSend.broadLoginResult(IMService.this, result);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					});
				}
			}
		}
	}

	private void firstlogin() {
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)
				&& (connection == null || !connection.isConnected())) {
			if(HttpTool.checkNetwork(this)){
				checklogincode = true;// 登录中：随后启动的保活线程不再另起一次登录
				mExecutorService.execute(new Runnable() {
					public void run() {
						try {
							int result = getLogin();
							BroadSend.broadLoginResult(IMService.this, result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}


	/**
	 * Returns 0 on success, 1 for XMPP error 401, 2 for 404, 3 for 502 or 504 or an XMPPException
	 * with no error, and 4 for any other error or non-XMPP exception.
	 */
	private int getLogin() {
		int result = 0;
		checklogincode = true;// 登录中
		try {
			
			ConnectionConfiguration config = new ConnectionConfiguration(
					Agreement.IM_IP, port, "im");
			config.setReconnectionAllowed(true);// 设置重连
			config.setRosterLoadedAtLogin(false);
			config.setSendPresence(true);
			// With SASL disabled, Smack authenticates with the non-SASL login.
			config.setSASLAuthenticationEnabled(false);// 禁用SASL认证
			connection = new XMPPConnection(config);
			connection.connect();// 连接
			// Extension providers are registered after connecting but before login, so they are in
			// place before any stanzas follow the login.
			XmppConfiguration.configureConnection(ProviderManager.getInstance());

			// 用户登陆
			try {
				connection.login(username, pwd, resource);
			} catch (Exception e) {
				e.printStackTrace();
				// Rethrown so the outer catch maps the failure to a result code.
				throw e;
			}
			Presence presence = new Presence(Presence.Type.available);
			presence.setStatus("online");
			presence.setProperty("imei",Agreement.getimei(this));
			// The presence is sent to the user's own address and carries the device IMEI as a
			// property.
			presence.setTo(username + domain);
			connection.sendPacket(presence);
			connection.addConnectionListener(myConnectionListener);
			// Both listeners are attached to each new connection; the null filter delivers every
			// packet to myPacketListener.
			connection.addPacketListener(myPacketListener, null);
			SettingInfo.setMysuccess(this, true);
			// The previous Chat belongs to the old connection, so it is dropped and the next send
			// creates a new one.
			mychat = null;
			rechecklogintime = 0;
			backgroundrun = true;
			MsgReceivedManager.doOfflinemsg();
			checklogincode = false;
		} catch (Exception Xee) {// 登陆失败
			Xee.printStackTrace();
			// Only the static copies are cleared; checklogin and login read the stored credentials
			// again, so retries still have them.
			username = "";
			pwd = "";
			closeConnection();
			// For example, a 401 XMPPException gives 1, while a socket exception from connect() is
			// not an XMPPException and gives 4.
			if (Xee instanceof XMPPException) {
				XMPPException xe = (XMPPException) Xee;
				XMPPError error = xe.getXMPPError();
				if (error != null) {
					int errorCode = error.getCode();
					if (errorCode == 401) {
						result = 1;// 密码错误
					} else if (errorCode == 404) {
						result = 2;
					} else if (errorCode == 502 || errorCode == 504) {
						result = 3;
					} else {
						result = 4;
					}
				} else {
					result = 3;
				}
			} else {
				result = 4;
			}
			// Cleared on failure as well, otherwise every later checklogin would be blocked.
			checklogincode = false;
		}
		return result;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	// ---------------------------------------
	// 注销
	private void loginout() {
		MsgReceivedManager.clearList();
		username = "";
		pwd = "";
		Agreement.pass = "";
		SettingInfo.RemberMypass(this, "");
		XMPPMindBean.DestroyNotificationManager();
		// With backgroundrun false, onDestroy will not restart the service and START_STICKY is no
		// longer returned.
		backgroundrun = false;
		closeConnection();
	}

	// -----------------------------------------------
	// 发送单聊群聊的消息
	private void ReadySendmsg(final Intent intent) {
		if (connection != null && connection.isConnected()) {
			mExecutorService.execute(new Runnable() {
				public void run() {
					try {
						int result = SingleSendMsg(intent);
						// checklogin only acts when the connection is down, so a failure on a live
						// connection starts no new login.
						if (result == ChatMsgState.FAILURE.getValue()) {// 说明发送失败,但是连接没断开
							checklogin();
						}
						Log.e(IMService.class.getName(), "发送im的发送结果到界面"
								+ result);
						// The result sent to the UI can also be PROCESSING or 3 for image and
						// voice messages.
						BroadSend.broadMsgsend(IMService.this, result, intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// With no connection, a relogin is requested and the message is recorded as failed at
			// once, without waiting for the login.
			checklogin();
			send_failed(intent);
		}
	}

	// 未登陆情况下设置消息为失败
	public void send_failed(final Intent intent) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				try {
					ChatEntity bean = (ChatEntity) intent
							.getSerializableExtra(chat_serkey);
					String body = intent.getExtras().getString("msg");
					bean.setContent(body);
					// Deleting and then saving replaces any existing log row with the same guid.
					chatBean.deleteOneChatLog(bean.getGuid());
					chatBean.saveSendLog(bean, ChatMsgState.FAILURE.getValue());
					BroadSend.broadMsgsend(IMService.this, ChatMsgState.FAILURE.getValue(), intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 发送回执消息
	private synchronized int sendreceiptMsg(Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ChatEntity bean = (ChatEntity) intent
						.getSerializableExtra(chat_serkey);
				String body = bundle.getString("msg");
				String to = bundle.getString("to");
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setBody(body);
				message.setPacketID(Guid.getGuid());
				// The "to" extra is a bare id; the receipt suffix routes the message to the
				// receipt address.
				to = to + receipt_domain;
				message.setFrom(Agreement.getaccount(this.getApplicationContext()) + domain);
				message.setTo(to);
				if (mychat == null || !mychat.getParticipant().equals(to)) {
					mychat = connection.getChatManager().createChat(to, null);
				}
				System.out.println("===>发送回执"+message.toXML());
				mychat.sendMessage(message);
				bean.setContent(body);
				// The receipt is recorded as sent, with its body and the flag 1.
				ReceiptIm.getIntence(this).afterSendReceiptIm(body,1);
				return SEND_SUCCESS;
			} else {
				return SEND_FAIL;
			}
		} catch (Exception e) {
			return SEND_FAIL;
		}
	}

	// 发送已读未读
	public synchronized void sendread(Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ChatEntity bean = (ChatEntity) intent
						.getSerializableExtra(chat_serkey);
				String body = bundle.getString("msg");
				String to = bundle.getString("to");

				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setBody(body);
				message.setPacketID(Guid.getGuid());
				to = to + sendread_domain;
				message.setTo(to);
				if(mychat == null || !mychat.getParticipant().equals(to)){
					mychat = connection.getChatManager().createChat(to, null);
				}
				mychat.sendMessage(message);
				bean.setContent(body);
				Sendstatus.getIntance().updatesend(body);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 定时发送用户的在线信息
	private void keep_online() {
		mExecutorService.execute(new Runnable() {
			public void run() {
				sendPresence();
			}
		});
	}

	private void sendPresence() {
		// Runs until stopService clears receiveoffline; shutdownNow interrupts the sleep, the
		// InterruptedException is caught, and the loop ends when the flag is checked again.
		while (receiveoffline) {
			try {
				if (connection != null && connection.isConnected()) {
					Presence presence = new Presence(Presence.Type.available);
					presence.setStatus("online");
					presence.setProperty("imei",Agreement.getimei(this));
					presence.setTo(username + domain);
					connection.sendPacket(presence);
				} else {
					checklogin();
				}
				// Presence is refreshed, or a relogin tried, every 60 seconds.
				Thread.sleep(60000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送单聊或群聊消息，并保存发送结果
	 * 
	 */
	private synchronized int SingleSendMsg(Intent intent) {
		int result = 0;
		String str = "";
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ChatEntity bean = (ChatEntity) intent
						.getSerializableExtra(chat_serkey);
				str = bundle.getString("msg");
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setBody(str);
				if (bean.getGuid() == null) {
					message.setPacketID(Guid.getGuid());
				} else {
					message.setPacketID(bean.getGuid());
				}
				String to;
				// Group messages go to the group id with the group suffix; others go to the peer's
				// username with the plain domain.
				if(bean.isIsgroupchat()){//如果是群聊
					to = bean.getGroupid() + group_domain;
				}else{//如果不是群聊
					to =  bean.getUsername() + domain;
				}
				message.setTo(to);
				if (bean.getMess_type() == ChatMsgType.IMAGE.getValue() || bean.getMess_type() == ChatMsgType.VOICE.getValue()) {// 图片或者语音
					// isprocess marks the early call for an image or voice message whose upload is
					// still running. PROCESSING is saved only when chatBean.isdone allows it;
					// otherwise 3 is returned and nothing is written, so a final success or
					// failure already stored is not overwritten.
					if (bundle.getBoolean("isprocess")) {// 是否是处理中发送的
						if (chatBean.isdone(bean.getGuid())) {// 是否能更改处理中状态
							bean.setContent(str);
							chatBean.saveSendLog(bean,ChatMsgState.PROCESSING.getValue());// 语音或者图片消息处理中先保存
							Log.e(IMService.class.getName(), "保存结果，发送中");
							return result = ChatMsgState.PROCESSING.getValue();
						} else {// 说明进入了发送成功、发送失败的分支，防止覆盖这里就返回一条特定的标志，在这里不做更新发送状态为pressing
							Log.e(IMService.class.getName(), "出现发送状态为3");
							return result = 3;
						}
					} else if (!bean.getResult_front_part()) {// 如果前面部分失败则直接退出
						bean.setContent(str);
						chatBean.deleteOneChatLog(bean.getGuid());
						chatBean.saveSendLog(bean,ChatMsgState.FAILURE.getValue());
						Log.e(IMService.class.getName(), "保存结果，发送失败");
						return result = ChatMsgState.FAILURE.getValue();
					}
				}
				if (mychat == null || !mychat.getParticipant().equals(to)) {
					mychat = connection.getChatManager().createChat(to, null);
				}
				Log.e(IMService.class.getName(), "im发送的消息===>" + message.toXML());
				mychat.sendMessage(message);
				bean.setContent(str);
				// The send part is marked successful before the success row replaces any earlier
				// one.
				bean.setResult_back_part(true);
				chatBean.deleteOneChatLog(bean.getGuid());
				chatBean.saveSendLog(bean, ChatMsgState.SUCCESS.getValue());
				
				Log.e(IMService.class.getName(), "保存结果，发送成功");
				result = ChatMsgState.SUCCESS.getValue();
				Log.e(IMService.class.getName(), "保存结果，发送成功,结果改为处理中");
			} else {
				return result = ChatMsgState.FAILURE.getValue();
			}
		} catch (Exception e) {
			Log.e(IMService.class.getName(), "发送时候出现解析异常");
			result = ChatMsgState.FAILURE.getValue();
			// Any exception stores the message as failed, including a null connection or mychat.
			ChatEntity bean = (ChatEntity) intent
					.getSerializableExtra(chat_serkey);
			bean.setContent(str);
			chatBean.deleteOneChatLog(bean.getGuid());
			chatBean.saveSendLog(bean, ChatMsgState.FAILURE.getValue());
		}
		return result;
	}

	// ---------------------------------------
	// 检测连接
	private void checklogin() {
		username = Agreement.getaccount(this);
		pwd = Agreement.getPwd(this);
		if(TextUtils.isEmpty(pwd)) {
			pwd = Agreement.pass;
		}
		if (!checklogincode && !username.equals("") && !pwd.equals("")
				&& (connection == null || !connection.isConnected())
				&& !mExecutorService.isShutdown()) {// 服务已销毁时不再登录
			if(HttpTool.checkNetwork(this)){
				checklogincode = true;// 登录中
				mExecutorService.execute(new Runnable() {
					public void run() {
						try {
							int result = getLogin();
							// After a failure the counter grows and a server address refresh is
							// requested before retrying. The first three failures (counter 1 to 3)
							// retry at once; from the fourth on, each retry waits 20 seconds. A
							// successful getLogin resets the counter to 0.
							if (result != 0) {
								rechecklogintime++;
								if (rechecklogintime < 4) {
									mLoginhttp.getOpenfireIp(username, true);
									// The recursive call queues a new task instead of looping; it
									// passes the guard because getLogin has already cleared
									// checklogincode.
									checklogin();
								} else {
									try {
										Thread.sleep(20000);
									} catch (Exception e) {
									}
									mLoginhttp.getOpenfireIp(username, true);
									checklogin();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Sets again the flags that stopService clears.
		autologin = true;
		receiveoffline = true;
	}

	@Override
	public void onDestroy() {
		// stopService runs first, so the restarted instance goes through onCreate with a fresh
		// receiver, pool and presence loop.
		stopService();
		if (backgroundrun) {// 意外终止的时候重启他
			Intent localIntent = new Intent();
			localIntent.setClass(this, IMService.class);
			startService(localIntent);
		}
		super.onDestroy();
	}

	// 注销终止
	public void killmyself() {
		// backgroundrun is cleared first so the onDestroy that follows stopSelf does not restart
		// the service.
		backgroundrun = false;
		stopService();
		stopSelf();
	}

	// 关闭服务等
	private void stopService() {
		receiveoffline = false;
		username = "";
		pwd = "";
		mychat = null;
		try {
			// killmyself followed by onDestroy calls this twice; the second unregisterReceiver
			// throws IllegalArgumentException, which is caught.
			unregisterReceiver(msgReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		XMPPMindBean.DestroyNotificationManager();
		closeConnection();
		// shutdownNow interrupts running tasks, including the presence loop, and makes checklogin
		// refuse to start a login.
		mExecutorService.shutdownNow();
	}

	// ---------------------------------
	// 关闭连接
	private void closeConnection() {
		// The field is set to null only after a connected connection disconnects without error; a
		// connection that is no longer connected stays assigned.
		if (connection != null && connection.isConnected()) {
			try {
				connection.disconnect();
				connection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mychat != null) {
			mychat = null;
		}
	}

	/**
	 * Runs on the thread that delivers broadcasts: login, send and relogin hand their work to the
	 * pool, while receipts, read notices, logout and stop run right here.
	 */
	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext, Intent intent) {
			String action = intent.getAction();
			if (action.equals(IM_LOGIN)) {
				login();
			} else if (action.equals(IM_LOGOUT)) {
				loginout();
			} else if (action.equals(ACTION_BROADCAST_IM_SEND_MSG)) {
				ReadySendmsg(intent);
			} else if (action.equals(IM_CHECKLOGIN)) {
				checklogin();
			}else if(action.equals(IM_OUTSIDE_BYITSELF)){
				killmyself();
			}else if(action.equals(IM_SENREPEICT)){
				sendreceiptMsg(intent);// 处理回执消息
			}else if(action.equals(IM_HASREAD)){
				sendread(intent);
			}
		}
	};

	ConnectionListener myConnectionListener = new ConnectionListener() {

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception arg0) {
			// When Smack's own reconnection gives up, a full relogin is tried.
			checklogin();
		}

		@Override
		public void reconnectingIn(int arg0) {
		}

		@Override
		public void connectionClosedOnError(Exception arg0) {
			// String.valueOf turns a null message into "null", so the contains checks never throw.
			// A "conflict" clears the stored password, closes the connection and broadcasts
			// IM_CONFLICT; only a "Connection timed out" message starts a relogin, and other
			// errors are ignored here.
			if (String.valueOf(arg0.getMessage()).contains("conflict")) {
				SettingInfo.RemberMypass(IMService.this,"");
				Agreement.pass="";
				pwd="";
				closeConnection();
				Intent intent = new Intent(IM_CONFLICT);
				sendBroadcast(intent);
			} else if (String.valueOf(arg0.getMessage()).contains("Connection timed out")) {
				checklogin();
			}
		}

		@Override
		public void connectionClosed() {
			Log.e("tag","来自连接监听,conn正常关闭");
		}
	};

	PacketListener myPacketListener = new PacketListener() {
		@Override
		public void processPacket(final Packet packet) {
			// run() is called directly, so each packet is handled on Smack's listener thread
			// before the next one is processed.
			new Runnable() {
				public void run() {
					MsgReceivedManager.handleIncomingPacket(packet);
				}
			}.run();
		}
	};

	@Override
	public IBinder onBind(Intent paramIntent) {
		// Clients in the same process reach the service instance through LocalBinder.getService.
		return this.mBinder;
	}
}
