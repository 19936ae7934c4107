/*
 * Lets the user tick unscored score items of one expert and passes the ticked ones on to the
 * people-distribution screen. The ExpertListBean and recorded id from the intent drive a request
 * for the expert's score items, and the reply fills an expandable list shown with checkboxes. A
 * tap on a child row flips that child's isCheck flag in the list's own data. The title-right
 * button gathers each checked child across all groups, sends them with the recorded id and expert
 * to CloudCheckDistributionPeople, and closes this screen.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;
import com.garratia.sun.module.cloudcheck.CustomListView.UnScoreExpandableListView;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 分配未打分项
 *
 */
public class CloudCheckDistributionItem extends BaseActivityWithCallBack {

    private UnScoreExpandableListView unScoreList;
    private ExpertListBean expertBean;
    private String recordedId;
    /**
     * Cleared and refilled by getChidlCheckBean on each button press; only child items go into it,
     * never group items.
     */
    private ArrayList<ScoreItemListBean> distributionBeanList = new ArrayList<>();

    @Override
    public void setContentView() {
        setContentView(R.layout.fragment_cloud_check_unscore_layout);
    }

    @Override
    public void initVariable() {
        getTranferParams();
    }

    @Override
    public void initBodyView() {
        addTitleRightButton("分配");
        setTitle("分配指标");
        initUnScoreListView();
    }

    @Override
    public void initNetRequest() {
        http.getScoreItemList(expertBean.getUserName(),recordedId,"0");
        showCustomProgressDialog();
    }

    /**
     * 获取传递过来的数据
     */
    public void getTranferParams(){
        // The expert arrives as a Parcelable and the recorded id as a string; both are needed by
        // the request and again by the next screen.
        expertBean = (ExpertListBean) getIntent().getParcelableExtra("expertBean");
        recordedId = getIntent().getStringExtra("recordedId");
    }

    public void initUnScoreListView(){
        unScoreList = (UnScoreExpandableListView) findViewById(R.id.unscore_expandable_list);
        ImageView noDataHint = (ImageView) findViewById(R.id.cloud_check_nodatahint);
        // Checkboxes are shown for selection and the bottom image is hidden on this screen.
        unScoreList.isShowCheckBox(true);
        unScoreList.isShowBottomImage(false);
        unScoreList.setEmptyView(noDataHint);
        unScoreList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The box still shows its state from before the tap, so the child is set to the
                // opposite: an unticked box (false) makes the child true. The box itself is not
                // changed here; refreshAdapter redraws the rows from the beans.
                CheckBox head = (CheckBox) v.findViewById(R.id.choose_head);
                ScoreItemListBean childBean = unScoreList.getScoreList().get(groupPosition).getSonList().get(childPosition);
                childBean.setIsCheck(!head.isChecked());

                // When the box was ticked, the child is being unticked, so the group's own flag is
                // cleared as well, and the group is not left marked once one of its children is
                // unticked.
                if (head.isChecked()){
                    ScoreItemListBean parentGroupBean = unScoreList.getScoreList().get(groupPosition);
                    parentGroupBean.setIsCheck(false);
                }
                unScoreList.refreshAdapter();
                // Returning false leaves the click unconsumed, so ExpandableListView still runs
                // its default handling for the child click.
                return false;
            }
        });
    }

    @Override
    protected void onTitleRightButtonClick(View v) {
        super.onTitleRightButtonClick(v);
        getChidlCheckBean();
        // An empty selection shows a toast and stays on this screen; otherwise the next screen
        // starts and this one finishes, so pressing back there skips this list.
        if (distributionBeanList.size() > 0){
            Intent intent = new Intent(this,CloudCheckDistributionPeople.class);
            intent.putExtra("recordedId",recordedId);
            // putParcelableArrayListExtra requires ScoreItemListBean to be Parcelable; the next
            // screen reads the list back under the same "item" key.
            intent.putParcelableArrayListExtra("item",distributionBeanList);
            intent.putExtra("expertBean",expertBean);
            startActivity(intent);
            finish();
        }else{
            ToastManager.showShort(this,"请选择要分配的未打分项");
        }

    }

    /**
     * 获取子条目的CheckBox数据
     */
    public void getChidlCheckBean(){
        distributionBeanList.clear();
        ArrayList<ScoreItemListBean> scoreList = unScoreList.getScoreList();
        // Walks each group's sonList and ignores the group flags. For example, groups A{a1 ticked,
        // a2} and B{b1 ticked} give [a1, b1].
        for (ScoreItemListBean groupBean : scoreList){
            ArrayList<ScoreItemListBean> sonBeans = groupBean.getSonList();
            for (ScoreItemListBean childBean : sonBeans){
                if (childBean.isCheck()){
                    distributionBeanList.add(childBean);
                }
            }
        }
    }

    @Override
    public void requestFailure(HttpException arg0, String arg1, int requestCode) {
        customProgressDialog.dismiss();
       String str =  JSONUtils.handleOtherResult(arg0);
        ToastManager.showShort(this,str);
    }

    @Override
    public void requestSuccess(ResponseInfo<String> arg0, int requestCode) {
        customProgressDialog.dismiss();
        JSONObject jsonObject = JSONUtils.getJsonObject(arg0.result);
        if (jsonObject == null){
            ToastManager.showShort(this,"返回数据异常");
        }else{
            ArrayList<ScoreItemListBean> scoreItemList = ScoreItemListBean.getScoreItemList(jsonObject);
            // The parsed items replace the whole list, so any ticks made before a new reply
            // arrives are lost.
            unScoreList.setData(scoreItemList);
        }

    }
}
