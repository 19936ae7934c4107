/*
 * Binds a group chat's message list to a ListView, choosing one of three row layouts per message
 * and then filling the row according to the message's content prefix. Content can become an image,
 * a voice clip, a row handed to SessionAdapterHelper, or expression text. getView gets the layout
 * from getItemViewType, caches the row's views in a GroupChatHolder tag, and then branches on the
 * content. Outgoing rows also go through send_result, whose failure icon opens create_dialog to
 * resend the message. The chat list belongs to the caller and is changed in place on resend, and
 * picture info gathered while binding is handed to CheckbigMapActivity when a picture is tapped.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.Assistant.SessionHelper;
import com.garratia.Assistant.UploadManager;
import com.garratia.components.HeadMgr;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupChatHolder;
import com.garratia.httpbackground.CreateMeetingHttp;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.im.ChatEntity;
import com.garratia.imagelistdownTool.BitmapUtils;
import com.garratia.imagelistdownTool.FileCache;
import com.garratia.imagelistdownTool.ImageLoader;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.PlayVoiceManage;
import com.garratia.mytools.SessionOnLongClickListener;
import com.garratia.mytools.SettingInfo;
import com.garratia.mytools.VoiceClickListener;
import com.garratia.mytools.VoiceLoader;
import com.garratia.mytools._interface.UpdateViewListener;
import com.garratia.sun.R;
import com.garratia.sun.bean.ImageBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;
import com.garratia.sun.module.session.CheckbigMapActivity;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.DateTool;
import com.garratia.util.ExpressionUtil;
import com.garratia.util.SessionUtil;
import com.garratia.util.SystemTool;
import com.garratia.util.Tool;
import com.garratia.util.VoiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.user.HeadIconDownUtils;

/**
 * @description: 群聊天消息适配器
 */

public class GroupChatAdapter extends BaseAdapter {

	public static HashMap<String, String> userPhotoUrl = new HashMap<String, String>();

	/**
	 * Kept as an Activity, not a plain Context, because the adapter starts activities, shows
	 * dialogs and sends broadcasts through it, and picture_onclick checks its concrete type.
	 */
	private Activity context = null;

	/**
	 * View type codes returned by getItemViewType. ListView reuses a recycled row only for the
	 * same code, which is what lets getView cast the tag of a convertView without checking its
	 * layout.
	 */
	private final int COME_MSG = 0;
	private final int System_MSG = 1;
	private final int TO_MSG = 2;

	/**
	 * Values compared against ChatEntity.getState() in send_result, which decide whether a
	 * progress bar or the failure icon is shown; create_dialog resets a resent message to the
	 * sending value.
	 */
	public final static int CHAT_MSG_RESULT_TYPE_SENDDING = 0;
	public final static int CHAT_MSG_RESULT_TYPE_SUCESS = 1;
	public final static int CHAT_MSG_RESULT_TYPE_FAILURE = 2;

	public PlayVoiceManage mVoiceManage;

	private String username;
	/**
	 * The caller's list, not a copy. create_dialog removes and re-adds entries in it, and getView
	 * indexes into it by position, so it must not change without notifyDataSetChanged.
	 */
	private List<ChatEntity> chatList;
	private SessionAdapterHelper sessionadaterhelper;
	private HeadIconDownUtils iconDownUtils;
	public ImageLoader imageLoader;
	/**
	 * Placeholder bitmap set on incoming images before the loader fills them, and passed to the
	 * long-click handler of image rows.
	 */
	private Bitmap moreng;
	private ChatBean chatbean;
	private SessionHelper sessionhelper;
	private VoiceUtil mVoiceUtil;
	ListView listview;
	VoiceLoader voiceloader;
	/**
	 * Guid of a message to surface. It is cleared once the matching incoming row is bound, so the
	 * match is handled once per adapter.
	 */
	private String mCallMeMessageId = null;
	private UpdateViewListener mListener;

	/**
	 * Grows as image rows are bound via SessionUtil.addPictureInfo, and the whole list goes to the
	 * big-picture screen from photo_onclick.
	 */
	private ArrayList<ImageBean> mPicturePathList;

