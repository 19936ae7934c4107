/*
 * Lets the user choose a project, a log type and a date to filter work logs, then hands the
 * choices back to the caller as an activity result. onCreate reads both candidate lists, the date
 * and an optional index pair from the starting intent, and marks the preselected entries. Each of
 * the three text views opens either a bottom list dialog or a date picker. Picking a new project
 * fetches that project's log types over HTTP, and the callback replaces the type list and resets
 * the type choice to the first entry. The title's right button returns the chosen beans, the date
 * and the index pair with RESULT_OK, while going back returns RESULT_CANCELED.
 */
package reconstruction.controller.main.index.worklog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import reconstruction.controller.main.index.worklog.view.WorkLogsFilterPopListView;
import reconstruction.controller.shared.BaseActivity;
import reconstruction.model.main.index.worklog.OrgBean;
import reconstruction.model.main.index.worklog.WorkLogTypeBean;
import reconstruction.utils.DateTool;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.ListSaveBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.view.CustomProgressDialog;

public class WorkLogsFilterActivity extends BaseActivity {
    public static final String EXTRA_ORG = "EXTRA_ORG";
    public static final String EXTRA_LOG_TYPE = "EXTRA_LOG_TYPE";
    public static final String EXTRA_LOG_DATE = "EXTRA_LOG_DATE";
    /**
     * Key for the int pair that remembers list positions: index 0 holds the project position and
     * index 1 the log type position.
     */
    public static final String EXTRA_SELECT_INDEX_ARRAY = "EXTRA_SELECT_INDEX_ARRAY";
    private Dialog mProjectTypeDialog;
    private DatePickerDialog mDateSelectDialog;
    private TextView mSelectDateTV, mProjectNameTV, mLogTypeTV;

    /** 选择的日志日期 */
    private String mSelectDate;

    /** 所有项目列表 */
    private List<OrgBean> mOrgBeanList;

    /** 所有日志类型列表 */
    private List<WorkLogTypeBean> mWorkLogTypeList;

    private WorkLogTypeBean mSelectWorkLogTypeBean; //记录用户选择的日志类型
    private OrgBean mSelectOrgBean; //记录用户选择的项目名称
    private int[] selectIndexs; //记录用户选择index集

    private CustomProgressDialog mProgressDialog;
    /**
     * Handles the log-type request started by updateProjectTV. The progress dialog is hidden on
     * both outcomes, and a JSON parse error only prints a trace, which leaves the current types in
     * place.
     */
    private CallBack<String> callBack = new CallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            super.onSuccess(responseInfo);
            DialogUtils.hideDialog(mProgressDialog);
            switch (requestCode) {
                case WorkLogTypeBean.GET_WORKLOG_LOG_TYPE:
                    try {
                        setWorkLogTypeBeans(WorkLogTypeBean.getWorkLogTypesFromJSONResult(WorkLogsFilterActivity.this, responseInfo.result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            super.onFailure(exception, message);
            DialogUtils.hideDialog(mProgressDialog);
            ToastManager.showShort(WorkLogsFilterActivity.this, R.string.load_logType_failure);
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mParentView = LayoutInflater.from(this).inflate(R.layout.activity_worklogs_filter_layout, null);
        setContentView(mParentView);
        setTitle(R.string.filter);
        addTitleRightButton(R.string.determine).setOnClickListener(this);
        mSelectDateTV = (TextView) findViewById(R.id.activity_worklogs_filter_date);
        mProjectNameTV = (TextView) findViewById(R.id.activity_worklogs_filter_projectName);
        mLogTypeTV = (TextView) findViewById(R.id.activity_worklogs_filter_logType);

        Intent intent = getIntent();
        // Both list extras are expected to hold ListSaveBean wrappers; if either extra is missing,
        // the null cast makes getList throw here.
        mOrgBeanList = ((ListSaveBean<OrgBean>)intent.getSerializableExtra(EXTRA_ORG)).getList();
        mWorkLogTypeList = ((ListSaveBean<WorkLogTypeBean>)intent.getSerializableExtra(EXTRA_LOG_TYPE)).getList();
        selectIndexs = intent.getIntArrayExtra(EXTRA_SELECT_INDEX_ARRAY);
        if (!ListUtils.isEmpty(mOrgBeanList)) {
            // Without an index array the first entry is preselected. With one, position 0 picks
            // the project and position 1 the log type, so the caller's indexes must fall within
            // each list's size.
            mSelectOrgBean = mOrgBeanList.get(selectIndexs == null ? 0: selectIndexs[0]);
            mSelectOrgBean.setIsSelect(true);
        }
        if (!ListUtils.isEmpty(mWorkLogTypeList)) {
            mSelectWorkLogTypeBean = mWorkLogTypeList.get(selectIndexs == null ? 0: selectIndexs[1]);
            mSelectWorkLogTypeBean.setIsSelect(true);
        }
        // The default array is created only after both lookups, so the null checks above still
        // choose index 0. From here on selectIndexs is never null, and the dialogs can write into
        // it.
        if (selectIndexs == null) {
            selectIndexs = new int[2];
        }
        // The date must arrive in yyyy-MM-dd form, because showDateDialog parses it with that
        // pattern.
        mSelectDate = intent.getStringExtra(EXTRA_LOG_DATE);

        mProgressDialog = DialogUtils.getProgressDialog(this, getString(R.string.being_load), true, false);
        mSelectDateTV.setText(getString(R.string.log_date, mSelectDate));
        mProjectNameTV.setText(getString(R.string.project_name,
                mSelectOrgBean == null ? null : mSelectOrgBean.getName()));
        updateLogTypeTV();

        mProjectNameTV.setOnClickListener(this);
        mSelectDateTV.setOnClickListener(this);
        mLogTypeTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.activity_worklogs_filter_projectName:
                showProjectDialog(view);
                break;
            case R.id.activity_worklogs_filter_logType:
                showTypeDialog(view);
                break;
            case R.id.activity_worklogs_filter_date:
                showDateDialog(view);
                break;
        }
    }

    @Override
    protected void backToPreviousView() {
        setResult(RESULT_CANCELED);
        super.backToPreviousView();
    }

    /**
     * Returns the current selections even when the user changed nothing; the caller compares ids
     * and the date to decide whether anything needs reloading.
     */
    @Override
    protected void onTitleRightButtonClick(View view) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LOG_TYPE, mSelectWorkLogTypeBean);
        intent.putExtra(EXTRA_ORG, mSelectOrgBean);
        intent.putExtra(EXTRA_LOG_DATE, mSelectDate);
        intent.putExtra(EXTRA_SELECT_INDEX_ARRAY, selectIndexs);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void showDateDialog(View view) {
        // The picker is built once and seeded from mSelectDate, and later openings reuse it, so it
        // keeps whatever day was picked last. Calendar months start at 0, the same base that
        // DatePicker.updateDate expects, so no offset is applied.
        if (mDateSelectDialog == null) {
            mDateSelectDialog = DialogUtils.getDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picked day is stored in the same yyyy-MM-dd form that is returned to the
                    // caller and that was parsed when the picker was seeded.
                    mSelectDate = DateTool.getTime(DateTool.getDate(view), "yyyy-MM-dd");
                    mSelectDateTV.setText(getString(R.string.log_date, mSelectDate));
                }
            });
            Date date = DateTool.parseTime(mSelectDate, "yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(date);
            mDateSelectDialog.getDatePicker().updateDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        mDateSelectDialog.show();
    }

