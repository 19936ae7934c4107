/*
 * Sends the notification and message requests through one CustomHttpUtils and passes every result
 * to the single CallBack given at construction. Each request is tagged with one of the
 * request-code constants, so that callback can tell the responses apart. Every request sends the
 * stored membership number as the user name. Sending a message takes two stages: sendMessage
 * checks the input and stores it in fields, then uploadAccessorys gathers an id for each
 * attachment, uploading in fragments any file that has no id yet. Once every attachment has an id,
 * startSendMessage posts the message with the joined ids. That state lives in fields, so a second
 * sendMessage started before the first finishes overwrites it.
 */
package com.garratia.sun.module.index.notifycation.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.module.index.notifycation.bean.AccessoryBean;
import com.garratia.sun.module.index.notifycation.bean.AddresseeBean;

import java.util.List;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.FileUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.UploadFragmentUtil;

public class NotificationHttp<T> {

	private CustomHttpUtils<T> mHttpUtils;
	private CallBack<T> mCallBack;
	/**
	 * The request codes below are passed with each request and come back with its result in
	 * mCallBack, so each code must stay distinct from the others.
	 */
	public static final int GET_UNREAD_MESSAGE_NUMBER = 20250924;
	public static final int GET_INBOX_MESSAGE = 20250925;
	public static final int GET_MESSAGE_CONTENT = 20250926;
	public static final int REQUEST_DELETE_MESSAGE = 20250927;
	public static final int REQUEST_SEND_MESSAGE = 20250928;
	public static final int REQUEST_SEARCH_MESSAGE = 20250929;

	/** 获取通知详情 */
	public static final int GET_CLOUD_CHECK_MESSAGE_CONTENT = 20251026;
	/** 通知公告修改接收状态 */
	public static final int CHANGE_ACCEPT_STATE = 20251028;
	/** 获取通知公告整改信息 */
	public static final int QUERY_PROJECT_MODIFY_REPLY_INFO = 20251030;
	/** 通知公告发送整改回复 */
	public static final int RECTIFICATION_REPLY = 20251931;
	/** 删除 */
	public static final int DELETE_RECYCLE_BINT = 0x0004;
	/** 彻底删除 */
	public static final int DELETE_COMPLETELE = 0x0005;

	private Dialog mProgressDialog;
	private int currentRequest = -1;

	private CharSequence mMessageTheme;
	private CharSequence mMessageContent;
	private List<SelectStaffBean> mAddresseeList;
	private List<SelectStaffBean> mCcList;
	private List<SelectStaffBean> mBccList;
	private int mEditType;
	private String mReplyMessageId;
	private String mDraftId;
	/**
	 * Counts the attachments whose id is known, whether it existed already or came from an upload;
	 * it is reset to 0 at the start of each upload pass.
	 */
	private int mUploadCount;
	private boolean isSaveDraft = false;
	private Context con;

	public NotificationHttp(Context context, CallBack<T> callBack) {
		this.con = context;
		mHttpUtils = new CustomHttpUtils<T>(context);
		mCallBack = callBack;
	}

	public void setProgressDialog(Dialog progressDialog) {
		this.mProgressDialog = progressDialog;
	}

	/**
	 * 获取通知公告详情
	 */
	public void getCloudCheckMessage(String relationId, String cloudCheckMessageId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", SPAgreement.getInstance(con).getMembershipNum());
		params.addBodyParameter("relationId", relationId);
		params.addBodyParameter("sysMessageRecordId", cloudCheckMessageId);
		mHttpUtils.httpPost("http://credit.example/creditApp/getMessageContent.do?", params,
				GET_CLOUD_CHECK_MESSAGE_CONTENT, mCallBack);
	}

