/*
 * Sorts incoming Smack packets by type and turns chat messages into ChatEntity objects, which are
 * stored through ChatBean and announced with local broadcasts. Group chat, one-to-one chat,
 * headline and normal-type messages each go to their own handler, and a Presence packet carrying a
 * different device id triggers a conflict broadcast. Live chat messages are handled on fresh
 * worker threads and may raise a notification through XMPPMindBean, depending on settings and on
 * whether the main activity exists. Messages with a jabber:x:delay extension are queued in the
 * static offlineList or groupofflineList instead. One polling thread, started by doOfflinemsg,
 * drains those queues in batches every ten seconds while IMService.receiveoffline holds. Most
 * parsing reads fields from the message subject split on '|'.
 */
package com.garratia.easyncim;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garratia.Assistant.NotificationBean;
import com.garratia.components.CreateMeetingManager;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;
import com.garratia.sun.common.ChatMsgType;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.FileUtils;
import com.garratia.util.Tool;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jsondata.im.GroupItem;
import jsondata.result.Firstlogin;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * 消息管理中心：处理收到的组群、单聊、系统消息
 */
public class XmppMsgReceivedManager {
	private static final String TAG = "receive";

	/**
	 * 离线消息列表
	 */
	public static List<ChatEntity> offlineList = Collections.synchronizedList(new ArrayList<ChatEntity>());
	/**
	 * 群聊离线消息列表
	 */
	public static List<ChatEntity> groupofflineList = new ArrayList<ChatEntity>();
	public static String mReceiveGuid = null;
	/**
	 * Each worker thread started in this class sets its own value to false before processing, so
	 * the flag is per thread rather than shared.
	 */
	public static ThreadLocal<Boolean> threadLocal = new ThreadLocal<Boolean>();
	/**
	 * 正在处理的离线消息
	 */
	public List<ChatEntity> runlist;
	/**
	 * Used for broadcasts, settings lookups and the main looper; doGroupmsg casts it to Service to
	 * reach the application, so it must be a Service there.
	 */
	private Context context;
	/**
	 * Persists chat logs, read state and group deletions; this one instance is shared by every
	 * worker thread.
	 */
	private ChatBean chatBean;
	/**
	 * Shows the chat and notification alerts raised by doGroupmsg, doChatMsg and doOfflineThread.
	 */
	private XMPPMindBean mindBean;

	/**
	 * Creates one ChatBean and one XMPPMindBean bound to the given context, reused by all
	 * handlers.
	 */
	public XmppMsgReceivedManager(Context context) {
		this.context = context;
		chatBean = new ChatBean(context);
		mindBean = new XMPPMindBean(context);
	}


