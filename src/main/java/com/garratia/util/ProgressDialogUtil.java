package com.garratia.util;

import android.content.Context;

import com.garratia.components.CommonPopupDialog;
import com.garratia.sun.R;
import com.garratia.sun.custom.CustomProgressDialog;

/**
 * Keeps one shared progress dialog, and the context it was shown for, in static fields.
 */
public class ProgressDialogUtil {
    private static Context mContext;
    private static CustomProgressDialog mProgressDialog;

    public static CustomProgressDialog showCustomProgressDialog(Context context, String message, boolean canBack, boolean canTouchable) {
        // A context of the same class as the last one gets the earlier dialog back unchanged:
        // nothing new is shown, and message and flags are ignored. mContext is never reset in this
        // class.
        if (mContext != null && mContext.getClass() == context.getClass()) {
            return mProgressDialog;
        }else {
            mContext = context;
            mProgressDialog = getCustomProgressDialog(context,message,canBack,canTouchable);
            mProgressDialog.show();
            return mProgressDialog;
        }
    }

    public static CustomProgressDialog getCustomProgressDialog(Context context,String message,boolean canBack,boolean canTouchable) {
        // This also replaces the shared dialog, so a later showCustomProgressDialog on the same
        // context class returns this instance.
        mProgressDialog = CustomProgressDialog.createDialog(context);
        mProgressDialog.setCancelable(canBack);
        mProgressDialog.setCanceledOnTouchOutside(canTouchable);
        mProgressDialog.setMessage(message);
        return mProgressDialog;
    }

    /**
     * Asks whether to open the company's card; the listener receives the cancel and check choices.
     */
    public static void showIntentURLDialog(Context context, String company, String mOpenURL, CommonPopupDialog.CommonPopupDialogListener listener) {
        new CommonPopupDialog(context,
                context.getString(R.string.tips),
                context.getString(R.string.scan_result_open_companyCard, company),
                context.getString(R.string.cancel),
                context.getString(R.string.check),listener).show();
    }

    public static void showOpenLinkDialog(Context context,String mLink, CommonPopupDialog.CommonPopupDialogListener listener){
        new CommonPopupDialog(context,
                context.getString(R.string.tips),
                context.getString(R.string.open_link,mLink),
                context.getString(R.string.cancel),
                context.getString(R.string.check),listener).show();
    }


    public static void hideProgressDialog(CustomProgressDialog customProgressDialog) {
        // Accepts null. hide() keeps the dialog instance instead of dismissing it.
        if (customProgressDialog != null && customProgressDialog.isShowing()){
            customProgressDialog.hide();
        }
    }

}
