/*
 * Gives fragments a typed CustomHttpUtils created on attach, plus a shared CallBack that forwards
 * each result with the callback's requestCode to the subclass's requestSuccess or requestFailure.
 * Requests are paused with the progress dialog hidden on pause, resumed with the dialog re-shown
 * on resume, and cancelled on detach.
 */
package reconstruction.controller.shared;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import reconstruction.utils.DialogUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.view.CustomProgressDialog;

public abstract class BaseFragment<T> extends Fragment {

    protected CustomHttpUtils<T> mFragmentHttpUtils;
    protected CustomProgressDialog mProgressDialog;

    protected abstract void requestSuccess(ResponseInfo<T> responseInfo,
            int requestCode);

    protected abstract void requestFailure(HttpException error,
            String message, int requestCode);

    protected abstract String getFragmentName();

    /**
     * Each override calls super first, so the base CallBack handling runs before the subclass sees
     * the result, and it passes along the callback's own requestCode field.
     */
    protected CallBack<T> callBack = new CallBack<T>(){

        @Override
        public void onSuccess(ResponseInfo<T> responseInfo) {
            super.onSuccess(responseInfo);
            requestSuccess(responseInfo, this.requestCode);
        }

        @Override
        public void onFailure(HttpException e, String errorMsg) {
            super.onFailure(e, errorMsg);
            requestFailure(e, errorMsg, this.requestCode);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built from the activity at attach, so it is null before onAttach; the lifecycle methods
        // check for null.
        mFragmentHttpUtils = new CustomHttpUtils<T>(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFragmentHttpUtils != null) {
            mFragmentHttpUtils.pause();
        }

        // Hides the dialog when requests pause; onResume shows it again only if requests were
        // paused.
        DialogUtils.hideDialog(mProgressDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFragmentHttpUtils != null && mFragmentHttpUtils.isPaused()) {
            if (mProgressDialog != null) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
            mFragmentHttpUtils.resume();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DialogUtils.hideDialog(mProgressDialog);
        if (mFragmentHttpUtils != null) {
            mFragmentHttpUtils.cancel();
        }
    }
}
