/*
 * Shows a popup of actions for a long-pressed chat entry and routes the chosen action to a
 * listener. The constructor only stores the context, listener and entry type. showDialog creates
 * the AlertDialog, installs the option layout and fills the five row fields. It then hides rows by
 * entry type and by resend state, and makes this object the click handler for every row. onClick
 * closes the dialog and then calls the matching listener method; since the row fields stay null
 * until showDialog runs, both hide methods depend on it having run first.
 */
package com.alririo.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.garratia.im.ChatEntity;
import com.garratia.sun.R;

import java.util.List;

public class LongClickDialog implements View.OnClickListener {
	private static final String TAG = "longClickDialog";
	private Context con;
	private AlertDialog mAlertDialog;
	private RelativeLayout mForwardLayout;
	private RelativeLayout mAgainLayout;
	private RelativeLayout mCopyLayout;
	private RelativeLayout mDeleteLayout;
	private RelativeLayout mSaveLayout;
	/**
	 * May be null; clicks still close the dialog, but no callback runs.
	 */
	private longclickdialoglistener listener;

	/**
	 * Type codes read by hide(int); any other value leaves every row as the layout defines it.
	 */
	public static final int FLAG_IMG = 1;
	public static final int FLAG_VOICE = 2;
	public static final int FLAG_TEXT = 3;
	public static final int FLAG_NOTIFICATION = 4;
	private int type;

	public LongClickDialog(Context con, longclickdialoglistener listener,
			int type) {
		super();

		this.con = con;
		this.listener = listener;
		this.type = type;
	}

	/**
	 * Image shows forward, save and delete; voice only delete; text forward, copy and delete;
	 * notification copy and delete. The resend row is not touched here.
	 */
	public void hide(int type) {
		if (type == FLAG_IMG) {
			mForwardLayout.setVisibility(View.VISIBLE);
			mCopyLayout.setVisibility(View.GONE);
			mSaveLayout.setVisibility(View.VISIBLE);
			mDeleteLayout.setVisibility(View.VISIBLE);
		} else if (type == FLAG_VOICE) {
			mForwardLayout.setVisibility(View.GONE);
			mCopyLayout.setVisibility(View.GONE);
			mDeleteLayout.setVisibility(View.VISIBLE);
			mSaveLayout.setVisibility(View.GONE);
		} else if (type == FLAG_TEXT) {
			mForwardLayout.setVisibility(View.VISIBLE);
			mCopyLayout.setVisibility(View.VISIBLE);
			mDeleteLayout.setVisibility(View.VISIBLE);
			mSaveLayout.setVisibility(View.GONE);
		} else if (type == FLAG_NOTIFICATION) {
			mForwardLayout.setVisibility(View.GONE);
			mCopyLayout.setVisibility(View.VISIBLE);
			mDeleteLayout.setVisibility(View.VISIBLE);
			mSaveLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Can only hide the resend row, never show it; nothing changes when chatList is null or
	 * position is -1, and any other position outside the list makes get throw.
	 */
	public void hide(boolean flag, List<ChatEntity> chatList, int position) {
		Log.i(TAG, "777777chatList+" + " position:" + chatList + ":" + position);

		if (chatList != null) {
			if (position != -1) {
				Log.i(TAG, "00000");
				ChatEntity records = chatList.get(position);
				Log.i(TAG, "111111:" + flag + ":" + records.getResult_front_part());
				// flag为false或getResult_front_part为true时，不显示重发
				if (!flag || records.getResult_front_part()) {
					Log.i(TAG, "222222");
					Log.i(TAG, "records.getResult_front_part:" + records.getResult_front_part());
					mAgainLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	public void showDialog(boolean flag, List<ChatEntity> chatList, int position) {
		// A new dialog is made on each call and replaces the previous reference, so onClick acts
		// on the latest one.
		mAlertDialog = new AlertDialog.Builder(con).create();
		try {
			// show() runs before setContentView so the layout replaces the content the dialog
			// installs when shown; a failure to show is printed and setup still continues.
			mAlertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.session_longclick_layout);
		mForwardLayout = (RelativeLayout) window.findViewById(R.id.longclick_forward);
		mAgainLayout = (RelativeLayout) window.findViewById(R.id.longclick_again);
		mCopyLayout = (RelativeLayout) window.findViewById(R.id.longclick_copy);
		mDeleteLayout = (RelativeLayout) window.findViewById(R.id.longclick_delete);
		mSaveLayout = (RelativeLayout) window.findViewById(R.id.longclick_save);

		// Type rules come first, then the resend rule, which can only hide the resend row further.
		hide(type);
		Log.i(TAG, "888888chatList+" + " position:" + chatList + ":" + position);
		hide(flag, chatList, position);
		mForwardLayout.setOnClickListener(this);
		mAgainLayout.setOnClickListener(this);
		mDeleteLayout.setOnClickListener(this);
		mCopyLayout.setOnClickListener(this);
		mSaveLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Guards against a click arriving before showDialog has created the dialog.
		if (mAlertDialog != null) {
			switch (v.getId()) {
			case R.id.longclick_forward:
				// Each case cancels the dialog before notifying, so the callback runs with the
				// popup already closing.
				mAlertDialog.cancel();
				if (listener != null)
					listener.onfarword();
				break;
			case R.id.longclick_again:
				mAlertDialog.cancel();
				if (listener != null)
					listener.onSendAgain();
				break;
			case R.id.longclick_copy:
				mAlertDialog.cancel();
				if (listener != null)
					listener.oncopy();
				break;
			case R.id.longclick_delete:
				mAlertDialog.cancel();
				if (listener != null)
					listener.ondelete();
				break;
			case R.id.longclick_save:
				mAlertDialog.cancel();
				if (listener != null)
					listener.onSave();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * One callback per option row, matched in onClick by the row's id.
	 */
	public interface longclickdialoglistener {
		public abstract void onfarword();

		public abstract void ondelete();

		public abstract void onSave();

		public abstract void onSendAgain();

		public abstract void oncopy();
	}

}
