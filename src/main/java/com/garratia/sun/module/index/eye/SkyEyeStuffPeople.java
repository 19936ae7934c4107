/*
 * Lists the people of one company, taken from the SkyEyeGeneralBean in the intent extra "bean",
 * and lets the user filter them by name. onCreate runs init, setListener and setMyAdapter in that
 * order, so the views exist before listeners are attached and the full list exists before any
 * search runs. Each search builds a new StuffAdapter over the filtered list, while an empty query
 * restores the full list. Each row shows a head image, name and position, with a chat button and a
 * phone button whose handler holds that row's contact.
 */
package com.garratia.sun.module.index.eye;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.HeadDownloader;
import com.garratia.components.RecentContactMgr;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.module.session.SessionTalkingActivity;
import com.garratia.util.SystemTool;
import com.garratia.util.Tool;

import java.util.ArrayList;

import jsondata.contact.ContactBean;

public class SkyEyeStuffPeople extends BaseActivity
{
	private EditText search_people_in_stuff;
	private ListView people_detail;
	/**
	 * The full, unfiltered list; it is assigned only in setMyAdapter and is the source for every
	 * search and for restoring the list when the query is cleared.
	 */
	private ArrayList<ContactBean> arrayList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_eye_project_progress_or_news);
		setLeftTitle(getTitle());

		init();
		setListener();
		setMyAdapter();
	}

	// 初始化页面
	private void init()
	{
		search_people_in_stuff = (EditText) findViewById(R.id.search_people_in_stuff);
		search_people_in_stuff.setVisibility(View.VISIBLE);
		findViewById(R.id.title_station_layout).findViewById(R.id.title_iv_more).setVisibility(View.INVISIBLE);
		people_detail = (ListView) findViewById(R.id.project_progress);
	}

	private void setListener()
	{
		search_people_in_stuff.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the keyboard's search action is handled. An empty query restores the full
				// list and returns false; a non-empty one filters the list and consumes the
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					SystemTool.hideKeyboard(search_people_in_stuff);
					String searchResult = search_people_in_stuff.getText().toString();
					if (searchResult.length() < 1)
					{
						setProjectAdapter(arrayList);
					} else
					{
						showSearchResult(searchResult, arrayList);
						return true;
					}
				}
				return false;
			}
		});

		// 清除按钮图标和搜索图标
		final Drawable x = (getResources().getDrawable(R.drawable.btn_clear_button));
		final Drawable y = (getResources().getDrawable(R.drawable.search_icon));
		// setCompoundDrawables draws nothing unless bounds are set, so both icons get their
		// intrinsic size first.
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		y.setBounds(0, 0, y.getIntrinsicWidth(), y.getIntrinsicHeight());
		search_people_in_stuff.setCompoundDrawables(y, null, null, null);
		search_people_in_stuff.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// A non-null right drawable means the clear icon is showing, so the field has text
				// to clear.
				if (search_people_in_stuff.getCompoundDrawables()[2] != null)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// A tap counts as hitting the clear icon when its x lies within the icon's
						// width from the right padding edge. For example, with width 600, right
						// padding 20 and a 40 px icon, any release past x = 540 clears the field.
						boolean tappedX = event.getX() > (search_people_in_stuff.getWidth()
								- search_people_in_stuff.getPaddingRight() - x.getIntrinsicWidth());
						if (tappedX)
						{
							// Clearing the text also fires the text watcher below, which restores
							// the full list; focus moves to the list so the field drops the
							// cursor.
							search_people_in_stuff.setText("");
							search_people_in_stuff.setCompoundDrawables(y, null, null, null);
							people_detail.requestFocus();
							return true;
						}
					}
				}
				return false;
			}
		});

		// 设置清除编辑框按钮的图片，有内容的时候显示删除图标，否则为空
		search_people_in_stuff.addTextChangedListener(new TextWatcher()
		{
			// Filters on every keystroke, so the list follows the field as it is typed and the
			// clear icon appears or disappears with the first or last character.
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (search_people_in_stuff.getText() != null)
				{
					if (search_people_in_stuff.getText().toString().length() < 1)
					{
						search_people_in_stuff.setCompoundDrawables(y, null, null, null);
						setProjectAdapter(arrayList);
					} else
					{
						search_people_in_stuff.setCompoundDrawables(y, null, x, null);
						showSearchResult(search_people_in_stuff.getText().toString(), arrayList);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/**
	 * Keeps the contacts whose HTML-decoded name contains the query as a case-sensitive substring,
	 * in their original order. For example, "an" matches "Anna Bran" through "Bran" but not
	 * through "An".
	 */
	private void showSearchResult(String searchStr, ArrayList<ContactBean> searchList)
	{
		ArrayList<ContactBean> searchMemberList = new ArrayList<ContactBean>();
		for (ContactBean infoCon : searchList)
		{
			String userName = Tool.decodeHtmlCode(infoCon.getName());
			if (userName.contains(searchStr))
			{
				searchMemberList.add(infoCon);
			}
		}
		setProjectAdapter(searchMemberList);
	}

	private void setProjectAdapter(ArrayList<ContactBean> secondArray)
	{
		// A new adapter, with its own head downloader, is built for each filter result instead of
		// updating the current one.
		StuffAdapter secondAdapter = new StuffAdapter(secondArray, this);
		people_detail.setAdapter(secondAdapter);
	}

	private void setMyAdapter()
	{
		SkyEyeGeneralBean bean = (SkyEyeGeneralBean) getIntent().getSerializableExtra("bean");
		if (null != bean)
		{
			arrayList = bean.getCompanyList();
			if (arrayList.size() > 0)
			{
				// %d becomes the company's head count, for example 25 people gives a hint naming
				// 25.
				String hint = "本企业共有%d人，请输入人员姓名进行查找.";
				hint = String.format(hint, arrayList.size());
				search_people_in_stuff.setHint(hint);
				// With an empty company list neither the hint nor the adapter is set, so the list
				// stays blank.
				StuffAdapter myAdapter = new StuffAdapter(arrayList, this);
				people_detail.setAdapter(myAdapter);
			}
		}
	}

	// 人员列表详情的适配器
	class StuffAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private Context con;
		private ArrayList<ContactBean> stuffArray;
		/**
		 * Holds only the contact of the row most recently bound; click handlers get their own copy
		 * of the contact, so they do not depend on this field.
		 */
		private ContactBean stuffBean;
		private HeadDownloader headDownloader;

		/**
		 * Both callbacks ignore the result; the image view itself is handed to getHeadImage in
		 * getView.
		 */
		ImageDownloadListener listener = new ImageDownloadListener()
		{
			@Override
			public void onImageDownloadSuccessfully(int reqId, String url, String tag, Bitmap bmp)
			{

			}

			@Override
			public void onImageDownloadFailed(int reqId, String url, String tag)
			{
			}
		};

		public StuffAdapter(ArrayList<ContactBean> stuffArray, Context con)
		{
			this.stuffArray = stuffArray;
			this.con = con;
			inflater = LayoutInflater.from(SkyEyeStuffPeople.this);
			headDownloader = new HeadDownloader(listener);
		}

		@Override
		public int getCount()
		{
			return stuffArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			return stuffArray.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
			// tag only when no old row is offered.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.sky_eye_stuff_detail, null);

				holder = new ViewHolder();
				holder.stuff_detail_head = (ImageView) convertView.findViewById(R.id.stuff_detail_head);
				holder.stuff_detail_name = (TextView) convertView.findViewById(R.id.stuff_detail_name);
				holder.stuff_detail_position = (TextView) convertView.findViewById(R.id.stuff_detail_position);
				holder.stuff_detail_chat = (ImageView) convertView.findViewById(R.id.stuff_detail_chat);
				holder.stuff_detail_phone = (ImageView) convertView.findViewById(R.id.stuff_detail_phone);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			stuffBean = stuffArray.get(position);
			// Resetting to the default head first keeps a recycled row from showing the previous
			// contact's picture while this one downloads.
			holder.stuff_detail_head.setImageResource(R.drawable.default_headimage);

			headDownloader.getHeadImage(holder.stuff_detail_head, stuffBean.getUsername(), 1, false);

			String stuffName = stuffBean.getName().trim();
			holder.stuff_detail_name.setText(Utility.isEqualsNull(stuffName.trim()));

			holder.stuff_detail_position.setText(Utility.isContainComma(stuffBean.getPosition(), true));

			// Each binding attaches a new handler holding this position's contact, so a recycled
			// row never dials the person it showed before.
			holder.stuff_detail_phone.setOnClickListener(new DetailChat(position, stuffBean, holder));

			// The chat button is hidden for the signed-in account and explicitly shown otherwise,
			// because a recycled row may still be invisible from an earlier binding.
			if (stuffBean.getUsername().equals(Agreement.getaccount(con)))
			{
				holder.stuff_detail_chat.setVisibility(View.INVISIBLE);
			} else
			{
				holder.stuff_detail_chat.setVisibility(View.VISIBLE);
				holder.stuff_detail_chat.setOnClickListener(new DetailChat(position, stuffBean, holder));
			}
			return convertView;
		}

		// 详情列表是需要的ItemChat聊天内部类
		public class DetailChat implements View.OnClickListener
		{
			private int position;
			private ViewHolder holder;
			private ContactBean chatBean;

			public DetailChat(int position, ContactBean chatBean, ViewHolder holder)
			{
				this.position = position;
				this.chatBean = chatBean;
				this.holder = holder;
			}

			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.stuff_detail_chat:
					// A contact whose name or username is the text "null" cannot be messaged, so a
					// toast is shown instead.
					if (chatBean.getName().equals("null") || chatBean.getUsername().equals("null"))
					{
						Toast.makeText(SkyEyeStuffPeople.this, "该人员没有电话", Toast.LENGTH_SHORT).show();
					} else
					{
						sendMessage(chatBean);
					}
					break;
				case R.id.stuff_detail_phone:
					// The text "null" marks a missing mobile and gets a toast; an empty mobile
					// does nothing; any other value is dialled directly with ACTION_CALL.
					if (chatBean.getMobile().equals("null"))
					{// 如果电话为null，则进行toast提示
						Toast.makeText(SkyEyeStuffPeople.this, "该人员没有电话", Toast.LENGTH_SHORT).show();
					} else
					{
						if(!TextUtils.isEmpty(chatBean.getMobile())){
							Intent phoneIt = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:"
									+ chatBean.getMobile()));
							startActivity(phoneIt);
						}
					}
					break;
				}
			}
		}

		/**
		 * Builds the same ChatEntity bundle that the profile screen sends, so the chat screen
		 * reads it under "chat_MSG", then records the username as a recent contact.
		 */
		private void sendMessage(ContactBean chatBean)
		{
		
			String TAG = "LOG";
			Log.i(TAG, "account:" + SettingInfo.HasmyAccount(SkyEyeStuffPeople.this));
			Log.i(TAG, "帐号:" + SettingInfo.GetMyAccount(SkyEyeStuffPeople.this));
			Log.i(TAG, "QixinSecretaryUserName:" + SettingInfo.getQixinSecretaryUserName(SkyEyeStuffPeople.this));
			Log.i(TAG, "myLogpic:" + SettingInfo.getMylogo_pic(SkyEyeStuffPeople.this));
			Log.i(TAG, "首页图片:" + SettingInfo.getMyindex_pic(SkyEyeStuffPeople.this));
			Log.i(TAG, "是否存储了微站联系人:" + SettingInfo.getMyContacts(SkyEyeStuffPeople.this));
			Intent intent = new Intent(SkyEyeStuffPeople.this, SessionTalkingActivity.class);// 启动聊天页面
			Bundle mBundle = new Bundle();
			ChatEntity chat_MSG = new ChatEntity();
			chat_MSG.setUserImage(1);

			if (chatBean != null)
				chat_MSG.setName(chatBean.getName());
			chat_MSG.setUsername(chatBean.getUsername());
			chat_MSG.setWhophoto(Agreement.getaccount(SkyEyeStuffPeople.this));
			mBundle.putSerializable("chat_MSG", chat_MSG);
			intent.putExtras(mBundle);
			startActivity(intent);

			// 更新最近通讯人
			RecentContactMgr.INSTANCE.add(chat_MSG.getUsername());
		}

		/**
		 * Caches the views found in a row layout so getView looks them up only once per inflated
		 * row.
		 */
		private class ViewHolder
		{
			private ImageView stuff_detail_head;
			private TextView stuff_detail_name;
			private TextView stuff_detail_position;
			private ImageView stuff_detail_chat;
			private ImageView stuff_detail_phone;
		}
	}

}
