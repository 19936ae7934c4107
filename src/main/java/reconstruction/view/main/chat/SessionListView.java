/*
 * Lists chat sessions in a DividerListView, with a divider placed after the leading run of
 * service-account sessions. setList first works out that divider position from the list, then
 * attaches a new SessionAdapter over the same list. The adapter binds each row with several parts.
 * The preview line is chosen from unread content, a stored draft or media markers, and the row
 * also gets a send-state icon, a name and head icon chosen by session type, a time and an unread
 * badge. A swipe-revealed delete button reports its row position through onRightItemClickListener,
 * except on company system groups, where the button is shrunk to zero width.
 */
package reconstruction.view.main.chat;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.Assistant.SessionHelper;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.module.address.AddressBookUtil;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;
import com.garratia.util.DateTool;
import com.garratia.util.ExpressionUtil;
import com.garratia.util.ShareTool;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.ListUtils;
import reconstruction.utils.user.HeadIconDownUtils;
import reconstruction.view.base.DividerListView;

/**
 * @Description:消息列表
 */
public class SessionListView extends DividerListView {
	private onRightItemClickListener rightClickListner;

	public SessionListView(Context pContext) {
		this(pContext, null);
	}

	public SessionListView(Context pContext, AttributeSet pAttrs) {
		this(pContext, pAttrs, 0);
	}

