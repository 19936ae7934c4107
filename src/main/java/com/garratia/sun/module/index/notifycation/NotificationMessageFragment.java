/*
 * A message detail page shown in a pager. It inflates the shared layout, binds its own views and
 * loads the detail only once the page is visible to the user. Cloud review objection messages are
 * fetched through a different request from all other types. handleShowView, overridden here, fills
 * in the body and the attachments, and the quoted original message when the bean carries one.
 */
package com.garratia.sun.module.index.notifycation;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CustomListView.AccessoryListView;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;
import com.garratia.sun.module.index.notifycation.bean.MessageType;
import com.garratia.sun.module.index.notifycation.bean.NotificationCommonBean;
import com.garratia.sun.module.index.notifycation.utils.NotificationUtils;

/**
 * 普通消息、来件处理、文件流转完结及云审图提醒的内容页：标题、发件人、正文、原消息和附件，
 * 底部菜单由父类按消息类型和来源生成
 */
public class NotificationMessageFragment extends MessageContentBaseFragment {

	/** 正文 */
	private TextView messageContent;
	/** 回复/转发时的原消息 */
	private TextView oriMessage;
	/** 附件列表（点击可下载打开或转发） */
	private AccessoryListView accessoryListView;

	public static NotificationMessageFragment newInstance(MessageBean messageBean) {
		Bundle bundle = new Bundle();
		// The bean travels in the arguments Bundle, so it survives the fragment being recreated.
		bundle.putSerializable("bean", messageBean);
		NotificationMessageFragment fragment = new NotificationMessageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.activity_notification_message_base, container, false);
		findView(mParentView);
		return mParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers a page that is already visible when it is created; setUserVisibleHint handles
		// pages scrolled to later.
		if (getUserVisibleHint()) {
			loadDetail();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 翻到该页时才取详情（打开即标为已读）
		if (isVisibleToUser && isVisible()) {
			loadDetail();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/** 云审图的提醒从云审图服务器取，其余从消息中心取 */
	private void loadDetail() {
		// valueOf throws IllegalArgumentException for a type string that has no MessageType
		// constant.
		switch (MessageType.valueOf(messageBean.getMessageType())) {
			case PROJECT_CHECK_OBJECTION_CASE :
			case PROJECT_OBJECTION_ACCEPTED_CASE :
			case PROJECT_RECTIFICATION_REPLY_CASE :
				getCloudCheckObjectionMessageDetail();
				break;
			default :
				getMessageDetail();
		}
	}

	@Override
	protected void handleShowView() {
		// super runs first so the parent's part of the view is filled before this page's own
		// fields.
		super.handleShowView();
		messageContent.setText(parenrtBean.getContent());
		setAccessoryList(parenrtBean);
		accessoryListView.setData(parenrtBean.getAttList());
		// Only a NotificationCommonBean can carry an original message; for any other bean,
		// oriMessage is left untouched.
		if (parenrtBean instanceof NotificationCommonBean && ((NotificationCommonBean) parenrtBean).isHaveOriMessage()) {
			SpannableStringBuilder ssb = NotificationUtils.getOriMessageInfo(getActivity(), parenrtBean, false);
			// The result is the header lines from getOriMessageInfo, then a blank line, then the
			// original text.
			ssb.append("\n\n").append(((NotificationCommonBean) parenrtBean).getOriginalMessageContent());
			oriMessage.setText(ssb);
			oriMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void findView(View v) {
		super.findView(v);
		messageContent = (TextView) v.findViewById(R.id.message_content);
		oriMessage = (TextView) v.findViewById(R.id.notification_message_oriMessage);
		accessoryListView = (AccessoryListView) v.findViewById(R.id.accessory_list);
	}
}