	/**
	 * 启动离线消息处理线程
	 */
	public void doOfflinemsg() {
		// The thread runs until IMService.receiveoffline turns false; an exception escaping
		// doOfflineThread ends it and is only printed.
		new Thread() {

			@Override
			public void run() {
				try {
					threadLocal.set(false);
					doOfflineThread();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Entry point for every packet. Group and single chat are handled on new threads, while
	 * headline and normal messages and presence checks run on the caller's thread.
	 */
	public void handleIncomingPacket(Packet packet) {
		// 这里很多类型的消息，需要处理的都在这里
		if (packet instanceof Message) {
			final Message message = (Message) packet;
			// Conference invitations and messages without a type are dropped before any dispatch.
			if (message.getExtension("x", "jabber:x:conference") != null
					|| message.getType() == null){
				return;
			}
			// 判断消息类型
			if (message.getType() == Message.Type.groupchat) {//群聊
				System.out.println("===>接收到群聊："+message.toXML());
				try {
					// Delayed (offline-delivered) messages are queued for the batch thread and the
					// method returns; if the extension lookup throws, the message falls through to
					// live handling.
					if (message.getExtension("x", "jabber:x:delay") != null) {
						doOfflineGroupMSG(message);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// One new thread per live group message, so two messages arriving close together
				// may be processed in either order.
				new Thread(new Runnable() {
					@Override
					public void run() {
						threadLocal.set(false);
						doGroupChatMSG(message);
					}
				}).start();
			} else if (message.getType() == Message.Type.headline) {//系统通知
				// Runs synchronously on the caller's thread.
				doSystemMSG(message);
			} else if (message.getType() == Message.Type.chat) {//个人聊天
				System.out.println("===>接收到单聊"+message.toXML());
				try {
					if (message.getExtension("x", "jabber:x:delay") != null) {
						doOfflineMSG(message);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						threadLocal.set(false);
						doChatMSG(message);
					}
				}).start();
			}else if(message.getType() == Message.Type.normal){
				System.out.println("==>000");	
				System.out.println("===>接收到normal"+message.toXML());
				System.out.println("==>111");	
				// The raw XML is broadcast under extra "msg1" and limited to this app's package,
				// and then doadressupdate parses the same message.
				Intent i=new Intent();
				i.setAction("com.garratia.easync.getalreadyread");
				i.setPackage(context.getPackageName());
				i.putExtra("msg1", message.toXML());
				context.sendBroadcast(i);
				
				doadressupdate(message);
			}
		// 是不是Presence包
		} else if (packet instanceof Presence) {
			// Only a non-empty "imei" property that differs from Agreement.getimei raises the
			// conflict broadcast; a missing or empty property is ignored.
			Object object = packet.getProperty("imei");
			if (object != null) {
				String imei = (String) object;
				if (!TextUtils.isEmpty(imei)) {
					if (!imei.equals(Agreement.getimei(context))) {
						Intent intent = new Intent("com.garratia.easync.conflict");
						context.sendBroadcast(intent);
					}
				}
			}
		}
	}

	/******************** 处理系统通知 ********************/

	private void doSystemMSG(Message message) {
		try {
			if (message != null && message.getSubject() != null && message.getSubject().length() >= 1) {
				// For example the subject "System#Message|5" splits into ["System#Message","5"]
				// and reaches case 5. A missing second field or a non-numeric value throws, and
				// the catch below prints it.
				String[] msgtype = message.getSubject().split("[|]");
				if (msgtype.length >= 1) {
					if (msgtype[0].equals("System#Message")) {
						int msgtype_int = Integer.valueOf(msgtype[1]);
						switch (msgtype_int) {
						// Only code 5 is acted on; any other code is ignored.
						case 5:
							Intent intent1=new Intent("com.garratia.easync.bycallsystem");
							context.sendBroadcast(intent1);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the first subject field; the code's own labels mark 1 as read receipts, 2 as
	 * address book, 3 as head image and 7 as notifications. There is no try/catch, so exceptions
	 * reach handleIncomingPacket's caller.
	 */
	public void doadressupdate(Message message){
		if (message != null && message.getSubject() != null && message.getSubject().length() >= 1){
			String[] typestring=message.getSubject().split("[|]");
			if(typestring[0].equals("1")){//阅读回执数据更新
				// The body is a comma-separated guid list, e.g. "a,b" becomes ["a","b"] for
				// UpdateAlreadyRead.
				String[] bodylist = message.getBody().split(",");
				chatBean.UpdateAlreadyRead(bodylist);
				// Broadcasts only when IMService.nomind is set and the sender's local part, the
				// text before '@' (for example "alice" from "alice@host/res"), equals
				// IMService.nowusername.
				if (IMService.nomind&&IMService.nowusername.equals(message.getFrom().substring(0, message.getFrom().indexOf("@")))) {
					Intent i=new Intent("com.garratia.easync.getalreadyread");
					Bundle mBundle=new Bundle();
					mBundle.putString("hasreadguid", message.getBody());
					i.putExtras(mBundle);
					context.sendBroadcast(i);
				}
			}else if(typestring[0].equals("2")){//通讯录更新
				CreateMeetingManager.getInstance().handleAddressBookStampUpdate(message.getBody());
			}else if(typestring[0].equals("3")){//头像更新
				// The whole '|'-split body is passed on unchanged.
				String[] msgstring=message.getBody().split("[|]");
				CreateMeetingManager.getInstance().handleUserHeadStampUpdate(msgstring);
			}else if(typestring[0].equals("7")){//通知消息
				String[] msgstring=message.getBody().split("[|]");
				Intent intent=new Intent("com.garratia.easync.infonotification");
				Bundle mBundle=new Bundle();
				NotificationBean bean=new NotificationBean();
				// With exactly eight subject fields, field 7 is parsed as yyyyMMddHHmmss and
				// reformatted into separate yyyy-MM-dd and HH:mm strings; on parse failure the
				// date and time stay unset. Other lengths use the current time. Both paths read
				// field 6, so fewer than seven fields throws out of the method.
				if(typestring.length==8){
					String time=typestring[7];
					SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMddHHmmss");
					SimpleDateFormat dateFormat=null;
					SimpleDateFormat timeFormat=null;
					Date d= null;
					try {
						d = sdf1.parse(time);
						dateFormat=new SimpleDateFormat("yyyy-MM-dd");
						timeFormat=new SimpleDateFormat("HH:mm");
						bean.setDate(dateFormat.format(d));
						bean.setTime(timeFormat.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					bean.setContentTypeImgUrl(typestring[6]);
				}else{
					Date d= new Date();
					SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
					bean.setDate(dateFormat.format(d));
					bean.setTime(timeFormat.format(d));
					bean.setContentTypeImgUrl(typestring[6]);
				}
				
				bean.setTitle(typestring[1]);//标题
				bean.setTypeCode(typestring[2]);//通知类型
				bean.setContent(msgstring[0]);
				// This entity, with msgtype 1 and the packet id as guid, is offered to ReceiptIm
				// and, after the broadcast, is reused with nnid 77 on offlineList. doOfflineThread
				// reads nnid 77 on a batch's first entry as a notification and calls Info_notify
				// instead of writing chat logs.
				ChatEntity chatbean = new ChatEntity();
				chatbean.setUsername(message.getFrom().substring(0, message.getFrom().indexOf("@")));
				chatbean.setGuid(message.getPacketID());
				chatbean.setMsgtype(1);
				ReceiptIm.getIntence(context).offer(chatbean);
				ReceiptIm.getIntence(context).startthread();
				mBundle.putSerializable("message", bean);
				intent.putExtras(mBundle);//我的通知面板保存数据
				Log.e(getClass().getName(), "===>保存开始");
				// The bean is persisted through InfoBean before the broadcast is sent.
				InfoBean infoBean=new InfoBean(context);
				infoBean.addInfoData(bean);
				Log.e(getClass().getName(), "===>保存成功");
				context.sendBroadcast(intent);
				chatbean.setNnid(77);
				chatbean.setContent(msgstring[0]);
				offlineList.add(chatbean);
			}else if(!typestring[0].equals("8")){//template消息
				if(typestring[0].equals("30")){
				String templateIdType=typestring[1];
				String publicName=typestring[2];
				Date d=null;
				// A delayed template message takes the delay stamp and is queued on offlineList
				// for the batch thread; otherwise it uses the current time and goes straight to
				// doChatMsg on this thread.
				DelayInformation inf = (DelayInformation) message.getExtension("x", "jabber:x:delay");
				if(inf!=null){
					d = inf.getStamp();
				}else{
					d = new Date();
				}
				ChatEntity bean = new ChatEntity();
				bean.setMsgtype(0);
				bean.setGuid(message.getPacketID());
				bean.setChatTime(d);
				bean.setComeMsg(true);
				try {
					Log.e(getClass().getName(), "===>content:"+message.getBody());
					bean.setContent(message.getBody());
				} catch (Exception e) {
					e.printStackTrace();
				}
				bean.setUsername(message.getFrom().substring(0, message.getFrom().indexOf("@")));
				bean.setIsgroupchat(false);
				bean.setMsgtype(0);
				bean.setGroupid(Agreement.switchServerPublicIdToServerId(typestring[3]));
				bean.setGroupType(8);
				if(templateIdType.equals("1")){
					bean.setMess_type(ChatMsgType.TEMPLATE_NORMAL.getValue());
				}else{
					bean.setMess_type(ChatMsgType.TEMPLATE_MAX.getValue());
				}
				bean.setName(publicName);
				bean.setGroupName(publicName);
				bean.setNnid(0);
				bean.setState(1);
				bean.setSex(1);
				// The receipt is queued in both cases, before the delayed/live split.
				ReceiptIm.getIntence(context).offer(bean);
				ReceiptIm.getIntence(context).startthread();
				if(inf!=null){
					offlineList.add(bean);
				}else{
					doChatMsg(bean);
				}
				}
			}
		}
	}

	/******************** 处理组群聊天未读 ********************/

	private void doGroupChatMSG(Message message) {
		try {
			String[] msgstring = message.getSubject().split("[|]");
			Date d=null;
			DelayInformation inf = (DelayInformation) message.getExtension("x", "jabber:x:delay");
			if(inf!=null){
				d = inf.getStamp();
			}else{
				d = new Date();
			}
			ChatEntity bean = new ChatEntity();
			bean.setMsgtype(0);
			String guid=message.getPacketID();
			bean.setGuid(guid);
			bean.setChatTime(d);
			bean.setComeMsg(true);
			bean.setUsername(message.getFrom().substring(0, message.getFrom().indexOf("@")));
			bean.setIsgroupchat(true);
			bean.setGroupid(msgstring[1]);
			bean.setNnid(0);
			bean.setState(1);
			bean.setSex(1);
			// For code 5 the inviter name in field 2 is set up front; case 5 sets it again.
			if(Integer.valueOf(msgstring[0]) == 5){
				bean.setName(msgstring[2]);
			}
			// Fills content, and file details if present, from the body before the receipt is
			// queued.
			setFolderInfo(bean, message,guid);
			// The receipt is offered before the switch, so codes that store nothing (6, 30,
			// unlisted codes) still get one.
			ReceiptIm.getIntence(context).offer(bean);
			ReceiptIm.getIntence(context).startthread();
			switch (Integer.valueOf(msgstring[0])) {
			case 0:
				// 新建组群
				if (message.getTo() != message.getFrom()) {
					GroupBean.setGroup(context, msgstring[1], msgstring[2]);
					bean.setGroupName(msgstring[2]);
					bean.setGroupType(Integer.valueOf(msgstring[5]));
					Log.e("创建群", message.toXML());
					
					GroupItem item = new GroupItem();
					item.setId(msgstring[1]);
					item.setName(msgstring[2]);
					item.setGroupType(Integer.valueOf(msgstring[5]));
					GroupBean.setGroupItem(context, item);
					
					doGroupmsg(bean);
				}
				break;
			case 1:
				// 退出组群
				if (!message.getFrom().equals(com.garratia.mytools.Agreement.getaccount(context) + "@lx-pc")) {
					exitgroup(msgstring[1]);
					final String msg1 = message.getBody();
					if(SessionGroupTalkingActivity.sessionGroupTalkingActivity!=null){
						SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
					}
					// Toast needs a looper thread, and this code runs on a plain worker thread, so
					// the toast is posted to the main looper.
					new Handler(context.getMainLooper()){
						@Override
						public void handleMessage(android.os.Message msg) {
							Toast.makeText(context, msg1, Toast.LENGTH_SHORT).show();
						}
					}.sendEmptyMessage(0);
					GroupBean.hashMap.remove(msgstring[1]);
				}
				break;
			case 4:
				// 更新组群名称
				GroupBean.setGroup(context, msgstring[1], msgstring[3]);
				bean.setName(msgstring[2]);
				bean.setGroupType(Integer.valueOf(msgstring[5]));
				bean.setMsgtype(1);
				doGroupmsg(bean);
				break;
			// Group type comes from field 4 and group name from field 5.
			case 5:
				// 邀请成员
				bean.setName(msgstring[2]);
				bean.setGroupType(Integer.valueOf(msgstring[4]));
				Log.i("tag", "----------------type------------"+ Integer.valueOf(msgstring[4]));
				bean.setGroupName(msgstring[5]);
				Log.i("tag", "----------------type------------"+ Integer.valueOf(msgstring[4]));
				doGroupmsg(bean);
				break;
			// Only removes the group locally; nothing is stored or broadcast as chat.
			case 6:
				exitgroup(msgstring[1]);
				break;
			case 7://xxx加入群
				bean.setMsgtype(1);
				bean.setGroupType(Integer.valueOf(msgstring[4]));
				doGroupmsg(bean);
				break;
			// Codes 20 and 21 are stored with msgtype 1, so they appear in the log without an
			// alert.
			case 20:
				GroupBean.setGroup(context, msgstring[1], msgstring[2]);
				bean.setName(msgstring[3]);
				bean.setGroupName(msgstring[2]);
				bean.setMsgtype(1);
				bean.setGroupType(Integer.valueOf(msgstring[5]));
				doGroupmsg(bean);
				break;
			case 21:
				bean.setGroupName(msgstring[2]);
				bean.setMsgtype(1);
				bean.setGroupType(Integer.valueOf(msgstring[5]));
				doGroupmsg(bean);
				break;
			// Removes the group without storing the message itself.
			case 30:
				bean.setGroupName(msgstring[2]);
				bean.setGroupType(SessionType.GROUP.getValue());
				exitgroup(msgstring[1]);
				break;
			// Stored silently as a plain group message with the name from field 3.
			case 31:
				bean.setMsgtype(1);
				bean.setName(msgstring[3]);
				bean.setGroupType(SessionType.GROUP.getValue());
				doGroupmsg(bean);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "===>群消息解析出错");
			e.printStackTrace();
		}
	}

	/**
	 * 处理群聊消息入库及提醒
	 * 
	 * @param bean
	 */
	private void doGroupmsg(ChatEntity bean) {
		try {
			Intent intent = new Intent("com.garratia.easync.msggroupchat");
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("chat_MSG", bean);
			intent.putExtras(mBundle);

			context.sendBroadcast(intent);
			chatBean.addChatLog(bean);
			// 考虑免打扰功能
			if (((WeizhanApplication) (((Service) context).getApplication())).isGroupSlience(bean.getGroupid())) {
				Log.e(toString(), "勿扰模式" + bean.getGroupid());
			} else {
				// The alert needs msgtype not equal to 1 and either a live main activity or the
				// offline setting on. isRing then follows the matching setting: with no activity
				// and the offline setting on, it rings; with an activity and the online setting
				// off, it stays silent.
				if (bean.getMsgtype() != 1 && (AppMainActivity.weizhanMainActivity != null || SettingInfo.Getmysessioffline(context))) {
					boolean isRing = false;
					if ((AppMainActivity.weizhanMainActivity != null && SettingInfo.Getmysessionline(context))
							|| (AppMainActivity.weizhanMainActivity == null && SettingInfo.Getmysessioffline(context))){
						isRing = true;
					}
					mindBean.doInfo(1, context.getString(R.string.notice_notify_title), bean.getName() + ":" + bean.getContent(), bean.getUsername(), isRing, bean.getGroupid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出群，同时删除该群的聊天
	 */
	private void exitgroup(String roomid) {
		chatBean.exitgroup(roomid);
		GroupBean.deleGroup(context, roomid);
		Intent intent = new Intent("com.garratia.easync.exitmsgchatgroup");
		Bundle mBundle = new Bundle();
		mBundle.putString("groupid", roomid);
		intent.putExtras(mBundle);
		context.sendBroadcast(intent);
	}

	/*************** 处理单聊消息 ******************/
	private void doChatMSG(Message message) {
		try {
			Date d = null;
			DelayInformation inf = (DelayInformation) message.getExtension("x", "jabber:x:delay");
			if(inf!=null){
				d = inf.getStamp();
			}else{
				d = new Date();
			}
			ChatEntity bean = new ChatEntity();
			bean.setMsgtype(0);
			String guid=message.getPacketID();
			bean.setGuid(guid);
			String[] msgarrs = message.getSubject().split("[|]");
			bean.setName(Tool.decodeHtmlCode(msgarrs[1]));
			bean.setChatTime(d);
			bean.setComeMsg(true);
			bean.setUsername(message.getFrom().substring(0,	message.getFrom().indexOf("@")));
			bean.setState(1);
			bean.setSex(2);
			ReceiptIm.getIntence(context).offer(bean);
			ReceiptIm.getIntence(context).startthread();
			// Runs after the receipt is queued; it sets content and file fields on the same bean.
			setFolderInfo(bean, message,guid);
			doChatMsg(bean);
		} catch (Exception e) {

		}
	}

	/**
	 * 处理单聊入库及未读 bean实体类
	 */
	private void doChatMsg(ChatEntity bean) {
		Intent intent = new Intent("com.garratia.easync.msgchat");
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("chat_MSG", bean);
		intent.putExtras(mBundle);
		context.sendBroadcast(intent);
		chatBean.addChatLog(bean);
		if (AppMainActivity.weizhanMainActivity != null || SettingInfo.Getmysessioffline(context)) {
			boolean isRing = false;
			if ((AppMainActivity.weizhanMainActivity != null && SettingInfo.Getmysessionline(context)) || (AppMainActivity.weizhanMainActivity == null && SettingInfo.Getmysessioffline(context))){
				isRing = true;
			}
			mindBean.doInfo(1, context.getString(R.string.notice_notify_title), bean.getName() + ":" + bean.getContent(), bean.getUsername(), isRing, bean.getGroupid());
		}
	}

	/******************** 处理离线消息 ********************/

	private void doOfflineThread(){
		while (IMService.receiveoffline) {
			// The emptiness check runs outside the lock; only the copy and clear are atomic with
			// respect to other users of offlineList's lock.
			if(offlineList.size()>=1&&offlineList.get(0)!=null){
					synchronized (offlineList) {
					// Collections.copy needs a destination at least as long as the source, so the
					// list is pre-filled with nulls of the same length.
					runlist = new ArrayList<ChatEntity>(Arrays.asList(new ChatEntity[offlineList.size()]));
				    Collections.copy(runlist, offlineList);
					offlineList.clear();
					}
					// maketype returns the list used from here on; if it comes back empty, nothing
					// is stored or broadcast.
					runlist=ReceiptIm.getIntence(context).maketype(runlist);
					int n=runlist.size();
					ReceiptIm.getIntence(context).startthread();
					if(n!=0){
						// The whole batch is treated by its first entry: nnid 77 means a
						// notification alert, anything else means the batch is written as chat
						// logs.
						if(runlist.get(0).getNnid()!=77){
							chatBean.addChatLog(runlist);
							Log.e(getClass().getName(), "===>聊天提醒");
						}else{
							Log.e(getClass().getName(), "===>通知提醒");
							mindBean.Info_notify(
									context.getString(R.string.notice_notify_title),
									runlist.get(0).getContent());
						}
						int num=0;
						//离线聊天总人数
						for(int i=0;i<runlist.size();i++){
							if(!runlist.get(i).getUsername().equals(IMService.nowusername)&&
									runlist.get(i).getMsgtype()!=1){
								num++;
							}
						}
						Intent intent = new Intent("com.garratia.easync.msgchatoffline");
						intent.putExtra("chat_MSG", (Serializable) runlist);
						intent.putExtra("chat_NUM", num);
						Log.e(getClass().getName(), "===>收到个人的离线消息"+num);
						context.sendBroadcast(intent);
						runlist.clear();
					}
				}

			// The group batch is copied the same way, without a synchronized block around
			// groupofflineList.
			if(groupofflineList.size()>=1&&groupofflineList.get(0)!=null){
					runlist = new ArrayList<ChatEntity>(Arrays.asList(new ChatEntity[groupofflineList.size()]));
					Collections.copy(runlist, groupofflineList);
					groupofflineList.clear();
					runlist=ReceiptIm.getIntence(context).maketype(runlist);
					int n=runlist.size();
					ReceiptIm.getIntence(context).startthread();
					// continue jumps straight to the next pass and skips the ten-second sleep.
					if(n==0){
						continue;
					}
					int num=0;
					// With alerts on and a current user set, num starts at the batch size and only
					// drops for removed entries; otherwise num counts entries from other users and
					// is also reduced for removed ones.
					if(!IMService.nomind&&!IMService.nowusername.equals("")){
					num=runlist.size();
					for(int i=0;i<runlist.size();i++){
						// nnid 1 or 30 with GROUP type means the group is gone: it is removed
						// locally, and earlier entries for that group are dropped, then the entry
						// itself. For [A(g1), B(g2), E(g1)] at i=2, A is removed, then E, leaving
						// [B] with num reduced from 3 to 1.
						if((runlist.get(i).getNnid()==1||runlist.get(i).getNnid()==30)&&runlist.get(i).getGroupType()==SessionType.GROUP.getValue()){
							ChatEntity bean=runlist.get(i);
							Log.e(getClass().getName(), "===>删除离线群"+bean.getGroupid());
							exitgroup(bean.getGroupid());
							for(int j=0;j<i;j++){
								if(runlist.get(j).getGroupid().equals(runlist.get(i).getGroupid())){
									runlist.remove(j);
									i--;
									j--;
									num--;
									Log.e(getClass().getName(), "===>sanchu jilu"+j);
								}
							}
							runlist.remove(bean);
							i--;
							num--;
							final String msg1 = bean.getContent();
							if(SessionGroupTalkingActivity.sessionGroupTalkingActivity!=null){
								SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
							}
							// Posted to the main looper because this polling thread has none.
							new Handler(context.getMainLooper()){
								@Override
								public void handleMessage(android.os.Message msg) {
									Toast.makeText(context, msg1, Toast.LENGTH_SHORT).show();
								}
							}.sendEmptyMessage(0);
							GroupBean.hashMap.remove(bean.getGroupid());
						}
					}}else{
					for(int i=0;i<runlist.size();i++){
						if(!runlist.get(i).getUsername().equals(IMService.nowusername)){
							num++;
						}
						if((runlist.get(i).getNnid()==1||runlist.get(i).getNnid()==30)&&runlist.get(i).getGroupType()==SessionType.GROUP.getValue()){
							ChatEntity bean=runlist.get(i);
							Log.e(getClass().getName(), "===>删除离线群"+bean.getGroupid());
							exitgroup(bean.getGroupid());
							for(int j=0;j<i;j++){
								if(runlist.get(j).getGroupid().equals(runlist.get(i).getGroupid())){
									runlist.remove(j);
									i--;
									j--;
									num--;
									Log.e(getClass().getName(), "===>sanchu jilu"+j);
								}
							}
							runlist.remove(bean);
							i--;
							num--;
							final String msg1 = bean.getContent();
							if(SessionGroupTalkingActivity.sessionGroupTalkingActivity!=null){
								SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
							}
							new Handler(context.getMainLooper()){
								@Override
								public void handleMessage(android.os.Message msg) {
									Toast.makeText(context, msg1, Toast.LENGTH_SHORT).show();
								}
							}.sendEmptyMessage(0);
							GroupBean.hashMap.remove(bean.getGroupid());
						}
					}	
					}
					// Remaining entries are persisted; the broadcast is sent even when removals
					// emptied the batch.
					if(runlist.size()>0){
						chatBean.addChatLog(runlist);
					}
					Intent intent = new Intent("com.garratia.easync.msggroupchatoffline");
					intent.putExtra("chat_MSG", (Serializable) runlist);
					intent.putExtra("chat_NUM", num);
					Log.e(getClass().getName(), "===>收到群的离线消息"+num);
					context.sendBroadcast(intent);
					runlist.clear();
				}
			try {
				// Ten-second poll interval between passes.
				Thread.sleep(10000);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Subject fields are [0] nnid, [1] URL-encoded UTF-8 name, [3] user image number and [4] a
	 * yyyyMMddHHmmss timestamp; getDate already falls back to the current time. A bad image number
	 * is only logged, and any other failure drops the message.
	 */
	private void doOfflineMSG(Message message) {
		try {
			String[] msgstring = message.getSubject().split("[|]");
			Date d=null;
			try {
				d = getDate(msgstring[4], "yyyyMMddHHmmss");
			} catch (Exception e) {
				d = new Date();
			}
			ChatEntity bean = new ChatEntity();
			String guid=message.getPacketID();
			bean.setGuid(guid);
			bean.setMsgtype(0);
			bean.setChatTime(d);
			bean.setComeMsg(true);
			setFolderInfo(bean, message,guid);
			bean.setUsername(message.getFrom().substring(0, message.getFrom().indexOf("@")));
			bean.setNnid(Integer.valueOf(msgstring[0]));
			bean.setState(1);
			bean.setSex(2);
			bean.setName(URLDecoder.decode(msgstring[1],"UTF-8"));
			try {
				bean.setUserImage(Integer.valueOf(msgstring[3]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Queued for doOfflineThread; nothing is persisted or broadcast here.
			offlineList.add(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty body returns early and leaves content unset. A body with the file prefix and '#'
	 * splits into content, file name, file type and byte size; e.g. "<prefix>#report.pdf#pdf#2048"
	 * gives file report.pdf, type pdf and size 2048. Fewer than four parts throws to the caller's
	 * catch.
	 */
	private void setFolderInfo(ChatEntity bean, final Message message, final String guid){
		String content = message.getBody();
		if(TextUtils.isEmpty(content))
			return;
		if (content.startsWith("):)14") && content.contains("#")) {
			String[] strings = content.split("#");
			bean.setContent(strings[0]);
			bean.setFileName(strings[1]);
			bean.setFileType(strings[2]);
			long fileSize=Long.parseLong(strings[3]);
			bean.set_fileSize(fileSize);
			bean.setFileSize(FileUtils.FormetFileSize(fileSize));
		}else{
			bean.setContent(content);
		}
		// A body with this second marker, not already recorded for this bean, is saved through
		// SettingInfo as unread with the packet id as guid.
		if(content.contains("#:#15")&& !SettingInfo.isSomebodyCallMe(context, bean)){
			bean.setGuid(guid);
			bean.setHasRead(false);
			SettingInfo.setCallMeInfo(context, bean);
		}
		
	}
	/**
	 * Offline group messages are queued on groupofflineList instead of being stored, and the batch
	 * thread handles them later.
	 */
	private void doOfflineGroupMSG(Message message){
		try {
			String[] msgstring = message.getSubject().split("[|]");
			DelayInformation inf = (DelayInformation) message.getExtension("x", "jabber:x:delay");
			Date d=null;
			try {
				// d comes from the delay stamp, and the printed values do not change it. Any
				// exception here, including a null extension or a subject with fewer than five
				// fields, replaces d with the current time.
				d = inf.getStamp();
				System.out.println("===>离线群聊消息 "+getDate(d.toGMTString(),
						"yyyyMMddHHmmss"));
				System.out.println("===>离线群聊消息a4 "+getDate(msgstring[4],
						"yyyyMMddHHmmss"));
				
				d = inf.getStamp();
				System.out.println("===>离线群聊消息 "+getDate(d.toGMTString(),
						"yyyyMMddHHmmss"));
				System.out.println("===>离线群聊消息a4 "+getDate(msgstring[4],
						"yyyyMMddHHmmss"));
			} catch (Exception e) {
				d = new Date();
			}
			ChatEntity bean = new ChatEntity();
			String guid=message.getPacketID();
			bean.setGuid(guid);
			bean.setMsgtype(0);
			bean.setChatTime(d);
			bean.setComeMsg(true);
			bean.setUsername(message.getFrom().substring(0, message.getFrom().indexOf("@")));
			bean.setIsgroupchat(true);
			bean.setGroupid(msgstring[1]);
			// nnid keeps the operation code so that doOfflineThread can spot exits (1 and 30).
			bean.setNnid(Integer.valueOf(msgstring[0]));
			bean.setState(1);
			bean.setSex(1);
			switch (Integer.valueOf(msgstring[0])) {
			case 0://新建组群
                GroupBean.setGroup(context, msgstring[1], msgstring[2]);
                bean.setName(msgstring[3]);
                try {
					bean.setGroupType(Integer.valueOf(msgstring[4]));
				} catch (Exception e) {
					e.printStackTrace();
				}
				groupofflineList.add(bean);
				break;
			case 1://退出组群
				// The receipt is queued here even for the user's own exit, which is then not
				// queued for the batch thread.
				ReceiptIm.getIntence(context).offer(bean);
				ReceiptIm.getIntence(context).startthread();
				if(!message.getFrom().equals(Agreement.getaccount(context) + "@lx-pc")){
					bean.setGroupType(SessionType.GROUP.getValue());
					groupofflineList.add(bean);
				}
				break;
			case 4://更新组群名称
				GroupBean.setGroup(context, msgstring[1], msgstring[2]);
				bean.setName(msgstring[3]);
				bean.setGroupType(Integer.valueOf(msgstring[5]));
				bean.setMsgtype(1);
				groupofflineList.add(bean);
				break;
			case 5://邀请成员
				bean.setName(msgstring[2]);
				// The group name is read only when the subject has exactly six fields.
				if(msgstring.length==6){
					System.out.println("===>离线群聊名称a5 "+msgstring[5]);
					bean.setGroupName(msgstring[5]);
				}
				bean.setGroupType(Integer.valueOf(msgstring[4]));
				groupofflineList.add(bean);
				break;
			case 7://xxx加入群
				bean.setMsgtype(1);
				bean.setGroupType(Integer.valueOf(msgstring[4]));
				groupofflineList.add(bean);
				break;
			case 20:
				GroupBean.setGroup(context, msgstring[1], msgstring[2]);
				bean.setName(msgstring[3]);
				bean.setGroupType(Integer.valueOf(msgstring[5]));
				bean.setMsgtype(1);
				groupofflineList.add(bean);
				break;
			case 21:
				bean.setName(msgstring[3]);
				bean.setGroupType(Integer.valueOf(msgstring[5]));
				bean.setMsgtype(1);
				groupofflineList.add(bean);
				break;
			case 30:
				bean.setGroupType(SessionType.GROUP.getValue());
				groupofflineList.add(bean);
				break;
			case 31:
				bean.setMsgtype(1);
				bean.setName(msgstring[3]);
				bean.setGroupType(SessionType.GROUP.getValue());
				groupofflineList.add(bean);
				break;
			// Codes without a case, such as 6, are not queued.
			default:
				break;
			}
			// Runs after queuing and mutates the same object already in groupofflineList.
			setFolderInfo(bean, message,guid);
		} catch (Exception e) {
			Log.e(getClass().getName(), "群聊离线消息解析错误");
			e.printStackTrace();
		}
	}

	/**
	 * A parse failure returns the current time instead of throwing; a new SimpleDateFormat is
	 * built per call.
	 */
	private static Date getDate(String date, String type) throws Exception {
		SimpleDateFormat df1 = new SimpleDateFormat(type);
		Date d = null;
		try {
			d = df1.parse(date);
		} catch (Exception e) {
			d = new Date();
		}
		return d;
	}

	/**
	 * Static, so it builds its own ChatBean and XMPPMindBean from the given context. It does
	 * nothing if firstlogin or its name is null, and swallows any exception. Unlike doChatMsg it
	 * always calls doInfo; only isRing depends on the settings.
	 */
	public static void doFirstloginMSG(Context context, Firstlogin firstlogin){
		try {
			if(firstlogin!=null&&firstlogin.getName()!=null){
				Date d=new Date();
				ChatEntity bean = new ChatEntity();
				Log.i(TAG, "bean:"+bean);
				bean.setMsgtype(0);
				bean.setChatTime(d);
				bean.setComeMsg(true);
				bean.setContent(firstlogin.getSay());
				bean.setUsername(firstlogin.getUsername());
				bean.setNnid(0);
				bean.setState(1);
				bean.setSex(2);
				bean.setName(firstlogin.getName());
				bean.setUserImage(1);
				Intent intent = new Intent("com.garratia.easync.msgchat");
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("chat_MSG", bean);
				intent.putExtras(mBundle);

				context.sendBroadcast(intent);
				ChatBean chatBean =new ChatBean(context);
				chatBean.addChatLog(bean);
				boolean isRing = false;
				if ((AppMainActivity.weizhanMainActivity != null && SettingInfo.Getmysessionline(context))
						|| (AppMainActivity.weizhanMainActivity == null && SettingInfo.Getmysessioffline(context))){
					isRing = true;
				}
				XMPPMindBean mindBean =new XMPPMindBean(context);
				mindBean.doInfo(1, context.getString(R.string.notice_notify_title), bean.getName() + ":" + bean.getContent(), bean.getUsername(), isRing, bean.getGroupid());
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 清除XmppMsgReceived中的缓存数据
	 */
	public void clearList(){
		// Entries not yet taken by doOfflineThread are discarded; a batch already copied into
		// runlist is unaffected.
		offlineList.clear();
		groupofflineList.clear();
	}
}