	public GroupChatAdapter(Activity context, String username,
			List<ChatEntity> chatList, ListView listview,
			SessionAdapterHelper.DeleteUpdate update, SessionHelper sessionhelper, String callMeMessageId) {
		mVoiceManage = new PlayVoiceManage(context);
		mPicturePathList = new ArrayList<ImageBean>();
		mVoiceUtil = new VoiceUtil();
		this.context = context;
		this.listview = listview;
		this.sessionadaterhelper = new SessionAdapterHelper(context, update);
		this.voiceloader = new VoiceLoader(context);
		this.iconDownUtils = HeadIconDownUtils.getInstance(context);
		this.imageLoader = new ImageLoader(context.getApplicationContext());
		mCallMeMessageId = callMeMessageId;
		this.username = username;
		this.chatList = chatList;
		this.chatbean = new ChatBean(context);
		this.sessionhelper = sessionhelper;
		// The default drawable is unwrapped to a Bitmap and scaled to 70% in both axes; for
		// example a 100x100 source becomes 70x70. The cast assumes the resource is a
		// BitmapDrawable.
		Drawable dr = context.getResources().getDrawable(R.drawable.photo_moli);
		BitmapDrawable bd = (BitmapDrawable) dr;
		moreng = bd.getBitmap();
		Matrix matrix = new Matrix();
		matrix.postScale(0.7f, 0.7f);
		moreng = Bitmap.createBitmap(moreng, 0, 0, moreng.getWidth(),
				moreng.getHeight(), matrix, true);
		DisplayImageOptions imageOption = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_headimage)
				.showImageOnFail(R.drawable.default_headimage)
				.resetViewBeforeLoading(true).delayBeforeLoading(200)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer())
				.handler(new Handler()).build();
		// progressHandler is already assigned here, since Java runs field initializers before the
		// constructor body.
		new CreateMeetingHttp(context, progressHandler);
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// An incoming message with msgtype 0 maps to COME_MSG (0), an incoming message with any
		// other msgtype maps to System_MSG (1), and every outgoing message maps to TO_MSG (2)
		// whatever its msgtype.
		return chatList.get(position).isComeMsg() ? (chatList.get(position)
				.getMsgtype() == 0 ? COME_MSG : System_MSG) : TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above the largest code getItemViewType returns, which is 2, or ListView
		// rejects the type.
		return 4;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatEntity bean = chatList.get(position);
		int type = getItemViewType(position);
		GroupChatHolder chatHolder = null;
		// A new row is inflated and its views looked up only when ListView has nothing to recycle;
		// otherwise the holder stored in the tag is reused, so every field set here survives into
		// later binds of other messages.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			switch (type) {
			// 别人发给我的
			case COME_MSG:
				chatHolder = new GroupChatHolder();
				convertView = inflater.inflate(R.layout.groupchat_from_item,
						null);
				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);// 消息时间
				TextView tvcontent = (TextView) convertView
						.findViewById(R.id.tv_content);// 消息内容
				// Caps bubble width from screen width once at inflation; recycled rows keep this
				// value.
				tvcontent.setMaxWidth(setContentMaxWidth(context, tvcontent));

				chatHolder.contentTextView = tvcontent;
				chatHolder.ivPhoto = (RoundTextView) convertView
						.findViewById(R.id.iv_user_image);// 用户头像
				chatHolder.ima_include = (RelativeLayout) convertView
						.findViewById(R.id.tv_imainclude);
				chatHolder.ivImage = (ImageView) convertView
						.findViewById(R.id.face_photos);
				chatHolder.include_time = (LinearLayout) convertView
						.findViewById(R.id.linear_tv_time);
				/** 语音控件 **/
				chatHolder.voices_include = (RelativeLayout) convertView
						.findViewById(R.id.voices_imainclude);
				chatHolder.voices_flash = (ImageView) convertView
						.findViewById(R.id.voices_flashing);
				// Only the incoming layout looks up this flag view; it is hidden at each bind and
				// handed to mVoiceUtil for voice rows.
				chatHolder.mFlagIV = (ImageView) convertView
						.findViewById(R.id.groupChat_voices_flag);
				chatHolder.voices_seconds = (TextView) convertView
						.findViewById(R.id.voices_seconds);
				/** 语音控件 **/
				chatHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				// 文件
				chatHolder.mFolderIcon = (ImageView) convertView
						.findViewById(R.id.folderIcon);
				chatHolder.mFolderInclude = (RelativeLayout) convertView
						.findViewById(R.id.groupChat_from_folderLayout);
				chatHolder.mFolderName = (TextView) convertView
						.findViewById(R.id.folderName);
				chatHolder.mFolderSize = (TextView) convertView
						.findViewById(R.id.folderSize);
				chatHolder.mFolderState = (TextView) convertView
						.findViewById(R.id.folderState);
				// Only the incoming layout fills mProgressBar, and only the outgoing one fills
				// progress and send_fail, which is why send_result is called just from TO_MSG
				// binding.
				chatHolder.mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.folder_info_progressBar);
				convertView.setTag(chatHolder);
				break;
			// 我发给别人的
			case TO_MSG:
				chatHolder = new GroupChatHolder();
				convertView = inflater.inflate(R.layout.groupchat_to_item, null);
				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);// 消息内容
				tv_content.setMaxWidth(setContentMaxWidth(context, tv_content));
				chatHolder.contentTextView = tv_content;
				chatHolder.ivPhoto = (RoundTextView) convertView
						.findViewById(R.id.iv_user_image);// 用户头像
				chatHolder.ima_include = (RelativeLayout) convertView
						.findViewById(R.id.tv_imainclude);
				chatHolder.ivImage = (ImageView) convertView
						.findViewById(R.id.face_photos);
				chatHolder.progress = (ProgressBar) convertView
						.findViewById(R.id.down_pb);
				chatHolder.include_time = (LinearLayout) convertView
						.findViewById(R.id.linear_tv_time);
				chatHolder.send_fail = (ImageView) convertView
						.findViewById(R.id.send_fail);
				/** 语音控件 **/
				chatHolder.voices_include = (RelativeLayout) convertView
						.findViewById(R.id.voices_imainclude);
				chatHolder.voices_flash = (ImageView) convertView
						.findViewById(R.id.voices_flashing);
				chatHolder.voices_seconds = (TextView) convertView
						.findViewById(R.id.voices_seconds);
				/** 语音控件 **/
				chatHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				// 文件
				chatHolder.mFolderIcon = (ImageView) convertView
						.findViewById(R.id.folderIcon);
				chatHolder.mFolderInclude = (RelativeLayout) convertView
						.findViewById(R.id.groupChat_to_folderImainclude);
				chatHolder.mFolderName = (TextView) convertView
						.findViewById(R.id.folderName);
				chatHolder.mFolderSize = (TextView) convertView
						.findViewById(R.id.folderSize);
				chatHolder.mFolderState = (TextView) convertView
						.findViewById(R.id.folderState);
				convertView.setTag(chatHolder);
				break;
			// 系统通知消息
			case System_MSG:
				chatHolder = new GroupChatHolder();
				convertView = inflater.inflate(R.layout.chat_system_item, null);
				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);
				chatHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.tv_content);
				chatHolder.include_time = (LinearLayout) convertView
						.findViewById(R.id.linear_tv_time);
				convertView.setTag(chatHolder);
				break;
			}
		} else {
			switch (type) {
			case COME_MSG:
				chatHolder = (GroupChatHolder) convertView.getTag();
				break;
			case TO_MSG:
				chatHolder = (GroupChatHolder) convertView.getTag();
				break;
			case System_MSG:
				chatHolder = (GroupChatHolder) convertView.getTag();
				break;
			}
		}
		String content = bean.getContent();

		// Each branch sets the visibility of every part of the shared layout, because a recycled
		// row may still show the parts of a different kind of message.
		switch (type) {
		case COME_MSG:
			chatHolder.mFlagIV.setVisibility(View.GONE);
			chatHolder.tv_name.setText(bean.getName());
			chatHolder.ivPhoto.setOnClickListener(new picture_onclick(bean,
					false));
			// When the bound message's guid matches callMeMessageId, the id is cleared, the
			// message is marked read and saved through SettingInfo, and the listener is told to
			// hide its view. Any other incoming row bound while an id is still pending tells the
			// listener to show it.
			if (!TextUtils.isEmpty(mCallMeMessageId) && mCallMeMessageId.equals(bean.getGuid())) {
				mCallMeMessageId = null;
				bean.setHasRead(true);
				SettingInfo.setCallMeInfo(context, bean);
				if (null != mListener) {
					mListener.setViewVisibilty(false);
				}
			} else {
				if (null != mListener && !TextUtils.isEmpty(mCallMeMessageId)) {
					mListener.setViewVisibilty(true);
				}
			}
			// All content parsing, the time header and the head icon sit inside this check, so an
			// incoming row with empty content keeps whatever a recycled view last showed.
			if (!TextUtils.isEmpty(content)) {
				// Spaces are removed before prefix and length checks. Characters 5 to 36 of the
				// stripped text, 32 of them, are used as the item id for image and voice rows; for
				// a 41-character voice message the last four characters hold the duration.
				String xpress_str = content.replaceAll(" ", "");
				if (xpress_str.length() == 41 && xpress_str.startsWith("):)10")) {
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					chatHolder.contentTextView.setVisibility(View.GONE);
					chatHolder.ivImage.setVisibility(View.VISIBLE);
					chatHolder.ima_include.setVisibility(View.VISIBLE);
					chatHolder.voices_flash.setVisibility(View.GONE);
					chatHolder.voices_include.setVisibility(View.GONE);
					chatHolder.voices_seconds.setVisibility(View.GONE);
					// The id, account, device IMEI and a zero type are formatted into a prefix;
					// appending "1" gives the display URL, while the bare prefix is what gets
					// stored in the picture list.
					String urlPrefix = String
							.format("http://ims.example/SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s&dtype=%s&",
									xpress_str.substring(5, 37),
									Agreement.account,
									DeviceUtils.getImei(context), 0);
					String photos_url = urlPrefix + "1";
					SessionUtil.addPictureInfo(urlPrefix, xpress_str
							.substring(5, 37), bean, mPicturePathList);
					// The placeholder is set first so a recycled view does not briefly show
					// another message's image while the loader runs.
					chatHolder.ivImage.setImageBitmap(moreng);
					imageLoader.DisplayImage(photos_url,
							xpress_str.substring(5, 37), chatHolder.ivImage, true,
							true);
					chatHolder.ivImage
							.setOnClickListener(new photo_onclick(
									chatHolder.ivImage, bean));
					chatHolder.ivImage
							.setOnLongClickListener(new SessionOnLongClickListener(
									context, 1,
									xpress_str.substring(5, 37), position,
									sessionadaterhelper, null, moreng, this,
									chatList, chatbean, sessionhelper,
									username, false));
				} else if (xpress_str.startsWith("):)14")) {
					sessionadaterhelper.receiveFileInSessionGroupTalk(
							chatHolder, bean, position, xpress_str);
				} else if (xpress_str.length() == 41
						&& xpress_str.startsWith("):)11")) {
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					chatHolder.contentTextView.setVisibility(View.GONE);
					chatHolder.voices_flash.setVisibility(View.VISIBLE);
					chatHolder.voices_include.setVisibility(View.VISIBLE);
					chatHolder.voices_seconds.setVisibility(View.VISIBLE);
					chatHolder.ivImage.setVisibility(View.GONE);
					chatHolder.ima_include.setVisibility(View.GONE);
					// Characters 37 to 40 must be digits; for example a suffix "0012" gives 12 and
					// shows 12''. parseInt is not wrapped here, so non-numeric text throws out of
					// getView.
					int seconds = Integer.parseInt(xpress_str
							.substring(37));
					Tool.change_leng(chatHolder.voices_include, seconds,
							context);
					chatHolder.voices_seconds.setText(seconds + "''");
					chatHolder.voices_include
							.setOnClickListener(new VoiceClickListener(
									chatHolder.voices_flash, bean, mVoiceUtil,
									false, mVoiceManage, voiceloader));
					chatHolder.voices_include
							.setOnLongClickListener(new SessionOnLongClickListener(
									context, 2, "", position,
									sessionadaterhelper, this, chatList,
									chatbean, sessionhelper, username, false));
					// Registers the flag and flash views with the shared VoiceUtil so playback
					// state can be tied to this message, then starts fetching the clip by its
					// 32-character id.
					mVoiceUtil.addVoiceBean(chatHolder.mFlagIV,
							chatHolder.voices_flash, bean);
					voiceloader.downloadIMVoice(xpress_str.substring(5,
							37));
				} else {
					try {
						chatHolder.mFolderInclude.setVisibility(View.GONE);
						// Text is first passed through sessionhelper.dealReceiveString and then
						// scanned with the given pattern so ExpressionUtil can substitute
						// expression images; an exception is only printed, leaving the row's
						// earlier state.
						SpannableString spannableString = ExpressionUtil
								.getExpressionString(context,
										sessionhelper
												.dealReceiveString(content),
										"\\):_(\\d{3}\\s|\\d{2})",
										chatHolder.contentTextView);
						chatHolder.contentTextView
								.setOnLongClickListener(new SessionOnLongClickListener(
										context, 3,
										sessionhelper.dealReceiveString(content),
										position, sessionadaterhelper, this,
										chatList, chatbean, sessionhelper,
										username, false));
						chatHolder.contentTextView.setVisibility(View.VISIBLE);
						chatHolder.ivImage.setVisibility(View.GONE);
						chatHolder.ima_include.setVisibility(View.GONE);
						chatHolder.voices_flash.setVisibility(View.GONE);
						chatHolder.voices_include.setVisibility(View.GONE);
						chatHolder.voices_seconds.setVisibility(View.GONE);
						chatHolder.contentTextView.setText(spannableString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Rows at positions 0 and 1 always show their time. From position 2 the header is
				// hidden when the message is less than 60,000 ms after the previous one; for
				// example a 30,000 ms gap hides it and a 90,000 ms gap shows it.
				if (position >= 2) {
					if (bean.getChatTime().getTime()
							- (chatList.get(position - 1).getChatTime())
									.getTime() < (long) 60 * 1000) {
						chatHolder.include_time.setVisibility(View.GONE);
					} else {
						String times = DateTool.getChatTime(bean.getChatTime());
						chatHolder.timeTextView.setText(times);
						chatHolder.include_time.setVisibility(View.VISIBLE);
					}
				} else {
					String times = DateTool.getChatTime(bean.getChatTime());
					chatHolder.timeTextView.setText(times);
					chatHolder.include_time.setVisibility(View.VISIBLE);
				}
				// Whophoto, when present, takes precedence over the username as the key for the
				// head image, and the download is only started when HeadMgr reports 1 for that
				// key.
				if (bean.getMsgtype() == 0) {
					String username = bean.getWhophoto() == null ? bean
							.getUsername() : bean.getWhophoto();
					if (HeadMgr.INSTANCE.hasHeadImage(username) == 1) {
						iconDownUtils.downHeadIcon(chatHolder.ivPhoto,
								username, bean.getName(), true);
					}
				}
			}
			break;
		case System_MSG:
			// System notices are padded with four spaces on each side, and their time is always
			// set, with no gap check against the previous message.
			chatHolder.contentTextView.setText("    " + bean.getContent()
					+ "    ");
			chatHolder.timeTextView.setText(DateTool.getChatTime(bean
					.getChatTime()));
			break;
		case TO_MSG:
			chatHolder.ivPhoto.setOnClickListener(new picture_onclick(bean,
					true));
			if (!TextUtils.isEmpty(content)) {
				// Outgoing image content needs only 37 characters with no space stripping, unlike
				// the incoming check for exactly 41; the first 37 characters are enough for
				// substring(5, 37).
				if (content.length() >= 37 && content.startsWith("):)10")) {
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					chatHolder.contentTextView.setVisibility(View.GONE);
					chatHolder.ivImage.setVisibility(View.VISIBLE);
					chatHolder.ima_include.setVisibility(View.VISIBLE);
					chatHolder.voices_flash.setVisibility(View.GONE);
					chatHolder.voices_include.setVisibility(View.GONE);
					chatHolder.voices_seconds.setVisibility(View.GONE);
					// The local path comes from the message, or from the FileCache entry for the
					// id, and is written back with setFilepath so later binds skip the cache
					// lookup.
					String path = bean.getFilepath();
					if (TextUtils.isEmpty(path)) {
						FileCache fileCache = new FileCache(context);
						path = fileCache.getFile(
								content.substring(5, 37))
								.getPath();
						bean.setFilepath(path);
					}
					// The image is decoded from the local file and rounded with radius 8 on every
					// bind rather than loaded asynchronously.
					Bitmap bm = BitmapUtils.decodeUriAsBitmap(
							path, context);
					bm = BitmapUtils.toRoundCorner(bm, 8);
					chatHolder.ivImage.setImageBitmap(bm);
					if (path != null) {
						SessionUtil.addPictureInfo(path, null, bean,
								mPicturePathList);
					}
					// Non-text rows pass false so a message still being sent shows the progress
					// bar; text rows pass true and hide it.
					send_result(chatHolder, position, false);
					chatHolder.ivImage
							.setOnClickListener(new photo_onclick(
									chatHolder.ivImage, bean));
					chatHolder.ivImage
							.setOnLongClickListener(new SessionOnLongClickListener(
									context, 1,
									content.substring(5, 37),
									position, sessionadaterhelper, path, moreng,
									this, chatList, chatbean, sessionhelper,
									username, true));

				} else if (bean.getMess_type() == 0) {
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					try {
						SpannableString spannableString = ExpressionUtil
								.getExpressionString(
										context,
										sessionhelper
												.dealReceiveString(content),
										"\\):_(\\d{3}\\s|\\d{2})",
										chatHolder.contentTextView);
						chatHolder.contentTextView
								.setOnLongClickListener(new SessionOnLongClickListener(
										context, 3, content,
										position, sessionadaterhelper, this,
										chatList, chatbean, sessionhelper,
										username, true));
						chatHolder.contentTextView.setVisibility(View.VISIBLE);
						chatHolder.ivImage.setVisibility(View.GONE);
						chatHolder.ima_include.setVisibility(View.GONE);
						chatHolder.progress.setVisibility(View.GONE);
						chatHolder.voices_flash.setVisibility(View.GONE);
						chatHolder.voices_include.setVisibility(View.GONE);
						chatHolder.voices_seconds.setVisibility(View.GONE);
						send_result(chatHolder, position, true);
						chatHolder.contentTextView.setText(spannableString);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (content.length() == 41
						&& content.startsWith("):)11")) {
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					chatHolder.contentTextView.setVisibility(View.GONE);
					chatHolder.voices_flash.setVisibility(View.VISIBLE);
					chatHolder.voices_include.setVisibility(View.VISIBLE);
					chatHolder.voices_seconds.setVisibility(View.VISIBLE);
					chatHolder.ivImage.setVisibility(View.GONE);
					chatHolder.ima_include.setVisibility(View.GONE);
					send_result(chatHolder, position, false);
					// Outgoing voice duration comes from the message field, not from the content
					// suffix as for incoming clips; the click listener gets no VoiceLoader because
					// the clip is already local.
					int seconds = bean.getVoice_second();
					Tool.change_leng(chatHolder.voices_include, seconds,
							context);
					chatHolder.voices_seconds.setText(String.valueOf(seconds)
							+ "''");
					chatHolder.voices_include
							.setOnClickListener(new VoiceClickListener(
									chatHolder.voices_flash, bean, mVoiceUtil,
									true, mVoiceManage, null));
					chatHolder.voices_include
							.setOnLongClickListener(new SessionOnLongClickListener(
									context, 2, "", position,
									sessionadaterhelper, this, chatList,
									chatbean, sessionhelper, username, true));

				} else if (content.startsWith("):)14")) {
					sessionadaterhelper.sendFileInSessionGroupTalk(chatHolder,
							bean, position);
					send_result(chatHolder, position, false);
				}
			}
			// Unlike the incoming branch, the time header here is set even when content is empty,
			// using the same 60-second rule from position 2.
			if (position >= 2) {
				if (bean.getChatTime().getTime()
						- (chatList.get(position - 1).getChatTime()).getTime() < (long) 60 * 1000) {
					chatHolder.include_time.setVisibility(View.GONE);
				} else {
					String times = DateTool.getChatTime(bean.getChatTime());
					chatHolder.timeTextView.setText(times);
					chatHolder.include_time.setVisibility(View.VISIBLE);
				}
			} else {
				String times = DateTool.getChatTime(bean.getChatTime());
				chatHolder.timeTextView.setText(times);
				chatHolder.include_time.setVisibility(View.VISIBLE);
			}
			if (bean.getMsgtype() == 0) {
				// The tag is cleared before downHeadIcon so a recycled view carries no earlier
				// request; an empty display name falls back to the user name stored in
				// SPAgreement.
				chatHolder.ivPhoto.setTag(null);
				String username = bean.getWhophoto() == null ? bean
						.getUsername() : bean.getWhophoto();
				String name = bean.getName();
				iconDownUtils.downHeadIcon(chatHolder.ivPhoto,
						username,
						TextUtils.isEmpty(name) ? SPAgreement
								.getInstance(context).getUserName() : name,
						false);
			}
			break;

		}
		return convertView;
	}

	public void setUpdateViewListener(UpdateViewListener listener) {
		mListener = listener;
	}

	/**
	 * Width is the screen width minus 122 dp minus the measured width of a short sample text. For
	 * example, 1080 px at density 3 gives 1080 - 366 = 714, and a 40 px sample leaves 674.
	 */
	public static int setContentMaxWidth(Context context, TextView tvcontent) {
		int mywidth = Agreement.getmywidths(context)
				- SystemTool.dip2px(context, 122);
		float wid = tvcontent.getPaint().measureText("当.");
		mywidth -= (int) wid;
		return mywidth;
	}

	/**
	 * 根据消息发送状态显示进度条或发送失败图标
	 * 
	 * @param chatHolder
	 * @param position
	 * @param istext
	 */
	private void send_result(final GroupChatHolder chatHolder,
			final int position, boolean istext) {
		// The state is read from the list at position at bind time. The failure listener reads the
		// list again on click, so it resends whatever sits at that index then.
		switch (chatList.get(position).getState()) {
		case CHAT_MSG_RESULT_TYPE_SENDDING:
			chatHolder.send_fail.setVisibility(View.GONE);
			if (istext) {
				chatHolder.progress.setVisibility(View.GONE);
			} else {
				chatHolder.progress.setVisibility(View.VISIBLE);
			}
			break;
		case CHAT_MSG_RESULT_TYPE_SUCESS:
			chatHolder.send_fail.setVisibility(View.GONE);
			chatHolder.progress.setVisibility(View.GONE);
			break;
		case CHAT_MSG_RESULT_TYPE_FAILURE:
			chatHolder.progress.setVisibility(View.GONE);
			chatHolder.send_fail.setVisibility(View.VISIBLE);
			chatHolder.send_fail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatEntity records = chatList.get(position);
					// The sender name is overwritten with the adapter's username before resending.
					records.setUsername(username);
					create_dialog(records, position);
				}
			});
			break;
		}
	}

	private void create_dialog(final ChatEntity records, final int position) {
		// A show() failure is only printed, and the window is still configured afterwards.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		try {
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Window window = dlg.getWindow();
		window.setContentView(R.layout.out_dialayout);
		Button ok = (Button) window.findViewById(R.id.out_dia_sure);
		TextView title = (TextView) window.findViewById(R.id.out_dia_message);
		title.setText("消息发送不成功,是否重新发送!");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				// The message is removed by index before any re-add, so the retried message moves
				// to the end of the list; adding first would shift the index and remove the wrong
				// entry.
				chatList.remove(position);
				records.setState(CHAT_MSG_RESULT_TYPE_SENDDING);
				records.setIsgroupchat(true);
				// Mess_type 1 and 2 messages with getResult_front_part false are uploaded again, 1
				// as a jpg file and 2 as an amr file with its voice seconds. All other messages
				// are re-added and sent as a broadcast carrying guid, recipient, content and the
				// entity.
				if (records.getMess_type() == 1
						|| records.getMess_type() == 2) {
					if (!records.getResult_front_part()) {
						chatList.add(records);
						notifyDataSetChanged();
						// The upload listener is fetched for the guid before either upload starts;
						// only the mess_type 2 path passes its result to the upload call.
						UploadManager.UploadResult result = UploadManager.getIntence(context)
								.getlistener(records.getGuid(), records, true);
						if (records.getMess_type() == 1) {
							SessionUtil
									.getInstance(context)
									.sendChatFile(
											records,
											records.getGuid(),
											records.getFilepath(), records,
											sessionhelper,
											"jpg", true,
											true);
							sessionhelper.sendborad(
										records,
										0,
										0,
										records.getGuid(), "",
										records, true,
										true);
						} else {
							HttpThreadFactory.getInstance(context)
									.uploadTempfile(Agreement.getaccount(context),
											records, records.getUsername(),
											records.getGuid(),
											new File(records.getFilepath()),
											"amr", records.getVoice_second(), records.getFilepath(), result);
							sessionhelper.sendborad(records,
									0,
									records.getVoice_second(), records.getGuid(),
									records.getFilepath(), records, true,
									true);
						}
						// The stored log row for this guid is deleted in every resend path, after
						// the new send has been started.
						chatbean.deleteOneChatLog(records.getGuid());
					} else {
						chatList.add(records);
						chatbean.deleteOneChatLog(records.getGuid());
						Intent intent = new Intent("com.garratia.easync.msgsend");
						Bundle bundle = new Bundle();
						bundle.putString("forsearch",
								records.getGuid());
						bundle.putString("to", records.getUsername());
						bundle.putString("msg", records.getContent());
						bundle.putSerializable("chat_MSG", records);
						intent.putExtras(bundle);
						context.sendBroadcast(intent);
						notifyDataSetChanged();
					}
				} else {
					chatList.add(records);
					chatbean.deleteOneChatLog(records.getGuid());
					Intent intent = new Intent("com.garratia.easync.msgsend");
					Bundle bundle = new Bundle();
					bundle.putString("forsearch", records.getGuid());
					bundle.putString("to", records.getUsername());
					bundle.putString("msg", records.getContent());
					bundle.putSerializable("chat_MSG", records);
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
					notifyDataSetChanged();
				}
			}
		});
		Button cancel = (Button) window.findViewById(R.id.out_dia_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * Receives a ProgressBar in msg.obj and a progress value in arg1, and is given to
	 * CreateMeetingHttp in the constructor.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(final Message msg) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ProgressBar pro = (ProgressBar) msg.obj;
					pro.setProgress(msg.arg1);
				}
			}).start();
		}
	};

	/**
	 * Head icon click that forwards the message's username and name to
	 * SessionAdapterHelper.clickUserIcon, only when the adapter belongs to a
	 * SessionGroupTalkingActivity.
	 */
	class picture_onclick implements View.OnClickListener {
		ChatEntity bean;
		boolean ismeself;

		public picture_onclick(ChatEntity bean, boolean ismeself) {
			this.bean = bean;
			this.ismeself = ismeself;
		}

		@Override
		public void onClick(View v) {
			if (context != null
					&& context instanceof SessionGroupTalkingActivity) {
				sessionadaterhelper.clickUserIcon(bean.getUsername(),
						bean.getName(), null, 0);
			}
		}
	}

	/**
	 * Opens CheckbigMapActivity for one image message, passing its content, direction, local path
	 * and the picture list collected while binding.
	 */
	class photo_onclick implements View.OnClickListener {
		ImageView iv;
		ChatEntity bean;

		public photo_onclick(ImageView imageView, ChatEntity bean) {
			this.iv = imageView;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			Intent it = new Intent(context, CheckbigMapActivity.class);
			it.putExtra("photo", bean.getContent());
			it.putExtra("ismuself", bean.isComeMsg());
			it.putExtra("filePath", bean.getFilepath());
			it.putExtra("list", mPicturePathList);
			context.startActivity(it);
		}
	}
}
