/*
 * Lets the user edit a group's name and submits the change through MyGroupHttp, which is built
 * with Uihandler so the reply comes back there as a CodeInfo. init reads the old name, group id
 * and group type from the launching Intent, and the confirm button either returns the old name at
 * once or shows a progress dialog and sends the request. On a 200 reply the handler logs a rename
 * record as a chat entry, updates the stored group name, returns the new name with result code 5,
 * finishes and broadcasts the entry. A Runnable posted 300 ms after creation toggles the soft
 * keyboard.
 */
package com.garratia.sun.module.address.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.KillableActivity;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.util.Guid;

import java.util.Date;

import jsondata.result.CodeInfo;

public class GroupNameChangeActivity extends KillableActivity implements View.OnClickListener {
	private String old_name;
	private EditText groupname;
	private MyGroupHttp https;
	String id="";
	private String groupType;
	public static final String GROUP_TYPE = "gtype";
	CustomProgressDialog mprogress;

	/**
	 * Dismisses the progress dialog before anything else, then treats msg.obj as a CodeInfo
	 * without checking msg.what: null means no usable reply, 200 means success, and any other code
	 * shows the same format error toast.
	 */
	Handler Uihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mprogress != null && mprogress.isShowing()) {
				mprogress.dismiss();
				mprogress=null;
			}
			CodeInfo bean = (CodeInfo) msg.obj;

			if (bean != null) {

				switch (bean.getCode()) {
				case 200:
					//记录聊天中发送修改群名称记录，用户在聊天中查看
					String record = getString(  //是讨论组就记录讨论组
							groupType.equals("2")?
								R.string.address_discuss_info_member_rename_record:
								R.string.address_group_info_member_rename_record
							, groupname.getEditableText().toString());
					// setMsgtype and setGroupType are each called twice, so the later
					// setMsgtype(1) is the value stored. Integer.parseInt(groupType) needs a
					// numeric type string.
					ChatEntity renameChatEntity = new ChatEntity();
					renameChatEntity.setMsgtype(0);
					renameChatEntity.setGuid(Guid.getGuid());
					renameChatEntity.setChatTime(new Date());
					renameChatEntity.setComeMsg(true);
					renameChatEntity.setContent(record);
					renameChatEntity.setUsername(Agreement.getaccount(GroupNameChangeActivity.this));
					renameChatEntity.setGroupType(Integer.parseInt(groupType));
					renameChatEntity.setIsgroupchat(true);
					renameChatEntity.setGroupid(id);
					renameChatEntity.setNnid(0);
					renameChatEntity.setState(1);
					renameChatEntity.setSex(1);
					renameChatEntity.setGroupName(groupname.getEditableText().toString());
					renameChatEntity.setMsgtype(1);
					renameChatEntity.setGroupType(Integer.parseInt(groupType));
					new ChatBean(GroupNameChangeActivity.this).addChatLog(renameChatEntity);
					
					Intent it = new Intent();
					it.putExtra("new_name", groupname.getEditableText().toString());
					//修改下本地自己群的名称
					GroupBean.setGroupName(GroupNameChangeActivity.this, id, groupname.getEditableText().toString());
					// Uses result code 5 with a "new_name" extra, the same as the empty or
					// unchanged path in onClick, so the caller reads the name the same way in both
					// cases.
					setResult(5, it);
					finish();
					
					// finish() only schedules the close, so the broadcast below still goes out and
					// carries the same entity that was just logged, under the key "chat_MSG".
					Intent i = new Intent("com.garratia.easync.msggroupchat");
				    Bundle extras = new Bundle();
				    extras.putSerializable("chat_MSG", renameChatEntity);
					i.putExtras(extras);
					sendBroadcast(i);
					break;
				default:
					Toast.makeText(GroupNameChangeActivity.this, "参数格式错误",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(GroupNameChangeActivity.this, "网络不给力",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixgroupnamelayout);
		init();
		// postDelayed runs the Runnable directly, so handleMessage is not called for it and the
		// CodeInfo cast there is not reached.
		Uihandler.postDelayed(runner, 300);
	}

	Runnable runner = new Runnable() {
		public void run() {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			// toggleSoftInput shows the keyboard when it is hidden, which lets the user type into
			// the preloaded name field.
			imm.toggleSoftInput(0,
		            InputMethodManager.HIDE_NOT_ALWAYS);
		}

	};

	public void init() {
		
		https = new MyGroupHttp(this, Uihandler);
		groupname = (EditText) findViewById(R.id.fix_groupname_editText);
		
		// 设置标题栏
		Button sure = (Button) findViewById(R.id.title_btn_send);
		sure.setText("确定");
		sure.setVisibility(View.VISIBLE);
		Intent it = getIntent();
		old_name = it.getStringExtra("old_name");
		id = it.getStringExtra("id");
		groupType = it.getStringExtra(GROUP_TYPE);
		groupname.setText(old_name);
		// Puts the cursor after the old name; a missing name gives position 0.
		groupname.setSelection(old_name == null ? 0 : old_name.length());//焦点移到文末
		sure.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_send:
			//群名称为空或未改变时直接返回原名称
			String new_name = groupname.getText().toString();
			// An empty or unchanged name skips the request and returns the old name.
			if(new_name.equals("")||new_name.equals(old_name)){
				Intent it = new Intent();
				it.putExtra("new_name", old_name);
				setResult(5, it);
				finish();
				break;
			}else{

			//发送网络请求修改群名称
			if (mprogress == null) {
				mprogress = CustomProgressDialog.createDialog(this);
				mprogress.setCancelable(true);
				mprogress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
							mprogress = null;
					}
				});
				mprogress.setMessage("加载中...");
				try {
					mprogress.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

				https.savename(new_name, id,groupType);
			}
			break;
		}
	}

	@Override

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b = false;

		// Only the first back-key event finishes the screen, without setting a result, so the
		// caller gets no "new_name".
		if (keyCode == KeyEvent.KEYCODE_BACK

		&& event.getRepeatCount() == 0)

		{
			finish();

			b = true;

		} else

		{

			b = super.onKeyDown(keyCode, event);

		}

		return b;

	}

}
