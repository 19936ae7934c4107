package reconstruction.controller.main.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.index.notifycation.NotificationWriteMessageActivity;

import java.util.List;
import java.util.Random;

import reconstruction.controller.main.message.fragment.MessageFragment;
import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.ListUtils;

/**
 * Hosts one MessageFragment and swaps it when the title menu changes the message type or the
 * all/unread filter. The title buttons also switch between normal mode and selection mode.
 */
public class MessageMainActivity extends BaseActivity {

	public static final int MESSAGE_TYPE_RECEIVE = 0x0;
	public static final int MESSAGE_TYPE_DRAFT = 0x2;
	public static final int MESSAGE_TYPE_SENT = 0x3;
	public static final int MESSAGE_TYPE_RECYCLE = 0x4;
	public static final int MESSAGE_TYPE_UNREAD = 0x5;
	private static final int REQUEST_WRITE_MESSAGE = 1;

	private TextView mSelectAllButton;
	private int mMessageType = MESSAGE_TYPE_RECEIVE;
	/**
	 * True lists every message of the current type, false only unread ones. Only the inbox menu
	 * offers to turn it off, and choosing any folder sets it back to true.
	 */
	private boolean isGetAllMessage = true;

	private OnTitleButtonClickListener mTBClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_main_layout);
		setTitle(R.string.inbox);
		addTitleRightImageButton(R.drawable.menu_icon);

		TextView mSearchButton = (TextView) findViewById(R.id.message_main_searchButton);
		getSupportFragmentManager().beginTransaction().add(R.id.message_main_fragmentContainer, 
				MessageFragment.getInstance(mMessageType, null, true)).commit();
		
		mSearchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.message_main_searchButton) {
			Intent searchIntent = new Intent(this, MessageSearchActivity.class);
			searchIntent.putExtra(MessageSearchActivity.EXTRA_MESSAGE_TYPE, mMessageType);
			startActivity(searchIntent);
		} else if (mSelectAllButton != null && v.getId() == mSelectAllButton.getId()) {
			if (mTBClickListener != null)
				mTBClickListener.onLeftButtonClick(v);
		}
	}

	@Override
	protected void onTitleRightButtonClick(View v) {
		super.onTitleRightButtonClick(v);
		if (v instanceof ImageView) {
			showMenu(v);
		} else if (v instanceof TextView) {
			if (mTBClickListener != null)
				mTBClickListener.onRightButtonClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_WRITE_MESSAGE :
				if (resultCode == Activity.RESULT_OK) {
					// After a message is written, only the sent, draft and inbox views are
					// rebuilt. The recycle view is left as it was.
					if (mMessageType == MESSAGE_TYPE_SENT || mMessageType == MESSAGE_TYPE_DRAFT
							|| mMessageType == MESSAGE_TYPE_RECEIVE) {
						repaceFragment();
					}
				}
				break;
			default :
				break;
		}
	}

	public void switchState(boolean isShowSelect, boolean isSelectAll) {
		if (isShowSelect) {
			if (mSelectAllButton == null) {
				mSelectAllButton = getTitleTextButton();
				// The id is given once, when the button is first made, so the id check in onClick
				// stays valid on later calls.
				mSelectAllButton.setId(new Random().nextInt());
			}
			// The label names what the next tap does, so it reads "select none" when everything is
			// already selected.
			mSelectAllButton.setText(getString(isSelectAll ? R.string.select_none : R.string.select_all));
			mSelectAllButton.setOnClickListener(this);
			addTitleLeftButton(mSelectAllButton);
			addTitleRightButton(R.string.cancel);
		} else {
			addDefaultBackButton();
			addTitleRightImageButton(R.drawable.menu_icon);
		}
		setTitleCenter();
	}

	public void showMenu(View view) {
		List<String> list = ListUtils.toStringList(getResources().getStringArray(R.array.message_menu));
		// Drops the menu entry at the current view's index. This relies on the order of
		// message_menu.
		switch (mMessageType) {
			case MESSAGE_TYPE_RECEIVE :
				list.remove(1);
				break;
			case MESSAGE_TYPE_SENT :
				list.remove(2);
				break;
			case MESSAGE_TYPE_DRAFT :
				list.remove(3);
				break;
			case MESSAGE_TYPE_RECYCLE :
				list.remove(4);
				break;
		}
		// The inbox gets a toggle at index 1: "unread" while showing all, "inbox" while showing
		// unread.
		if (mMessageType == MESSAGE_TYPE_RECEIVE) {
			String typeName;
			if (isGetAllMessage) {
				typeName = getString(R.string.unRead_message);
			} else {
				typeName = getString(R.string.inbox);
			}
			list.add(1, typeName);
		}
		// The popup is offset by half the screen width, for example 540 px on a 1080 px wide
		// screen.
		DialogUtils.showPopWindow(view, list, DeviceUtils.getDeviceWid(this) / 2, 0, new MenuItemClickListener(list));
	}

	private class MenuItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * This is the same list the popup shows, so a position maps straight to its label.
		 */
		private List<String> menuList;

		public MenuItemClickListener(List<String> menuList) {
			this.menuList = menuList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!ListUtils.isEmpty(menuList)) {
				String typeName = menuList.get(position);
				if (!TextUtils.isEmpty(typeName)) {
					if (typeName.equals(getString(R.string.write_message))) {
						Intent intent = new Intent(MessageMainActivity.this, NotificationWriteMessageActivity.class);
						intent.putExtra("EXTRA_ACTIVITY_TITLE",
								getString(R.string.write_message));
						intent.putExtra("EXTRA_MESSAGE_TYPE", mMessageType);
						startActivityForResult(intent, REQUEST_WRITE_MESSAGE);
						// Writing changes neither the title nor the fragment. A refresh happens
						// only in onActivityResult on RESULT_OK.
						return;
					} else if (typeName.equals(getString(R.string.inbox))) {
						isGetAllMessage = true;
						mMessageType = MessageMainActivity.MESSAGE_TYPE_RECEIVE;
					} else if (typeName.equals(getString(R.string.outbox))) {
						mMessageType = MessageMainActivity.MESSAGE_TYPE_SENT;
						isGetAllMessage = true;
					} else if (typeName.equals(getString(R.string.drafts))) {
						mMessageType = MESSAGE_TYPE_DRAFT;
						isGetAllMessage = true;
					} else if (typeName.equals(getString(R.string.Recycle_Bin))) {
						mMessageType = MESSAGE_TYPE_RECYCLE;
						isGetAllMessage = true;
					} else if (typeName.equals(getString(R.string.unRead_message))) {
						// The type stays the same, so only the read filter changes.
						isGetAllMessage = false;
					} else if (typeName.equals(getString(R.string.all_message))) {
						isGetAllMessage = true;
					}

					setTitle(typeName);

					repaceFragment();
				}
			}
		}
	}

	private void repaceFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.message_main_fragmentContainer, MessageFragment.getInstance(mMessageType, null, isGetAllMessage))
				.commit();
	}

	public void setOnTitleButtonClickListener(OnTitleButtonClickListener listener) {
		mTBClickListener = listener;
	}

	public interface OnTitleButtonClickListener {
		public void onLeftButtonClick(View view);

		public void onRightButtonClick(View view);
	}

}
