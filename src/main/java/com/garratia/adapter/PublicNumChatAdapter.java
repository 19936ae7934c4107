/*
 * Adapts a list of chat entries into rows for a public-account conversation list view, choosing
 * among six row layouts by sender and message kind. getView picks the layout through
 * getItemViewType and reuses or inflates the row. Text, image, voice and file messages are then
 * bound by reading a prefix code at the start of the content string, while the two template kinds
 * are parsed as JSON. The list passed to the constructor is shared with the long-click listeners
 * and the resend dialog, which remove and re-add entries and then call notifyDataSetChanged. The
 * time header and the send-state icon are set by the showDate and send_result helpers.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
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

import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.Assistant.SessionHelper;
import com.garratia.Assistant.UploadManager;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupChatHolder;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.im.ChatEntity;
import com.garratia.imagelistdownTool.BitmapUtils;
import com.garratia.imagelistdownTool.FileCache;
import com.garratia.imagelistdownTool.ImageLoader;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.PlayVoice;
import com.garratia.mytools.PlayVoiceManage;
import com.garratia.mytools.SessionOnLongClickListener;
import com.garratia.mytools.SettingInfo;
import com.garratia.mytools.VoiceClickListener;
import com.garratia.mytools.VoiceLoader;
import com.garratia.sun.R;
import com.garratia.sun.bean.ImageBean;
import com.garratia.sun.common.ChatMsgType;
import com.garratia.sun.common.ViewHolder;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;
import com.garratia.sun.module.index.dailyInfo.EverydayNewsDetailWebActivity;
import com.garratia.sun.module.session.CheckbigMapActivity;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.DateTool;
import com.garratia.util.ExpressionUtil;
import com.garratia.util.SessionUtil;
import com.garratia.util.Tool;
import com.garratia.util.VoiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.user.HeadIconDownUtils;

/**
 * Holds one row per ChatEntity in chatList, which is held by reference rather than copied, so
 * edits made by the caller or by the listeners show up on the next notifyDataSetChanged.
 */
public class PublicNumChatAdapter extends BaseAdapter{
	private Activity context = null;
	private String username;
	private List<ChatEntity> chatList;
	private ChatBean chatbean;
	/**
	 * Public so callers can reach the loader that fetches incoming chat pictures by their
	 * 32-character id.
	 */
	public ImageLoader imageLoader;
	/**
	 * Static and reassigned on each play call, so only the most recent PlayVoice is kept across
	 * all adapter instances.
	 */
	public static   	PlayVoice pv;
	ListView listview;
	private	SessionAdapterHelper sessionadaterhelper;
	private SessionHelper sessionhelper;
	private String mReadlName;// 当前用户名
	VoiceLoader voiceloader;
	//单聊消息的类型
		private final int COME_MSG = 0;//对方发来的消息
		private final int System_MSG = 1;//系统消息
		/**
		 * Send-state values read from ChatEntity.getState in send_result; the comparison is by
		 * value, so these must match what the send pipeline stores.
		 */
		public static final int CHAT_MSG_RESULT_TYPE_SENDDING=0;
		public static final int CHAT_MSG_RESULT_TYPE_SUCESS=1;
		public static final int CHAT_MSG_RESULT_TYPE_FAILURE=2;
		public static final int CHAT_MSG_RESULT_TYPE_READ=3;
		private final int TO_MSG = 2;//自己发出的消息
		private final int SYSTEM_TEMPLATE_NORMAL = 4;// 单一消息类型模板
		private final int SYSTEM_TEMPLATE_MORE = 5;// 多消息类型模板
		/**
		 * When a row's guid equals this id, binding that row marks the entity read and records it
		 * through SettingInfo.
		 */
		private String mCallMeMessageId = null;// 提到我的消息的guid
		/**
		 * Shared by every voice row: each bound incoming voice row registers its views here, and
		 * the click listeners receive the same instance.
		 */
		private VoiceUtil mVoiceUtil = new VoiceUtil();

