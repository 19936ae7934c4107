/*
 * Lets the user pick experts in one of three modes, set by the intent extra "key": a group leader
 * ("0"), group members ("1", multi-select) or a deploy expert (any other value). The candidates
 * come either from a server search of the expert library (type "0") or from a copy of
 * HostViewUtil.updategrouplist. Selection state lives in the static checkPos map (row index to
 * checked flag) and the static checklist of chosen beans. Row and grid clicks update them and then
 * post an empty Message, and the handler refreshes both adapters. On "done", leader and member
 * picks are appended to HostViewUtil.grouplist before the activity finishes with result 3 or 4,
 * while a deploy pick is sent through http.deployIndexExpertController and the activity finishes
 * only on a success response.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.GroupUserBean;
import com.garratia.sun.module.cloudcheck.Bean.GroupUserSerchBean;
import com.garratia.sun.module.cloudcheck.CustomListView.CloudCheckChooseExpertGridView;
import com.garratia.sun.module.cloudcheck.adapter.CloudCheckChooseExpertsAdapter;
import com.garratia.sun.module.cloudcheck.utils.HostViewUtil;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;

/**
 * 选择专家：选择组长、选择组员或选择调配专家
 */
public class CloudCheckPanelChooseExpertsActivity extends BaseActivityCloudCheckPanel {
    /**
     * Built in initview and rebuilt each time a search returns at least one row.
     */
    private CloudCheckChooseExpertsAdapter cloudCheckPanelAdapter;
    private ListView listview;
    private ImageView no_data_hint_view;
    private EditText head_search;
    private ImageButton search_button_image;
    /**
     * Candidate rows; position i here always pairs with key i in checkPos.
     */
    private List<GroupUserBean> list = new ArrayList<>();
    /**
     * Raw search result, converted into GroupUserBean rows in requestSuccess.
     */
    private List<GroupUserSerchBean> serchlist = new ArrayList<>();
    /**
     * Any value other than "0" or "1", including a missing extra, is handled as deploy-expert
     * selection in the title, click and done logic.
     */
    private String key = "";
    private String type = "";
    private String indexIds;//如果从指标过来 则选指标的ids
    private String groupId;
    private String deployExpertName;
    private String expertName;
    private String name;
    /**
     * Cleared in initview so picks from an earlier screen do not carry over. In member mode it is
     * rebuilt on every row click; in the other modes it is only rebuilt when "done" is pressed.
     */
    public static List<GroupUserBean> checklist = new ArrayList<>();
    /**
     * Holds keys 0..list.size()-1. The loops index it with 0..checkPos.size()-1, so it must be
     * recreated whenever list is replaced.
     */
    public static Map<Integer, Boolean> checkPos;
    public static CloudCheckChooseExpertGridView people_grid; //已选择的组员
    TextView txt_view;//数据来源
    /**
     * Wraps checklist itself, not a copy, so a change to checklist shows in the grid after
     * notifyDataSetChanged.
     */
    CloudCheckExpertGroupAdapter cloudCheckExpertGroupAdapter = null;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_panel_choose_experts);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before initview, which reads key and type.
        getintentparment();
        // groupId, expertName and name are only used as arguments of the deploy request.
        groupId = SPAgreement.getInstance(this).getPanelGroupId();
        expertName = SPAgreement.getInstance(this).getPanelUsername();
        name = SPAgreement.getInstance(this).getPanelGroupname();
        initview();
    }

    /**
     * 1、接受上个界面传过来的值
     * key参数：0是选择组长 1是选择组员 2是选择调配专家
     * type参数：0是从专家库选择，其他从本专家组选择
     */
    private void getintentparment(){
        // The launching intent must carry extras, otherwise getExtras() returns null and these
        // calls throw.
        key = getIntent().getExtras().getString("key");
        type = getIntent().getExtras().getString("type");
        if("2".equals(key)){
            indexIds = getIntent().getExtras().getString("indexIds");
        }
    }

    /**
     * 2、初始化视图
     */
    private void initview() {
        //数据来源  本专家组VS专家库
        txt_view = (TextView) findViewById(R.id.txt_view);
        if("0".equals(type)){
            txt_view.setText("专家库专家信息");
        }else{
            txt_view.setText("本专家组专家信息");
        }
        no_data_hint_view = (ImageView) findViewById(R.id.no_data_hint_view);
        people_grid = (CloudCheckChooseExpertGridView) findViewById(R.id.people_grid);
        //如果是选择组员
        if("1".equals(key)){
            // The chosen-members grid is made visible only in member mode.
            people_grid.setVisibility(View.VISIBLE);
        }
        checklist.clear();
        txt_view.setVisibility(View.VISIBLE);
        if("0".equals(type)){
            //专家库专家
            http.searchExpert("");
            showCustomProgressDialog();
        }else{
            //本专家组专家
            list.clear();
            // Copies references into this activity's own list, so removals here leave
            // updategrouplist intact, although the beans themselves are shared objects.
            list.addAll(HostViewUtil.updategrouplist);
            //从列表中移除当前用户
            String username = SPAgreement.getInstance(CloudCheckPanelChooseExpertsActivity.this).getPanelUsername();
            // For type "2" the current user stays selectable. Otherwise the first row with the
            // same user name is dropped and the loop stops.
            if(!"2".equals(type)){
                for (int i = 0; i < list.size(); i++) {
                    if(username.equals(list.get(i).getUserName())){
                        list.remove(list.get(i));
                        break;
                    }
                }
            }
        }
        cloudCheckExpertGroupAdapter = new CloudCheckExpertGroupAdapter(checklist);
        people_grid.setAdapter(cloudCheckExpertGroupAdapter);

        listview = (ListView) findViewById(R.id.listview);
        // The row adapter receives the mode and the grid adapter so that it can render and refresh
        // selection state.
        cloudCheckPanelAdapter = new CloudCheckChooseExpertsAdapter(CloudCheckPanelChooseExpertsActivity.this, list, key, cloudCheckExpertGroupAdapter);
        listview.setAdapter(cloudCheckPanelAdapter);
        checkPos = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            checkPos.put(i, false);
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Multi-select toggles the row and then rebuilds checklist in row order. For
                // example, clicking row 2 and then row 0 gives checklist [row0, row2].
                if ("1".equals(key)) {
                    //如果是选择组员--多选
                    if (checkPos.get(position)) {
                        checkPos.put(position, false);
                    } else {
                        checkPos.put(position, true);
                    }
                    checklist.clear();
                    for (int i = 0; i < checkPos.size(); i++) {
                        if (checkPos.get(i)) {
                            checklist.add(list.get(i));
                        }
                    }
                } else {
                    //选择组长或调配专家--单选
                    for (int i = 0; i < checkPos.size(); i++) {
                        if (i == position) {
                            if (checkPos.get(position)) {
                                checkPos.put(position, false);
                            } else {
                                checkPos.put(position, true);
                            }
                        } else {
                            checkPos.put(i, false);
                        }
                    }
                }
                // The message carries no data; the handler redraws both views after this listener
                // returns.
                Message m = new Message();
                handler.sendMessage(m);
            }
        });

        people_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //已选择组员的点击事件
                checklist.remove(checklist.get(position));
                //为单选和多选的数据集赋值
                for (int i = 0; i < list.size(); i++) {
                    Boolean isbreak = false;
                    for (int j = 0; j < checklist.size(); j++) {
                        if (list.get(i).getUserName().equals(checklist.get(j).getUserName())) {
                            checkPos.put(i, true);
                            isbreak = true;
                            break;
                        }
                    }
                    if (isbreak == false) {
                        checkPos.put(i, false);
                    }
                }
                Message m = new Message();
                handler.sendMessage(m);
            }
        });
    }
    /**
     * Created as a field on the main thread, so the adapter refreshes in handleMessage run on the
     * UI thread.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cloudCheckPanelAdapter.notifyDataSetChanged();
            cloudCheckExpertGroupAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void initVariable() {

    }

    @Override
    public void initBodyView() {
        head_search = (EditText) findViewById(R.id.head_search);
        head_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed (returns true); other actions return
                // false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (head_search.getText().toString().trim().length() > 0) {
                        http.searchExpert(head_search.getText().toString().trim());//查询
                        showCustomProgressDialog();
                    } else {
                        ToastManager.showShort(CloudCheckPanelChooseExpertsActivity.this, "搜索不能为空");
                    }
                    // getCurrentFocus() can be null here, which the catch absorbs.
                    try {
                        InputMethodManager imm = (InputMethodManager) head_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        search_button_image = (ImageButton) findViewById(R.id.search_button_image);
        search_button_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same search as the keyboard action, but this path does not hide the keyboard.
                if (head_search.getText().toString().trim().length() > 0) {
                    http.searchExpert(head_search.getText().toString().trim());
                    showCustomProgressDialog();
                } else {
                    ToastManager.showShort(CloudCheckPanelChooseExpertsActivity.this, "搜索不能为空");
                }
            }
        });

        // Title follows the mode; every mode uses the same right-hand "done" label.
        if("0".equals(key)){
            title_txt.setText("选择组长");
            right_txt.setText("完成");
        }else if("1".equals(key)){
            title_txt.setText("选择组员");
            right_txt.setText("完成");
        }else{
            title_txt.setText("选择调配专家");
            right_txt.setText("完成");
        }
    }

    @Override
    public void initNetRequest() {

    }

    public void requestServer() {

    }

    @Override
    public void requestFailure(HttpException exception, String msg, int requestCode) {
        // Closes the progress dialog opened before each request and shows the text that JSONUtils
        // derives from the exception.
        customProgressDialog.dismiss();
        String result = JSONUtils.handleOtherResult(exception);
        ToastManager.showShort(CloudCheckPanelChooseExpertsActivity.this, result);
    }

    @Override
    public void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
        customProgressDialog.dismiss();
        switch (requestCode) {
            case CloudCheckHttp.CLOUD_CHECK_SEARCH_EXPERT_LIBRARY_EXPERT_REQUEST_CODE:
                //专家库专家
                if ("".equals(responseInfo.result) || responseInfo.result == null) {
                    ToastManager.showShort(CloudCheckPanelChooseExpertsActivity.this, "数据为空");
                    return;
                }
                try {
                    // Expects a top-level object whose "list" value is parsed by fastjson into
                    // beans. An exception before list.clear() leaves the previous rows in place,
                    // and the catch only prints it.
                    JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                    JSONObject obj = (JSONObject) jsonParser.nextValue();
                    String data = obj.getString("list");
                    serchlist = JSON.parseArray(data, GroupUserSerchBean.class);
                    list.clear();
                    for (int i = 0; i < serchlist.size(); i++) {
                        // Only the user name and person name are carried over; personName is
                        // stored as roleName, which is what the chosen-members grid displays.
                        GroupUserBean c = new GroupUserBean();
                        c.setUserName(serchlist.get(i).getUserName());
                        c.setRoleName(serchlist.get(i).getPersonName());
                        list.add(c);
                    }
                    //从列表中移除当前用户
                    String username = SPAgreement.getInstance(CloudCheckPanelChooseExpertsActivity.this).getPanelUsername();
                    // This check also runs for searches typed into the box, so for types other
                    // than "0" and "2" the current user is dropped from search results too.
                    if(!"2".equals(type) && !"0".equals(type)){
                        for (int i = 0; i < list.size(); i++) {
                            if(username.equals(list.get(i).getUserName())){
                                list.remove(list.get(i));
                                break;
                            }
                        }
                    }
                    // Every row starts unchecked for the new list. checklist is not touched here;
                    // in member mode the next row click rebuilds it from this fresh map.
                    checkPos = new HashMap<>();
                    for (int i = 0; i < list.size(); i++) {
                        checkPos.put(i, false);
                    }
                    // A non-empty result gets a new adapter; an empty result shows the hint image
                    // and refreshes the existing adapter.
                    if (list.size() > 0) {
                        no_data_hint_view.setVisibility(View.GONE);
                        cloudCheckPanelAdapter = new CloudCheckChooseExpertsAdapter(CloudCheckPanelChooseExpertsActivity.this, list, key, cloudCheckExpertGroupAdapter);
                        listview.setAdapter(cloudCheckPanelAdapter);
                    } else {
                        no_data_hint_view.setVisibility(View.VISIBLE);
                        cloudCheckPanelAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CloudCheckHttp.CLOUD_CHECK_PANEL_DEPLOY_INDEX_EXPERT_CONTROLLER:
                //分配专家
                if ("".equals(responseInfo.result) || responseInfo.result == null) {
                    ToastManager.showShort(CloudCheckPanelChooseExpertsActivity.this, "数据为空");
                    return;
                }
                try {
                    JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                    JSONObject obj = (JSONObject) jsonParser.nextValue();
                    String code = obj.getString("code");
                    String info = obj.getString("info");
                    // The deploy counts as done only when info is "success" and code is "200". Any
                    // other pair, or a parse error, shows the failure toast and keeps the screen
                    // open.
                    if ("success".equals(info) && "200".equals(code)) {
                        ToastManager.showShort(CloudCheckPanelChooseExpertsActivity.this, "分配成功");
                        finish();
                    } else {
                        ToastManager.showShort(CloudCheckPanelChooseExpertsActivity.this, "分配失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showShort(CloudCheckPanelChooseExpertsActivity.this, "分配失败");
                }
                break;

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                // Hides the keyboard before leaving.
                View view = getWindow().peekDecorView();//用来获取当前窗口管理的View
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.right_txt:
                View view1 = getWindow().peekDecorView();//用来获取当前窗口管理的View
                if (view1 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                // Leader mode collects the checked rows. Because selection is single-choice,
                // checklist holds at most one bean here.
                if("0".equals(key)){
                    //选择组长
                    checklist.clear();
                    for (int i = 0; i < checkPos.size(); i++) {
                        if (checkPos.get(i)) {
                            checklist.add(list.get(i));
                        }
                    }
                    //选择组长的完成
                    for(int k = 0;k<checklist.size();k++){
                        GroupUserBean c =  checklist.get(0);
                        c.setIsGroupLeader("0");
                        HostViewUtil.grouplist.add(c);
                    }
                    Intent intent = new Intent();
                    setResult(3, intent);
                    finish();
                }else if("1".equals(key)){
                    //选择组员的完成
                    for (int k = 0; k < checklist.size(); k++) {
                        GroupUserBean c = checklist.get(k);
                        c.setIsGroupLeader("1");
                        HostViewUtil.grouplist.add(c);
                    }
                    Intent intent = new Intent();
                    setResult(4, intent);
                    finish();
                }else{
                    //选择调配专家
                    checklist.clear();
                    for (int i = 0; i < checkPos.size(); i++) {
                        if (checkPos.get(i)) {
                            checklist.add(list.get(i));
                        }
                    }
                    // Joins user names with commas, for example "a,b". Single-choice selection
                    // yields one name or none; none shows a prompt and keeps the screen open.
                    StringBuffer sb = new StringBuffer();
                    for (int k = 0; k < checklist.size(); k++) {
                        if (k == checklist.size() - 1) {
                            sb.append(checklist.get(k).getUserName());
                        } else {
                            sb.append(checklist.get(k).getUserName() + ",");
                        }
                    }
                    deployExpertName = sb.toString();
                    if(deployExpertName.equals("")){
                        ToastManager.showShort(CloudCheckPanelChooseExpertsActivity.this, "请选择调配专家");
                        return;
                    }
                    //选择调配专家的完成
                    indexIds = getIntent().getExtras().getString("indexIds");
                    http.deployIndexExpertController(name, groupId, expertName, deployExpertName, indexIds);//调配专家
                    showCustomProgressDialog();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard after the default back handling.
        View view = getWindow().peekDecorView();//用来获取当前窗口管理的View
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        finish();
    }

    // 已选择的组员
    public class CloudCheckExpertGroupAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(CloudCheckPanelChooseExpertsActivity.this);//视图容器
        private List<GroupUserBean> list;

        /**
         * Keeps the caller's list reference; here that is checklist, so the grid follows checklist
         * until setListViewList swaps in another list.
         */
        public CloudCheckExpertGroupAdapter(List<GroupUserBean> list) {
            this.list = list;
        }

        public void setListViewList(List<GroupUserBean> list)
        {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list yields zero cells instead of throwing.
            return list == null ? 0 : list.size();
        }
        @Override
        public GroupUserBean getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_check_choose_experts_gridview_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(getItem(position).getRoleName());
            return convertView;
        }
        class ViewHolder {
            TextView name;
        }
    }

}
