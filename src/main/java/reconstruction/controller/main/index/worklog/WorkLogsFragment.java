/*
 * Shows a day's work-log form page in a WebView and lets the user change which project, log type
 * and date it shows. Loading runs as a chain: init requests the project list, setOrgs keeps it and
 * picks the first project, setSelectOrgs requests that project's log types, and
 * setWorkLogTypeBeans picks the first type and loads the page for the selected date. Responses
 * reach requestSuccess, keyed by request code. startActivity opens WorkLogsFilterActivity with
 * both lists, the current indexes and the date, and onActivityResult reloads the page only when
 * the returned choice differs. A single progress dialog covers the requests and the page load.
 */
package reconstruction.controller.main.index.worklog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import reconstruction.controller.shared.BaseFragment;
import reconstruction.model.main.index.worklog.OrgBean;
import reconstruction.model.main.index.worklog.WorkLogTypeBean;
import reconstruction.utils.DateTool;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.ListSaveBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.CustomProgressDialog;

public class WorkLogsFragment extends BaseFragment<String> {
    private static final String FRAGMENT_NAME = "WorkLogFragment";
    private Activity mAttachActivity;
    private View mParentView;
    private WebView mWebView;
    private CustomProgressDialog progressDialog;
    /**
     * Keeps all navigation inside this WebView and ties the progress dialog to page loading.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here stops the system from handing the link to
            // another app.
            mWebView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Loading is cancelled on any SSL error instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A callback that arrives after the fragment is detached shows no dialog, and the
            // isShowing check avoids a second show when several pages start in a row.
            if (!isAdded()) return;
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DialogUtils.hideDialog(progressDialog);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The WebView's own error description is shown to the user unchanged.
            ToastManager.showShort(mAttachActivity, description);
            DialogUtils.hideDialog(progressDialog);
        }
    };
    private Date mSelectDate = new Date();
    private List<OrgBean> mOrgBeans = new ArrayList<>();
    private CustomHttpUtils<String> httpUtils = new CustomHttpUtils<>(mAttachActivity);
    private OrgBean mSelectOrgBean;
    private List<WorkLogTypeBean> mWorkLogTypeBeans = new ArrayList<>();
    private WorkLogTypeBean mSelectWorkLogTypeBean;
    /**
     * Positions of the chosen project and log type. The 0,0 start matches the first entries that
     * setOrgs and setWorkLogTypeBeans pick, and the array is replaced by the filter screen's array
     * when a changed result comes back.
     */
    private int[] mSelectIndexArr = {0, 0};

    @Override
    public String getFragmentName() {
        return FRAGMENT_NAME;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttachActivity = activity;
        // The progress dialog is created here because it needs the attached activity, and init
        // shows it later during onCreateView.
        progressDialog = DialogUtils.getProgressDialog(mAttachActivity, getString(R.string.being_load), true, false);
    }

