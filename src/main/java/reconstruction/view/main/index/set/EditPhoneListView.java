/*
 * Shows an editable list of phone numbers, where a null entry is drawn as an empty EditText and
 * any other entry as text that switches to an EditText when tapped. The adapter keeps the holder
 * of the row being edited in mCacheHolder and that row's index in mLastControlPosition.
 * updatePhone checks that row's text with NumberUtil and writes it back into the same list object
 * given to setList, either removing or blanking an invalid entry. The last row's icon acts as add
 * and every other row's as delete; both are reported through OnItemViewClickListener, which is
 * left to carry out the add or delete.
 */
package reconstruction.view.main.index.set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.sun.R;
import com.garratia.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 个人设置编辑手机列表显示
 */
public class EditPhoneListView extends ListView {

	// EditTextView被点击时之前被点击view所在位置
	private int mLastControlPosition;

	private OnItemViewClickListener mItemViewClickListener;

	private EditPhoneAdapter mPhoneAdapter;

	public EditPhoneListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditPhoneListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

	}

	/**
	 * The first call wraps the list in a new adapter; later calls swap in the new list and
	 * refresh, leaving mCacheHolder and mLastControlPosition as they were.
	 */
	public void setList(List<String> list) {
		if (mPhoneAdapter == null) {
			mPhoneAdapter = new EditPhoneAdapter(list);
			setAdapter(mPhoneAdapter);
		} else {
			mPhoneAdapter.setPhoneList(list);
			mPhoneAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 手机列表是否发生改变 返回ture表示已发生改变，false表示没有改变
	 * 
	 * 
	 */
	public boolean isPhoneListChange(List<String> originalList,
			List<String> nowPhoneList) {
		// Lists of different sizes count as changed at once. At equal sizes entries are compared
		// in order, and a null original entry matches anything: originals [a, null] against [a, b]
		// or [a, c] give false, while [a, b] against [a, c] returns true at index 1.
		boolean isChange = true;
		int originalSize = originalList.size();
		int nowSize = nowPhoneList.size();
		if (originalSize == nowSize) {
			for (int i = 0; i < originalSize; i++) {
				String originalPhone = originalList.get(i);
				if (originalPhone == null
						|| originalPhone.equals(nowPhoneList.get(i))) {
					continue;
				} else {
					return isChange;
				}
			}
			isChange = false;
		}
		return isChange;
	}

	/**
	 * 获取手机列表
	 * 
	 * @param isJudge
	 *            是否判断EditText位置的内容 有些情况下需要获取手机列表内容但是又不想可能因为当前位置内容非法影响到整体，因此
	 *            需要使isJudge为false
	 * 
	 */
	public List<String> getList(boolean isJudge) {
		if (mPhoneAdapter == null) {
			return null;
		}
		// With isJudge true, the cached row is validated as on save before the list is returned:
		// an invalid entry is removed from the list and a valid one is stored.
		if (isJudge) {
			mPhoneAdapter.updatePhone(mLastControlPosition, true);
		}
		// This is the adapter's own list, the same object passed to setList, so the edits made by
		// updatePhone show up in it.
		return mPhoneAdapter.getPhoneList();
	}

	/**
	 * 去除集合中空元素，生成一个集合
	 * 
	 */
	public ArrayList<String> removeNull(List<String> list) {
		if (list == null) {
			return null;
		}
		// The copy keeps its indices in line with the original while the loop walks downward: [a,
		// null, b, null] loses index 3 and then index 1, leaving [a, b], and the caller's list
		// keeps its nulls.
		ArrayList<String> cacheList = new ArrayList<String>();
		cacheList.addAll(list);
		// 从后往前删除，避免下标偏移
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) == null) {
				cacheList.remove(i);
			}
		}
		return cacheList;
	}

	public void setOnItemViewClickListener(OnItemViewClickListener listener) {
		mItemViewClickListener = listener;
	}

	private class EditPhoneAdapter extends BaseAdapter {

		private List<String> mPhoneList;

		private LayoutInflater mInflater;

		// 缓存当前ET对应的ViewHolder
		private ViewHolder mCacheHolder;

		public EditPhoneAdapter(List<String> list) {
			mPhoneList = list;
			mInflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return mPhoneList == null ? 0 : mPhoneList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhoneList == null ? null : mPhoneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.edit_phone_list_layout, null);
				holder.mIndexTV = (TextView) convertView
						.findViewById(R.id.edit_phone_list_index);
				holder.mPhoneTV = (TextView) convertView
						.findViewById(R.id.edit_phone_list_phone);
				holder.mPhoneET = (EditText) convertView
						.findViewById(R.id.edit_phone_list_editText);
				holder.mControllIV = (ImageView) convertView
						.findViewById(R.id.edit_phone_list_deleteOrAdd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getCount is 0 for a null list, so this line only runs while a list is set.
			String content = mPhoneList.get(position);
			// 当前位置的值为空就显示ET
			if (content == null) {
				holder.mPhoneET.setVisibility(View.VISIBLE);
				holder.mPhoneET.setText(null);
				holder.mPhoneTV.setVisibility(View.GONE);
				holder.mPhoneET.requestFocus();
			} else {
				holder.mPhoneET.setVisibility(View.GONE);
				holder.mPhoneTV.setVisibility(View.VISIBLE);
				holder.mPhoneET.setText(null);
				holder.mPhoneTV.setText(mPhoneList.get(position));
			}
			holder.mIndexTV.setText("电话" + (position + 1));
			// Only the last row gets the add icon; the click handler uses the same last-position
			// test to choose between add and delete.
			holder.mControllIV
					.setImageResource(position == getCount() - 1 ? R.drawable.add
							: R.drawable.delete);
			// A new listener on each bind captures this call's position and holder, so a recycled
			// row does not report the position it had before.
			ViewClickListener listener = new ViewClickListener(position, holder);
			holder.mControllIV.setOnClickListener(listener);
			holder.mPhoneTV.setOnClickListener(listener);
			holder.mPhoneET.setOnClickListener(listener);
			holder.mIndexTV.setOnClickListener(listener);
			final ViewHolder viewHolder = holder;
			// Gaining focus marks this row as the one updatePhone reads from next.
			holder.mPhoneET
					.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								mCacheHolder = viewHolder;
								mLastControlPosition = position;
							}
						}
					});
			convertView.setOnClickListener(listener);
			return convertView;
		}

		public List<String> getPhoneList() {
			return mPhoneList;
		}

		public void setPhoneList(List<String> mPhoneList) {
			this.mPhoneList = mPhoneList;
		}

		/**
		 * 
		 * @param isSave
		 *            点击保存按钮时手机格式不对则删除，点击第三方按钮时不删除
		 */
		public boolean updatePhone(int position, boolean isSave) {
			// The text always comes from the cached holder, trimmed if its EditText is visible and
			// otherwise taken from its TextView. position only picks the list slot to write, so
			// callers must pass the index that holder was bound to. With no cached row, it returns
			// false and changes nothing. Whether the number is valid or not, the row goes back to
			// display mode.
			boolean isUpdateSuccess = false;
			if (mCacheHolder != null) {
				EditText editText = mCacheHolder.mPhoneET;
				if (editText != null) {
					String phone = null;
					if (editText.getVisibility() == View.VISIBLE) {
						phone = editText.getText().toString().trim();
					} else {
						phone = mCacheHolder.mPhoneTV.getText().toString();
					}
					if (NumberUtil.isCellPhone(phone)
							|| NumberUtil.isFixedPhone(phone)) {
						mCacheHolder.mPhoneTV.setText(phone);
						mPhoneList.set(position, phone);
						isUpdateSuccess = true;
					} else {
						// 保存按钮删除，第三方按钮只消空
						if (isSave) {
							// Removal shifts later entries down by one; notifyDataSetChanged
							// rebinds the rows so their labels and icons follow.
							mPhoneList.remove(position);
							notifyDataSetChanged();
						} else {
							mPhoneList.set(position, "");
							mCacheHolder.mPhoneET.setText(null);
						}
						Toast.makeText(getContext(), R.string.phone_error,
								Toast.LENGTH_SHORT).show();
						isUpdateSuccess = false;
					}
					mCacheHolder.mPhoneTV.setVisibility(View.VISIBLE);
					mCacheHolder.mPhoneET.setVisibility(View.GONE);
				}
			}
			return isUpdateSuccess;
		}

		private class ViewClickListener implements OnClickListener {

			private int mPosition;

			private ViewHolder mViewHolder;

			public ViewClickListener(int position, ViewHolder viewHolder) {
				mPosition = position;
				mViewHolder = viewHolder;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Before this row opens for editing, the previous row is committed without saving,
				// so an invalid number there is blanked instead of removed.
				case R.id.edit_phone_list_phone:
					// 更新上一个位置的Phone
					updatePhone(mLastControlPosition, false);
					// 当前位置获取焦点
					CharSequence phone = mViewHolder.mPhoneTV.getText();
					if (phone != null && phone.length() > 0) {
						mViewHolder.mPhoneET.setText(phone);
					}
					mViewHolder.mPhoneET.setVisibility(View.VISIBLE);
					mViewHolder.mPhoneET.setFocusable(true);
					mViewHolder.mPhoneET.setFocusableInTouchMode(true);
					mViewHolder.mPhoneET.requestFocus();
					mViewHolder.mPhoneTV.setVisibility(View.GONE);
					mCacheHolder = mViewHolder;
					mLastControlPosition = mPosition;
					break;
				case R.id.edit_phone_list_deleteOrAdd:
					// Without a listener, a tap here only moves mLastControlPosition. The last row
					// works as add: it becomes the cached row and is validated, and only a valid
					// number reaches the listener with isDelete false. If the number is invalid,
					// the break skips the position update. Any other row first commits the
					// previous edit, then reports a delete and drops the cached holder.
					if (mItemViewClickListener != null) {
						if (getCount() == 1 || mPosition == getCount() - 1) {
							// 最后一个位置为添加按钮，当前phone合法才添加
							mCacheHolder = mViewHolder;
							if (updatePhone(mPosition, false)) {
								mItemViewClickListener
										.onDeleteOrAddButtonClick(v, mPosition,
												false);
							} else {
								break;
							}
						} else {
							// 更新上一个位置的Phone，删除其余phone
							updatePhone(mLastControlPosition, false);
							mItemViewClickListener.onDeleteOrAddButtonClick(v,
									mPosition, true);
							mCacheHolder = null;
						}
					}
					mLastControlPosition = mPosition;
					break;
				// A direct tap on the EditText only records this row as the one being edited.
				case R.id.edit_phone_list_editText:
					mCacheHolder = mViewHolder;
					mLastControlPosition = mPosition;
					break;
				default:
					break;
				}
			}
		}

		private class ViewHolder {

			private TextView mIndexTV;

			private TextView mPhoneTV;

			private EditText mPhoneET;

			private ImageView mControllIV;

		}
	}

	/**
	 * Receives the tapped icon, its row position, and isDelete false for add or true for delete.
	 */
	public static interface OnItemViewClickListener {

		public void onDeleteOrAddButtonClick(View view, int position,
				boolean isDelete);

	}

}
