/*
 * Wraps a CustomProgressDialog that is created on show and discarded on hide or cancel, so the
 * next show builds a new one. The dialog can always be cancelled with back but not by touching
 * outside. The callback's doCancel runs only when the object was built with canCancel set.
 */
package com.garratia.sun.custom;

import android.content.Context;
import android.content.DialogInterface;

import com.garratia.components.CancelableCallBack;

public class CancelableProgressDialog
{
	
	CancelableCallBack callBack;
	Context context;
	CustomProgressDialog progressDialog;
	boolean canCancel;
	String initMsg;

	public CancelableProgressDialog(Context context, boolean pCanCancel, String pInitMsg, CancelableCallBack pCallBack)
	{
		callBack = pCallBack;
		this.context = context;
		canCancel = pCanCancel;
		// pInitMsg must be non-null; an empty message falls back to a default loading text.
		initMsg = (pInitMsg.length() < 1) ? "加载中" : pInitMsg;
	}

	public void show()
	{

		// Repeated show calls while a dialog exists do nothing.
		if (progressDialog == null)
		{

			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (canCancel && callBack != null)
						callBack.doCancel();
					progressDialog.dismiss();
					progressDialog = null;
				}
			});

			progressDialog.setMessage(initMsg);
			// Errors from show are printed instead of thrown, so callers are not interrupted.
			try{
				progressDialog.show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public boolean isShowing(){
		return progressDialog == null?false:progressDialog.isShowing();
	}

	public void hide()
	{
		// Only a dialog that is showing is dismissed and dropped.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void setMessage(String pMessage)
	{
		// Message changes before show or after hide are ignored; show always starts with the
		// message given at construction.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.setMessage(pMessage);
		}
	}

}
