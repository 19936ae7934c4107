/*
 * Shows a cloud-check task list for an expert, in one of two modes chosen by the "key" extra: "0"
 * lists the tasks already set, any other value lists the group's tasks that can still be assigned.
 * Group id, user name, the start flag and the has-index flag are read from SPAgreement when the
 * layout is set, and they steer both the request and where a row tap leads. onResume sends the
 * request, and requestSuccess parses the reply into list and binds it to the adapter. The static
 * HostViewUtil.oldAssignedlist carries the already-set tasks from the "添加" button into a new
 * instance of this screen in assign mode, which drops those tasks from its list.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.AssignedTaskBean;
import com.garratia.sun.module.cloudcheck.Bean.AssignedTaskBean1;
import com.garratia.sun.module.cloudcheck.adapter.PanelAssignedTaskAdapter;
import com.garratia.sun.module.cloudcheck.utils.HostViewUtil;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;

/**
 * 专家
 * 已设置任务界面
 */
public class CloudCheckPanelAssignedTasksActivity extends BaseActivityCloudCheckPanel {
    /**
     * Backs the ListView and is read by the row click handler by position, so it must stay in step
     * with the adapter.
     */
    private List<AssignedTaskBean> list = new ArrayList<AssignedTaskBean>();
    private PanelAssignedTaskAdapter panelAssignedTaskAdapter;
    private ListView listview;
    /**
     * Read from the launching intent and used to pick the request, the title and the click target.
     */
    private String key = "0";//0 表示已设置 1表示 分配任务
    private ImageView no_data_hint_view;
    private String groupId = "";
    private String expertName = "";
    /**
     * Only "0" and "1" are compared; a null or other value falls into the else branches of both
     * onItemClick and initBodyView.
     */
    private String state;//根据state判断屏幕是否启动
    private String isHaveIndex;//根据isHaveIndex判断专家是否有主机房

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_panel_assigned_task);
        // The extras are read without a null check, so whoever starts this screen must pass a
        // "key" extra.
        key = getIntent().getExtras().getString("key");
        groupId = SPAgreement.getInstance(this).getPanelGroupId();
        expertName = SPAgreement.getInstance(this).getPanelUsername();
        state = SPAgreement.getInstance(this).getPanelGroupIdQiDong();
        isHaveIndex = SPAgreement.getInstance(this).getPanelisHaveIndex();
    }

    private void initview() {
        no_data_hint_view = (ImageView) findViewById(R.id.no_data_hint_view);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picks the next screen and finishes this one. With state "0", isHaveIndex "1" and
                // key "0" it opens the view screen. With state "0" and either other flag different
                // it opens the allocation screen with type "0". With any other state, null
                // included, it opens the view screen.
                if ("0".equals(state)) {
                    if ("1".equals(isHaveIndex)) {
                        if ("0".equals(key)) {
                            Intent intent = new Intent(CloudCheckPanelAssignedTasksActivity.this, CloudCheckPanelViewTheTaskActivity.class);
                            Bundle b = new Bundle();
                            b.putString("modelId", list.get(position).getModelId());
                            b.putString("key", key);
                            intent.putExtras(b);
                            startActivity(intent);
                            CloudCheckPanelAssignedTasksActivity.this.finish();
                        } else {
                            Intent intent = new Intent(CloudCheckPanelAssignedTasksActivity.this, CloudCheckPanelAlloctedTasksActivity.class);
                            Bundle b = new Bundle();
                            b.putString("modelId", list.get(position).getModelId());
                            b.putString("type", "0");
                            b.putString("key", key);
                            intent.putExtras(b);
                            startActivity(intent);
                            CloudCheckPanelAssignedTasksActivity.this.finish();
                        }
                    } else {
                        Intent intent = new Intent(CloudCheckPanelAssignedTasksActivity.this, CloudCheckPanelAlloctedTasksActivity.class);
                        Bundle b = new Bundle();
                        b.putString("modelId", list.get(position).getModelId());
                        b.putString("type", "0");
                        b.putString("key", key);
                        intent.putExtras(b);
                        startActivity(intent);
                        CloudCheckPanelAssignedTasksActivity.this.finish();
                    }
                } else {
                    Intent intent = new Intent(CloudCheckPanelAssignedTasksActivity.this, CloudCheckPanelViewTheTaskActivity.class);
                    Bundle b = new Bundle();
                    b.putString("modelId", list.get(position).getModelId());
                    b.putString("key", key);
                    intent.putExtras(b);
                    startActivity(intent);
                    CloudCheckPanelAssignedTasksActivity.this.finish();
                }
            }
        });

    }

    @Override
    public void initVariable() {
        initview();
    }

    @Override
    public void initBodyView() {
        // The add button is never shown when state is "1". Otherwise it shows only in key "0"
        // mode, so it can only open assign mode from the already-set list.
        if ("1".equals(state)) {
            if ("0".equals(key)) {
                title_txt.setText("已设置任务");
                right_txt.setText("添加");
                right_txt.setVisibility(View.GONE);
            } else {
                title_txt.setText("设置任务");
                right_txt.setVisibility(View.GONE);
            }
        } else {
            if ("0".equals(key)) {
                title_txt.setText("已设置任务");
                right_txt.setText("添加");
                right_txt.setVisibility(View.VISIBLE);
            } else {
                title_txt.setText("设置任务");
                right_txt.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Left empty because the request is sent from onResume instead.
     */
    @Override
    public void initNetRequest() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting on every resume refreshes the list each time the user comes back to this
        // screen.
        requestServer();
    }

    /**
     * 重新请求接口
     */
    public void requestServer() {
        // Mode "0" asks for the expert's model list by group and name; any other mode asks for the
        // whole group's model list. Which flag each reply comes back with is set by the http
        // helper.
        if ("0".equals(key)) {
            http.getExpertModelController(groupId, expertName);
            showCustomProgressDialog();
        } else {
            http.getGroupModelListController(groupId);
            showCustomProgressDialog();
        }
    }

    @Override
    public void requestFailure(HttpException exception, String msg, int flag) {
        // Dismisses the progress dialog opened in requestServer, then shows the error text that
        // JSONUtils derives from the exception.
        customProgressDialog.dismiss();
        String result = JSONUtils.handleOtherResult(exception);
        ToastManager.showShort(this, result);
    }

    @Override
    public void requestSuccess(ResponseInfo<String> responseInfo, int flag) {
        customProgressDialog.dismiss();
        switch (flag) {
            case CloudCheckHttp.CLOUD_CHECK_PANEL_GROUP_MODEL_LIST_CONTROLLER://获取专家已设置任务列表
                if (!"".equals(responseInfo.result) && responseInfo.result != null) {
                    try {
                        // The adapter is detached and the list cleared before parsing. If the
                        // reply is not success or parsing throws, the screen is left with no rows.
                        listview.setAdapter(null);
                        list.clear();
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        JSONObject obj = (JSONObject) jsonParser.nextValue();
                        String code = obj.getString("code");
                        String info = obj.getString("info");
                        // Both info "success" and code "200" are needed; either one alone counts
                        // as a failure.
                        if ("success".equals(info) && ("200".equals(code))) {
                            String data = obj.getString("modelList");
                            // Replaces the list object itself instead of filling it, so the click
                            // handler, which reads the field, sees the new rows.
                            list = JSON.parseArray(data, AssignedTaskBean.class);
                            if (list.size() == 0) {
                                no_data_hint_view.setVisibility(View.VISIBLE);
                            } else {
                                no_data_hint_view.setVisibility(View.GONE);
                                panelAssignedTaskAdapter = new PanelAssignedTaskAdapter(CloudCheckPanelAssignedTasksActivity.this, list);
                                listview.setAdapter(panelAssignedTaskAdapter);
                            }
                        } else {
                            ToastManager.showShort(this, "返回数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastManager.showShort(this, "数据为空");
                }
                break;
            // In this branch AssignedTaskBean1 rows (id, name, type) are converted into
            // AssignedTaskBean rows (modelId, modelName, type) so the same adapter can show them.
            case CloudCheckHttp.CLOUD_CHECK_PANEL_EXPERT_MODEL_CONTROLLER://获取设定 主机房的所有任务列表
                if (!"".equals(responseInfo.result) && responseInfo.result != null) {
                    try {
                        listview.setAdapter(null);
                        list.clear();
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        JSONObject obj = (JSONObject) jsonParser.nextValue();
                        String code = obj.getString("code");
                        String info = obj.getString("info");
                        // Declared but not used in this branch.
                        List<String> listApp = new ArrayList<String>();
                        if ("success".equals(info) && ("200".equals(code))) {
                            String data = obj.getString("modelList");
                            List<AssignedTaskBean1> modelList = JSON.parseArray(data, AssignedTaskBean1.class);
                            for (int i = 0; i < modelList.size(); i++) {
                                AssignedTaskBean atb = new AssignedTaskBean();
                                atb.setModelId(modelList.get(i).getId());
                                atb.setModelName(modelList.get(i).getName());
                                atb.setType(modelList.get(i).getType());
                                list.add(atb);
                            }
                            // Rows whose modelId equals a modelId in oldAssignedlist are removed.
                            // For example, with old [A] and fetched [A, B, C], only B and C are
                            // shown. The comparison calls equals on the old entry's modelId, so a
                            // null there throws and is caught below.
                            if (HostViewUtil.oldAssignedlist.size() > 0) {
                                for (int i = 0; i < HostViewUtil.oldAssignedlist.size(); i++) {
                                    for (int j = 0; j < list.size(); j++) {
                                        if (HostViewUtil.oldAssignedlist.get(i).getModelId().equals(list.get(j).getModelId())) {
                                            list.remove(list.get(j));
                                        }
                                    }
                                }
                            }
                            // Cleared after filtering so a later refresh of this screen does not
                            // filter against stale entries.
                            HostViewUtil.oldAssignedlist.clear();
                            if (list.size() == 0) {
                                no_data_hint_view.setVisibility(View.VISIBLE);
                            } else {
                                no_data_hint_view.setVisibility(View.GONE);
                                panelAssignedTaskAdapter = new PanelAssignedTaskAdapter(CloudCheckPanelAssignedTasksActivity.this, list);
                                listview.setAdapter(panelAssignedTaskAdapter);
                            }
                        } else {
                            ToastManager.showShort(this, "返回数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastManager.showShort(this, "数据为空");
                }
                break;

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_txt://添加
                // Copies the current already-set rows into the shared static list before starting
                // assign mode, so the new screen can leave them out. The copy must happen before
                // the new screen's reply arrives, which is why it comes before startActivity.
                HostViewUtil.oldAssignedlist.clear();
                HostViewUtil.oldAssignedlist.addAll(list);
                Intent intent = new Intent(CloudCheckPanelAssignedTasksActivity.this, CloudCheckPanelAssignedTasksActivity.class);
                intent.putExtra("key", "1");
                startActivity(intent);
                // This screen finishes because the new instance replaces it, not because it stacks
                // above it.
                CloudCheckPanelAssignedTasksActivity.this.finish();
                break;

        }
    }
}
