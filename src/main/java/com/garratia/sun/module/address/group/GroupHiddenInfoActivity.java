/*
 * Shows the details of one hidden group, taken from the ChatEntity passed in the "chat_MSG" extra.
 * onCreate runs init, which binds the views, builds the MyGroupHttp client and the shared progress
 * dialog, and then runs get_detail to request the group info. Every server reply comes back as a
 * Message on mHandler, which fills in the name, notice and member count and decides what the
 * current account may see. Member deletion, exit and close replies go through the same handler,
 * and the last two clear local group state and finish the screen. onActivityResult either updates
 * the name in place or requests the info again.
 */
package com.garratia.sun.module.address.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.adapter.GroupAdapter;
import com.garratia.components.CancelableCallBack;
import com.garratia.components.CommonPopupDialog;
import com.garratia.components.HeadDownloader;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.KillableActivity;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.module.address.SelectStaffActivity;
import com.garratia.sun.module.session.FriendtalkReacordActivity;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.ToastManager;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.List;

import jsondata.groupitem.GroupInfoBean;
import jsondata.groupitem.GroupMemberBean;
import jsondata.result.CodeInfo;

@SuppressLint("HandlerLeak")
public class GroupHiddenInfoActivity extends KillableActivity implements View.OnClickListener {
	/**
	 * Request code for the name-change screen; its result carries the new name under "new_name".
	 */
	public final static int request_name_code = 5;
	/**
	 * Request code for the member-invite screen; any result from it triggers a new info request.
	 */
	public final static int Request_Code_Add_Group_Member = 404;

	private TextView tvName;
	private Button btnMemberPlus;
	private Button btnMemberRemove;
	private Button btnClose;
	private GridView vgMembers;
	private GroupAdapter group_adapter;

	private MyGroupHttp https;

