/*
 * Lists the projects and people of one scoring project and routes a tap on a row by its status. On
 * each resume it reads the ProjectDetailBean passed under START_SCORE, requests that project's
 * projects and persons and shows a progress dialog. requestSuccess dismisses the dialog, takes the
 * screen title from the role name of an entry whose type is "1", and hands the whole list to the
 * custom list view. A tap reads the entry's struts value: "0" opens the people chooser with the
 * entry, "1" opens the score-situation screen with its recorded id, and "2" only shows a toast.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ProjectDetailBean;
import com.garratia.sun.module.cloudcheck.Bean.StartScoreProjectAndPeopleBean;
import com.garratia.sun.module.cloudcheck.CustomListView.ChoosePeopleAndProjectListView;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import reconstruction.utils.JSONUtils;

/**
 * 开始打分-选择项目或选择人员
 */
public class CloudCheckChoosePeopleAndProjectActivity extends BaseActivityWithCallBack {

    /**
     * Intent extra keys: START_SCORE is read by this screen on resume, and SCOREDOBJECT carries
     * the tapped entry to the people chooser.
     */
    public static final String START_SCORE = "startScore";
    public static final String SCOREDOBJECT = "scoredObject";

    /**
     * Status codes compared with the entry's struts string in accordStrutsPerformOptions; the
     * switch matches them by string equality, not as numbers.
     */
    public static final String UNSCORE = "0";  // 选择被打分人员
    public static final String SCORED_BY_SELF = "1";   // 查看打分情况
    public static final String SCORED_BY_OTHER = "2";  // 其他专家正在打分中

    private ChoosePeopleAndProjectListView startScoreList;
    protected ImageView noDataHint;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_start_score_choose_project_or_people_layout);
    }

    @Override
    public void initVariable() {

    }

    @Override
    public void initBodyView() {
        initChoosePeopleAndProjectView();
    }

    @Override
    public void initNetRequest() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than at creation, so the list is requested again each time this
        // screen returns to the front, for example after coming back from the people chooser. The
        // START_SCORE extra must be present, because its project id is read at once.
        ProjectDetailBean projectDetailBean = (ProjectDetailBean) getIntent().getSerializableExtra(START_SCORE);
        http.getProjectAndPersons(projectDetailBean.getProjectId());
        showCustomProgressDialog();
    }

    /**
     * 选择人员和项目视图
     */
    public void initChoosePeopleAndProjectView(){
        noDataHint = (ImageView) findViewById(R.id.cloud_check_nodatahint);
        startScoreList = (ChoosePeopleAndProjectListView) findViewById(R.id.start_score_list);
        // The hint image is shown in place of the list while the adapter holds no rows, e.g.
        // before the first response or after an empty one.
        startScoreList.setEmptyView(noDataHint);
        startScoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startScoreListItemClick(parent,view,position,id);
            }
        });
    }

    /**
     * 打分项目和人员选择列表点击事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void startScoreListItemClick(AdapterView<?> parent, View view, int position, long id){
        // The adapter can be null before any data has been set, so taps that come before the first
        // response do nothing.
        ListAdapter adapter = startScoreList.getAdapter();
        if (adapter != null){
            StartScoreProjectAndPeopleBean projectAndPeopleBean = (StartScoreProjectAndPeopleBean) adapter.getItem(position);
            if (projectAndPeopleBean != null){
                String struts = projectAndPeopleBean.getStruts();
                // Entries with a null or empty status are skipped; values other than the three
                // codes reach the default branch and also do nothing.
                if (!TextUtils.isEmpty(struts)){
                    accordStrutsPerformOptions(struts,projectAndPeopleBean);
                }
            }
        }
    }

    /**
     * 根据的struts，执行相应的操作:
     * struts值	状态
     * 0		选择被打分人员
     * 1		查看打分情况
     * 2		其他专家正在打分中
     * @param struts
     */
    public void accordStrutsPerformOptions(String struts,StartScoreProjectAndPeopleBean projectAndPeopleBean){
        switch (struts) {
            case UNSCORE:
                Intent unScoreIntent = new Intent(this,CloudCheckChoosePeople.class);
                unScoreIntent.putExtra(SCOREDOBJECT, projectAndPeopleBean);
                startActivity(unScoreIntent);
                break;
            case SCORED_BY_SELF:
                Intent scoredIntent = new Intent(this,CloudCheckLookScoreSituation.class);
                // Only the recorded id goes to the score-situation screen, under the literal key
                // "recordedId", not the whole entry.
                scoredIntent.putExtra("recordedId",projectAndPeopleBean.getRecordedId());
                startActivity(scoredIntent);
                break;
            case SCORED_BY_OTHER:
                ToastManager.showShort(this,"其他专家正在打分中");
                break;
            default:
                break;
        }
    }

    @Override
    public void requestFailure(HttpException arg0, String arg1, int requestCode) {
        // The dialog is dismissed before the message is shown, so it does not stay up after a
        // failed request; the text comes from JSONUtils.handleOtherResult.
        customProgressDialog.dismiss();
       String str =  JSONUtils.handleOtherResult(arg0);
        ToastManager.showShort(this,str);
    }

    @Override
    public void requestSuccess(ResponseInfo<String> arg0, int requestCode) {
        customProgressDialog.dismiss();
        // A null parse result leaves the list as it was and keeps the title unchanged.
        ArrayList<StartScoreProjectAndPeopleBean> startProjectData = StartScoreProjectAndPeopleBean.getProjectAndPersons(arg0.result);
        if (startProjectData != null){
          for (int i = 0; i < startProjectData.size(); i++){
              StartScoreProjectAndPeopleBean projectAndPeopleBean = startProjectData.get(i);
              // Every entry is checked, so when several have type "1" the last one's role name is
              // the title that remains. Each entry's type must be non-null for this comparison.
              if (projectAndPeopleBean.getType().equals("1")){
                  setTitle(projectAndPeopleBean.getRoleName());
              }
          }
            startScoreList.setData(startProjectData);
        }

    }
}