		private HeadIconDownUtils iconDownUtils;
		/**
		 * Collects picture entries as image rows are bound; the whole list is passed to the
		 * full-size viewer so it can page through pictures seen so far.
		 */
		private ArrayList<ImageBean> mPicturePathList = new ArrayList<ImageBean>();
		/**
		 * Placeholder bitmap shown in incoming image rows until the real picture loads.
		 */
		private Bitmap moreng;
		/**
		 * Builds the helpers once per adapter and prepares the placeholder bitmap; callMeMessageId
		 * may be null or empty, which turns off the mention marking.
		 */
		public PublicNumChatAdapter(Activity context, String username,
				List<ChatEntity> chatList, ListView listview,SessionAdapterHelper.DeleteUpdate updata,SessionHelper sessionhelper,String callMeMessageId) {
			mVoiceManage = new PlayVoiceManage(context);
			this.context = context;
			this.listview = listview;
			this.mCallMeMessageId = callMeMessageId;
			sessionadaterhelper =  new SessionAdapterHelper(context, updata);
			voiceloader = new VoiceLoader(context);
			imageLoader = new ImageLoader(context.getApplicationContext());
			iconDownUtils = HeadIconDownUtils.getInstance(context);
			this.username = username;
			this.chatList = chatList;
			chatbean = new ChatBean(context);
			this.sessionhelper=sessionhelper;
			
			// Casts straight to BitmapDrawable, so the photo_moli resource must be a bitmap and
			// not another drawable kind.
			Drawable mo = context.getResources().getDrawable(R.drawable.photo_moli);
			BitmapDrawable mp = (BitmapDrawable) mo;
			moreng =mp.getBitmap();
			Matrix matrix=new Matrix();
	        matrix.postScale(0.7f,0.7f); 
			// Scales the placeholder to 70 percent in both directions, e.g. a 100x100 resource
			// becomes 70x70, with filtering on.
			moreng = Bitmap.createBitmap(moreng, 0, 0, moreng.getWidth(), moreng.getHeight(), matrix, true);

			// Cached once here; outgoing rows pass it to the head-icon loader as the display name.
			mReadlName = SPAgreement.getInstance(context).getUserName();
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
		/**
		 * Maps an entry to a row kind: incoming with msgtype 0 gives 4 for TEMPLATE_NORMAL, 5 for
		 * TEMPLATE_MAX and otherwise 0; incoming with any other msgtype gives 1; every outgoing
		 * entry gives 2.
		 */
		@Override
		public int getItemViewType(int position) {
			return chatList.get(position).isComeMsg()?chatList.get(position).getMsgtype()==0?chatList.get(position).getMess_type()==ChatMsgType.TEMPLATE_NORMAL.getValue()?SYSTEM_TEMPLATE_NORMAL
					:chatList.get(position).getMess_type()==ChatMsgType.TEMPLATE_MAX.getValue()?SYSTEM_TEMPLATE_MORE
							:COME_MSG
					:System_MSG
					:TO_MSG;
		}
		/**
		 * 返回item布局的种类数量
		 */
		@Override
		public int getViewTypeCount() {
			// ListView needs each type id to be below this count; the ids in use run from 0 to 5.
			return 6;
		}

		/**
		 * Reuses convertView when the list offers one of the same type, otherwise inflates that
		 * type's layout; then binds content, listeners, time header and avatar for the row's kind.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GroupChatHolder chatHolder = null;
			ChatEntity bean = chatList.get(position);

			// 获取item布局的类型
			int type = getItemViewType(position);

			// Only the three chat layouts get a GroupChatHolder stored as the tag; the two
			// template layouts keep no holder, and their views are looked up again on each bind.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				switch (type) {
				case COME_MSG:
					chatHolder = new GroupChatHolder();
					convertView = inflater.inflate(R.layout.groupchat_from_item, null);
					chatHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
					TextView tvcontent = (TextView) convertView.findViewById(R.id.tv_content);
					// Limits bubble width with the sizing rule shared with GroupChatAdapter, so
					// long text wraps inside the row.
					tvcontent.setMaxWidth(GroupChatAdapter.setContentMaxWidth(context, tvcontent));
					chatHolder.contentTextView = tvcontent;
					chatHolder.ivPhoto = (RoundTextView) convertView.findViewById(R.id.iv_user_image);
					chatHolder.ima_include = (RelativeLayout) convertView.findViewById(R.id.tv_imainclude);
					chatHolder.ivImage = (ImageView) convertView.findViewById(R.id.face_photos);
					chatHolder.include_time = (LinearLayout) convertView.findViewById(R.id.linear_tv_time);
					chatHolder.voices_include = (RelativeLayout) convertView.findViewById(R.id.voices_imainclude);
					chatHolder.voices_flash = (ImageView) convertView.findViewById(R.id.voices_flashing);
					chatHolder.mFlagIV = (ImageView) convertView.findViewById(R.id.groupChat_voices_flag);
					chatHolder.voices_seconds = (TextView) convertView.findViewById(R.id.voices_seconds);
					chatHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					chatHolder.mFolderIcon = (ImageView) convertView.findViewById(R.id.folderIcon);
					chatHolder.mFolderInclude = (RelativeLayout) convertView.findViewById(R.id.groupChat_from_folderLayout);
					chatHolder.mFolderName = (TextView) convertView.findViewById(R.id.folderName);
					chatHolder.mFolderSize = (TextView) convertView.findViewById(R.id.folderSize);
					chatHolder.mFolderState = (TextView) convertView.findViewById(R.id.folderState);
					chatHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.folder_info_progressBar);
					convertView.setTag(chatHolder);
					break;

				case TO_MSG:
					chatHolder = new GroupChatHolder();
					convertView = inflater.inflate(R.layout.groupchat_to_item, null);
					chatHolder.timeTextView = (TextView) convertView
							.findViewById(R.id.tv_time);
					TextView tvcontent2= (TextView) convertView.findViewById(R.id.tv_content);
					tvcontent2.setMaxWidth(GroupChatAdapter.setContentMaxWidth(context, tvcontent2));
					chatHolder.contentTextView=tvcontent2;
					chatHolder.ivPhoto = (RoundTextView) convertView
							.findViewById(R.id.iv_user_image);
					chatHolder.ima_include=(RelativeLayout) convertView.findViewById(R.id.tv_imainclude);
					chatHolder.ivImage=(ImageView) convertView.findViewById(R.id.face_photos);
					// Only the outgoing layout sets progress and send_fail, which send_result
					// needs; incoming rows must never reach send_result.
					chatHolder.progress=(ProgressBar) convertView.findViewById(R.id.down_pb);
					chatHolder.include_time=(LinearLayout) convertView.findViewById(R.id.linear_tv_time);
					chatHolder.send_fail=(ImageView) convertView.findViewById(R.id.send_fail);
					chatHolder.voices_include=(RelativeLayout) convertView.findViewById(R.id.voices_imainclude);
					chatHolder.voices_flash=(ImageView) convertView.findViewById(R.id.voices_flashing);
					chatHolder.voices_seconds=(TextView) convertView.findViewById(R.id.voices_seconds);
					chatHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
					chatHolder.mFolderIcon = (ImageView) convertView.findViewById(R.id.folderIcon);
					chatHolder.mFolderInclude = (RelativeLayout) convertView.findViewById(R.id.groupChat_to_folderImainclude);
					chatHolder.mFolderName = (TextView) convertView.findViewById(R.id.folderName);
					chatHolder.mFolderSize = (TextView) convertView.findViewById(R.id.folderSize);
					chatHolder.mFolderState = (TextView) convertView.findViewById(R.id.folderState);
					convertView.setTag(chatHolder);
					break;
				case System_MSG:
					chatHolder = new GroupChatHolder();
					convertView = inflater.inflate(R.layout.chat_system_item, null);
					chatHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
					chatHolder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
					chatHolder.include_time = (LinearLayout) convertView.findViewById(R.id.linear_tv_time);
					convertView.setTag(chatHolder);
					break;
				case SYSTEM_TEMPLATE_NORMAL:
					convertView = inflater.inflate(R.layout.chat_system_template_normal_item, null);
					break;
				case SYSTEM_TEMPLATE_MORE:
					convertView = inflater.inflate(R.layout.chat_system_template_more_item, null);
					break;
				default:
					break;
				}
			} else {
				// 取出holder
				switch (type) {
					// The tag set at inflation is read back; the list only returns a convertView
					// of the same view type, so the cast matches.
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
			// Content doubles as a typed payload: a leading prefix code chooses whether the string
			// is shown as text or decoded into an image, voice or file reference.
			String str = bean.getContent();
			// 设置数据
			switch (type) {
			case COME_MSG:
				// Binding resets every view's visibility, because a recycled row may still show
				// the layout of another message kind.
				chatHolder.mFlagIV.setVisibility(View.GONE);
				chatHolder.tv_name.setText(bean.getName());
				chatHolder.ivPhoto.setOnClickListener(new picture_onclick(bean, false));
				// Spaces are stripped before the length check, so a payload that carries spaces
				// still matches the 41-character form.
				String xpress_str=str.replaceAll(" ","");
				
				// Marks the mentioned message read as soon as its row is bound, so scrolling it
				// into view is enough.
				if(!TextUtils.isEmpty(mCallMeMessageId) && mCallMeMessageId.equals(bean.getGuid()))
				{
					bean.setHasRead(true);
					SettingInfo.setCallMeInfo(context, bean);
				}
				
				// Image payload layout: 5-character prefix, 32-character id at indexes 5 to 36,
				// then 4 more characters, giving 41 in total.
				if(xpress_str.length()==41&&xpress_str.startsWith("):)10")){
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					
					chatHolder.contentTextView.setVisibility(View.GONE);
					chatHolder.ivImage.setVisibility(View.VISIBLE);
					chatHolder.ima_include.setVisibility(View.VISIBLE);
					chatHolder.voices_flash.setVisibility(View.GONE);
					chatHolder.voices_include.setVisibility(View.GONE);
					chatHolder.voices_seconds.setVisibility(View.GONE);
				
				// Request URL built from the id, the account, the device IMEI and dtype 0; the
				// stem is also what addPictureInfo keeps, and appending "1" gives the URL loaded
				// into this row.
				String urlPrefix=String.format("http://files.example/SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s&dtype=%s&", xpress_str.substring(5, 37),
						Agreement.account, DeviceUtils.getImei(context), 0);
				String	photos_url=urlPrefix+"1";
				
					SessionUtil.addPictureInfo(urlPrefix,xpress_str.substring(5, 37),bean,mPicturePathList);

					// The placeholder is set first so a recycled row never shows the previous
					// row's picture while the loader works.
					chatHolder.ivImage.setImageBitmap(moreng);
					imageLoader.DisplayImage(photos_url,xpress_str.substring(5, 37), chatHolder.ivImage,true,true);
					
					chatHolder.ivImage.setOnClickListener(new photo_onclick(chatHolder.ivImage, bean));
					// Long-press kind 1 is given the image id so the action can act on that
					// picture.
					chatHolder.ivImage.setOnLongClickListener(new SessionOnLongClickListener(
							context, 1, xpress_str.substring(5, 37), position, sessionadaterhelper, PublicNumChatAdapter.this, chatList, chatbean, sessionhelper, username,false));
				
				}else if (xpress_str.startsWith("):)14")){
					// Any payload with this prefix goes to the helper whatever its length; it sets
					// the file views itself.
					sessionadaterhelper.receiveFileInSessionGroupTalk(chatHolder, bean, position, xpress_str);
				}
				
				else if(xpress_str.length()==41&&xpress_str.startsWith("):)11")){
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					
					chatHolder.contentTextView.setVisibility(View.GONE);
					chatHolder.voices_flash.setVisibility(View.VISIBLE);
					chatHolder.voices_include.setVisibility(View.VISIBLE);
					chatHolder.voices_seconds.setVisibility(View.VISIBLE);
					chatHolder.ivImage.setVisibility(View.GONE);
					chatHolder.ima_include.setVisibility(View.GONE);

					// Incoming voice length comes from the text itself, e.g. a tail of "0012"
					// gives 12 seconds and a bubble sized for 12; a non-numeric tail throws and is
					// not caught here.
					int seconds=Integer.parseInt(xpress_str.substring(37));
					 Tool.change_leng(chatHolder.voices_include, seconds, context);
					 
					chatHolder.voices_seconds.setText(seconds + "''");
					
					// The last argument is the voice loader, and false marks the clip as someone
					// else's.
					chatHolder.voices_include.setOnClickListener(new VoiceClickListener(chatHolder.voices_flash,bean, mVoiceUtil, false, mVoiceManage,voiceloader));
					
					chatHolder.voices_include.setOnLongClickListener(new SessionOnLongClickListener(
							context, 2, "", position, sessionadaterhelper, PublicNumChatAdapter.this, chatList, chatbean, sessionhelper, username,false));
					
					mVoiceUtil.addVoiceBean(chatHolder.mFlagIV,chatHolder.voices_flash, bean);
					// Starts fetching the clip by id during binding, so it is usually local before
					// it is tapped.
					voiceloader.downloadIMVoice(xpress_str.substring(5, 37));
				
				
				}else {
				try {
					// 文本消息
					
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					// The first matching emoticon pattern is a three-digit code followed by
					// whitespace, tried before a two-digit code.
					SpannableString spannableString = ExpressionUtil.getExpressionString(context,
							sessionhelper.dealReceiveString(str), "\\):_(\\d{3}\\s|\\d{2})",chatHolder.contentTextView);
					
					chatHolder.contentTextView.setOnLongClickListener(new SessionOnLongClickListener(
							context, 3, str, position, sessionadaterhelper, PublicNumChatAdapter.this, chatList, chatbean, sessionhelper, username,false));
				
					//设置内容显示
                    chatHolder.contentTextView.setVisibility(View.VISIBLE);
					
					chatHolder.ivImage.setVisibility(View.GONE);
					chatHolder.ima_include.setVisibility(View.GONE);
					
					chatHolder.voices_flash.setVisibility(View.GONE);
					chatHolder.voices_include.setVisibility(View.GONE);
					chatHolder.voices_seconds.setVisibility(View.GONE);

					chatHolder.contentTextView.setText(spannableString);
				} catch (Exception e) {
					// If parsing fails the text view keeps whatever it last showed, since setText
					// runs only after every earlier step succeeds.
					e.printStackTrace();
				}
				}
				
				// Runs for every incoming chat row, whichever payload branch was taken.
				showDate(position, bean, chatHolder.include_time, chatHolder.timeTextView);
				// The avatar key prefers whophoto and falls back to username when whophoto is
				// null; the incoming sender's name is shown with the icon.
				if (bean.getMsgtype() == 0) {
					String username;
					if (bean.getWhophoto() == null) {
						username = bean.getUsername();
					} else {
						username = bean.getWhophoto();
					}
					iconDownUtils.downHeadIcon(chatHolder.ivPhoto, username, bean.getName(), false);
				}
				break;

			case TO_MSG:
				// Outgoing branches are tested in order: image prefix first, then any mess_type 0
				// entry as text, then voice, then file.
				chatHolder.ivPhoto.setOnClickListener(new picture_onclick(bean, true));
				if(str.startsWith("):)10")){
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					chatHolder.contentTextView.setVisibility(View.GONE);
					chatHolder.ivImage.setVisibility(View.VISIBLE);
					chatHolder.ima_include.setVisibility(View.VISIBLE);
					
					chatHolder.voices_flash.setVisibility(View.GONE);
					chatHolder.voices_include.setVisibility(View.GONE);
					chatHolder.voices_seconds.setVisibility(View.GONE);

					//本地地址图显示
					String filePath = bean.getFilepath();
					// With no stored path, the cache file named by the 32-character id is used and
					// saved back to the entity, so later binds skip the lookup.
					if(TextUtils.isEmpty(filePath)){
						filePath = new FileCache(context).getFile(str.substring(5, 37)).getPath();
						bean.setFilepath(filePath);
					}

					Bitmap bm = BitmapUtils.decodeUriAsBitmap(filePath,context);
					
			        //设置图片的圆角半径
			        int cornerRadius = 8;
			        // Rounds the local picture with radius 8 before showing it; the sent image
			        // comes from disk, not from the network loader.
			        bm = BitmapUtils.toRoundCorner(bm, cornerRadius);
					chatHolder.ivImage.setImageBitmap(bm);
					
					if (filePath != null) {
						SessionUtil.addPictureInfo(filePath,null,bean,mPicturePathList);
					}
						
					// false means the spinner is shown while the state is still sending.
					send_result(chatHolder, position, false);
					
					
					chatHolder.ivImage.setOnClickListener(new photo_onclick(chatHolder.ivImage, bean));
					// This overload also gets the local path and the placeholder bitmap, and the
					// final true marks the message as the user's own.
					chatHolder.ivImage.setOnLongClickListener(new SessionOnLongClickListener(
							context, 1, str.substring(5, 37), position, sessionadaterhelper,filePath,moreng, PublicNumChatAdapter.this, chatList, chatbean, sessionhelper, username,true));
				
				}else if(bean.getMess_type()==0){
					chatHolder.mFolderInclude.setVisibility(View.GONE);
				try {
					
					SpannableString spannableString = ExpressionUtil.getExpressionString(context,
							sessionhelper.dealReceiveString(str), "\\):_(\\d{3}\\s|\\d{2})",chatHolder.contentTextView);
					chatHolder.contentTextView.setOnLongClickListener(new SessionOnLongClickListener(
							context, 3, str, position, sessionadaterhelper, PublicNumChatAdapter.this, chatList, chatbean, sessionhelper, username,true));
				
					//设置内容显示
					chatHolder.contentTextView.setVisibility(View.VISIBLE);
					chatHolder.ivImage.setVisibility(View.GONE);
					chatHolder.ima_include.setVisibility(View.GONE);
					chatHolder.progress.setVisibility(View.GONE);
					
					chatHolder.voices_flash.setVisibility(View.GONE);
					chatHolder.voices_include.setVisibility(View.GONE);
					chatHolder.voices_seconds.setVisibility(View.GONE);

					// For text the spinner stays hidden even while sending, so only the state icon
					// changes.
					send_result(chatHolder, position, true);
					chatHolder.contentTextView.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				}else if(str.length()==41&&str.startsWith("):)11")){
					chatHolder.mFolderInclude.setVisibility(View.GONE);
					chatHolder.contentTextView.setVisibility(View.GONE);
					chatHolder.voices_flash.setVisibility(View.VISIBLE);
					chatHolder.voices_include.setVisibility(View.VISIBLE);
					chatHolder.voices_seconds.setVisibility(View.VISIBLE);
					chatHolder.ivImage.setVisibility(View.GONE);
					chatHolder.ima_include.setVisibility(View.GONE);

					send_result(chatHolder, position, false);

					// Sent voice duration comes from the entity, not from the payload tail as for
					// incoming voice.
					int seconds=bean.getVoice_second();
					 Tool.change_leng(chatHolder.voices_include, seconds, context);
					 
					chatHolder.voices_seconds.setText(String.valueOf(seconds)+ "''");
					
					// The loader argument is null because the user's own clip is already local.
					chatHolder.voices_include.setOnClickListener(new VoiceClickListener(chatHolder.voices_flash,bean, mVoiceUtil, true, mVoiceManage,null));
					
					chatHolder.voices_include.setOnLongClickListener(new SessionOnLongClickListener(
							context, 2, "", position, sessionadaterhelper, PublicNumChatAdapter.this, chatList, chatbean, sessionhelper, username,true));
				}else if(str.startsWith("):)14")){
					// The file helper binds the row first, then send_result lays the progress and
					// state icon over it.
					sessionadaterhelper.sendFileInSessionGroupTalk(chatHolder, bean, position);
					send_result(chatHolder, position, false);
					
					
				}
				
				
				// The user's own avatar uses the same whophoto-then-username key, shown with the
				// cached login name.
				showDate(position, bean, chatHolder.include_time, chatHolder.timeTextView);
				if (bean.getMsgtype() == 0) {
					String s;
					if (bean.getWhophoto() == null) {
						s = bean.getUsername();
					} else {
						s = bean.getWhophoto();
					}
					iconDownUtils.downHeadIcon(chatHolder.ivPhoto, s, mReadlName, false);
				}
				break;

			case System_MSG:
				// Four spaces are padded on each side of the system notice; its time is always
				// shown rather than going through showDate.
				chatHolder.contentTextView.setText("    " + bean.getContent() + "    ");
				String times=DateTool.getChatTime(bean.getChatTime());
				chatHolder.timeTextView.setText(times);
				break;
			case SYSTEM_TEMPLATE_NORMAL:
				try {
					JSONObject jo = new JSONObject(bean.getContent());
					// The value is discarded, but getString throws when publish_date is missing,
					// so such content skips the rest of this block.
					jo.getString("publish_date");
					JSONArray ja = jo.getJSONArray("list");
					// Only the first entry of list fills the single-message template; the rest of
					// the array is not read.
					JSONObject object = (JSONObject) ja.get(0);
					String id = object.getString("id");
					String title = (String) object.get("title");
					String imagePath = (String) object.get("img_path");
					String desc = (String) object.get("des");
					final String url = (String) object.get("url");

					ImageView ivLogo = (ImageView) ViewHolder.getViewHandle(convertView,
							R.id.chat_template_normal_iv_logo);
					TextView tvTitle = (TextView) ViewHolder.getViewHandle(convertView,
							R.id.chat_template_normal_tv_title);
					TextView tvDate = (TextView) ViewHolder.getViewHandle(convertView,
							R.id.chat_template_normal_tv_date);
					TextView tvContent = (TextView) ViewHolder.getViewHandle(convertView,
							R.id.chat_template_normal_tv_content_simple);

					tvTitle.setText(title);
					tvContent.setText(desc);
					// Template logos go through the Universal Image Loader singleton instead of
					// this adapter's own loader.
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imagePath, ivLogo);

					// The whole row opens the web detail screen with the entry's url in the bundle
					// under key "url".
					convertView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 跳转到h5页面
							Intent intent = new Intent(context, EverydayNewsDetailWebActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when parsing failed, so the time header is still set.
				showDate(position, bean,
						(ViewGroup)ViewHolder.getViewHandle(convertView, R.id.chat_template_normal_vg_time)
						,(TextView)ViewHolder.getViewHandle(convertView, R.id.chat_template_normal_tv_time));
				break;
			case SYSTEM_TEMPLATE_MORE:
				ListView lvTemplateMore = (ListView) ViewHolder.getViewHandle(convertView,
						R.id.chat_sys_template_more_lv_item);
				try {
					JSONObject jo = new JSONObject(bean.getContent());
					jo.getString("publish_date");
					JSONArray ja = jo.getJSONArray("list");
					// Each bind gives the nested list a new adapter over the whole list array.
					lvTemplateMore.setAdapter(new PublicNumTemplateMoreAdapter(ja));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showDate(position, bean,
						(ViewGroup)ViewHolder.getViewHandle(convertView, R.id.chat_sys_template_more_vg_time)
						,(TextView)ViewHolder.getViewHandle(convertView, R.id.chat_sys_template_more_tv_time));
				break;
			}
			return convertView;
		}
		

		/**
		 * 显示数据的时间
		 */
		private void showDate(int position, ChatEntity bean, ViewGroup include_time, TextView timeTextView) {
			// Positions 0 and 1 always show their time; from 2 on, a row hides it when it is less
			// than one minute after the row above, e.g. 30 s apart hides it, 90 s apart shows it.
			if (position >= 2) {
				long otime = bean.getChatTime().getTime();
				long ltime = chatList.get(position - 1).getChatTime().getTime();
				if (otime - ltime < 1 * 60 * 1000) {//1分钟内不重复显示
					include_time.setVisibility(View.GONE);
				} else {
					String times=DateTool.getChatTime(bean.getChatTime());
					timeTextView.setText(times);
					include_time.setVisibility(View.VISIBLE);
				}
			} else {
				String times=DateTool.getChatTime(bean.getChatTime());
				timeTextView.setText(times);
				include_time.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Sets the spinner and status icon from the entity's state; istext true keeps the spinner
		 * hidden while sending, and unknown states leave the views untouched.
		 */
		private void send_result(GroupChatHolder chatHolder,final int position,boolean istext){
			switch (chatList.get(position).getState()) {
			case CHAT_MSG_RESULT_TYPE_SENDDING:
				chatHolder.send_fail.setVisibility(View.GONE);
				if(istext){
					chatHolder.progress.setVisibility(View.GONE);
				}else{
				chatHolder.progress.setVisibility(View.VISIBLE);
				}
				break;
			case CHAT_MSG_RESULT_TYPE_SUCESS:
				chatHolder.send_fail.setVisibility(View.VISIBLE);
				chatHolder.send_fail.setImageResource(R.drawable.session_reach);
				chatHolder.progress.setVisibility(View.GONE);
				break;
			case CHAT_MSG_RESULT_TYPE_FAILURE:
				chatHolder.progress.setVisibility(View.GONE);
				chatHolder.send_fail.setVisibility(View.VISIBLE);
				// Only the failure state gets a retry listener; it sets the entity's username to
				// this conversation's before opening the dialog.
				chatHolder.send_fail.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ChatEntity records= chatList.get(position);
						records.setUsername(username);
						create_dialog(records,position); 
				}
				
				});
				
				break;
			case CHAT_MSG_RESULT_TYPE_READ:
				chatHolder.progress.setVisibility(View.GONE);
				chatHolder.send_fail.setVisibility(View.VISIBLE);
				chatHolder.send_fail.setImageResource(R.drawable.session_read);
				break;

			default:
				break;
			}
		}
		
