/*
 * Static helpers that build and show dialogs: a custom progress dialog configured with a message
 * and cancel rules, and two confirm dialogs built from string resources with cancel and check
 * buttons. A progress dialog is hidden through hideProgressDialog, which accepts null.
 */
package com.garratia.util;

import android.content.Context;

import com.garratia.components.CommonPopupDialog;
import com.garratia.sun.R;
import com.garratia.sun.custom.CustomProgressDialog;

/**
 * Keeps no dialog or context itself; CustomProgressDialog.createDialog shares the dialog per context
 * until it is dismissed.
 */
public class ProgressDialogUtil {

    public static CustomProgressDialog showCustomProgressDialog(Context context, String message, boolean canBack, boolean canTouchable) {
        // Uses the same setup as getCustomProgressDialog and only adds the show() call.
        CustomProgressDialog mProgressDialog = getCustomProgressDialog(context,message,canBack,canTouchable);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public static CustomProgressDialog getCustomProgressDialog(Context context,String message,boolean canBack,boolean canTouchable) {
        CustomProgressDialog mProgressDialog = CustomProgressDialog.createDialog(context);
        // canBack governs the back key, and canTouchable governs taps outside the dialog.
        mProgressDialog.setCancelable(canBack);
        mProgressDialog.setCanceledOnTouchOutside(canTouchable);
        mProgressDialog.setMessage(message);
        return mProgressDialog;
    }

    public static void showIntentURLDialog(Context context, String company, String mOpenURL, CommonPopupDialog.CommonPopupDialogListener listener) {
        // The company value is passed as the format argument of the scan_result_open_companyCard
        // string.
        new CommonPopupDialog(context,
                context.getString(R.string.tips),
                context.getString(R.string.scan_result_open_companyCard, company),
                context.getString(R.string.cancel),
                context.getString(R.string.check),listener).show();
    }

    public static void showOpenLinkDialog(Context context,String mLink, CommonPopupDialog.CommonPopupDialogListener listener){
        // The link text fills the format argument of the open_link string.
        new CommonPopupDialog(context,
                context.getString(R.string.tips),
                context.getString(R.string.open_link,mLink),
                context.getString(R.string.cancel),
                context.getString(R.string.check),listener).show();
    }


    public static void hideProgressDialog(CustomProgressDialog customProgressDialog) {
        // The null check lets callers pass a dialog that was never created. hide() hides the
        // dialog without dismissing it, so the same instance can be shown again.
        if (customProgressDialog != null && customProgressDialog.isShowing()){
            customProgressDialog.hide();
        }
    }

}
