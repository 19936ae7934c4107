/*
 * Shows one contact's chat history, picked by the "mobile" intent extra, one page of VIEW_COUNT
 * records at a time. initdata loads page one through ChatBean and works out totalpage. The left
 * and right buttons and the seek-bar popup then swap other pages into chatList, and checkButton
 * keeps the three paging buttons in step with index. chatList is shared with the inner
 * MoreAdapter, which draws each entry as text, picture or voice. A drop-down menu either opens
 * HistoryQueryActivity for a date or text search, whose answer lands in onActivityResult, or
 * deletes every record and broadcasts that deletion.
 */
package com.garratia.sun.module.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.garratia.Assistant.SessionHelper;
import com.garratia.dao.DBOperator;
import com.garratia.easyncim.ChatBean;
import com.garratia.im.ChatEntity;
import com.garratia.imagelistdownTool.BitmapUtils;
import com.garratia.imagelistdownTool.ImageLoader;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.PlayVoiceManage;
import com.garratia.mytools.VoiceClickListener;
import com.garratia.mytools.VoiceLoader;
import com.garratia.sun.R;
import com.garratia.sun.bean.ImageBean;
import com.garratia.sun.common.KillableActivity;
import com.garratia.util.DateTool;
import com.garratia.util.ExpressionUtil;
import com.garratia.util.SessionUtil;
import com.garratia.util.Tool;
import com.garratia.util.VoiceUtil;

import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.DeviceUtils;

public class FriendtalkReacordActivity extends KillableActivity implements OnClickListener {

	private static final String TAG = "reacord";
	/**
	 * Request code used for both the date and the text search; onActivityResult acts only on this
	 * code.
	 */
	private static final int GET_CODE = 0;
	private ListView lv;
	private Button btnLeft;
	private Button btnRight;
	private DBOperator dbOperator;

	/** 通话的对象电话号码 */
	private String mobile;

	ChatBean cBean;
	private Button talkrecord_btnmiddle;
	private PopupWindow window;
	/**
	 * True means a date search and false a text search. It is set just before HistoryQueryActivity
	 * starts and read in onActivityResult to decide which extras to take, so it must not change in
	 * between.
	 */
	private boolean flag = true; // 查询分类
	/**
	 * When true, tan_info relabels the two menu entries and swaps the second entry's icon.
	 */
	public boolean issingtalk = false;// 是否是单聊
	/**
	 * Rows the adapter draws. Page loads and searches replace the reference rather than editing
	 * the list, and getCount calls size() on it, so it must never be left null.
	 */
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	/**
	 * Created in the MoreAdapter constructor and filled by getView as picture rows are drawn. The
	 * whole list goes to CheckbigMapActivity when a picture row is tapped.
	 */
	private ArrayList<ImageBean> mPicturePathList;
	ChatBean cbean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent1 = this.getIntent();
		intent1.getBooleanExtra("EXTRA_GROUP", false);
		intent1.getBooleanExtra("EXTRA_GROUP_CREATOR", false);
		setContentView(R.layout.friendtalkrecorelayout);
		// initdata must run before initView, because initView ends with checkButton, which reads
		// totalpage. It must also run before the adapter is built, so the first page is already in
		// chatList.
		initdata();
		initView();
		// ma is assigned only here, and onPause dereferences it.
		ma = new MoreAdapter(this);
		lv.setAdapter(ma);
		registerlongitemclick();

