/*
 * Lets a group manager write a notice title and content, validates them, and submits them through
 * MyGroupHttp together with the manager's stored name and the current time. The reply arrives on
 * mHandler, and on success the screen returns RESULT_OK so the notice list can pass the change on.
 */
package com.garratia.sun.module.address.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garratia.components.CancelableCallBack;
import com.garratia.httpbackground.CreateMeetingHttp;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.util.DateTool;
import com.garratia.util.ShareTool;
import com.garratia.util.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import jsondata.result.CodeInfo;

/**
 * 关于群组：创建群公告
 *
 */
public class GroupNoticeCreateActivity extends BaseActivity implements View.OnClickListener{

    private String groupId;
    private EditText etNoticeTitle;
    private EditText etNoticeContent;
    private CancelableProgressDialog progress;
    private MyGroupHttp myGroupHttp;
    /** 发布公告的管理操作者姓名 */
    private String managerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_create);
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        myGroupHttp = new MyGroupHttp(this, mHandler);
        new CreateMeetingHttp(this, mHandler);
		// The cancel callback is empty, so cancelling only closes the dialog; the request still
		// runs and mHandler still handles its reply.
		progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
        	
			@Override
			public void doCancel() {
			}
			
		});
        // The publish listener reads etNoticeTitle and etNoticeContent, which init assigns only
        // after registering the listener; this works because clicks cannot arrive before init
        // returns.
        init() ;
    }
    private void init() {
    	Button btnPublic = (Button) findViewById(R.id.title_btn_send);
        btnPublic.setText("发布");
        btnPublic.setVisibility(View.VISIBLE);
        btnPublic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String content =etNoticeContent.getText().toString();
				String title = etNoticeTitle.getText().toString();
				// 判断标题、内容是否为空及是否过长
				if (TextUtils.isEmpty(content)||TextUtils.isEmpty(title)) {
					ToastManager.showLong(GroupNoticeCreateActivity.this, "请填写完信息！");
					return;
				}
				//判断标题
				else if (title.length()>40) {
					ToastManager.showLong(GroupNoticeCreateActivity.this, "输入的标题过长");
					return;
				}
				//判断内容
				else if (content.length()> 150) {
					ToastManager.showLong(GroupNoticeCreateActivity.this, "您发布的公告字数不能超过150字！");
					return;
				}
				// The manager name is read from the user-info preference file under the current
				// account plus a fixed key suffix.
				managerName = ShareTool.getShareStr(GroupNoticeCreateActivity.this, ShareTool.FILE_USER_INFO,Agreement.getaccount(GroupNoticeCreateActivity.this)+ShareTool.KEY_USER_INFO_NAME_POST);
				content =etNoticeContent.getText().toString();
				title = etNoticeTitle.getText().toString();
				try {
					progress.show();
					// The name, title and content are URL-encoded twice and the timestamp once.
					// For example, a space becomes "+" after the first pass and "%2B" after the
					// second, while the timestamp's space stays "+". The list screen decodes the
					// manager twice but the title and content only once.
					myGroupHttp.doGetGroupNoticeCreate(groupId,URLEncoder.encode(URLEncoder.encode(managerName, "UTF-8"), "UTF-8"), URLEncoder.encode(URLEncoder.encode(title, "UTF-8"), "UTF-8"), URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "UTF-8"), URLEncoder.encode(DateTool.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
        
        etNoticeTitle = (EditText) findViewById(R.id.group_notice_et_title);
        etNoticeContent = (EditText) findViewById(R.id.group_notice_et_content);
	}
    /**
     * Finishes when either title back control is clicked; all other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_vg_back:
        case R.id.title_ib_back:
            //返回标题
            finish();
            break;
        default: break;
        }
    }
    // handler 处理结果
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			
			// Hides the dialog before the switch so it closes whatever the reply is.
			progress.hide();
			switch (msg.what) {
			case MyGroupHttp.TO_GET_GROUP_NOTICE_CREAT:
					// msg.obj is cast and read without a null check, so a missing CodeInfo here
					// throws.
					CodeInfo coninfo = (CodeInfo) msg.obj;
					if (coninfo.getCode() == 200) {
						ToastManager.showLong(GroupNoticeCreateActivity.this, "发布成功！");
						setResult(RESULT_OK);
						finish();
					} else {
						ToastManager.showLong(GroupNoticeCreateActivity.this, "发布失败！");
					}
					break;
				
			default:
				break;
			}
		}
	};
}
