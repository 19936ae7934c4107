package com.garratia.sun.module.index.notifycation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.garratia.sun.R;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;
import com.garratia.sun.module.index.notifycation.utils.NotificationUtils;

import java.util.ArrayList;

/**
 * Checked state is kept twice: in each MessageBean and in chooseList. Both are updated together.
 */
public class MessageCommonAdapter extends BaseAdapter {
	private ArrayList<MessageBean> messageList;
	private LayoutInflater inflater;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mBitmapDisplayConfig;
	private onRightItemClickListener rightClickListner;
	private ArrayList<MessageBean> chooseList;
	private int rightWidth;
	public class ViewHolder {
		public ImageView messageHeader;
		public TextView messageSenderName;
		public ImageView unreadFlag;
		public ImageView accessoryFlag;
		public TextView messageSenderTime;
		public TextView messageType;
		public TextView messageContent;
		public CheckBox chooseMessage;
		public View delete;
	}
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
	public void setMessgaeList(ArrayList<MessageBean> messgaeList) {
		this.messageList = messgaeList;
	}
	public ArrayList<MessageBean> getMessgaeList() {
		return this.messageList;
	}
	/**
	 * The list is taken without copying, and later edits to it show up in the adapter. The 60, 60
	 * values are passed unchanged to the display config.
	 */
	public MessageCommonAdapter(Context context, ArrayList list, int rightWidth) {
		this.messageList = list;
		this.rightWidth = rightWidth;
		chooseList = new ArrayList<MessageBean>();
		this.inflater = LayoutInflater.from(context);
		Drawable defaultDrawable = context.getResources().getDrawable(
				R.drawable.notification_header_photo);
		mBitmapDisplayConfig = NotificationUtils.getInitBitmapDisplayConfig(
				context, 60, 60);
		mBitmapDisplayConfig.setLoadFailedDrawable(defaultDrawable);
		mBitmapDisplayConfig.setLoadingDrawable(defaultDrawable);
		mBitmapUtils = NotificationUtils.getInitBitmapUtils(context);
	}
	@Override
	public int getCount() {
		return messageList.size();
	}
	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新创建条目，不复用convertView
		if (true) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.notification_message_list, null);
			viewHolder.chooseMessage = (CheckBox) view
					.findViewById(R.id.message_choose);
			viewHolder.messageHeader = (ImageView) view
					.findViewById(R.id.message_header_photo);
			viewHolder.messageSenderName = (TextView) view
					.findViewById(R.id.message_sender_name);
			viewHolder.unreadFlag = (ImageView) view
					.findViewById(R.id.message_unread);
			viewHolder.accessoryFlag = (ImageView) view
					.findViewById(R.id.has_accessory);
			viewHolder.messageSenderTime = (TextView) view
					.findViewById(R.id.message_sent_time);
			viewHolder.messageType = (TextView) view
					.findViewById(R.id.message_type);
			viewHolder.messageContent = (TextView) view
					.findViewById(R.id.message_content);
			viewHolder.delete = view.findViewById(R.id.message_adapter_delete);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The delete area is rightWidth wide, for the swipe-out button.
		LinearLayout.LayoutParams lpHolder = new LinearLayout.LayoutParams(rightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.delete.setVisibility(View.VISIBLE);
		viewHolder.delete.setLayoutParams(lpHolder);
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightClickListner != null)
					rightClickListner.onRightItemClick(v, position);
			}
		});
		mBitmapUtils.display(viewHolder.messageHeader, messageList
				.get(position).getHeaderUrl(), mBitmapDisplayConfig);
		// Empty values leave the layout's default text, since the text is set only when a value is
		// present.
		isEmpty(messageList.get(position).getSender(),
				viewHolder.messageSenderName);
		// Only status 1 shows the unread dot.
		if (messageList.get(position).getMsgStatus() == MessageBean.STATE_UNREAD) {
			viewHolder.unreadFlag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.unreadFlag.setVisibility(View.GONE);
		}
		isShowComponent(messageList.get(position).hasAccessory(),
				viewHolder.accessoryFlag);
		isEmpty(messageList.get(position).getTime(),
				viewHolder.messageSenderTime);
		isEmpty(messageList.get(position).getMessageTypeDesc(),
				viewHolder.messageType);
		isEmpty(messageList.get(position).getMessageTitle(),
				viewHolder.messageContent);
		viewHolder.chooseMessage.setVisibility(checkBoxVisible);
		// The state is restored before the listener is attached, so it does not fire add or
		// remove.
		viewHolder.chooseMessage.setChecked(messageList.get(position)
				.isCheck());
		viewHolder.chooseMessage
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The position was captured when the row was built. The list may have
						// shrunk since then.
						if (messageList.size() > 0
								&& messageList.size() > position) {
							if (isChecked) {
								if (!chooseList.contains(messageList
										.get(position)))
									chooseList.add(messageList.get(position));
							} else {
								if (chooseList.contains(messageList
										.get(position)))
									chooseList.remove(messageList.get(position));
							}
							messageList.get(position).setCheck(isChecked);
							// unCheckListener must be set before any checkbox changes, as it is
							// called without a null check.
							unCheckListener.OnUnCheckListener(chooseList
									.size());
						}
					}
				});
		return view;
	}
	/**
	 * 全选
	 */
	public void setAllCheck() {
		for (MessageBean message : messageList) {
			message.setCheck(true);
		}
		// Removing first keeps chooseList free of duplicates.
		chooseList.removeAll(messageList);
		chooseList.addAll(messageList);
		notifyDataSetChanged();
		unCheckListener.OnUnCheckListener(chooseList.size());
	}
	/**
	 * 全不选
	 */
	public void setAllUnCheck() {
		for (MessageBean message : messageList) {
			message.setCheck(false);
		}
		// Only items in the current list are removed. Entries from an earlier list stay in
		// chooseList.
		chooseList.removeAll(messageList);
		notifyDataSetChanged();
		unCheckListener.OnUnCheckListener(chooseList.size());
	}
	/**
	 * 返回是否全选
	 */
	public boolean isAllCheck() {
		// The size check rules out extra items in chooseList. An empty list with no choices counts
		// as all checked.
		return chooseList.containsAll(messageList)
				&& chooseList.size() == messageList.size();
	}
	private int checkBoxVisible = View.GONE;
	/**
	 * 控制checkbox是否显示
	 */
	public void showCheckBox(int anInt) {
		// Expects a View visibility constant, which is applied to every row's checkbox.
		checkBoxVisible = anInt;
		notifyDataSetChanged();
	}
	/**
	 * 返回checkbox的显示状态
	 */
	public int getCheckBoxVisible() {
		return checkBoxVisible;
	}
	/**
	 * 设置控件内容
	 */
	public void isEmpty(CharSequence value, TextView textView) {
		if (!TextUtils.isEmpty(value)) {
			textView.setText(value);
		}
	}
	/**
	 * 控制控件的显示
	 */
	public void isShowComponent(boolean value, View view) {
		if (value) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * 右边侧滑按钮监听
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		rightClickListner = listener;
	}
	UnCheckListener unCheckListener;
	public void setUnCheckListener(UnCheckListener unCheckListener) {
		this.unCheckListener = unCheckListener;
	}
	interface UnCheckListener {
		void OnUnCheckListener(int num);
	}
}