	public SessionListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}
	

	/**
	 * Each call builds a fresh adapter instead of updating the previous one.
	 */
	public void setList(List<ChatEntity> list) {
		addDivider(list);
		SessionAdapter sessionAdapter = new SessionAdapter(list);
		this.setAdapter(sessionAdapter);
	}
	/**
	 * 添加分隔条
	 * @param list
	 */
	private void addDivider(List<ChatEntity> list){
		// Resets the divider first; an empty or null list leaves it at 0 with no further change.
		setDividerIndex(0);
		if(!ListUtils.isEmpty(list)){
			int dividerIndex=0;
			for(ChatEntity bean:list){
				if (bean==null)
					continue;
				// Counting stops at the first group chat or non-service session, and null entries
				// are skipped without being counted; for example, two service sessions followed by
				// a group chat give 2.
				if (bean.isIsgroupchat() || !ChatBean.isServiceNum(bean.getGroupType(), bean.getUsername()))
					break;
				dividerIndex++;
			}

			// A list that does not start with a service session gives 0 and clears the divider
			// instead of setting one.
			if (dividerIndex!=0){
				addDividerIndex(dividerIndex);
			}else
				clearDividerIndex();
		}
		
	}
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		this.rightClickListner = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * @Description:会话Adapter
	 */
	public class SessionAdapter extends DividerBaseAdapter {
		private List<ChatEntity> itemlist = new ArrayList<ChatEntity>();
		HashMap<String, String> hashMap = new HashMap<>();
		/**
		 * 对方是否@我,是:{@code true},否:{@code false}
		 */
		private boolean isShowCallFlag = false;
		/**
		 * Field initializers run before the constructor body, so this cast and the inflater are
		 * ready when the constructor uses context; the list must sit inside an Activity, or the
		 * cast throws ClassCastException.
		 */
		Activity context = (Activity) SessionListView.this.getContext();
		private LayoutInflater mlayoutInflater = LayoutInflater.from(context);
		Context con;
		private HeadIconDownUtils iconDownUtils;
		private ChatBean mChatBean;
		private SessionHelper mSessionHelper;
		public SessionAdapter(List<ChatEntity> itemlist) {
			super(itemlist);
			this.itemlist = itemlist;
			con = context;
			iconDownUtils = HeadIconDownUtils.getInstance(context);
			mChatBean = new ChatBean(context);
			hashMap = ShareTool.getNeedHeadupdateHashmap(context);
			mSessionHelper = new SessionHelper(context);
			mChatBean = new ChatBean(context);
		}

		@Override
		public ChatEntity getItem(int position) {
			return (ChatEntity) super.getItem(position);
		}

		@Override
		public View getItemView(final int postion, View convertView, ViewGroup parentView) {
			final ChatEntity bean = getItem(postion);
			ViewItem viewitem;
			// A null entry returns convertView untouched, which may itself be null.
			if (bean != null) {
				if (convertView == null) {
					viewitem = new ViewItem();
					convertView = mlayoutInflater.inflate(R.layout.record_item, null);
					viewitem.imageViewhead = (RoundTextView) convertView.findViewById(R.id.imageViewhead);
					viewitem.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
					viewitem.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
					viewitem.textViewsay = (TextView) convertView.findViewById(R.id.textViewsay);
					viewitem.textViewinfos_nums = (TextView) convertView.findViewById(R.id.infos_nums);
					viewitem.failed = (ImageView) convertView.findViewById(R.id.send_fail_bg);
					viewitem.delete = (TextView) convertView.findViewById(R.id.session_adapter_tv_delete);
					convertView.setTag(viewitem);
				} else {
					viewitem = (ViewItem) convertView.getTag();
				}
				// Company system groups get a zero-width delete button, so swiping shows no delete
				// action; every other row gets a button getRightViewWidth wide that reports its
				// position to rightClickListner.
				if (SessionType.valueOf(bean.getGroupType()) == SessionType.GROUP_SYSTEM_COMPANY){
					LinearLayout.LayoutParams lpHolder = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
					viewitem.delete.setLayoutParams(lpHolder);
				}else {
					LinearLayout.LayoutParams lpHolder = new LinearLayout.LayoutParams(SessionListView.this.getRightViewWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
					viewitem.delete.setVisibility(View.VISIBLE);
					viewitem.delete.setLayoutParams(lpHolder);
					viewitem.delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (rightClickListner != null) {
								rightClickListner.onRightItemClick(v, postion);
							}
						}
					});
				}
				if (bean != null) {
					String id = "";
					String name = "";
					String say = "";
					// 类型0和7按单聊取用户信息,其余按群组取
					if (bean.getGroupType() == 0 || bean.getGroupType() == 7) {
						id = bean.getUsername();
						name = bean.getName();
					} else {
						id = bean.getGroupid();
						name = bean.getGroupName();
					}
					// When there are unread messages the latest content is shown; otherwise a
					// stored draft swaps in the draft marker, which is checked again below.
					if (bean.getNewnum()>0) {
						say = bean.getContent();
					} else {
						if (!TextUtils.isEmpty(mChatBean.getChatDraft(String.valueOf(bean.getGroupType()), id, name))) {
							say = "[草稿]";
						} else {
							say = bean.getContent();
						}
					}
					boolean photo_voice = false;
					try {
						String t = say == null ? "" : say;
						// Worked out again for each row, kept in the shared field, and passed to
						// isSendMe along with each preview.
						isShowCallFlag = SettingInfo.isSomebodyCallMe(con, bean);
						String content = mSessionHelper.dealReceiveString(t);
						// The media checks below run on the processed content with every space
						// removed, while the file and draft checks also test the raw preview text.
						String str = content.replaceAll(" ", "");
						if (TextUtils.isEmpty(say)) {
							say = "";
						}
						if (TextUtils.isEmpty(str)) {
							str = "";
						}
						if (say.equals("[文件]") || str.startsWith("):)14")) {
							String fileName = bean.getFileName();
							viewitem.textViewsay.setText(mSessionHelper.isSendMe("[文件]  " + (TextUtils.isEmpty(fileName) ? "" : fileName), isShowCallFlag));
							photo_voice = true;
						} else if (str.equals("[图片]") || (str.length() == 41 && str.startsWith("):)10"))) {
							viewitem.textViewsay.setText(mSessionHelper.isSendMe("[图片]" , isShowCallFlag));
							photo_voice = true;
						} else if (str.equals("[声音]") || (str.length() == 41 && str.startsWith("):)11"))) {
							viewitem.textViewsay.setText(mSessionHelper.isSendMe("[声音]" , isShowCallFlag));
							photo_voice = true;
						} else if (say.equals("[草稿]")) {
							viewitem.textViewsay.setText("[草稿]" + mChatBean.getChatDraft(String.valueOf(bean.getGroupType()), id, name));
							photo_voice = true;
						} else {
							// Plain text goes through ExpressionUtil with this pattern, so
							// matching codes are shown as expression spans.
							SpannableString spannableString =ExpressionUtil.getExpressionString(context, content, "\\):_(\\d{3}\\s|\\d{2})", null);
							viewitem.textViewsay.setText(mSessionHelper.isSendMe(spannableString, isShowCallFlag));
						}
						// photo_voice marks file, image, voice and draft previews; state 2 shows
						// the failed icon on any row, while state 0 shows the progress icon only
						// on those marked previews.
						if (bean.getState() == 2) {
							viewitem.failed.setVisibility(View.VISIBLE);
							viewitem.failed.setBackgroundResource(R.drawable.mysession_failed);
						} else if (bean.getState() == 0 && photo_voice) {
							viewitem.failed.setVisibility(View.VISIBLE);
							viewitem.failed.setBackgroundResource(R.drawable.mysession_progress);
						} else {
							viewitem.failed.setVisibility(View.GONE);
						}
					} catch (java.lang.NumberFormatException e) {
						e.printStackTrace();
					} catch (java.lang.SecurityException e) {
						e.printStackTrace();
					} catch (java.lang.IllegalArgumentException e) {
						e.printStackTrace();
					}
					try {
						// The cache key follows the same group-or-user choice as the head icon
						// below.
						viewitem.imageViewhead.setCacheKey(bean.isIsgroupchat() ? bean.getGroupid() : bean.getUsername());
						if (bean.isIsgroupchat()) {
							String groupName = GroupBean.getGroupName(context, bean.getGroupid());
							// The locally stored group name wins, and the bean's group name is
							// used only when that lookup returns empty.
							viewitem.textViewName.setText(TextUtils.isEmpty(groupName) ? bean.getGroupName() : groupName);
							switch (SessionType.valueOf(bean.getGroupType())) {
								case GROUP:
								case DISCUSS:
									iconDownUtils.downHeadIcon(viewitem.imageViewhead, bean.getGroupid(), bean.getGroupName(), true);
									break;
								case GROUP_SYSTEM_COMPANY:
									AddressBookUtil.setGroupIcon(viewitem.imageViewhead, bean.getGroupType());
									break;
								case PUBLIC_NUM:
									viewitem.textViewName.setText(bean.getName());
									viewitem.imageViewhead.setBackgroundResource(R.drawable.bg_session_public_num);
									// Public-account content is parsed as JSON, and the title of
									// the first item in its "list" array replaces the preview set
									// above; a parse failure or an empty array is caught below,
									// which keeps the earlier preview.
									JSONObject jo = new JSONObject(bean.getContent());
									JSONArray ja = jo.getJSONArray("list");
									JSONObject object = (JSONObject) ja.get(0);
									String title = (String) object.get("title");
									viewitem.textViewsay.setText(title);
									break;
								case SERVICE_NUM:
									viewitem.textViewName.setText(bean.getName());
									viewitem.imageViewhead.setBackgroundResource(R.drawable.bozhan_service);
									break;
								default:
									break;
							}
						} else {
							String singleChatName = bean.getName();
							if (TextUtils.isEmpty(singleChatName)){
								viewitem.textViewName.setText("单聊");
							}else {
								// A single-chat name falls back to a placeholder when empty and is
								// otherwise HTML-decoded before display.
								viewitem.textViewName.setText(Tool.decodeHtmlCode(singleChatName));
							}
							String username = bean.getUsername();
							iconDownUtils.downHeadIcon(viewitem.imageViewhead, username,  bean.getName(), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					viewitem.textViewTime.setText(DateTool.getChatlistTime(bean.getChatTime()));
					// Counts of 100 or more show "N" and 1 to 99 show the number, so 150 gives "N"
					// and 5 gives "5"; zero hides the badge.
					if (bean.getNewnum() >= 1) {
						viewitem.textViewinfos_nums.setVisibility(View.VISIBLE);
						if (bean.getNewnum() >= 100) {
							viewitem.textViewinfos_nums.setText("N");
						} else {
							viewitem.textViewinfos_nums.setText(String.valueOf(bean.getNewnum()));
						}
					} else {
						viewitem.textViewinfos_nums.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

		public class ViewItem {
			public RoundTextView imageViewhead;
			public TextView textViewName;
			public TextView textViewTime;
			public TextView textViewsay;
			public TextView textViewinfos_nums;
			public ImageView failed;
			public TextView delete;
		}

		public void setItemlist(List<ChatEntity> itemlist) {
			this.itemlist = itemlist;
		}
	}
}
