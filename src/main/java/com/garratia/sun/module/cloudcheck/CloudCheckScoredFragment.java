/*
 * A fragment that shows scoring results for one record in one of two modes set by its arguments. A
 * group leader sees a list of experts, and tapping one opens CloudCheckScoreActivity for that
 * expert. Any other user sees an expandable list of score items, and tapping an item opens
 * CloudCheckScoreDetail. Every onResume sends the request for the current mode and raises
 * isLoading, and both callbacks clear it. The index-list response also reports a commit decision
 * to a CloudCheckLookScoreSituation host and stores the unscored count for getUnScoreCount.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;
import com.garratia.sun.module.cloudcheck.CustomListView.ChooseViewScoredSituationListView;
import com.garratia.sun.module.cloudcheck.CustomListView.ScoredExpandableListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;

public class CloudCheckScoredFragment extends BaseFragmentWithCallBack {
    /**
     * Id of the record being viewed; forwarded in every request and in every intent this fragment
     * starts.
     */
    private String recordedId;
    private ChooseViewScoredSituationListView leaderLookOther;
    public static final String CHOOSE_EXPERT = "expert";
    /**
     * True from the moment a request is sent until either callback runs; it decides whether the
     * dialog is closed and whether isShowLoadingDialog shows it.
     */
    private boolean isLoading = false;
    private boolean expertGroupLeader;
    /**
     * Set only when a leader taps an expert row; the child-click handler adds a "username" extra
     * only when it is non-null.
     */
    private ExpertListBean expertListBean;
    private boolean isShowCheckBox;
    private Button lookReportButton;
    private ScoredExpandableListView scoredExpandableList;
    /**
     * Last unscored count parsed from the index-list response; null until that response first
     * succeeds.
     */
    private String unScoreCount;
    private boolean isShowLookReportBtn;

    //传递参数至fragment
    public static CloudCheckScoredFragment getInstance(boolean expertGroupLeader, boolean isShowCheckBox, String recordedId,boolean isShowLookReportButton) {
        // These bundle keys must match the ones read in getTransmitParams.
        CloudCheckScoredFragment cloudCheckScoredFragment = new CloudCheckScoredFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("expertGroupLeader", expertGroupLeader);
        bundle.putBoolean("isShowCheckBox", isShowCheckBox);
        bundle.putBoolean("isShowLookReportButton",isShowLookReportButton);
        bundle.putString("recordedId", recordedId);
        cloudCheckScoredFragment.setArguments(bundle);
        return cloudCheckScoredFragment;
    }

    @Override
    public void requestFailure(HttpException error, String msg, int requestCode) {
        // The dialog is closed only if a load was pending and the dialog exists; the flag is
        // cleared either way.
        if (isLoading && customProgressDialog != null) {
            customProgressDialog.dismiss();
        }
        isLoading = false;
        String result = JSONUtils.handleOtherResult(error);
        ToastManager.showShort(getActivity(), result);
    }

    @Override
    public void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
        if (isLoading && customProgressDialog != null) {
            customProgressDialog.dismiss();
        }
        isLoading = false;
        switch (requestCode) {
            case CloudCheckHttp.CLOUD_CHECK_EXPERT_LEADER_LOOK_OTHER_PEOPLE_SCORE_RECORD_REQUEST_CODE:
                // Leader mode: the raw body is parsed straight into the expert list shown in
                // leaderLookOther.
                ArrayList<ExpertListBean> expertList = ExpertListBean.getExpertList(responseInfo.result.toString());
                leaderLookOther.setData(expertList);
                break;
            case CloudCheckHttp.CLOUD_CHECK_GET_INDEX_LIST_REQUEST_CODE:
                JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result.toString());
                // A null here means the body was not a JSON object, which shows a toast and leaves
                // both lists unchanged.
                if (jsonObject != null) {
                    ArrayList<ScoreItemListBean> arrayList = ScoreItemListBean.getScoreItemList(jsonObject);
                    unScoreCount = ScoreItemListBean.getUnScoreCount(jsonObject);
                    ScoreItemListBean.getTargetName(jsonObject);
                    int unSubmitNum = ScoreItemListBean.getUnSubmitNum(jsonObject);
                    int status = ScoreItemListBean.getCommitStatus(jsonObject);
                    // The host gets false only when unsubmitted items remain and the commit status
                    // is below 2. For example, unSubmitNum 3 with status 1 gives false, while
                    // unSubmitNum 0, or status 2, gives true.
                    if (unSubmitNum > 0 && status < 2) {
                        // Only a CloudCheckLookScoreSituation host is told; any other host skips
                        // this step.
                        if (getActivity() instanceof CloudCheckLookScoreSituation) {
                            ((CloudCheckLookScoreSituation) getActivity()).removeCommitButton(false);
                        }
                    } else {
                        if (getActivity() instanceof CloudCheckLookScoreSituation) {
                            ((CloudCheckLookScoreSituation) getActivity()).removeCommitButton(true);
                        }
                    }
                    // A null list keeps the previous data. A non-empty list has its first group
                    // opened so items are visible at once.
                    if (arrayList != null) {
                        scoredExpandableList.setData(arrayList);
                        if (arrayList.size() > 0) {
                            scoredExpandableList.expandGroup(0);
                        }

                    }
                    if (arrayList != null && arrayList.size() == 0) {
                    }
                } else {
                    ToastManager.showShort(getActivity(), "返回数据异常");
                }
                break;
        }
    }

    @Override
    public void getTransmitParams() {
        // Relies on the fragment having been built through getInstance; without arguments,
        // getArguments() returns null and these reads fail.
        expertGroupLeader = getArguments().getBoolean("expertGroupLeader");
        isShowCheckBox = getArguments().getBoolean("isShowCheckBox");
        isShowLookReportBtn=getArguments().getBoolean("isShowLookReportButton");
        recordedId = getArguments().getString("recordedId");
    }

    @Override
    public View initBodyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists share one no-data image as their empty view, and only one list is visible at
        // a time.
        View view = inflater.inflate(R.layout.fragment_cloud_check_scored_layout, null);
        leaderLookOther = (ChooseViewScoredSituationListView) view.findViewById(R.id.leader_look_other);
        lookReportButton = (Button) view.findViewById(R.id.report_button);
        scoredExpandableList = (ScoredExpandableListView) view.findViewById(R.id.scored_expandable_list);
        ImageView noDataHint = (ImageView) view.findViewById(R.id.cloud_check_nodatahint);
        leaderLookOther.setEmptyView(noDataHint);
        scoredExpandableList.setEmptyView(noDataHint);
        return view;
    }

    @Override
    public void initInstallView() {
        // Leader mode shows the expert list, and the report button appears only when the caller
        // asked for it.
        if (expertGroupLeader) {
            if(isShowLookReportBtn){
                lookReportButton.setVisibility(View.VISIBLE);
            }else{
                lookReportButton.setVisibility(View.GONE);
            }
            showFirstHideTwo(leaderLookOther, scoredExpandableList);
            leaderLookOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The chosen expert is kept in the field and also sent to the scoring screen,
                    // together with the mode flags.
                    CloudCheckScoredFragment.this.expertListBean = (ExpertListBean) adapterView.getAdapter().getItem(position);
                    Intent intent = new Intent(getActivity(), CloudCheckScoreActivity.class);
                    intent.putExtra("recordedId", recordedId);
                    intent.putExtra(CHOOSE_EXPERT, expertListBean);
                    intent.putExtra("expertGroupLeader", expertGroupLeader);
                    intent.putExtra("isShowCheckBox", isShowCheckBox);
                    startActivity(intent);
                }
            });
        } else {
            showExpandableListView();
        }
        // Attached in both modes, although showExpandableListView hides the button in the
        // non-leader mode.
        lookReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lookReportClick();
            }
        });
    }

    @Override
    public void initNetRequest() {
        // A leader asks for the other experts' score records. Anyone else asks for the index list,
        // using the stored membership number and the fixed argument "1".
        if (expertGroupLeader) {
            http.getOtherExpertScoreRecord(recordedId);
        } else {
            http.getScoreItemList(SPAgreement.getInstance(getActivity()).getMembershipNum(), recordedId, "1");
        }
        // Raised after the request is sent, so whichever callback fires next knows to close the
        // dialog.
        isLoading = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the request again on every resume, so scores changed on child screens appear when
        // the user returns.
        initNetRequest();
    }

    public void lookReportClick() {
        Intent intent = new Intent(getActivity(), CloudCheckHistoryScoreVerify.class);
        intent.putExtra("recordedId", recordedId);
        startActivity(intent);
    }

    public void showExpandableListView() {
        lookReportButton.setVisibility(View.GONE);
        showFirstHideTwo(scoredExpandableList, leaderLookOther);
        // Passes the checkbox flag from the arguments on to the list.
        scoredExpandableList.isShowCheckBox(isShowCheckBox);
        scoredExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ExpandableListAdapter expandableListAdapter = scoredExpandableList.getExpandableListAdapter();
                ScoreItemListBean bean = (ScoreItemListBean) expandableListAdapter.getChild(groupPosition, childPosition);
                // A null child shows a toast and opens nothing.
                if (bean == null) {
                    ToastManager.showShort(getActivity(), "数据错误");
                    return false;
                }
                Intent intent = new Intent(getActivity(), CloudCheckScoreDetail.class);
                intent.putExtra("indexId", bean.getIndexId());
                if (expertListBean != null) {
                    intent.putExtra("username", expertListBean.getPersonId());
                }
                intent.putExtra("recordedId", recordedId);
                startActivity(intent);
                // Returns false on every path, so the click is never marked as consumed.
                return false;
            }
        });
    }

    /**
     * Makes the first view visible and hides the second, switching between the expert list and the
     * score-item list.
     */
    public void showFirstHideTwo(View showView, View hideView) {
        showView.setVisibility(View.VISIBLE);
        hideView.setVisibility(View.GONE);
    }

    /**
     * Shows the dialog only while a request is pending; either callback clears the flag, so this
     * has an effect only before a response arrives.
     */
    public void isShowLoadingDialog() {
        if (isLoading) {
            showCustomProgressDialog();
        }
    }

    /**
     * Returns null in leader mode and before the first index-list success, because only that
     * response sets the value.
     */
    public String getUnScoreCount() {
        return unScoreCount;

    }
}
