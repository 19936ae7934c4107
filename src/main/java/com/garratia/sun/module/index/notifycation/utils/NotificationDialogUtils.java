/*
 * Builds Android AlertDialogs in three forms on one Builder that is created with the title and a
 * light theme: a message with two buttons, a list of items, or a text field with two buttons.
 * Button presses go to a DialogButtonListener and item taps go to a DialogWithoutButtonListener,
 * each set through its setter. getRejectReason reads the text field made by
 * createDialogWithEditText, so that method must run first. The same builder serves every create
 * call, so a message, items or view set by an earlier call on this instance is still present in
 * later dialogs.
 */
package com.garratia.sun.module.index.notifycation.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garratia.sun.R;

public class NotificationDialogUtils {

	/**
	 * One builder for the whole instance; each create call adds its settings to it and builds a
	 * new Dialog from it.
	 */
	private AlertDialog.Builder builder;
	private Context context;
	DialogButtonListener buttonListener;
	DialogWithoutButtonListener withoutButtonListener;
	private EditText et_rejectReason;

	public NotificationDialogUtils(Context context, String title) {
		super();
		this.context = context;
		builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(title);
	}

	public Dialog createDialogWithButton(String message, String cancelBtnText, String certainBtnText) {
		builder.setMessage(message);
		builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The two-button dialogs call buttonListener with no null check, so
				// setDialogButtonListener must be called before a button can be pressed.
				buttonListener.dialogCancelButtonListener(dialog, which);
			}
		});
		builder.setPositiveButton(certainBtnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				buttonListener.dialogCertainButonListener(dialog, which);
			}
		});
		return builder.create();
	}
	
	public Dialog createDialogWithoutButton(int itemsId) {
		// itemsId is an array resource id; which in the callback is the index of the tapped item.
		builder.setItems(itemsId, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If no item listener has been set, taps on items are ignored.
				if (null != withoutButtonListener) {
					withoutButtonListener.dialogItemClicklistener(dialog, which);
				}
			}
		});
		return builder.create();
	}

	public Dialog createDialogWithEditText(String cancelBtnText, String certainBtnText) {
		// Each call makes a new field and replaces the previous one, so getRejectReason always
		// reads the field of the most recently created dialog.
		et_rejectReason = new EditText(context);
		et_rejectReason.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		et_rejectReason.setHint("请填写理由");
		et_rejectReason.setHintTextColor(context.getResources().getColor(R.color.gray_ffbbbbbb));
		et_rejectReason.setTextColor(context.getResources().getColor(R.color.black));
		// getDimension already returns pixels, so the size is set in px units; a scaled unit here
		// would scale the value a second time.
		et_rejectReason.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sun_textsize_18));
		et_rejectReason.setCursorVisible(true);
		// The pixel padding is cut to an int and used on all four sides.
		int pedding = (int) context.getResources().getDimension(R.dimen.sun_5);
		et_rejectReason.setPadding(pedding, pedding, pedding, pedding);
		builder.setView(et_rejectReason);
		builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				buttonListener.dialogCancelButtonListener(dialog, which);
			}
		});

		builder.setPositiveButton(certainBtnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				buttonListener.dialogCertainButonListener(dialog, which);
			}
		});
		return builder.create();
	}

	/** 带输入框的对话框里填写的理由 */
	public String getRejectReason() {
		// Throws NullPointerException if createDialogWithEditText has not been called on this
		// instance.
		return et_rejectReason.getText().toString();
	}

	public void setDialogButtonListener(DialogButtonListener listener) {
		this.buttonListener = listener;
	}
	
	public void setWithoutButtonListener(DialogWithoutButtonListener listener) {
		this.withoutButtonListener = listener;
	}

	public interface DialogButtonListener {
		void dialogCertainButonListener(DialogInterface dialog, int which);

		void dialogCancelButtonListener(DialogInterface dialog, int which);
	}
	
	public interface DialogWithoutButtonListener {
		void dialogItemClicklistener(DialogInterface dialog, int which);
	}
}
