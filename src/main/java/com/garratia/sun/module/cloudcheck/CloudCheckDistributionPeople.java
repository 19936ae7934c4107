/*
 * Assigns the score items chosen on the previous screen to one expert. On start it loads the group
 * members for the recorded id into a single-choice list; a name search replaces that list with the
 * results. A tap on a row marks that row's bean as checked and clears all the others. The
 * title-right button takes the checked expert's person id, joins the items' index ids into one
 * string and sends it with the original expert's person id and the recorded id. requestSuccess
 * branches on the request code to refill the list or to report the allocation and close the
 * screen.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;
import com.garratia.sun.module.cloudcheck.CustomListView.DistributionIndexToPeopleListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 分配项给内部专家（打分项功能）
 *
 */
public class CloudCheckDistributionPeople extends BaseActivityWithCallBack {

    private DistributionIndexToPeopleListView expandable_list; // 人员列表
    /**
     * Items carried in the "item" extra; only their index ids are used, when the allocation
     * request is built.
     */
    private ArrayList<ScoreItemListBean> scoreItemListBeanArrayList;
    private String recordedId;  // 项目ID
    private EditText search;    // 搜索内容
    private ExpertListBean expertBean;  // 专家打分监对象

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_distribution_people);
    }

    @Override
    public void initVariable() {
        getTranferParams();
    }

    @Override
    public void initBodyView() {
        addTitleRightButton("完成");
        setTitle("分配指标给人员");
        initDistributionPeopleView();
    }

    @Override
    public void initNetRequest() {
        queryGroupUsers();
    }

    /**
     *  初始化QueryGroupUsers信息
     */
    public void queryGroupUsers(){
            // An empty recorded id shows a toast and sends no request, so no progress dialog
            // appears and the list stays empty.
            if (TextUtils.isEmpty(recordedId)){
                ToastManager.showShort(this,"获取数据异常");
            }else{
                showCustomProgressDialog();
                http.queryGroupUsers(recordedId);
            }

    }

    /**
     * 获取传递过来的参数
     */
    public void getTranferParams(){
        scoreItemListBeanArrayList =  getIntent().getParcelableArrayListExtra("item");
        recordedId = getIntent().getStringExtra("recordedId");
        expertBean = (ExpertListBean) getIntent().getParcelableExtra("expertBean");
    }

    /**
     * 分配指标给人员视图
     */
    public void initDistributionPeopleView(){
        expandable_list = (DistributionIndexToPeopleListView) findViewById(R.id.expandable_list);

        expandable_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The beans, not this box, hold the selection: the loop below sets the tapped
                // row's bean to true whatever the box shows.
                CheckBox choose = (CheckBox)view.findViewById(R.id.choose_bottom);
                // 选择与未选择
                choose.setChecked(!choose.isChecked());

                // 刷新Adapter
               Adapter adapter = parent.getAdapter();
                if (adapter != null){
                    // Keeps a single selection across all rows. For example, tapping position 2 of
                    // 4 leaves beans 0, 1 and 3 false and bean 2 true.
                    for (int i = 0; i < adapter.getCount(); i++){
                        if (i != position){
                            ExpertListBean listBean = (ExpertListBean) parent.getItemAtPosition(i);
                            listBean.setIsCheck(false);
                        }else{
                            ExpertListBean listBean = (ExpertListBean) parent.getItemAtPosition(i);
                            listBean.setIsCheck(true);
                        }
                    }
                    expandable_list.refreshAdapter();
                }
            }
        });

        ImageView searchBtn = (ImageView) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the keyboard's search action send the same request; empty text
                // gives only a toast. search is assigned further down, which is fine because it is
                // read only when a click happens.
                if (!TextUtils.isEmpty(search.getText().toString())){
                    http.searchExpert(search.getText().toString());
                }else{
                    ToastManager.showShort(CloudCheckDistributionPeople.this,"请输入搜索内容");
                }
            }
        });

        search = (EditText) findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Returns true only for the search action, so other editor actions keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (!TextUtils.isEmpty(search.getText().toString())){
                        http.searchExpert(search.getText().toString());
                    }else{
                        ToastManager.showShort(CloudCheckDistributionPeople.this,"请输入搜索内容");
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    protected void onTitleRightButtonClick(View v) {
        super.onTitleRightButtonClick(v);
        String personId = "";
        ListAdapter adapter = expandable_list.getAdapter();
        // If more than one bean were checked, the last one would win; the tap handler leaves at
        // most one checked.
        for (int i = 0; i < adapter.getCount(); i++){
            ExpertListBean listBean = (ExpertListBean) expandable_list.getAdapter().getItem(i);
            if (listBean.isCheck()){
                personId = ((ExpertListBean) adapter.getItem(i)).getPersonId();
            }
        }
        if (TextUtils.isEmpty(personId)){
            ToastManager.showShort(this,"请选择一位专家");
        }else{
            StringBuilder builder = new StringBuilder();
            for (ScoreItemListBean itemListBean : scoreItemListBeanArrayList){
                // Each index id is followed by a comma, so ids 5 and 9 give "5,9," with a trailing
                // comma.
                builder.append(itemListBean.getIndexId() + ",");
            }
            // expertBean's person id is the expert whose items are being handed over, and personId
            // is the expert chosen on this screen.
            http.allocationNotScored(builder.toString(),expertBean.getPersonId(),personId,recordedId);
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
        // The same dismiss covers all three request types, although the search and allocation
        // requests are sent without opening the dialog first.
        customProgressDialog.dismiss();
        switch (requestCode){
            case CloudCheckHttp.CLOUD_CHECK_QUERY_GROUP_USERS: // 获取群组成员
                // Group members and search results are parsed the same way, and each replaces the
                // whole list, so an earlier selection goes away with the old beans.
                ArrayList<ExpertListBean> result = ExpertListBean.getExpertList(arg0.result);
                expandable_list.setData(result);
                break;
            case CloudCheckHttp.CLOUD_CHECK_SEARCH_EXPERT_LIBRARY_EXPERT_REQUEST_CODE:   // 查询专家
                ArrayList<ExpertListBean> searchArrayList = ExpertListBean.getExpertList(arg0.result);
                expandable_list.setData(searchArrayList);
                try {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            break;
            case CloudCheckHttp.CLOUD_CHECK_DISTRIBUTION_UNSCORE_INDICATORS_REQUEST_CODE:  // 分配未打分项(选择打分人员)
                if (TextUtils.isEmpty(arg0.result)){
                    ToastManager.showShort(this,"分配失败");
                }else{
                    try {
                        JSONObject object = new JSONObject(arg0.result);
                        // Success needs code 200 and info "success". Code 400 with a non-empty
                        // info shows that info as the message. Anything else, including a missing
                        // key that makes getInt or getString throw, shows "分配失败".
                        if ((object.getInt("code") == 200) && "success".equals(object.getString("info"))){
                            ToastManager.showShort(this,"分配成功");
                        }else if ((object.getInt("code") == 400) && !TextUtils.isEmpty(object.getString("info"))){
                            ToastManager.showShort(this,object.getString("info"));
                        }else{
                            ToastManager.showShort(this,"分配失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastManager.showShort(this,"分配失败");
                    }
                    // The screen closes after any non-empty reply, whether it succeeded or not; an
                    // empty reply only shows a toast and keeps the screen open.
                    this.finish();
                }
                break;
        }
    }
}