		this.btnLeft.setOnClickListener(this);
		this.btnRight.setOnClickListener(this);
		checkButton();

	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any voice clip still playing when the screen leaves the foreground.
		if (null != ma.mVoiceManage) {
			ma.mVoiceManage.stop();
		}
	}

	/**
	 * Page size and paging state. index is one-based, and totalpage is set in initdata from the
	 * record count for this mobile and reset to one page when the records are cleared.
	 */
	int VIEW_COUNT = 20;
	int totalpage = 0;
	int index = 1;

	/**
	 * Reads the contact's number, loads page one and derives totalpage from the stored record
	 * count for that number.
	 */
	private void initdata() {
		mobile = this.getIntent().getStringExtra("mobile");// 电话号码
		cBean = new ChatBean(this);
		chatList = cBean.getChatLoglist(mobile, 1, VIEW_COUNT, false);
		int totalnum = cBean.getRecordcount(mobile);
		// Worked cases: 40 records gives 40/20 = 2 pages, 45 records gives 45/20 + 1 = 3 pages,
		// and 0 records gives 0, which is raised to 1 so the paging math never sees zero pages.
		if (totalnum % VIEW_COUNT == 0) {
			totalpage = totalnum / VIEW_COUNT;
			if (totalpage < 1) {
				totalpage = 1;
			}
		} else {
			totalpage = (totalnum / VIEW_COUNT) + 1;
		}

	}

	/**
	 * Binds the list, the paging buttons and the title bar; the back button and its surrounding
	 * area both route to onClick and finish.
	 */
	public void initView() {
		this.lv = (ListView) this.findViewById(R.id.list);
		btnLeft = (Button) this.findViewById(R.id.btnLeft);
		btnRight = (Button) this.findViewById(R.id.btnRight);

		LinearLayout titlestationlayout = (LinearLayout) this.findViewById(R.id.title_station_layout);
		ImageButton imagebackbtn = (ImageButton) titlestationlayout.findViewById(R.id.title_ib_back);
		imagebackbtn.setOnClickListener(this);
		imagebackbtn.setVisibility(View.VISIBLE);
		TextView headtitletext = (TextView) titlestationlayout.findViewById(R.id.title_tv_label);
		headtitletext.setText(getTitle());

		RelativeLayout backrlayout = (RelativeLayout) titlestationlayout.findViewById(R.id.title_vg_back);
		backrlayout.setOnClickListener(this);

		ImageView clear = (ImageView) this.findViewById(R.id.ic_talk_reacord_more);
		LinearLayout more_title = (LinearLayout) this.findViewById(R.id.rl_talk_reacord_more);
		more_title.setVisibility(View.VISIBLE);
		clear.setVisibility(View.VISIBLE);
		more_title.setOnClickListener(this);

		// The middle button opens the page-jump popup; checkButton disables it when there is only
		// one page.
		talkrecord_btnmiddle = (Button) this.findViewById(R.id.btnmiddle);
		talkrecord_btnmiddle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tandialog();

			}
		});
		checkButton();

	}

	// btnmiddle
	private void tandialog() {

		final View v = getLayoutInflater().inflate(R.layout.record_thumbing, null);
		window = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setAnimationStyle(R.style.mypopwindow_anim_styles3);
		WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.showAtLocation((View) findViewById(R.id.record_ssssss), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 100);
		// Closes the popup on a touch outside it and consumes that touch.
		window.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});

		SeekBar thumbs = (SeekBar) v.findViewById(R.id.seek);
		thumbs.setProgress(0);
		// Position is index - 1 and the maximum is totalpage - 1, floored at 0. With 3 pages the
		// positions run 0..2 for pages 1..3.
		thumbs.setProgress(index - 1);
		thumbs.setMax(totalpage - 1 > 0 ? totalpage - 1 : 0);
		final TextView tx = (TextView) v.findViewById(R.id.record_jumppage);
		tx.setText("第" + index + "/" + String.valueOf(totalpage) + "页");
		thumbs.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A page is queried only when the drag ends; onProgressChanged updates the label
				// alone. index is set from the final position before checkButton reads it.
				int pages = seekBar.getProgress();
				chatList = cBean.getChatLoglist(mobile, pages + 1, VIEW_COUNT, false);
				ma.notifyDataSetChanged();
				index = pages + 1;
				checkButton();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows the page the thumb currently points at, position + 1, against totalpage,
				// while dragging.
				tx.setText(String.valueOf("第" + (seekBar.getProgress() + 1)) + "/" + String.valueOf(totalpage) + "页");
			}
		});
	}

	/**
	 * Dispatches the paging buttons, both back targets and the drop-down menu anchor.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 左按钮
			leftView();
			break;
		case R.id.btnRight:// 右按钮
			rightView();
			break;
		case R.id.title_vg_back:
		case R.id.title_ib_back:
			finish();
			break;
		case R.id.rl_talk_reacord_more:
			tan_info(v);
			break;
		}
	}

	/**
	 * Shows a drop-down menu under the tapped view that slides in from 0.8 of its own height
	 * above, easing out over 300 ms.
	 */
	public void tan_info(View view) {
		final View v = getLayoutInflater().inflate(R.layout.history_reacord_popwindow, null);
		final PopupWindow window = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.8f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(300L);
		window.getContentView().setAnimation(animation);
		WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.showAsDropDown(view, 0, 0);
		RelativeLayout history = (RelativeLayout) v.findViewById(R.id.history_info_real1);
		RelativeLayout persion = (RelativeLayout) v.findViewById(R.id.history_info_real2);
		// In this mode only the labels and the second icon change; both click handlers stay the
		// same.
		if (issingtalk) {
			TextView persion_info_text = (TextView) v.findViewById(R.id.history_persion_info_text);
			persion_info_text.setText("查询");
			TextView persion_info_text2 = (TextView) v.findViewById(R.id.history_persion_history_icon);
			persion_info_text2.setText("删除");
			ImageView history_persion_history_icon = (ImageView) v.findViewById(R.id.history_persion_info_icon);
			history_persion_history_icon.setBackgroundResource(R.drawable.delete_button_background);
		}

		history.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				window.dismiss();
				new AlertDialog.Builder(FriendtalkReacordActivity.this).setItems(R.array.talk_reacord_select, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 starts a date search and item 1 a text search, following the
						// order of the talk_reacord_select array.
						switch (which) {
						case 0:
							Intent dateQuery = new Intent(FriendtalkReacordActivity.this, HistoryQueryActivity.class);
							flag = true;
							dateQuery.putExtra("flag", flag);
							startActivityForResult(dateQuery, GET_CODE);

							break;
						case 1:
							Intent textQuery = new Intent(FriendtalkReacordActivity.this, HistoryQueryActivity.class);
							flag = false;
							textQuery.putExtra("flag", flag);
							startActivityForResult(textQuery, GET_CODE);

							break;

						}

					}
				}).show();
			}
		});

		persion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				delrecoed();

			}
		});

		window.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any returned Intent with the right request code triggers a
		// search. A cancelled return without data is ignored.
		if (requestCode == GET_CODE && data != null) {
			try {
				String dateFrom = "";
				String dateTo = "";
				String result = "";
				// Which extras are read depends on flag. The unused strings stay empty, so
				// getAllChatLoglist receives empty strings for the fields that don't apply.
				if (flag) {
					dateFrom = data.getStringExtra("dateFrom");
					dateTo = data.getStringExtra("dateTo");
					cBean = new ChatBean(this);
					chatList.clear();
					chatList = cBean.getAllChatLoglist(mobile, false, flag, dateFrom, dateTo, result);
					// A null answer shows a toast and is replaced by an empty list, so getCount
					// keeps working. index and totalpage are left as they were.
					if (chatList == null) {

						app.showToast("没有查到结果，请修改搜索条件！");
						chatList = new ArrayList<ChatEntity>();

					}
					ma.notifyDataSetChanged();
				} else {
					result = data.getStringExtra("result");
					cBean = new ChatBean(this);
					chatList.clear();
					chatList = cBean.getAllChatLoglist(mobile, false, flag, dateFrom, dateTo, result);

					if (chatList == null) {

						app.showToast("没有查到结果，请修改搜索条件！");
						chatList = new ArrayList<ChatEntity>();

					}

					ma.notifyDataSetChanged();

				}
			} catch (Exception e) {
				Log.e(TAG, "e:" + e);
			}
		}

	}

	/**
	 * Moves back one page. It relies on checkButton having disabled this button on page 1, because
	 * index is not bounded here.
	 */
	public void leftView() {
		index--;
		chatList = cBean.getChatLoglist(mobile, index, VIEW_COUNT, false);
		ma.notifyDataSetChanged();
		checkButton();
	}

	/**
	 * Moves forward one page. It relies on checkButton disabling this button on the last page.
	 */
	public void rightView() {

		index++;
		chatList = cBean.getChatLoglist(mobile, index, VIEW_COUNT, false);
		ma.notifyDataSetChanged();
		checkButton();
	}

	/**
	 * With one page all three buttons are disabled. Otherwise the middle button is enabled and the
	 * ends depend on index: with 3 pages, index 1 enables only right, index 3 only left, and index
	 * 2 both.
	 */
	public void checkButton() {
		if (totalpage <= 1) {
			this.btnLeft.setEnabled(false);
			this.btnRight.setEnabled(false);
			talkrecord_btnmiddle.setEnabled(false);

			this.btnLeft.setBackgroundResource(R.drawable.meeting_record_btn_left_disable);
			this.btnRight.setBackgroundResource(R.drawable.meeting_record_btn_right_disable);
			talkrecord_btnmiddle.setBackgroundResource(R.drawable.meeting_record_btn_middle_disable);
			return;
		} else {
			talkrecord_btnmiddle.setEnabled(true);
			talkrecord_btnmiddle.setBackgroundResource(R.drawable.meeting_record_middle_btn);
			if (index == 1) {
				this.btnLeft.setEnabled(false);
				this.btnRight.setEnabled(true);

				this.btnLeft.setBackgroundResource(R.drawable.meeting_record_btn_left_disable);
				this.btnRight.setBackgroundResource(R.drawable.meeting_record_right_btn);

			} else if (index == totalpage) {
				this.btnLeft.setEnabled(true);
				this.btnRight.setEnabled(false);

				this.btnLeft.setBackgroundResource(R.drawable.meeting_record_left_btn);
				this.btnRight.setBackgroundResource(R.drawable.meeting_record_btn_right_disable);
			} else {
				this.btnLeft.setEnabled(true);
				this.btnRight.setEnabled(true);

				this.btnLeft.setBackgroundResource(R.drawable.meeting_record_left_btn);
				this.btnRight.setBackgroundResource(R.drawable.meeting_record_right_btn);

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key finishes the screen; repeated presses fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirmation dialog for deleting every record with this contact. It is shown first and its
	 * window content replaced afterwards, so the custom layout's buttons are looked up only after
	 * show().
	 */
	private void delrecoed() {
		final AlertDialog dlg = new AlertDialog.Builder(FriendtalkReacordActivity.this).create();
		try {
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Window window = dlg.getWindow();
		window.setContentView(R.layout.out_dialayout);
		Button ok = (Button) window.findViewById(R.id.out_dia_sure);
		TextView title = (TextView) window.findViewById(R.id.out_dia_title);
		TextView content = (TextView) window.findViewById(R.id.out_dia_message);
		title.setText("删除提示");
		content.setText("确定删除与该好友的聊天记录吗？");
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				// After deletion the state is reset to a single empty page, so checkButton
				// disables all paging buttons.
				cBean.clearAllChatLog(mobile);
				chatList = new ArrayList<ChatEntity>();
				totalpage = 1;
				index = 1;
				ma.notifyDataSetChanged();
				checkButton();
				broadcastEvent();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.out_dia_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	/**
	 * Sends the clear-chat action with the contact's number as the "mobile" extra, for any
	 * registered receiver.
	 */
	private void broadcastEvent() {
		Intent i = new Intent("com.garratia.easync.clearchatlog");
		i.putExtra("mobile", mobile);
		sendBroadcast(i);
	}

	MoreAdapter ma;

	/**
	 * Draws chatList rows. It shares mPicturePathList with the activity and holds the voice
	 * playback and download helpers used by the voice rows.
	 */
	public class MoreAdapter extends BaseAdapter {
		private VoiceUtil mVoiceUtil = new VoiceUtil();
		public Activity activity;
		public LayoutInflater mlayoutInflater;
		public ImageLoader imageLoader;
		private PlayVoiceManage mVoiceManage;
		private VoiceLoader mVoiceLoader;
		private SessionHelper mSessionHelper;

		public MoreAdapter(Activity context) {
			// The same player instance is passed to every VoiceClickListener and stopped in the
			// activity's onPause.
			mVoiceManage = new PlayVoiceManage(context);
			this.activity = context;
			mlayoutInflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context.getApplicationContext());
			// Replaces the activity's picture list each time an adapter is built, which happens
			// once, in onCreate.
			mPicturePathList = new ArrayList<ImageBean>();
			mVoiceLoader = new VoiceLoader(context);
			mSessionHelper = new SessionHelper(context);

		}

		public int getCount() {
			return chatList.size();

		}

		/**
		 * Returns the position, not the ChatEntity; callers read chatList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows, so every branch below must set the visibility of each part, or
			// a recycled row could keep its old layout.
			if (convertView == null) {
				convertView = mlayoutInflater.inflate(R.layout.friendtalkrecordacdaptlayout, parent, false);
			}

			TextView times = (TextView) convertView.findViewById(R.id.times);// 消息收到的时间
			TextView names = (TextView) convertView.findViewById(R.id.names);// 发送者名称
			TextView contents = (TextView) convertView.findViewById(R.id.contents);// 内容
			ImageView imagview = (ImageView) convertView.findViewById(R.id.con_imagview);// 图片内容
			RelativeLayout include_voices = (RelativeLayout) convertView.findViewById(R.id.records_voices_imainclude);// 语音
			ImageView voices = (ImageView) convertView.findViewById(R.id.history_voices_flashing);// 语音
			TextView voices_seconds = (TextView) convertView.findViewById(R.id.record_voices_seconds);// 语音秒数目

			final ImageView flagIV = (ImageView) convertView.findViewById(R.id.friendTalk_voices_flag);

			// Hidden by default on every row; for incoming voice messages it is handed to
			// mVoiceUtil with the row's icon.
			flagIV.setVisibility(View.GONE);
			final ChatEntity bean = chatList.get(position);
			String time = DateTool.getChatTime(bean.getChatTime());
			times.setText(time);
			if (bean.isComeMsg()) {// 如果是别人发的
				names.setText(bean.getName());
			} else {
				names.setText("我");
			}
			try {
				String str = bean.getContent();
				// Built before the type check but used only in the text branch.
				SpannableString spannableString = ExpressionUtil.getExpressionString(activity, mSessionHelper.dealReceiveString(str), "\\):_(\\d{3}\\s|\\d{2})",
						contents);
				// Picture content is 41 characters with this prefix; substring(5, 37) is a
				// 32-character id used both in the request URL and as the cache key. Incoming
				// pictures are fetched remotely, while outgoing ones are decoded from the local
				// file with corner radius 8.
				if (str.length() == 41 && str.startsWith("):)10")) {
					imagview.setVisibility(View.VISIBLE);
					contents.setVisibility(View.GONE);
					include_voices.setVisibility(View.GONE);
					voices_seconds.setVisibility(View.GONE);
					if (bean.isComeMsg()) {
						String photos_url = String.format("http://chatfiles.example/SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s&dtype=%s&",
								str.substring(5, 37), Agreement.account, DeviceUtils.getImei(FriendtalkReacordActivity.this), 0);
						SessionUtil.addPictureInfo(photos_url, bean.getContent().substring(5, 37), bean, mPicturePathList);
						imageLoader.DisplayImage(photos_url, str.substring(5, 37), imagview, false, true);
					} else {
						String filePath = bean.getFilepath();
						Bitmap bm = BitmapUtils.toRoundCorner(BitmapUtils.decodeUriAsBitmap(filePath, FriendtalkReacordActivity.this), 8);
						// Only a non-null local path is added to the picture list, though the
						// decoded bitmap is still set on the view.
						if (filePath != null) {
							SessionUtil.addPictureInfo(filePath, null, bean, mPicturePathList);
						}
						imagview.setImageBitmap(bm);
					}

				} else if (str.length() == 41 && str.startsWith("):)11")) {
					imagview.setVisibility(View.GONE);
					contents.setVisibility(View.GONE);
					include_voices.setVisibility(View.VISIBLE);
					voices_seconds.setVisibility(View.VISIBLE);
					int seconds;
					if (bean.isComeMsg()) {
						mVoiceUtil.addVoiceBean(flagIV, voices, bean);
						seconds = Integer.parseInt(bean.getContent().substring(37));
						include_voices.setOnClickListener(new VoiceClickListener(voices, bean, mVoiceUtil, false, mVoiceManage, mVoiceLoader));
						mVoiceLoader.downloadIMVoice(bean.getContent().substring(5, 37));
					} else {
						seconds = bean.getVoice_second();
						include_voices.setOnClickListener(new VoiceClickListener(voices, bean, mVoiceUtil, true, mVoiceManage, null));
					}
					// Sizes the voice bubble from its length in seconds before the label is set,
					// for example 12''.
					Tool.change_leng(include_voices, seconds, FriendtalkReacordActivity.this);
					voices_seconds.setText(seconds + "''");
				} else {
					imagview.setVisibility(View.GONE);
					contents.setVisibility(View.VISIBLE);
					include_voices.setVisibility(View.GONE);
					voices_seconds.setVisibility(View.GONE);
					contents.setText(spannableString);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * 注册listView的点击事件
	 */
	public void registerlongitemclick() {
		// Only picture rows react to a tap. They open CheckbigMapActivity with the raw content,
		// the incoming flag under "ismuself", the entry itself and the full picture list gathered
		// so far.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatEntity bean = chatList.get(position);
				boolean isCome = bean.isComeMsg();
				String str = bean.getContent();
				if (str.length() == 41 && str.startsWith("):)10")) {
					Intent it = new Intent(FriendtalkReacordActivity.this, CheckbigMapActivity.class);
					it.putExtra("photo", str);
					it.putExtra("ismuself", isCome);
					it.putExtra("reacord", true);
					it.putExtra("bean", bean);
					it.putExtra("list", mPicturePathList);
					startActivity(it);
				}
			}
		});
	}

}
