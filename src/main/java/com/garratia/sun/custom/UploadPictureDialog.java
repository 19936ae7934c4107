/*
 * A dialog showing one message from the dialog_tackpic_upload layout; callers create it, set its
 * text with setContentMessage and show it. Both constructors run the same init, so the content
 * view and text field exist before either returns.
 */
package com.garratia.sun.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garratia.sun.R;

public class UploadPictureDialog extends Dialog
{
	private TextView mContentTV;
	
	public UploadPictureDialog(Context context)
	{
		super(context);
		init(context);
	}
	
	public UploadPictureDialog(Context context, int theme)
	{
		super(context, theme);
		init(context);
	}
	
	private void init(Context context)
	{
		View vDialog = LayoutInflater.from(context).inflate(R.layout.dialog_tackpic_upload, null);
		mContentTV = (TextView) vDialog.findViewById(R.id.dialog_tackpic_upload_tv_info);
		setCancelable(true);
		// The back key cancels the dialog, but taps outside it do not.
		setCanceledOnTouchOutside(false);
		setContentView(vDialog);
	}
	
	public void setContentMessage(CharSequence content)
	{
		// The guard covers a layout that lacks the text field's id.
		if (mContentTV != null)
			mContentTV.setText(content);
	}
}
