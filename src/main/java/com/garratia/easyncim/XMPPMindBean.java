/*
 * Raises user alerts for incoming chat messages and pushed information: vibration, the default
 * notification sound and status-bar notifications. doInfo uses IMService.nomind and the open
 * conversation to decide whether to alert at all. notificationWithDeal applies the vibration and
 * sound settings and posts the chat notification, and Info_notify does the same for pushed
 * information. The vibrator and notification manager are static, set by the constructor and
 * cleared by DestroyNotificationManager.
 */
package com.garratia.easyncim;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.garratia.Assistant.SessionHelper;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;

import java.util.regex.Pattern;

import reconstruction.controller.main.message.MessageMainActivity;

public class XMPPMindBean {
	private static final String TAG="XMPPMindBean";
	public static Vibrator vibrator = null;
	public static NotificationManager mNotificationManager = null;
	private SessionHelper mSessionHelper;
	Context context;
	public XMPPMindBean(Context con) {
		this.context =con;
		// The vibrator is replaced on every construction, while the notification manager is
		// fetched once and then shared.
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if(mNotificationManager==null)
		{
			mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mSessionHelper=new SessionHelper(context);
	}
	public static void DestroyNotificationManager() {

		try {
			// Cancels ids 0, 1 and 2, which cover the information (0) and chat (2) notifications,
			// plus any vibration; if no instance was built, the null fields throw and the error is
			// only logged.
			mNotificationManager.cancel(0);
			mNotificationManager.cancel(1);
			mNotificationManager.cancel(2);
			vibrator.cancel();
		} catch (Exception e) {
			Log.e(TAG, e+"");
		}
	}
	/**
	 * 震动0.5秒钟
	 * */
	public void makeVibrator() {
		try {
			vibrator.vibrate(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通知栏显示所有的信息，包括多种类型
	 * */
	public void SessionNotification(int from, String title,String conttent) {
		int icon = R.drawable.logo;// 上面的图标
		CharSequence tickerText = null;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		Intent openintent = new Intent(context, AppMainActivity.class);
		openintent.putExtra("from", from);
		openintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 点击后自动取消
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its from extra
		// reflects the latest message.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				openintent, PendingIntent.FLAG_UPDATE_CURRENT);
		SpannableStringBuilder ss = null;
		// Text from the first ):)14 marker onward is dropped, so hello):)14abc shows as hello.
		if(conttent.contains("):)14")){
			
			String true_s =conttent.substring(0, conttent.indexOf("):)14"))+"";
			ss=mSessionHelper.isSendMe(mSessionHelper.dealReceiveString(true_s), false);
		}else{
			ss=mSessionHelper.isSendMe(mSessionHelper.dealReceiveString(conttent), false);
		}
		
		notification.setLatestEventInfo(context, title,ss, contentIntent);
		// Id 2 means each chat message replaces the previous chat notification.
		mNotificationManager.notify(2, notification);
	}
	
	private void	ring()
	{
		try {
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			final MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Sound plays only when the notification stream is not muted; the player is released
			// on completion or at once when muted, and failures are ignored.
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mediaPlayer.setLooping(false);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else {
				mediaPlayer.release();
			}

		} catch (Exception e) {
		}
		
		
	}
	public void notificationWithDeal(int from, String title,
			String conttent,String chatusername,boolean is_info,String groupid) {
		if(SettingInfo.HasMyVibrate(context))
		{
			makeVibrator();
		}
		// Rings only when this thread's flag is exactly false, then sets it true, so a burst on
		// one thread rings once until the flag is reset; a null flag skips the sound.
		if(XmppMsgReceivedManager.threadLocal.get()!=null
				&& XmppMsgReceivedManager.threadLocal.get()==false)
		{
			if(SettingInfo.Hasmyvoices(context))
			{
				ring();
			}
			XmppMsgReceivedManager.threadLocal.set(true);
		}
		
		if(is_info)
		{
			Pattern p = Pattern.compile("");
			SessionNotification(from, title, p.matcher(conttent).replaceAll("").trim());
			// A groupid of 0 marks a one-to-one chat, so the chat username is recorded instead.
			if(!groupid.equals("0"))
			{
				SettingInfo.setNotification(context, groupid);
			}
			else
			{
				SettingInfo.setNotification(context, chatusername);
			}
		}
	}
	
	/**
	 * 对声音与通知进行处理
	 * @param from
	 * @param title
	 * @param conttent
	 * @param chatusername
	 * @param is_info
	 * @param groupid
	 */
	public void doInfo(int from, String title,
			String conttent,String chatusername,boolean is_info,String groupid)
	{
		// Alerts unless nomind is set and this conversation is the open one, matched by username
		// for one-to-one chats and otherwise by group id; a null groupid takes the group branch.
		if(groupid!=null && groupid.equals("0"))
		{
			//个人信息
			if (!IMService.nomind|| !IMService.nowusername.equals(chatusername))
			{
				notificationWithDeal(from, title, conttent,chatusername,is_info,groupid);
			}
		}
		else
		{
			if (!IMService.nomind|| !IMService.nowusername.equals(groupid))
			{
				notificationWithDeal(from, title, conttent,chatusername,is_info,groupid);
			}
		}
	}
	
	/**
	 * 信息推送的通知
	 * @param title
	 * @param conttent
	 */
	public void Info_notify(String title, String conttent)
	{
		// Unlike chat alerts, the sound here is not limited by the per-thread flag.
		if (SettingInfo.HasMyVibrate(context) == true)
		{
			makeVibrator();
		}
		if(SettingInfo.Hasmyvoices(context))
		{
			ring();
		}
		MeetingNotification(title, conttent);
	}
	
	public void MeetingNotification(String title, String conttent) {
		int icon = R.drawable.logo;// 上面的图标
		CharSequence tickerText = null;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		Intent openintent = new Intent(context, MessageMainActivity.class);
		openintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 点击后自动取消
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				openintent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, conttent, contentIntent);

		// Id 0 keeps a single information notification that each new one replaces.
		mNotificationManager.notify(0, notification);
	}
}
