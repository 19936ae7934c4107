/*
 * Displays chat sessions in a SwipeListView through an inner BaseAdapter that binds each
 * BaseChatBean to a recycled row. setList builds the adapter on its first call. On later calls it
 * swaps the adapter's list and notifies it, so the same adapter instance stays attached. Each row
 * shows a name, an unread badge, a raw chat time and a head portrait, and the portrait call
 * depends on whether the session is a group.
 */
package reconstruction.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.utils.bitmap.HeadPortraitUtil;
import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view.base.BaseChatBean;
import reconstruction.view.base.SingleChatBean;
import reconstruction.view.base.SwipeListView;

/**
 * @Description:会话ListView
 */
public class ChatListView extends SwipeListView implements OnRefreshAndLoadListener {
	private ChatAdapter mChatAdapter;

	public ChatListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		init(pContext);
	}

	public ChatListView(Context pContext, AttributeSet pAttrs) {
		this(pContext, pAttrs, 0);
	}

	public ChatListView(Context pContext) {
		this(pContext, null);
	}
	
	@SuppressWarnings("unused")
	private void init(Context context) {
	}
	
	/**
	 * The first call also runs showEmptyView before attaching the adapter; a null list is
	 * accepted, because getCount then reports zero rows.
	 */
	public void setList(List<BaseChatBean> list) {
		if (mChatAdapter == null) {
			mChatAdapter = new ChatAdapter(list);
			showEmptyView();
			this.setAdapter(mChatAdapter);
		} else {
			mChatAdapter.setChatList(list);
			mChatAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
	
	private class ChatAdapter extends BaseAdapter {
		private List<BaseChatBean> mChatList;
		private LayoutInflater mInflater;
		
		public ChatAdapter(List<BaseChatBean> list) {
			mChatList = list;
			mInflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public int getCount() {
			return mChatList == null ? 0 : mChatList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// child views are cached in a ViewHolder stored as the row's tag.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.chat_fragment_list_layout, null);
				holder.mChatIconIV = (ImageView)convertView.findViewById(R.id.chat_fragment_list_headIcon);
				holder.mChatNameTV = (TextView)convertView.findViewById(R.id.chat_fragment_list_name);
				holder.mUnReadNumTV = (TextView)convertView.findViewById(R.id.chat_fragment_list_unReadNum);
				holder.mChatTimeTV = (TextView)convertView.findViewById(R.id.chat_fragment_list_chatTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			BaseChatBean bean = mChatList.get(position);
			int unReadNum = bean.getUnReadNum();
			// Both branches set visibility explicitly, because a recycled row may still carry the
			// state of an earlier bean; zero or negative counts hide the badge.
			if (unReadNum > 0) {
				holder.mUnReadNumTV.setVisibility(View.VISIBLE);
				holder.mUnReadNumTV.setText(String.valueOf(unReadNum));
			} else {
				holder.mUnReadNumTV.setVisibility(View.GONE);
			}
			long chatTime = bean.getChatTime();
			if (chatTime > 0) {
				holder.mChatTimeTV.setVisibility(View.VISIBLE);
				// The time is shown as its plain numeric value, with no date formatting, and is
				// hidden when it is zero or less.
				holder.mChatTimeTV.setText(String.valueOf(chatTime));
			} else {
				holder.mChatTimeTV.setVisibility(View.GONE);
			}
			if (bean.isGroup()) {
				HeadPortraitUtil.setGroupHeadPortrait(holder.mChatIconIV, bean.getId(), bean.getType(), false);
			} else {
				// Beans that are not groups are cast to SingleChatBean, so any other BaseChatBean
				// subtype reporting isGroup false would throw ClassCastException here.
				HeadPortraitUtil.setUserHeadPortrait(holder.mChatIconIV, ((SingleChatBean) bean).getMembershipNum(), false);
			}
			holder.mChatNameTV.setText(bean.getName());
			return convertView;
		}
		
		/**
		 * Only replaces the reference; the caller must then call notifyDataSetChanged, as setList
		 * does.
		 */
		public void setChatList(List<BaseChatBean> mChatList){
			this.mChatList = mChatList;
		}

		private class ViewHolder {
			private ImageView mChatIconIV;
			private TextView mChatNameTV;
			private TextView mUnReadNumTV;
			private TextView mChatTimeTV;
		}
	}
}
