/*
 * Base class for chat screens. initview finds the shared views, wires the send bar, restores any
 * saved draft and then calls init_adapter. The hooks at the end are empty here and are filled in
 * by subclasses, and sending, finished recordings, forwards and the title menu all route into
 * them. records must be set before initview and onPause run, because the draft key, addmessages
 * and the forward path all read it. onPause stores the unsent input as the conversation's draft,
 * or deletes the draft when the input is empty.
 */
package com.garratia.sun.module.session;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alririo.myview.RecordButton;
import com.garratia.Assistant.ConInfo;
import com.garratia.components.CreateMeetingManager;
import com.garratia.components.PullDownView;
import com.garratia.easyncim.ChatBean;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.MyCamera;
import com.garratia.sun.R;
import com.garratia.sun.common.KillableActivity;
import com.garratia.sun.module.index.takePicure.PictureTakeActivity;
import com.garratia.util.Guid;

import java.util.Date;

import reconstruction.utils.FileUtils;

/**
 * 聊天窗口的基类（单聊、群聊、隐藏群、公众号、服务号）：找出 friendtalk_layout 中的公用控件，
 * 处理发送栏（文字、语音、拍照、图片、文件）、标题栏菜单、草稿和转发；消息的收发与列表由子类完成。
 */
public class TalkingActivity extends KillableActivity {

	/** 每页读取的聊天记录条数 */
	protected int VIEW_COUNT = 15;
	protected int nowpage = 1;
	protected int totalpage = 1;
	protected int itemid;
	protected boolean issingtalk;
	/** 会话对象（单聊对方或群） */
	protected ChatEntity records;
	protected ChatBean cBean;
	/** 聊天记录查询用的对方账号或群号 */
	protected String UserName_ForRecord;
	/** @我的那条消息的标识 */
	protected String mCallMeMessageId;

	protected PullDownView mPullDownView;
	protected ListView chatListView;
	protected ImageView ivTitleMore;
	protected TextView mSessionInfoTV;
	/** "+"展开的拍照、图片、文件栏 */
	protected View rgg;
	private EditText mEditText;
	private RecordButton mRecordButton;