    public void showProjectDialog(View view) {
        // With no projects, a toast explains why and no dialog opens; the log-type dialog below
        // returns silently in the same case.
        if (ListUtils.isEmpty(mOrgBeanList)) {
            Toast.makeText(this, R.string.not_join_project, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both list dialogs share mProjectTypeDialog. Each listener dismisses the dialog just
        // created, because the field is reassigned here before any item can be clicked.
        mProjectTypeDialog = showDialog("请选择项目名称", mOrgBeanList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((WorkLogsFilterPopListView) parent).updateCheckState(position);
                // Choosing a project also starts a fresh log-type load through updateProjectTV,
                // and when that load succeeds, selectIndexs[1] is reset to 0.
                selectIndexs[0] = position;
                mSelectOrgBean = mOrgBeanList.get(position);
                updateProjectTV();
                mProjectTypeDialog.dismiss();
            }
        });
    }

    public void showTypeDialog(View view) {
        if (ListUtils.isEmpty(mWorkLogTypeList)) return;
        mProjectTypeDialog = showDialog("请选择日志类型", mWorkLogTypeList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((WorkLogsFilterPopListView) parent).updateCheckState(position);
                mSelectWorkLogTypeBean = mWorkLogTypeList.get(position);
                selectIndexs[1] = position;
                updateLogTypeTV();
                mProjectTypeDialog.dismiss();
            }
        });
    }

    /**
     * Builds a bottom-anchored dialog as wide as the screen and half its height; for example, a
     * 1920-pixel-tall screen gives a 960-pixel dialog. It can be closed with back or an outside
     * tap, and it is already showing when returned.
     */
    private Dialog showDialog(String title, List<?> list, AdapterView.OnItemClickListener listener) {
        View layoutView = LayoutInflater.from(this).inflate(R.layout.popwindow_worklogs_filter_layout, null);
        TextView titleNameTV = (TextView) layoutView.findViewById(R.id.popwindow_worklogs_filter_title);
        WorkLogsFilterPopListView listView = (WorkLogsFilterPopListView) layoutView
                .findViewById(R.id.popwindow_worklogs_filter_listView);
        listView.setList(list);
        titleNameTV.setText(title);
        listView.setOnItemClickListener(listener);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialog.setContentView(layoutView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = DeviceUtils.getDeviceWid(this);
        params.height = DeviceUtils.getDeviceHei(this) / 2;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }

    /**
     * The progress dialog is shown before the request so that callBack can hide it on either
     * success or failure.
     */
    private void updateProjectTV() {
        if (mSelectOrgBean != null) {
            mProjectNameTV.setText(getString(R.string.project_name, mSelectOrgBean.getName()));
            mProgressDialog.show();
            WorkLogTypeBean.getInterWorkLogTypes(this, mHttpUtils, callBack, mSelectOrgBean);
        }
    }

    private void setWorkLogTypeBeans(List<WorkLogTypeBean> list) {
        // An empty or null result leaves the previous types and selection unchanged. Otherwise the
        // list is refilled in place, and the first type becomes the selection, which keeps index 1
        // at 0 in step.
        if (!ListUtils.isEmpty(list)) {
            mWorkLogTypeList.clear();
            mWorkLogTypeList.addAll(list);
            if (!ListUtils.isEmpty(mWorkLogTypeList)) {
                selectIndexs[1] = 0;
                mSelectWorkLogTypeBean = mWorkLogTypeList.get(0);
                updateLogTypeTV();
            }
        }
    }

    /**
     * A null selection still updates the label, with null passed as the format argument.
     */
    private void updateLogTypeTV() {
        mLogTypeTV.setText(getString(R.string.log_type,
                mSelectWorkLogTypeBean == null ? null : mSelectWorkLogTypeBean.getName()));
    }
}