		/**
		 * Shows a confirm dialog; confirming removes the failed entity, resets it to sending and
		 * appends it at the end of the list, so the resent message moves to the bottom.
		 */
		private void create_dialog(final ChatEntity records,final int position){
			final AlertDialog dlg = new AlertDialog.Builder(context).create();
			// A failure to show is only logged and the content is still set on the dialog's
			// window.
			try{
			dlg.show();
			}catch(Exception e){
				e.printStackTrace();
			}
			Window window = dlg.getWindow();
			window.setContentView(R.layout.out_dialayout);
			Button ok = (Button) window.findViewById(R.id.out_dia_sure);
			TextView message= (TextView) window.findViewById(R.id.out_dia_message);
			message.setText("消息发送不成功,是否重新发送!");
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.cancel();
					// Removes by index, so the position captured at bind time must still point to
					// this entity when the button is pressed.
					chatList.remove(position);
					records.setState(CHAT_MSG_RESULT_TYPE_SENDDING);
					records.setIsgroupchat(true);
					// The condition reads as (mess_type not 1 and not 2) or result_front_part;
					// when true the content is rebroadcast as a plain message instead of uploading
					// a file again.
					if(records.getMess_type()!=1&&records.getMess_type()!=2||records.getResult_front_part()){//文本消息或者语音视频文件消息
					chatList.add(records);
					chatbean.deleteOneChatLog(records.getGuid());
					// The send service receives the guid, recipient, text and the whole entity,
					// after the stored log row for that guid is deleted.
					Intent i =new Intent("com.garratia.easync.msgsend");
					Bundle bd=new Bundle();
					bd.putString("forsearch", records.getGuid());
					bd.putString("to", records.getUsername());
					bd.putString("msg", records.getContent());
					bd.putSerializable("chat_MSG", records);
					i.putExtras(bd);
					context.sendBroadcast(i);
					notifyDataSetChanged();
					}else{
						chatList.add(records);
						notifyDataSetChanged();
						// The upload listener is registered under the guid before the upload
						// starts, so progress and results can be matched to this entity.
						UploadManager.UploadResult result=UploadManager.getIntence(context).getlistener(records.getGuid(),records,true);
						// mess_type 1 re-uploads the chat image as png from the path derived from
						// the guid, with duration 0; otherwise the file at getFilepath is uploaded
						// as amr with its duration.
						if(records.getMess_type()==1){
						HttpThreadFactory.getInstance(context).uploadTempfile(Agreement.getaccount(context), records,records.getUsername(), records.getGuid(), Tool.getChatImagePath(records.getGuid()), "png",0,"",result);
						sessionhelper.sendborad(records, 0, 0,records.getGuid(),"",records,true,true);
						}else{
						HttpThreadFactory.getInstance(context).uploadTempfile(Agreement.getaccount(context), records,records.getUsername(), records.getGuid(), new File(records.getFilepath()), "amr",records.getVoice_second(),records.getFilepath(),result);
						sessionhelper.sendborad(records, 0, records.getVoice_second(),records.getGuid(), records.getFilepath(),records,true,true);
					}
						// The stored log row is deleted only after the upload and broadcast have
						// been started.
						chatbean.deleteOneChatLog(records.getGuid());
					}
					
			       }

			});
			Button cancel = (Button) window.findViewById(R.id.out_dia_cancel);
			// 取消重发
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
		}
		/**
		 * Created in the constructor and handed to every voice click listener.
		 */
		public PlayVoiceManage mVoiceManage;
		/**
		 * Opens the full-size viewer with the message content, the incoming flag, the local path
		 * and the collected picture list.
		 */
		class photo_onclick implements OnClickListener {
			ImageView iv;
			ChatEntity bean;

			public photo_onclick(ImageView iv, ChatEntity bean) {
				this.iv = iv;
				this.bean = bean;
			}

			@Override
			public void onClick(View v) {

				Intent it = new Intent(context, CheckbigMapActivity.class);
				it.putExtra("photo", bean.getContent());
				it.putExtra("ismuself", bean.isComeMsg());
				it.putExtra("filePath",bean.getFilepath());
				// The list holds only pictures whose rows were bound before this tap.
				it.putExtra("list", mPicturePathList);
				context.startActivity(it);
			}

		}
		
		// 头像点击事件
		class picture_onclick implements OnClickListener {

			ChatEntity bean;
			boolean ismeself;

			public picture_onclick(ChatEntity bean, boolean ismeself) {
				this.bean = bean;
				this.ismeself = ismeself;
			}

			@Override
			public void onClick(View v) {
				// Icon taps react only when the adapter runs inside the group-talk screen, and
				// then pass the sender's username and name to the helper.
				if (context != null && context instanceof SessionGroupTalkingActivity) {
					sessionadaterhelper.clickUserIcon(bean.getUsername(), bean.getName(), null, 0);
				}
			}
		}
		/**
		 * Builds a PlayVoice for the given icon and entity, keeps it in the static pv and starts
		 * it on the caller's thread.
		 */
		private void play(ImageView iv,ChatEntity bean){
			pv= PlayVoice.GetIntence(context,iv,bean,null);
			pv.run();
		}
		/**
		 * Expects a Message whose obj is a ProgressBar and whose arg1 is the new progress value;
		 * each message starts a new thread to apply it.
		 */
		Handler progressHandler=new Handler() {
		      public void handleMessage(Message msg) {
		    	  new Thread(new Runnable() {
						
						@Override
						public void run() {
					         
							ProgressBar pro=(ProgressBar) msg.obj;
				        	  pro.setProgress(msg.arg1);
						}
					}).start();
		       }
		      };
}
