/*
 * Handles a long press on a chat session item by passing the item's type, text, list position,
 * adapter, chat list and session objects to SessionAdapterHelper.showdialog. For type 1 the
 * pressed view must be an ImageView showing a loaded bitmap. While the default bitmap is still
 * shown, the user gets a toast instead of the dialog. The second constructor adds the image path
 * and that default bitmap, and only the type 1 branch reads them.
 */
package com.garratia.mytools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.Assistant.SessionHelper;
import com.garratia.easyncim.ChatBean;
import com.garratia.im.ChatEntity;

import java.util.List;

public class SessionOnLongClickListener implements View.OnLongClickListener {
	private int type;
	private String text;
	private int position;
	private SessionAdapterHelper mSessionAdapterHelper;
	private SessionAdapterHelper helper;
	private Adapter adapter;
	private List<ChatEntity> chatList;
	private ChatBean chatbean;
	private SessionHelper sessionhelper;
	private String username;
	private boolean flag;
	private Bitmap mDefaultBitmap;
	private String mImagePath;
	private static final String TAG = "forward";

	/**
	 * Both mSessionAdapterHelper and helper receive the same argument: the first is the object
	 * whose showdialog runs, the second is passed into that call. Image path and default bitmap
	 * stay null with this constructor.
	 */
	public SessionOnLongClickListener(Context context, int type, String text,
			int position, SessionAdapterHelper helper, Adapter adapter,
			List<ChatEntity> chatList, ChatBean chatbean,
			SessionHelper sessionhelper, String username, boolean flag) {
		this.type = type;
		this.text = text;
		this.position = position;
		this.mSessionAdapterHelper = helper;
		this.helper = helper;
		this.adapter = adapter;
		this.chatList = chatList;
		this.chatbean = chatbean;
		this.sessionhelper = sessionhelper;
		this.username = username;
		this.flag = flag;
	}

	public SessionOnLongClickListener(Context context, int type, String text,
			int position, SessionAdapterHelper helper, String path,
			Bitmap defaultBitmap, Adapter adapter, List<ChatEntity> chatList,
			ChatBean chatbean, SessionHelper sessionhelper, String username,
			boolean flag) {
		this(context, type, text, position, helper, adapter, chatList, chatbean,
				sessionhelper, username, flag);
		this.mImagePath = path;
		this.mDefaultBitmap = defaultBitmap;
	}

	@Override
	public boolean onLongClick(View v) {
		// With type 1 and a view that is not an ImageView, nothing happens before the final
		// return.
		if (type == 1) {
			if (v instanceof ImageView) {
				ImageView imgView = ((ImageView) v);
				// A missing drawable or bitmap leaves nothing to act on, so the press is ignored.
				if (imgView.getDrawable() == null
						|| ((BitmapDrawable) imgView.getDrawable()).getBitmap() == null)
					return false;
				// The default bitmap is still shown while the image is downloading
				if (((BitmapDrawable) imgView.getDrawable()).getBitmap()
						.equals(mDefaultBitmap)) {
					Toast.makeText(v.getContext(), "请等待图片下载完成",
							Toast.LENGTH_SHORT).show();
				} else {
					Log.i(TAG, "type == 1");
					mSessionAdapterHelper.showdialog(type, text, position,
							mImagePath, helper, adapter, chatList, chatbean,
							sessionhelper, username, flag);
				}
			}
		} else {
			Log.i(TAG, "type == :" + type);
			// Non-image types pass null for the image path.
			mSessionAdapterHelper.showdialog(type, text, position, null,
					helper, adapter, chatList, chatbean, sessionhelper,
					username, flag);
		}
		// Every branch returns false, so the long click is reported as not consumed under the
		// View.OnLongClickListener contract.
		return false;
	}

}