	/**
	 * Call only after the chat layout is set and records is assigned. init_adapter runs last, when
	 * every view found here already exists.
	 */
	public void initview() {
		mPullDownView = (PullDownView) findViewById(R.id.talk_pull_down_view);
		chatListView = mPullDownView.getListView();
		ivTitleMore = (ImageView) findViewById(R.id.title_iv_more);
		ivTitleMore.setOnClickListener(this);
		mSessionInfoTV = (TextView) findViewById(R.id.friendtalk_session_info);
		mSessionInfoTV.setOnClickListener(this);
		rgg = findViewById(R.id.rgg);
		mEditText = (EditText) findViewById(R.id.talk_et_content);
		mRecordButton = (RecordButton) findViewById(R.id.voice_send);
		mRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String guid, String audioPath, int recordTime) {
				// Forwards to the overridable hook, so subclasses handle the recorded audio
				// without touching the button.
				TalkingActivity.this.onFinishedRecord(guid, audioPath, recordTime);
			}
		});
		// All these ids share onClick; each must exist in the layout, or findViewById returns null
		// and setOnClickListener throws.
		int[] ids = {R.id.btn_send, R.id.team_void_text_turn, R.id.team_keyboard_text_turn, R.id.photo_add_button,
				R.id.talk_take_photo, R.id.talk_pick_gallery, R.id.talk_send_file};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// The draft key is group type plus draftId and draftName, the same key onPause writes
		// with.
		String draft = new ChatBean(this).getChatDraft(String.valueOf(records.getGroupType()), draftId(), draftName());
		if (!TextUtils.isEmpty(draft)) {
			mEditText.setText(draft);
		}
		init_adapter();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send:
			String text = mEditText.getText().toString();
			// 空消息不发送
			if (TextUtils.isEmpty(text.trim())) {
				return;
			}
			// Typed text is both sent and shown unchanged, so the two arguments match.
			send_intent(text, text);
			// Cleared only after the hand-off, so a later onPause deletes the draft instead of
			// saving the sent text.
			mEditText.setText("");
			break;
		case R.id.title_iv_more:
			tan_info(v);
			break;
		case R.id.team_void_text_turn:
		case R.id.team_keyboard_text_turn:
			// One branch serves both toggles: voice mode shows the record button and the keyboard
			// toggle, and text mode shows the input field and the voice toggle.
			boolean voice = v.getId() == R.id.team_void_text_turn;
			mRecordButton.setVisibility(voice ? View.VISIBLE : View.GONE);
			mEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
			findViewById(R.id.team_void_text_turn).setVisibility(voice ? View.GONE : View.VISIBLE);
			findViewById(R.id.team_keyboard_text_turn).setVisibility(voice ? View.VISIBLE : View.GONE);
			break;
		case R.id.photo_add_button:
			rgg.setVisibility(rgg.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.talk_take_photo:
			// Request codes 101, 202 and 303 tell the camera, gallery and file results apart when
			// they come back.
			MyCamera.selectCamera(this, 101);
			break;
		case R.id.talk_pick_gallery:
			Intent intent = new Intent(this, PictureTakeActivity.class);
			intent.putExtra("returnFiles", "1");
			startActivityForResult(intent, 202);
			break;
		case R.id.talk_send_file:
			FileUtils.getFileFromLocal(this, 303);
			break;
		default:
			break;
		}
	}

	/** 标题栏"更多"：弹出 聊天记录/成员操作 与 详细信息 两项 */
	public void tan_info(View view) {
		View v = LayoutInflater.from(this).inflate(R.layout.session_talk_popwindow, null);
		final PopupWindow window = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Each item dismisses the popup before calling its hook, so a hook that opens another
		// screen doesn't leave the popup on top.
		v.findViewById(R.id.session_persion_history_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				button_left();
			}
		});
		v.findViewById(R.id.session_persion_info_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				check_info();
			}
		});
		window.showAsDropDown(view);
	}

	/**
	 * 在列表中加入一条消息（发出的或收到的）并返回它。
	 *
	 * @param isCome 是否对方发来
	 * @param info 附件或文字（guid、路径、文件名…）
	 * @param name 发送人名称
	 * @param date 时间，null 为现在
	 * @param content 消息正文，空时取 info 的内容
	 * @param messType 消息类型（ChatMsgType）
	 */
	public ChatEntity addmessages(boolean isCome, ConInfo info, String name, Date date, int nnid, int userImage,
			String content, int messType) {
		// Fields come from three places: the arguments, the attachment info, and records, which
		// supplies the conversation keys that file the message under the right session.
		ChatEntity bean = new ChatEntity();
		bean.setComeMsg(isCome);
		bean.setName(name);
		bean.setChatTime(date == null ? new Date() : date);
		bean.setNnid(nnid);
		bean.setUserImage(userImage);
		// Falls back to info's text when content is null or empty. For example, a photo passed
		// with empty content takes whatever content info carries.
		bean.setContent(TextUtils.isEmpty(content) ? info.getContent() : content);
		bean.setGuid(info.getGuid());
		bean.setMess_type(messType);
		bean.setFilepath(info.getFilepath());
		bean.setFileName(info.getFileName());
		bean.setFileType(info.getFileType());
		bean.setFileSize(info.getFileSize());
		bean.setVoice_second(info.getVoice_second());
		bean.setUsername(records.getUsername());
		bean.setGroupid(records.getGroupid());
		bean.setGroupName(records.getGroupName());
		bean.setGroupType(records.getGroupType());
		bean.setIsgroupchat(records.isIsgroupchat());
		// State 1 marks a received message and 0 an outgoing one; only outgoing messages record
		// the own account through setWhophoto.
		bean.setState(isCome ? 1 : 0);
		if (!isCome) {
			bean.setWhophoto(Agreement.getaccount(this));
		}
		// update_item is the subclass hook that puts the bean into the visible list; it is empty
		// in this base class.
		update_item(bean);
		return bean;
	}

	/** 从"转发"进入时把待转发的文字或图片发出 */
	protected void forwardMessageIfNecessary() {
		CreateMeetingManager manager = CreateMeetingManager.getInstance();
		// The flag is reset before sending, so a forward fires only once even if this method is
		// called again.
		if (!manager.shouldForwardMessage()) {
			return;
		}
		manager.setShouldForwardMessage(false);
		String message = manager.getForwardMessageMessage();
		// Only the type image is sent as a picture, with a fresh guid and the stored path; any
		// other type is sent as text.
		if ("image".equals(manager.getForwardMessageType())) {
			ConInfo info = new ConInfo();
			info.setGuid(Guid.getGuid());
			info.setFilepath(manager.getForwardMessagePath());
			// The stored forward message is passed in the imageID slot.
			forwardImage(info, message);
		} else {
			send_intent(message, message);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 输入框里没发出的文字存为草稿，会话列表显示"[草稿]"
		ChatBean chatBean = new ChatBean(this);
		String type = String.valueOf(records.getGroupType());
		String text = mEditText.getText().toString();
		// An empty field removes any old draft, so a sent or cleared message doesn't reappear next
		// time.
		if (TextUtils.isEmpty(text)) {
			chatBean.deleteChatDraft(type, draftId(), draftName());
		} else {
			chatBean.saveChatDraft(type, draftId(), draftName(), text);
		}
	}

	/** 草稿按会话列表的键存：单聊（类型0、7）用账号和姓名，其他用群号和群名 */
	private String draftId() {
		int type = records.getGroupType();
		// Types 0 and 7 are keyed by the other user's account and every other type by group id.
		// For example, type 0 with username u1 stores the draft under u1.
		return type == 0 || type == 7 ? records.getUsername() : records.getGroupid();
	}

	/**
	 * Chooses the name the same way draftId chooses the key, so the pair always describes the same
	 * conversation.
	 */
	private String draftName() {
		int type = records.getGroupType();
		return type == 0 || type == 7 ? records.getName() : records.getGroupName();
	}

	// ---- 以下由各聊天窗口实现 ----

	public void initImdata() {
	}

	/**
	 * Called at the end of initview; empty in this base class.
	 */
	public void init_adapter() {
	}

	public void recieve() {
	}

	/**
	 * Called by addmessages for every new bean.
	 */
	public void update_item(ChatEntity chatEntity) {
	}

	/** 发送文字：sendContent 发给对方，showContent 显示在自己这边 */
	public void send_intent(String sendContent, String showContent) {
	}

	/**
	 * Called by the record button listener with the recording's guid, file path and length.
	 */
	public void onFinishedRecord(String guid, String audioPath, int time) {
	}

	/**
	 * Called by forwardMessageIfNecessary for image forwards.
	 */
	protected void forwardImage(ConInfo info, String imageID) {
	}

	/**
	 * Run from the popup's history item.
	 */
	public void button_left() {
	}

	/**
	 * Run from the popup's info item.
	 */
	public void check_info() {
	}

	public void stopPlayVoice() {
	}
}
