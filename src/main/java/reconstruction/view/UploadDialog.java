/*
 * A two-button upload dialog that checks the device's active network when built and replaces its
 * prompt to match: a no-connection warning, the caller's prompt on connected Wi-Fi, or a
 * mobile-data notice. The result, kept in mNetType, decides in onClick whether the right button
 * reaches the listener or reopens the dialog to check again. The listener is read from
 * mClickListener, so it must be set with setOnButtonClickListener before a click.
 */
package reconstruction.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garratia.sun.R;

import reconstruction.utils.DeviceUtils;

/**
 *
 *<p> 类描述：公用上传对话框
 */
public class UploadDialog extends DoubleButtonDialog {
    /**
     * 1 after a connected Wi-Fi or any mobile network was found; 0 otherwise, including Wi-Fi that
     * is not yet connected or any other network type, where the prompt is set to null.
     */
    private int mNetType;
    public UploadDialog(Context context, CharSequence title, CharSequence PromptContent) {
        super(context, title, PromptContent);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Six sevenths of the device width, e.g. 1080 pixels gives 6480 / 7 = 925 after integer
        // division.
        layoutParams.width = (DeviceUtils.getDeviceWid(context) * 6 / 7);
        window.setAttributes(layoutParams);
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivity == null) {
            // Fails fast here, because the prompt cannot be chosen without a network check.
            throw new NullPointerException("ConnectivityManager is null");
        }
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        CharSequence hintContent = null;
        if (info == null) {
            mNetType = 0;
            hintContent = context.getString(R.string.picture_upload_no_connect_warnning);
        }else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                if (info.isConnected()) {
                    mNetType = 1;
                    hintContent = getPromptContent();
                }
            }else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                mNetType = 1;
                hintContent = context.getString(R.string.upload_mobile);
            }
        }
        setPromptContent(hintContent);
    }

    public UploadDialog(Context context, CharSequence PromptContent) {
        this(context, null, PromptContent);
    }

    public UploadDialog(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first so every button closes this dialog; the left button is forwarded
        // whatever the network state.
        this.dismiss();
        if (mClickListener != null) {
            switch (v.getId()) {
                case R.id.double_button_dialog_left_btn:
                    mClickListener.onLeftButtonClick(v);
                    break;
                case R.id.double_button_dialog_right_btn:
                    // With no network, a fresh dialog checks connectivity again and receives this
                    // dialog's current prompt, the no-connection warning. The right-button
                    // callback runs only when a network was present.
                    if (mNetType == 0) {
                        UploadDialog uploadDialog = new UploadDialog(getContext(), getPromptContent());
                        uploadDialog.setOnButtonClickListener(mClickListener);
                        uploadDialog.show();
                        dismiss();
                        break;
                    }
                    mClickListener.onRightButtonClick(v);
                    break;
                default:
                    break;
            }
        }
    }
}
