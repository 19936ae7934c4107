/*
 * Shows a two-level list of scoring projects in either live or history mode, picked by the
 * "scoreType" intent extra. Each time the screen resumes it asks the server for the list and shows
 * a progress dialog, which both callbacks close. A successful response is parsed into
 * LiveScoreOrHistoryScoreBean objects and bound to the expandable list. Tapping a child that has a
 * check id opens one of two detail screens, chosen by that child's status. The search button opens
 * CloudCheckSearchActivity and passes the current mode along.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.LiveScoreOrHistoryScoreBean;
import com.garratia.sun.module.cloudcheck.CustomListView.LiveScoreExpandableListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class CloudCheckScoreLiveOrHistory extends BaseActivityWithCallBack {
    /**
     * Found and filled only inside initExpandableList, so it stays null until the first successful
     * response.
     */
    private LiveScoreExpandableListView expandableListView;

    /**
     * The two values accepted in the "scoreType" extra; the chosen one is also sent to the search
     * screen as "from".
     */
    public static final int LIVE_SCORE=1;
    public static final int HISTORY_SCORE=2;

    public int scoreType;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_score_live_or_history);
    }

    @Override
    public void initVariable() {
        // A missing extra falls back to LIVE_SCORE.
        scoreType=getIntent().getIntExtra("scoreType",LIVE_SCORE);
    }

    @Override
    public void initBodyView() {
        setScoreTitle(scoreType);
        TextView search= (TextView) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CloudCheckScoreLiveOrHistory.this,CloudCheckSearchActivity.class);
                intent.putExtra("from",scoreType);
                startActivity(intent);
            }
        });
    }

    public void setScoreTitle(int whichTitle){
        // Any value other than the two constants leaves the title as it was.
        switch (whichTitle){
            case LIVE_SCORE:
                setTitle("现场打分");
                break;
            case HISTORY_SCORE:
                setTitle("历史打分");
                break;
        }
    }

    @Override
    public void initNetRequest() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here refreshes the list every time the user comes back from a child screen;
        // initNetRequest sends nothing, so this is the only place the list is requested.
        requestServer();
    }
    public void requestServer(){
        http.getLiveOrHistoryScore(scoreType,null);
        // Closed in both requestSuccess and requestFailure.
        showCustomProgressDialog();
    }

    @Override
    public void requestFailure(HttpException error, String msg,int requestCode) {
        customProgressDialog.dismiss();
        String result=JSONUtils.handleOtherResult(error);
        ToastManager.showShort(this,result);
    }

    @Override
    public void requestSuccess(ResponseInfo<String> responseInfo,int requestCode) {
        customProgressDialog.dismiss();
        switch (requestCode){
            // This is the only request code handled; any other success just closes the dialog.
            case CloudCheckHttp.OBTAIN_LIVESCORE_OR_HISTORYSCORE:
                JSONObject scoreJson=JSONUtils.getJsonObject(responseInfo.result);
                // A body that does not parse to a JSON object shows a toast and leaves the current
                // list as it is.
                if(scoreJson==null){
                    ToastManager.showShort(CloudCheckScoreLiveOrHistory.this,"获取数据失败");
                    break;
                }
                ArrayList<LiveScoreOrHistoryScoreBean> projectArrayList=LiveScoreOrHistoryScoreBean.getLiveOrHistoryScore(scoreJson);
                initExpandableList(projectArrayList);
                break;
        }

    }
    public void initExpandableList(ArrayList<LiveScoreOrHistoryScoreBean> projectArrayList){
        // Runs on every successful load, so the view lookup, data and click listener are all set
        // again each time.
        expandableListView= (LiveScoreExpandableListView) findViewById(R.id.live_score_expandable);
        // Passing null removes the default expand/collapse arrow from group rows.
        expandableListView.setGroupIndicator(null);
        expandableListView.setData(projectArrayList);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Stays false unless navigation happens, so the list only treats the click as
                // consumed when a new screen opens.
                boolean flag=false;
                ExpandableListAdapter expandableListAdapter=CloudCheckScoreLiveOrHistory.this.expandableListView.getExpandableListAdapter();
                if(expandableListAdapter!=null){
                    LiveScoreOrHistoryScoreBean childBean= (LiveScoreOrHistoryScoreBean) expandableListAdapter.getChild(groupPosition,childPosition);
                    // A child with a null or empty check id is not linked to any indicator; it
                    // shows a toast and nothing opens.
                    if(TextUtils.isEmpty(childBean.getChekId())){
                        ToastManager.showShort(CloudCheckScoreLiveOrHistory.this,"指标未绑定");
                    }else {
                        accordScoreTypeStartActivity(childBean);
                        flag=true;
                    }

                }

                return flag;
            }
        });
    }
    public void accordScoreTypeStartActivity(LiveScoreOrHistoryScoreBean chooseBean){
        if(chooseBean!=null){
            // Both modes route the same way. The status string is parsed to an int. Above 1, for
            // example "2", opens the leader view with the project name and recordedId. At 1 or
            // below, it opens the score-situation screen with recordedId only. A status that is
            // not a number throws NumberFormatException.
            switch (scoreType){
                case LIVE_SCORE:
                    int status=Integer.valueOf(chooseBean.getStatus());
                    if(status>1){
                        Intent lookReport=new Intent(this,CloudCheckExpertLeaderLookOtherExpertScore.class);
                        lookReport.putExtra("title",chooseBean.getProjectName());
                        lookReport.putExtra("recordedId",chooseBean.getChekId());
                        startActivity(lookReport);
                    }else{
                        Intent liveIntent=new Intent(this,CloudCheckLookScoreSituation.class);
                        liveIntent.putExtra("recordedId",chooseBean.getChekId());
                        startActivity(liveIntent);
                    }
                    break;
                case HISTORY_SCORE:

                    int status2=Integer.valueOf(chooseBean.getStatus());
                    if(status2>1){
                        Intent historyIntent=new Intent(this,CloudCheckExpertLeaderLookOtherExpertScore.class);
                        historyIntent.putExtra("title",chooseBean.getProjectName());
                        historyIntent.putExtra("recordedId",chooseBean.getChekId());
                        startActivity(historyIntent);
                    }else{
                        Intent sacoreIntent=new Intent(this,CloudCheckLookScoreSituation.class);
                        sacoreIntent.putExtra("recordedId",chooseBean.getChekId());
                        startActivity(sacoreIntent);
                    }
                    break;
            }
        }
    }
}