    @Override
    protected void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
        // A JSON error in either response only prints a trace, so the loading chain stops at that
        // step.
        switch (requestCode) {
            case OrgBean.GET_ORG_LIST:
                try {
                    setOrgs(OrgBean.getOrgsFromJsonResult(mAttachActivity, responseInfo.result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WorkLogTypeBean.GET_WORKLOG_LOG_TYPE:
                try {
                    setWorkLogTypeBeans(WorkLogTypeBean.getWorkLogTypesFromJSONResult(mAttachActivity, responseInfo.result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void requestFailure(HttpException exception, String message, int reqCode) {
        // Any failed request hides the progress dialog and shows the failure message.
        DialogUtils.hideDialog(progressDialog);
        ToastManager.showShort(mAttachActivity, message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once. On later calls the cached view is detached
        // from its previous parent so it can be returned again, and init does not run again.
        if (mParentView == null) {
            init();
        } else {
            ViewGroup viewParent = (ViewGroup) mParentView.getParent();
            if (viewParent != null) viewParent.removeAllViews();
        }
        return mParentView;
    }

    private void init() {
        mParentView = LayoutInflater.from(mAttachActivity).inflate(R.layout.fragment_worklogs_layout, null);
        mWebView = (WebView) mParentView.findViewById(R.id.fragment_worklogs_webView);
        mWebView.setWebViewClient(webViewClient);
        WebSettings webSettings = mWebView.getSettings();
        //激活JS
        webSettings.setJavaScriptEnabled(true);
        //设置支持画面缩放
        webSettings.setSupportZoom(true);
        //隐藏原生的缩放按键
        webSettings.setDisplayZoomControls(false);
        //显示缩放按钮
        webSettings.setBuiltInZoomControls(true);
        //设置页面不能横移动。
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置网页适应大小尺寸
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Without a network connection nothing is requested, and nothing in this fragment retries
        // the load.
        if (HttpAgreement.isConnect(mAttachActivity)) {
            //第一步：加载项目列表
            progressDialog.show();
            OrgBean.getInterOrgs(mAttachActivity, httpUtils, callBack);
        } else {
            ToastManager.showShort(mAttachActivity, R.string.network_link_unavailable);
        }
    }

    private void setOrgs(List<OrgBean> orgsFromJsonResult) {
        // An empty project list ends the chain here, so the progress dialog is hidden now instead
        // of after a page load.
        if (ListUtils.isEmpty(orgsFromJsonResult)) {
            DialogUtils.hideDialog(progressDialog);
        } else {
            mOrgBeans.clear();
            mOrgBeans.addAll(orgsFromJsonResult);
            if (!ListUtils.isEmpty(mOrgBeans)) {
                // Each new project list resets the selection to its first entry, which
                // setSelectOrgs then uses to request log types.
                mSelectOrgBean = mOrgBeans.get(0);
            }
            setSelectOrgs();
        }
    }

    private void setSelectOrgs() {
        if (!ListUtils.isEmpty(mOrgBeans)) {
            if (mSelectOrgBean == null) {
                mSelectOrgBean = mOrgBeans.get(0);
            }
            if (mSelectOrgBean != null) {
                WorkLogTypeBean.getInterWorkLogTypes(mAttachActivity, httpUtils, callBack, mSelectOrgBean);
            }
        }
    }

    private void setWorkLogTypeBeans(List<WorkLogTypeBean> list) {
        if (!ListUtils.isEmpty(list)) {
            mWorkLogTypeBeans.clear();
            mWorkLogTypeBeans.addAll(list);
            // The first type becomes the selection. An empty or null list keeps the previous
            // types, and no page is loaded.
            if (!ListUtils.isEmpty(mWorkLogTypeBeans)) {
                mSelectWorkLogTypeBean = mWorkLogTypeBeans.get(0);
            }
            if (mSelectDate != null) {
                //加载webView的模板
                loadDiaryTemplate(DateTool.getTime(mSelectDate, "yyyy-MM-dd"));
            }
        }
    }

    private void loadDiaryTemplate(String date) {
        // The page needs a project, a log type and an attached fragment; if any is missing, the
        // call does nothing. The date arrives already formatted as yyyy-MM-dd.
        if (mSelectOrgBean == null || mSelectWorkLogTypeBean == null || !isAdded()) return;
        String webViewPath = String.format(Locale.CHINA, "http://worklog.example/formLog/orgDailyRecordDetail?orgId=%s&dailyTypeId=" +
                "%s&orgDailyRecordDate=%s", mSelectOrgBean.getId(), mSelectWorkLogTypeBean.getId(), date);
        mWebView.loadUrl(webViewPath);
    }

    /**
     * Both lists must already be loaded, since the filter screen unwraps them and indexes into
     * them. Request code 1 pairs with the check in onActivityResult.
     */
    public void startActivity(Context context) {
        if (HttpAgreement.isConnect(mAttachActivity)) {
            if (ListUtils.isEmpty(mOrgBeans)) {
                ToastManager.showShort(mAttachActivity, "未获取到项目名称列表");
            } else if (ListUtils.isEmpty(mWorkLogTypeBeans)) {
                ToastManager.showShort(mAttachActivity, "未获取到日志类型列表");
            } else {
                Intent intent = new Intent(context, WorkLogsFilterActivity.class);
                intent.putExtra(WorkLogsFilterActivity.EXTRA_ORG, new ListSaveBean<>(mOrgBeans));
                intent.putExtra(WorkLogsFilterActivity.EXTRA_SELECT_INDEX_ARRAY, mSelectIndexArr);
                intent.putExtra(WorkLogsFilterActivity.EXTRA_LOG_TYPE, new ListSaveBean<>(mWorkLogTypeBeans));
                intent.putExtra(WorkLogsFilterActivity.EXTRA_LOG_DATE, DateTool.getTime(mSelectDate, "yyyy-MM-dd"));
                startActivityForResult(intent, 1);
            }
        } else {
            ToastManager.showShort(mAttachActivity, R.string.network_link_unavailable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && !"".equals(data)) {
            OrgBean newSelectOrgBean = (OrgBean) data.getSerializableExtra(WorkLogsFilterActivity.EXTRA_ORG);
            WorkLogTypeBean newSelectTypeBean = (WorkLogTypeBean) data.getSerializableExtra(WorkLogsFilterActivity.EXTRA_LOG_TYPE);
            if (newSelectOrgBean == null || newSelectTypeBean == null) return;
            String newSelectDate = data.getStringExtra(WorkLogsFilterActivity.EXTRA_LOG_DATE);
            // If the project id, type id and date all match the current choice, the page is left
            // as it is; only a change leads to a reload.
            if (newSelectOrgBean.getId().equals(mSelectOrgBean.getId()) && newSelectTypeBean.getId().equals(mSelectWorkLogTypeBean.getId())
                    && newSelectDate.equals(DateTool.getTime(mSelectDate, "yyyy-MM-dd"))) return;
            mSelectOrgBean = newSelectOrgBean;
            // The returned index array is kept so that the next filter screen opens with these
            // positions checked.
            mSelectIndexArr = data.getIntArrayExtra(WorkLogsFilterActivity.EXTRA_SELECT_INDEX_ARRAY);
            mSelectWorkLogTypeBean = newSelectTypeBean;
            mSelectDate = DateTool.parseTime(newSelectDate, "yyyy-MM-dd");
            loadDiaryTemplate(newSelectDate);
        }
    }
}