	/**
	 * Group entity from the launching intent; its group id keys every request and navigation
	 * extra.
	 */
	private ChatEntity records;
	private TextView tvNoticeNew;
	private ScrollView svContainer;
	private ImageView ivLogo;
	/**
	 * Read by startAddMemberActivity, which copies each member's username into a list.
	 */
	private List<GroupMemberBean> member_list = new ArrayList<GroupMemberBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);
		init();
		// Must follow init, because get_detail uses progress, https and records, which init sets.
		get_detail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the shared dialog so it is not left showing over a destroyed activity.
		if (progress != null) {
			progress.hide();
		}
	}

	private void get_detail() {
		// The dialog stays up until mHandler gets TO_GET_GROUP_INFO, which hides it on every path.
		progress.show();
		https.getGroupInfohttp(records.getGroupid());
	}

	private void init() {
		records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");
		
		// 标题栏
		LinearLayout station = (LinearLayout) findViewById(R.id.title_station_layout);
		ImageButton back_btn = (ImageButton) station.findViewById(R.id.title_ib_back);
		back_btn.setOnClickListener(this);
		TextView title_label = (TextView) station.findViewById(R.id.title_tv_label);
		title_label.setText(getTitle());
		ViewGroup back = (ViewGroup) station.findViewById(R.id.title_vg_back);
		back.setOnClickListener(this);
		
		// Starts hidden and is shown only when the info reply names the current account as
		// creator.
		findViewById(R.id.group_info_vg_common).setVisibility(View.GONE);
		
		vgMembers = (GridView) findViewById(R.id.group_info_gv_members);
		// A transparent selector stops the grid from drawing a highlight on tapped cells.
		vgMembers.setSelector(new ColorDrawable(Color.TRANSPARENT));

		findViewById(R.id.group_info_vg_member_container).setOnClickListener(this);
		
		ViewGroup vgMsg = (ViewGroup) findViewById(R.id.group_info_vg_member_name_container);
		tvName = (TextView) findViewById(R.id.group_info_tv_name);
		ViewGroup vgRecord = (ViewGroup) findViewById(R.id.group_info_vg_chat_record_container);
		TextView tvMemberLabel = (TextView) findViewById(R.id.group_info_tv_member_label);
		tvMemberLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tvMemberLabel.getPaint().setFakeBoldText(true);
		
		// group_info_btn_close 关闭群聊按钮
		findViewById(R.id.group_info_btn_close).setVisibility(View.GONE);
		// group_info_cb_slience 屏蔽群聊用户
		findViewById(R.id.group_info_cb_slience).setEnabled(false);
		tvNoticeNew = (TextView) findViewById(R.id.group_info_tv_notice);
		svContainer = (ScrollView) findViewById(R.id.group_info_sv_container);
		// Posted so the scroll runs after the first layout pass; scrolling before layout would
		// have no effect.
		svContainer.post(new Runnable() {
			@Override
			public void run() {
				svContainer.scrollTo(0, 0);
			}
		});

		// Replies arrive on mHandler, with msg.what set to one of the MyGroupHttp constants.
		https = new MyGroupHttp(this, mHandler);
		// Cancelling the dialog also cancels the request that is in flight.
		progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
			@Override
			public void doCancel() {
				https.doCancel();
			}
		});

		ivLogo = (ImageView) findViewById(R.id.group_info_iv_group_logo);
		HeadDownloader headDownloader = new HeadDownloader(listener);
		// A non-null bitmap is shown at once; on null the default group head is shown until the
		// listener sets an image.
		Bitmap bmp = headDownloader.getGroupHeadImage(ivLogo, records.getGroupid(), 0, true, true);
		if (bmp != null) {
			ivLogo.setImageBitmap(bmp);
		} else {
			ivLogo.setImageResource(R.drawable.grouphead);
		}
		
		findViewById(R.id.group_info_vg_notice).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Updates the name only when data is returned, and decodes it the same way as server
		// names.
		case request_name_code:// 修改群名请求码
			if (data != null) {
				String name = data.getStringExtra("new_name");
				tvName.setText(Tool.decodeHtmlCode(name));
			}
			break;
		// resultCode is not checked, so returning from the invite screen in any way refreshes the
		// info.
		case Request_Code_Add_Group_Member:
			https.getGroupInfohttp(records.getGroupid());
			break;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyGroupHttp.TO_GET_GROUP_INFO:
				// Hidden before any branch, so a 404 code or a null reply also dismisses the
				// dialog.
				progress.hide();
				if (msg.obj != null) {
					GroupInfoBean bean = (GroupInfoBean) msg.obj;
					// A 404 code shows a toast and returns, leaving the fields as they were.
					if(bean.getCode() == 404) {
						ToastManager.showLong(GroupHiddenInfoActivity.this, "没有查询不到隐藏群资料！");
						return;
					}
					tvName.setText(Tool.decodeHtmlCode(bean.getGroupName()));
					if(bean.getNewgroupnotice() != null && bean.getNewgroupnotice().getTitle() != null) {
						tvNoticeNew.setText(Tool.decodeHtmlCode(bean.getNewgroupnotice().getTitle()));
					} else {
						tvNoticeNew.setText("");
					}
					TextView tvMembers = (TextView) findViewById(R.id.group_info_tv_member);
					// The count is turned into a String; setText with an int would be read as a
					// string resource id.
					tvMembers.setText("" + bean.getTotalcount());
					
					String createrUsername = bean.getCreator();
					// A null creator falls into the else branch. Both branches hide the exit
					// button and differ only in whether the common section is shown.
					if (bean.getCreator() != null && createrUsername.equals(Agreement.getaccount(GroupHiddenInfoActivity.this))) {
						findViewById(R.id.group_info_vg_common).setVisibility(View.VISIBLE);
						// 干掉退出群按钮
						findViewById(R.id.group_info_btn_exit).setVisibility(View.GONE);
					} else {
						findViewById(R.id.group_info_vg_common).setVisibility(View.GONE);
						// 去掉 退出群 的功能
						findViewById(R.id.group_info_btn_exit).setVisibility(View.GONE);
					}
					
					// Posted after the content changes height, so the view returns to the top once
					// it is laid out again.
					svContainer.post(new Runnable() {
						@Override
						public void run() {
							svContainer.scrollTo(0, 0);
							svContainer.smoothScrollBy(0, 0);
						}
					});
				} else {
					Toast.makeText(GroupHiddenInfoActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				}
				break;

			case MyGroupHttp.TO_DELETE_GROUP_MEMBER:
				// On code 200 the dialog stays up, because the info request sent next ends in
				// TO_GET_GROUP_INFO, which hides it. Any other code hides it and shows the
				// server's info text. A null reply just hides it.
				CodeInfo codeInfo1 = (CodeInfo) msg.obj;
				if (codeInfo1 != null) {
					if (codeInfo1.getCode() == 200) {
						https.getGroupInfohttp(records.getGroupid());
					} else {
						progress.hide();
						Toast.makeText(GroupHiddenInfoActivity.this, codeInfo1.getInfo(), Toast.LENGTH_SHORT).show();
					}
				} else {
					progress.hide();
				}
				break;
			case MyGroupHttp.TO_EXIT_GROUP:
				// On success the group is removed locally through ChatBean.exitgroup. This screen
				// and any open group talking screen are finished, and the group is dropped from
				// GroupBean.hashMap. A failure code shows the server's info text.
				CodeInfo codeInfo2 = (CodeInfo) msg.obj;
				progress.hide();
				if (codeInfo2 != null) {
					if (codeInfo2.getCode() == 200) {
						ChatBean bean = new ChatBean(GroupHiddenInfoActivity.this);
						bean.exitgroup(records.getGroupid());
						finish();
						if (SessionGroupTalkingActivity.sessionGroupTalkingActivity != null) {
							SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
						}
						GroupBean.hashMap.remove(records.getGroupid());
					} else {
						Toast.makeText(GroupHiddenInfoActivity.this, codeInfo2.getInfo(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case MyGroupHttp.TO_CLOSE_GROUP:
				// Reuses codeInfo2 and handles the reply exactly as TO_EXIT_GROUP does.
				codeInfo2 = (CodeInfo) msg.obj;
				progress.hide();
				if (codeInfo2 != null) {
					if (codeInfo2.getCode() == 200) {
						ChatBean bean = new ChatBean(GroupHiddenInfoActivity.this);
						bean.exitgroup(records.getGroupid());
						finish();
						if (SessionGroupTalkingActivity.sessionGroupTalkingActivity != null) {
							SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
						}
						GroupBean.hashMap.remove(records.getGroupid());
					} else {
						Toast.makeText(GroupHiddenInfoActivity.this, codeInfo2.getInfo(), Toast.LENGTH_SHORT).show();
					}
				}

				break;
			}
		};
	};

	/**
	 * Created in init and shared by get_detail, deleteGroupMember, both confirm dialogs and
	 * mHandler.
	 */
	CancelableProgressDialog progress;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.group_info_vg_member_container:
			// The member list screen gets the group id under "EXTRA_GROUP_ID".
			Intent intent = new Intent(this, GroupMemberListActivity.class);
			intent.putExtra("EXTRA_GROUP_ID", records.getGroupid());
			startActivity(intent);
			break;
			// 更改群名
			case R.id.group_info_vg_member_name_container:
				Intent i = new Intent(this, GroupNameChangeActivity.class);
				// Passes the name as currently displayed, with gtype "1" and the group id.
				i.putExtra("old_name", tvName.getText());
				i.putExtra("id", records.getGroupid());
				i.putExtra("gtype", "1");
				startActivityForResult(i, request_name_code);
				break;
		case R.id.group_info_vg_notice:
			Intent groupNoticeIntent = new Intent(this, GroupNoticeListActivity.class);
			groupNoticeIntent.putExtra("EXTRA_GROUP_ID", records.getGroupid());
			// The notice list is always opened with the creator flag set to false.
			groupNoticeIntent.putExtra("EXTRA_GROUP_CREATOR", false);
			startActivity(groupNoticeIntent);
			break;
		case R.id.group_info_vg_chat_record_container:
			Intent go = new Intent(this, FriendtalkReacordActivity.class);
			// The group id is passed under the "mobile" key.
			go.putExtra("mobile", records.getGroupid());
			startActivity(go);
			break;
		case R.id.group_info_btn_member_plus:
			startAddMemberActivity();
			break;
		case R.id.group_info_btn_close: // 关闭群聊
			showCloseGroupDialog();
			break;
		case R.id.group_info_btn_exit: // 退出群
			showExitGroupDialog();
			break;
		case R.id.title_vg_back:
		case R.id.title_ib_back:
			finish();
			break;
		}
	}

	/**
	 * Confirm dialog: the left button does nothing, and the right button shows the progress
	 * dialog.
	 */
	private void showCloseGroupDialog() {
		CommonPopupDialog dialog = new CommonPopupDialog(
				GroupHiddenInfoActivity.this,
				getString(R.string.address_group_info_close_dialog_title),
				getString(R.string.address_group_info_close_dialog_content),
				getString(R.string.cancel),
				getString(R.string.check),
				new CommonPopupDialog.CommonPopupDialogListener() {
					@Override
					public void onLeftClick(View v) { }

					@Override
					public void onRightClick(View v) {
						progress.show();
					}
				});
		dialog.show();
	}

	/**
	 * Same dialog shape as the close dialog, using the exit strings.
	 */
	private void showExitGroupDialog() {
		CommonPopupDialog dialog = new CommonPopupDialog(
				GroupHiddenInfoActivity.this,
				getString(R.string.address_group_info_exit),
				getString(R.string.address_group_info_exit_dialog_content),
				getString(R.string.cancel),
				getString(R.string.check),
				new CommonPopupDialog.CommonPopupDialogListener() {
					@Override
					public void onLeftClick(View v) { }

					@Override
					public void onRightClick(View v) {
						progress.show();
					}
				});
		dialog.show();
	}

	/**
	 * Builds a list of usernames from member_list.
	 */
	private void startAddMemberActivity() {
		ArrayList<String> nameList = new ArrayList<String>();
		for (GroupMemberBean bean : member_list) {
			nameList.add(bean.getUsername());
		}

		Intent intent = null;
		// Opens the invite screen only when records has a non-empty group id; otherwise the click
		// does nothing.
		if (records != null && records.getGroupid() != null && records.getGroupid().length() >= 1) {
			intent = new Intent(this, SelectStaffActivity.class);
			int groupType = 0;
			// A DISCUSS session maps to TYPE_DISCUSS; every other type maps to TYPE_GROUP.
			if(SessionType.valueOf(records.getGroupType()) == SessionType.DISCUSS) {
				groupType = GroupCreateNameSetActivity.TYPE_DISCUSS;	// 多人会话标记
			} else {
				groupType = GroupCreateNameSetActivity.TYPE_GROUP;
			}
			intent.putExtra(SelectStaffActivity.EXTRA_CREATE_TYPE_KEY, groupType);
			intent.putExtra(SelectStaffActivity.EXTRA_CONTROLL_TYPE, SelectStaffActivity.INVITE_STAFF);
			intent.putExtra(SelectStaffActivity.EXTRA_ADD_GROUP_KEY, records);
			startActivityForResult(intent, Request_Code_Add_Group_Member);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key event finishes the screen; repeated events and other keys go to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Shows the dialog and asks the server to remove the account. The TO_DELETE_GROUP_MEMBER reply
	 * requests the info again on success.
	 */
	public void deleteGroupMember(String toDeleteAccount) {
		progress.show();
		https.doGetDeleteGroupMember(toDeleteAccount, records.getGroupid());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid cells each time the screen comes back to the front.
		if (vgMembers != null) {
			vgMembers.invalidateViews();
		}
	}

	private ImageDownloadListener listener = new ImageDownloadListener() {
		@Override
		public void onImageDownloadSuccessfully(int reqId, String url, String tag, Bitmap bmp) {
			// findViewWithTag also checks the view itself, and an ImageView has no children. So
			// this matches only when ivLogo's own tag equals tag. A null bitmap falls back to
			// default_headimage.
			ImageView iv = (ImageView) ivLogo.findViewWithTag(tag);
			if (iv != null) {
				if (bmp == null) {
					iv.setImageResource(R.drawable.default_headimage);
				} else {
					iv.setImageBitmap(bmp);
				}
			}
		}

		@Override
		public void onImageDownloadFailed(final int reqId, String url, String tag) {
		}
	};
}