	/**
	 * 通知公告修改接收状态
	 * 
	 * @param acceptState
	 *            接收状态：true 已接收 false 未接收
	 */
	public void changeProjectAcceptState(String relationId, String cloudCheckMessageId, String rejectReason,
			boolean acceptState) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", SPAgreement.getInstance(con).getMembershipNum());
		// The relationId argument is sent here under the key messageId, not relationId as in
		// getCloudCheckMessage.
		params.addBodyParameter("messageId", relationId);
		params.addBodyParameter("sysMessageRecordId", cloudCheckMessageId);
		params.addBodyParameter("rejectReason", rejectReason);
		// The accept flag is sent as the string "1" for accepted and "0" for not accepted.
		if (acceptState) {
			params.addBodyParameter("state", "1");
		} else {
			params.addBodyParameter("state", "0");
		}

		mHttpUtils.httpPost("http://credit.example/creditApp/updateIsAcceptance.do?", params, CHANGE_ACCEPT_STATE,
				mCallBack);
	}

	/**
	 * 查询工程的整改回复信息
	 */
	public void queryObjectInfo(String relationId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", SPAgreement.getInstance(con).getMembershipNum());
		params.addBodyParameter("relationId", relationId);
		mHttpUtils.httpPost("http://credit.example/creditApp/queryObjectInfo.do?", params,
				QUERY_PROJECT_MODIFY_REPLY_INFO, mCallBack);
	}

	/**
	 * 通知公告整改回复
	 */
	public void rectificationReply(String modifyId, String modifyContent, String cloudCheckMessageId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", SPAgreement.getInstance(con).getMembershipNum());
		// The modifyId argument is sent under the key messageId.
		params.addBodyParameter("messageId", modifyId);
		params.addBodyParameter("messageContent", modifyContent);
		params.addBodyParameter("sysMessageRecordId", cloudCheckMessageId);
		mHttpUtils.httpPost("http://credit.example/creditApp/doModifyReply.do?", params, RECTIFICATION_REPLY,
				mCallBack);
	}

	public void setRefresh(boolean isRefresh) {
		mHttpUtils.setRefresh(isRefresh);
	}

	public void getUnreadMessage() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", SPAgreement.getInstance(con).getMembershipNum());
		mHttpUtils.httpPost("http://messages.example/SunInterface/msg/getUnreadNum.do?", params,
				GET_UNREAD_MESSAGE_NUMBER, mCallBack);
	}

	public void getInboxMessage(String title, int pageNum, int storageState, int msgState) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", SPAgreement.getInstance(con).getMembershipNum());
		// The title is added only when it is not empty. The same test also picks the request code:
		// an empty title is tagged GET_INBOX_MESSAGE, while a title such as "abc" is tagged
		// REQUEST_SEARCH_MESSAGE.
		if (!TextUtils.isEmpty(title)) {
			params.addBodyParameter("title", title);
		}
		params.addBodyParameter("pageIndex", String.valueOf(pageNum));
		params.addBodyParameter("storageState", String.valueOf(storageState));
		params.addBodyParameter("msgState", String.valueOf(msgState));
		mHttpUtils.httpPost("http://messages.example/SunInterface/msg/getInbox.do?", params,
				TextUtils.isEmpty(title) ? GET_INBOX_MESSAGE : REQUEST_SEARCH_MESSAGE, mCallBack);
	}

	public void deleteMessage(String messageId, int currentMenuType) {

		// Unlike the other requests this one is a GET, with its parameters placed in the query
		// string; %s writes currentMenuType in decimal, so 2 gives msgStatus=2.
		String requestUrl = String.format(
				"http://messages.example/SunInterface/msg/deleteMessage.do?userName=%s&msgId=%s&msgStatus=%s",
				SPAgreement.getInstance(con).getMembershipNum(), messageId, currentMenuType);
		mHttpUtils.httpGet(requestUrl, REQUEST_DELETE_MESSAGE, mCallBack);
	}

	public void GetMessageContent(String msgId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", SPAgreement.getInstance(con).getMembershipNum());
		params.addBodyParameter("msgId", msgId);
		mHttpUtils.httpPost("http://messages.example/SunInterface/msg/getMsgContent.do?", params,
				GET_MESSAGE_CONTENT, mCallBack);
	}

	public void sendMessage(Context context, CharSequence messageTheme, CharSequence messageContent,
			List<SelectStaffBean> addresseeList, List<SelectStaffBean> ccList, List<SelectStaffBean> bccList,
			List<AccessoryBean> fileList, int editType, String replyMessageId, String draftId, boolean isSaveDraft) {
		// Checks run in this order: content, theme, recipients. Each failed check shows a toast
		// and sends nothing. A draft skips all three checks.
		if (!isSaveDraft && TextUtils.isEmpty(messageContent)) {
			Toast.makeText(context, "消息内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(messageTheme)) {
				if (!isSaveDraft) {
					Toast.makeText(context, "主题不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// A draft with an empty theme is saved under this placeholder theme instead of
				// being rejected.
				messageTheme = "无主题";
			}
			if (!isSaveDraft && ListUtils.isEmpty(addresseeList)) {
				Toast.makeText(context, "收件人不能为空", Toast.LENGTH_SHORT).show();
			} else {

				// The progress dialog is optional and is shown before any attachment upload
				// begins; upload failure dismisses it.
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
				// The input is kept in fields because startSendMessage runs later, often from an
				// upload callback, when these arguments are no longer in reach.
				this.isSaveDraft = isSaveDraft;
				mMessageTheme = messageTheme;
				mMessageContent = messageContent;
				mAddresseeList = addresseeList;
				mCcList = ccList;
				mBccList = bccList;
				mEditType = editType;
				mReplyMessageId = replyMessageId;
				mDraftId = draftId;
				uploadAccessorys(fileList);
			}
		}
	}

	private void startSendMessage(String accessoryId) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userName", SPAgreement.getInstance(con).getMembershipNum());
		requestParams.addBodyParameter("title", mMessageTheme.toString());
		requestParams.addBodyParameter("msgType", String.valueOf(0));
		requestParams.addBodyParameter("content", mMessageContent.toString());
		// AddresseeBean turns a list of staff into three strings, for account, membership number
		// and user name. The same three keys are repeated with the remark prefix for recipients,
		// remark1 for the cc list and remark2 for the bcc list.
		AddresseeBean addresseeBean = new AddresseeBean(mAddresseeList);
		requestParams.addBodyParameter("remark", addresseeBean.getAddresseeAccount());
		requestParams.addBodyParameter("remarkUserId", addresseeBean.getAddresseeMembershipNum());
		requestParams.addBodyParameter("remarkUserName", addresseeBean.getAddressedUserName());
		addresseeBean = new AddresseeBean(mCcList);
		requestParams.addBodyParameter("remark1", addresseeBean.getAddresseeAccount());
		requestParams.addBodyParameter("remark1UserId", addresseeBean.getAddresseeMembershipNum());
		requestParams.addBodyParameter("remark1UserName", addresseeBean.getAddressedUserName());
		addresseeBean = new AddresseeBean(mBccList);
		requestParams.addBodyParameter("remark2", addresseeBean.getAddresseeAccount());
		requestParams.addBodyParameter("remark2UserId", addresseeBean.getAddresseeMembershipNum());
		requestParams.addBodyParameter("remark2UserName", addresseeBean.getAddressedUserName());
		requestParams.addBodyParameter("emergency", String.valueOf(0));
		// The draft flag is sent as 1 for a saved draft and 0 for a sent message.
		requestParams.addBodyParameter("draft", String.valueOf(isSaveDraft ? 1 : 0));
		requestParams.addBodyParameter("editType", String.valueOf(mEditType));
		// A null or empty reply id or draft id is sent as an empty string rather than being left
		// out.
		requestParams.addBodyParameter("backId", TextUtils.isEmpty(mReplyMessageId) ? "" : mReplyMessageId);
		requestParams.addBodyParameter("recId", TextUtils.isEmpty(mDraftId) ? "" : mDraftId);
		// This is a comma-joined list of attachment ids, or an empty string when the message has
		// no attachments.
		requestParams.addBodyParameter("attachmentId", accessoryId);
		mHttpUtils.httpPost("http://messages.example/SunInterface/msg/sendMessage.do?", requestParams,
				REQUEST_SEND_MESSAGE, mCallBack);

	}

	// The message is sent once every accessory has an id, either existing or returned by its upload.
	private void uploadAccessorys(final List<AccessoryBean> fileList) {
		// The count is reset so that a new pass does not build on ids counted in an earlier send.
		mUploadCount = 0;
		if (!ListUtils.isEmpty(fileList)) {
			final StringBuilder accessoryId = new StringBuilder();
			for (int i = 0; i < fileList.size(); i++) {
				final AccessoryBean accessoryBean = fileList.get(i);
				// An attachment that already has an id is counted at once and is not uploaded
				// again.
				if (!TextUtils.isEmpty(accessoryBean.getId())) {
					accessoryId.append(accessoryBean.getId());
					accessoryBean.setId(accessoryBean.getId());
					mUploadCount++;
					// A comma follows each id except the one that brings the count to the list
					// size. For three attachments with ids a, b and c this builds "a,b,c".
					if (mUploadCount != fileList.size()) {
						accessoryId.append(",");
					}
					// If every attachment already had an id, the send happens right here, inside
					// the loop, on the last one.
					if (mUploadCount >= fileList.size()) {
						startSendMessage(accessoryId.toString());
					}
				} else {
					// A fresh guid is made for each upload and is passed both as a parameter and
					// to requestUploadFragment.
					String guid = StringUtils.getUUID();
					RequestParams params = new RequestParams();
					params.addBodyParameter("username", SPAgreement.getInstance(con).getMembershipNum());
					params.addBodyParameter("filename", accessoryBean.getName());
					params.addBodyParameter("guid", guid);
					params.addBodyParameter("filetype", accessoryBean.getType());
					params.addBodyParameter("fragmentType", "messageFile");
					params.addBodyParameter("imei", DeviceUtils.getImei(con));
					long fileSize = FileUtils.getUploadFileSize(accessoryBean.getUrl());
					// The fragment count is worked out by FileUtils from the file size read from
					// the attachment's url.
					params.addBodyParameter("fragmentCount", String.valueOf(FileUtils.getFragmentCount(fileSize)));

					UploadFragmentUtil util = UploadFragmentUtil.getInstance(con, 3);
					UploadFragmentUtil.UploadCallBack callback = new UploadFragmentUtil.UploadCallBack() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(Object t) {
							// Only a non-null String result counts as an uploaded id; any other
							// result leaves mUploadCount unchanged.
							if (t != null && t instanceof String) {
								String id = (String) t;
								// Ids are added in the order their uploads succeed, which need not
								// match the order of fileList.
								accessoryId.append(id);
								accessoryBean.setId(id);
								mUploadCount++;
								if (mUploadCount != fileList.size()) {
									accessoryId.append(",");
								}
								// The success that brings the count up to the list size triggers
								// the send.
								if (mUploadCount >= fileList.size()) {
									startSendMessage(accessoryId.toString());
								}

							}
						}

						@Override
						public void onFailure() {
							// After a failure the count cannot reach the list size, so the message
							// is not sent; uploads still running are not stopped here.
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							Toast.makeText(con, "附件上传失败", Toast.LENGTH_SHORT).show();
						}

					};
					util.requestUploadFragment(guid, params, accessoryBean.getUrl(), fileSize, callback);
				}
			}
		} else {
			// With no attachments the message is sent at once with an empty attachment id.
			startSendMessage("");
		}
	}

	public void cancelHttpRequest() {
		if (mHttpUtils != null) {
			// Only mHttpUtils is cancelled here; fragment uploads started through
			// UploadFragmentUtil are left untouched.
			mHttpUtils.cancel();
		}
	}
}
