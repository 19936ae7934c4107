/*
 * Drives one expert group screen in three modes picked by the "type" extra: "0" creates a group,
 * "1" shows its details read-only, and "2" edits it. Group members live in zuzhanglist and
 * chengyuanlist, split by the IsGroupLeader flag, and each list is shown by its own grid adapter.
 * In modes "0" and "2", tapping a cell either removes that member or opens a chooser; the
 * chooser's picks come back through HostViewUtil.grouplist into onActivityResult. Details load in
 * onResume, and requestSuccess parses the JSON by request code, fills the lists and rebuilds
 * proIds/posIds from the HostViewUtil static lists. The right title button either sends the
 * save/update request, once isInputValid passes, or switches the detail view into edit mode.
 */
package com.garratia.sun.module.cloudcheck;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeBean;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeBean2;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeListBean;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeListBean2;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeListBean3;
import com.garratia.sun.module.cloudcheck.Bean.GroupUserBean;
import com.garratia.sun.module.cloudcheck.adapter.PnaelGridViewAdapter;
import com.garratia.sun.module.cloudcheck.utils.HostViewUtil;
import com.garratia.sun.module.cloudcheck.view.EaseExpandGridView;
import com.garratia.sun.module.cloudcheck.view.TwoDimensionCodeDialog;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.QrCodeUtils;

/**
 * 新添加的专家组页面
 */
public class CloudCheckNewPanelPageActivity extends BaseActivityCloudCheckPanel {
    public RelativeLayout rl_project_check;
    public RelativeLayout rl_personnel_check;
    public EaseExpandGridView groupy_gridview;
    public EaseExpandGridView groupz_gridview;
    public RelativeLayout rl_group_erweima;
    private QrCodeUtils mQrUtils;
    /**
     * Pixel size handed to QrCodeUtils, three fifths of the device width (1080 → 648);
     * generateCodePicture sizes its own bitmap separately.
     */
    private int qrCodeWid;
    public LinearLayout ll_group_erweima;
    public LinearLayout ll_qiyong_group;
    public TextView zuyang_delete;
    public TextView zuzhang_detele;
    public EditText groudname;
    public ImageView check_qidong;
    public PnaelGridViewAdapter PanelZuzhangGridViewAdapter;
    public PnaelGridViewAdapter PanelChengyuanGridViewAdapter;
    /**
     * Holds entries whose IsGroupLeader is "1". On save, the user names here are concatenated into
     * leaderId. Both member lists are cleared and refilled in place, never reassigned, and each
     * change is followed by notifyDataSetChanged on the matching adapter.
     */
    public List<GroupUserBean> zuzhanglist = new ArrayList();
    public List<GroupUserBean> chengyuanlist = new ArrayList();

    /**
     * "0" create, "1" detail, "2" edit; read from the intent and switched from "1" to "2" by the
     * edit button.
     */
    private String type = "0";
    private String groupId = "";
    /**
     * Last groupUserList parsed from the detail response; the edit button re-splits it into the
     * two member lists.
     */
    List<GroupUserBean> list = new ArrayList();
    /**
     * Group enabled flag, "0" or "1"; overwritten by groupState on each detail load and flipped by
     * check_qidong taps.
     */
    private String state = "0";
    public List<CheckTypeBean> projectlist = new ArrayList();
    public List<CheckTypeListBean> personellist = new ArrayList();
    public List<CheckTypeBean2> propersonellistpro = new ArrayList();

    public List<CheckTypeListBean2> propersonellistper = new ArrayList();

    public List<CheckTypeListBean3> propersonellist = new ArrayList();
    /**
     * Cleared by every onActivityResult case so the next onResume does not reload details over the
     * user's local picks; this class never sets it back to true.
     */
    public boolean isupdateview = true;
    /**
     * Filled from the detail response's "URL" key and encoded into the QR dialog image.
     */
    String url = "";
    private String groupname;
    /**
     * Comma-joined ids sent with save/update; rebuilt from the detail response or replaced by
     * child activity results (request codes 1 and 2).
     */
    String proIds = "";
    String posIds = "";
    private String RoleName;
    private String UserName;
    private String groupState;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_panel_new_page);
        // Integer arithmetic: a 720-pixel-wide device gives 720 * 3 / 5 = 432.
        qrCodeWid = DeviceUtils.getDeviceWid(this) * 3 / 5;
        mQrUtils = QrCodeUtils.getInstance(this, qrCodeWid);
    }

    @Override
    public void initVariable() {
        // Order matters: initview reads type and groupname, which getintentparem sets first.
        getintentparem();
        initview();
    }

    /**
     * The launching intent must carry extras with a "type" string; groupId and groupname come from
     * SPAgreement, not from the intent.
     */
    private void getintentparem() {
        type = getIntent().getExtras().getString("type");
        groupId = SPAgreement.getInstance(this).getPanelGroupId();
        groupname = SPAgreement.getInstance(this).getPanelGroupname();
        // RoleName receives the stored user name and UserName the membership number; these two
        // values fill the seeded bean below.
        RoleName = SPAgreement.getInstance(this).getUserName();
        UserName = SPAgreement.getInstance(this).getMembershipNum();

        // 首先先加入登陆人员到组长中
        if ("0".equals(type)) {
            GroupUserBean gub = new GroupUserBean();
            gub.setUserName(UserName);
            gub.setRoleName(RoleName);
            zuzhanglist.add(gub);
        }
    }

    /**
     * Mirrors the full member list into HostViewUtil.updategrouplist, sets the toggle image from
     * state, splits members by flag, then posts message 1 so the handler reattaches both adapters.
     * The caller must set state first.
     */
    private void initExpertGroupDetailBean(List<GroupUserBean> list) {

        // 记录所有的数据 判断是否有角色组长和专家调用
        HostViewUtil.updategrouplist.clear();
        HostViewUtil.updategrouplist.addAll(list);


        if ("1".equals(state)) {
            check_qidong.setBackgroundResource(R.drawable.panel_on);
        } else {
            check_qidong.setBackgroundResource(R.drawable.panel_off);
        }
        zuzhanglist.clear();
        chengyuanlist.clear();

        // Example: flags "1", "0", "0" put one entry in zuzhanglist and two in chengyuanlist. Any
        // value other than "1" goes to chengyuanlist, and each entry needs a non-null flag because
        // equals is called on it.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            GroupUserBean gub = list.get(i);
            //给出判断条件组长专家（IsGroupLeader  0 为专家   1 为组长）
            if (gub.getIsGroupLeader().equals("1")) {

                zuzhanglist.add(gub);

            } else {

                chengyuanlist.add(gub);

            }
        }
        // 角色里面的1是组长,其他都是专家 IsGroupLeader
        Message m = new Message();
        m.what = 1;
        handler.sendMessage(m);
    }

    /**
     * Binds views, applies per-mode visibility, builds both adapters and wires the listeners. The
     * edit button runs it again with type "2", which recreates the adapters around the same list
     * objects.
     */
    private void initview() {
        groudname = (EditText) findViewById(R.id.edt_groudname);
        // In create mode the name field stays empty; the other modes show the stored group name.
        if (!"0".equals(type)) {
            groudname.setText(groupname);
        }
        // Puts the cursor after any existing text.
        groudname.setSelection(groudname.length());
        rl_project_check = (RelativeLayout) findViewById(R.id.rl_project_check);
        rl_personnel_check = (RelativeLayout) findViewById(R.id.rl_personnel_check);
        groupy_gridview = (EaseExpandGridView) findViewById(R.id.groupygridview);
        groupz_gridview = (EaseExpandGridView) findViewById(R.id.groupzgridview);
        rl_group_erweima = (RelativeLayout) findViewById(R.id.rl_group_erweima);
        ll_group_erweima = (LinearLayout) findViewById(R.id.ll_group_erweima);
        ll_qiyong_group = (LinearLayout) findViewById(R.id.ll_qidong_group);
        zuyang_delete = (TextView) findViewById(R.id.zuyuan_delete);
        zuzhang_detele = (TextView) findViewById(R.id.zuzhang_delete);
        check_qidong = (ImageView) findViewById(R.id.check_qidong);
        // Modes "0" and "2" show the delete labels and an editable name and hide the QR and enable
        // rows; mode "1" does the reverse, and TYPE_NULL keeps the soft keyboard from editing the
        // name.
        if ("0".equals(type)) { //创建样式
            zuyang_delete.setVisibility(View.VISIBLE);//专家人员删除
            zuzhang_detele.setVisibility(View.VISIBLE);//组长删除
            ll_group_erweima.setVisibility(View.GONE);
            ll_qiyong_group.setVisibility(View.GONE);
            groudname.setInputType(InputType.TYPE_CLASS_TEXT); // 系统键盘
        } else if ("1".equals(type)) {
            zuyang_delete.setVisibility(View.GONE);//专家人员删除
            zuzhang_detele.setVisibility(View.GONE);//组长删除
            ll_group_erweima.setVisibility(View.VISIBLE); // 二维码内容
            ll_qiyong_group.setVisibility(View.VISIBLE);
            groudname.setInputType(InputType.TYPE_NULL);

        } else if ("2".equals(type)) {
            zuyang_delete.setVisibility(View.VISIBLE);//专家人员删除
            zuzhang_detele.setVisibility(View.VISIBLE);//组长删除
            ll_group_erweima.setVisibility(View.GONE);
            ll_qiyong_group.setVisibility(View.GONE);
            groudname.setInputType(InputType.TYPE_CLASS_TEXT); // 系统键盘
        }
        // Both adapters wrap the live list fields and receive the current type; the last argument
        // is "1" for zuzhanglist and "2" for chengyuanlist.
        PanelZuzhangGridViewAdapter = new PnaelGridViewAdapter(this, zuzhanglist, type, "1");
        groupz_gridview.setAdapter(PanelZuzhangGridViewAdapter);
        PanelChengyuanGridViewAdapter = new PnaelGridViewAdapter(this, chengyuanlist, type, "2");
        groupy_gridview.setAdapter(PanelChengyuanGridViewAdapter);

        rl_personnel_check.setOnClickListener(this);
        rl_project_check.setOnClickListener(this);
        ll_group_erweima.setOnClickListener(this);
       // Read once per initview call and captured by the listener, so a later change to the stored
       // flag is not seen until initview runs again.
       final  Boolean isManager = SPAgreement.getInstance(this).getisManager();
        check_qidong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set on every tap, including taps refused for lacking permission.
                HostViewUtil.preshuaxin = true;
                //这里做控制，只有管理员才能开启
                if (isManager) {
                    // state flips before the request is sent; requestSuccess later keeps or
                    // reverts it depending on the server reply.
                    if ("0".equals(state)) {
                        state = "1";
                    } else {
                        state = "0";
                    }
                    http.isDisableGroupController(state, groupId);
                    showCustomProgressDialog();
                } else {
                    Toast.makeText(CloudCheckNewPanelPageActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // In modes "0"/"2", a position inside zuzhanglist removes that member, and any later
        // position opens the chooser with key "0" and request code 3. In mode "1" the tap instead
        // records the member and opens the assigned-tasks screen.
        groupz_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //判断如果是创建页面和修改页面为（0 和 2）进入这
                if ("0".equals(type) || "2".equals(type)) {
                    //长度小于又数组长度 修改专家组界面
                    if (i < zuzhanglist.size()) {
                        zuzhanglist.remove(zuzhanglist.get(i));
                        PanelZuzhangGridViewAdapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(CloudCheckNewPanelPageActivity.this, CloudCheckPanelChooseExpertsActivity.class);
                        intent.putExtra("key", "0");
                        intent.putExtra("type", type);
                        // Emptied before launch so onActivityResult case 3 reads only the
                        // chooser's new picks.
                        HostViewUtil.grouplist.clear();
                        startActivityForResult(intent, 3);
                    }
                } else {
                    // Stores the tapped member's user name and IsHaveIndex in SPAgreement for the
                    // task screen.
                    SPAgreement.getInstance(CloudCheckNewPanelPageActivity.this).setPanelUsername(zuzhanglist.get(i).getUserName());
                    // 是否有指定人
                    String isHaveIndex = zuzhanglist.get(i).getIsHaveIndex();
                    SPAgreement.getInstance(CloudCheckNewPanelPageActivity.this).setPanelisHaveIndex(isHaveIndex);
                    // Enabled groups always open key "0". Otherwise key follows IsHaveIndex: "1"
                    // gives key "0", anything else key "1" (state "0", IsHaveIndex "0" → key "1").
                    if ("1".equals(state)) {
                        Intent intent = new Intent();
                        intent.setClass(CloudCheckNewPanelPageActivity.this, CloudCheckPanelAssignedTasksActivity.class);
                        intent.putExtra("key", "0");
                        startActivity(intent);
                    } else {
                        if ("1".equals(isHaveIndex)) { //跳转到进行中的任务
                            Intent intent = new Intent();
                            intent.setClass(CloudCheckNewPanelPageActivity.this, CloudCheckPanelAssignedTasksActivity.class);
                            intent.putExtra("key", "0");
                            startActivity(intent);
                        } else { //跳转到待指派任务
                            Intent intent = new Intent();
                            intent.setClass(CloudCheckNewPanelPageActivity.this, CloudCheckPanelAssignedTasksActivity.class);
                            intent.putExtra("key", "1");
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Mirrors the zuzhanglist grid for chengyuanlist, with chooser key "1" and request code 4.
        groupy_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if ("0".equals(type) || "2".equals(type)) {
                    if (i < chengyuanlist.size()) {
                        chengyuanlist.remove(chengyuanlist.get(i));
                        PanelChengyuanGridViewAdapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(CloudCheckNewPanelPageActivity.this, CloudCheckPanelChooseExpertsActivity.class);
                        intent.putExtra("key", "1");
                        intent.putExtra("type", type);
                        HostViewUtil.grouplist.clear();
                        startActivityForResult(intent, 4);

                    }
                } else {
                    // Same task-screen routing as the other grid, using the tapped chengyuanlist
                    // entry.
                    SPAgreement.getInstance(CloudCheckNewPanelPageActivity.this).setPanelUsername(chengyuanlist.get(i).getUserName());
                    // 是否有指定人
                    String isHaveIndex = chengyuanlist.get(i).getIsHaveIndex();
                    SPAgreement.getInstance(CloudCheckNewPanelPageActivity.this).setPanelisHaveIndex(isHaveIndex);
                    if ("1".equals(state)) {
                        Intent intent = new Intent();
                        intent.setClass(CloudCheckNewPanelPageActivity.this, CloudCheckPanelAssignedTasksActivity.class);
                        intent.putExtra("key", "0");
                        startActivity(intent);
                    } else {
                        if ("1".equals(isHaveIndex)) { //跳转到进行中的任务
                            Intent intent = new Intent();
                            intent.setClass(CloudCheckNewPanelPageActivity.this, CloudCheckPanelAssignedTasksActivity.class);
                            intent.putExtra("key", "0");
                            startActivity(intent);
                        } else { //跳转到待指派任务
                            Intent intent = new Intent();
                            intent.setClass(CloudCheckNewPanelPageActivity.this, CloudCheckPanelAssignedTasksActivity.class);
                            intent.putExtra("key", "1");
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initBodyView() {
        if ("0".equals(type)) {
            // Modes "1" and "2" share the detail title; the edit button sets the edit title itself
            // after switching type.
            title_txt.setText("创建专家组");
            right_txt.setText("保存");
        } else if ("1".equals(type)) {
            title_txt.setText("专家组详情");
            right_txt.setText("编辑");

        } else if ("2".equals(type)) {
            title_txt.setText("专家组详情");
            right_txt.setText("编辑");
        }

    }

    @Override
    public void initNetRequest() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details load only in modes "1" and "2", and only while isupdateview is still true.
        if (isupdateview) {
            if ("1".equals(type) || "2".equals(type)) {
                requestServer();
            }
        }
    }

    /**
     * The reply comes back to requestSuccess under
     * CLOUD_CHECK_PANEL_EXPERT_GROUP_DETAIL_CONTROLLER.
     */
    public void requestServer() {
        http.getExpertGroupDetailController(groupId);
        showCustomProgressDialog();
    }

    @Override
    public void requestFailure(HttpException error, String msg, int requestCode) {
        customProgressDialog.dismiss();
        // JSONUtils turns the HttpException into the message shown in the toast.
        String result = JSONUtils.handleOtherResult(error);
        ToastManager.showShort(this, result);
    }

    /**
     * Dismisses the progress dialog, then dispatches on request code. Inside each case a missing
     * key or non-object reply throws, is caught and printed, and leaves whatever was applied
     * before the failure in place with no toast.
     */
    @Override
    public void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
        customProgressDialog.dismiss();
        switch (requestCode) {
            case CloudCheckHttp.CLOUD_CHECK_PANEL_IS_DISABLE_GROUP__CONTROLLER: // 启用/禁用专家组
                if (!"".equals(responseInfo.result) && responseInfo.result != null) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        JSONObject obj = (JSONObject) jsonParser.nextValue();
                        String code = obj.getString("code");
                        String info = obj.getString("info");
                        // On a "200"/"success" reply, state keeps the value set at tap time and
                        // the image follows it. Otherwise state is reverted: tapping at "0" makes
                        // it "1", and a failed reply turns it back to "0" with the off image.
                        if ("success".equals(info)&&"200".equals(code)) {
                            if ("0".equals(state)) {
                                check_qidong.setBackgroundResource(R.drawable.panel_off);
                                state="0";
                            } else {
                                check_qidong.setBackgroundResource(R.drawable.panel_on);
                                state="1";
                            }
                        }else{
                            if ("1".equals(state)) {
                                check_qidong.setBackgroundResource(R.drawable.panel_off);
                                state="0";
                            } else {
                                check_qidong.setBackgroundResource(R.drawable.panel_on);
                                state="1";
                            }
                        }
                        // While the group is enabled the right button is hidden, so it cannot be
                        // edited; the final state is also saved to SPAgreement.
                        if ("1".equals(state)) {
                            right_txt.setVisibility(View.GONE);
                        } else {
                            right_txt.setVisibility(View.VISIBLE);
                        }
                        SPAgreement.getInstance(CloudCheckNewPanelPageActivity.this).setPanelGroupQiDong(state);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ToastManager.showShort(this, "请求失败");
                }
                break;

            case CloudCheckHttp.CLOUD_CHECK_PANEL_SAVE_EXPERT_GROUP__CONTROLLER: // 保存专家组
                if (!"".equals(responseInfo.result) && responseInfo.result != null) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        JSONObject obj = (JSONObject) jsonParser.nextValue();
                        String code = obj.getString("code");
                        String result = obj.getString("result");
                        String info = obj.getString("info");
                        if ("success".equals(info)&&"200".equals(code)) {
                            // The screen closes only when result is "1"; a successful reply
                            // carrying any other result leaves it open with no toast.
                            if ("1".equals(result)) {
                                ToastManager.showShort(this, "保存成功");
                                finish();
                            }
                        } else {
                            ToastManager.showShort(this, "保存失败");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ToastManager.showShort(this, "数据为空");
                }
                break;
            case CloudCheckHttp.CLOUD_CHECK_PANEL_UPDATE_EXPERT_GROUP_INFO_CONTROLLER: // 修改专家组
                if (!"".equals(responseInfo.result) && responseInfo.result != null) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        JSONObject obj = (JSONObject) jsonParser.nextValue();
                        String code = obj.getString("code");
                        String info = obj.getString("info");
                        if ("success".equals(info)&&"200".equals(code)) {
                            ToastManager.showShort(this, "修改成功");
                            // Reopens this screen in detail mode and finishes the edit instance,
                            // so the fresh instance reloads from the server in onResume.
                            Intent intent = new Intent(this, CloudCheckNewPanelPageActivity.class);
                            intent.putExtra("type", "1");
                            startActivity(intent);
                            finish();
                        } else {
                            ToastManager.showShort(this, "修改失败");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ToastManager.showShort(this, "请求失败");
                }
                break;
            case CloudCheckHttp.CLOUD_CHECK_PANEL_EXPERT_GROUP_DETAIL_CONTROLLER: //专家组详情页面
                if (!"".equals(responseInfo.result) && responseInfo.result != null) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        JSONObject obj = (JSONObject) jsonParser.nextValue();
                        // Every key below must be present; getString throws on a missing one, and
                        // the catch skips everything after it.
                        String data = obj.getString("groupUserList");
                        String projectdata = obj.getString("exerList");
                        String projectCheckTypedata = obj.getString("projectCheckType");
                        String userCheckTypedata = obj.getString("userCheckType");
                        url = obj.getString("URL");
                        groupState = obj.getString("groupState");
                        // Brings local state in line with the server before
                        // initExpertGroupDetailBean reads it for the toggle image.
                        state=groupState;
                        if ("1".equals(groupState)) {
                            right_txt.setVisibility(View.GONE);
                        } else {
                            right_txt.setVisibility(View.VISIBLE);
                        }
                        SPAgreement.getInstance(CloudCheckNewPanelPageActivity.this).setPanelGroupQiDong(groupState);

                        list = JSON.parseArray(data, GroupUserBean.class);
                        initExpertGroupDetailBean(list);

                        //人员类别
                        propersonellistper = JSON.parseArray(userCheckTypedata, CheckTypeListBean2.class);
                        //检查类型
                        propersonellistpro = JSON.parseArray(projectCheckTypedata, CheckTypeBean2.class);
                        //专家组件项目检查类别合二为一
                        propersonellist = JSON.parseArray(projectdata, CheckTypeListBean3.class);


                        // Each iteration overwrites properid, so it ends up reflecting only the
                        // last entry: ids [1, 5] leave "0" and [5, 1] leave "1". An empty list
                        // keeps the previous value.
                        if (propersonellist.size() > 0) {
                            for (int i = 0; i < propersonellist.size(); i++) {
                                if ("1".equals(propersonellist.get(i).getId())) {
                                    HostViewUtil.properid = "1";
                                } else {
                                    HostViewUtil.properid = "0";
                                }
                            }
                        }


                        if (HostViewUtil.properid.equals("1")) {
                            proIds = "";
                            posIds = "";
                            // This break leaves the switch, skipping the rebuild of the static
                            // lists and id strings below, with both id strings emptied.
                            break;
                        }

                        // The shared HostViewUtil lists are emptied and refilled from this
                        // response, replacing any earlier selections.
                        if (HostViewUtil.personellist.size() > 0) {
                            HostViewUtil.personellist.clear();
                        }
                        if (HostViewUtil.projectlist.size() > 0) {
                            HostViewUtil.projectlist.clear();
                        }
                        // 拿到网络数据后 加入新集合中
                        for (int i = 0; i < propersonellistper.size(); i++) {
                            // Converts each CheckTypeListBean2 and its nested person types into
                            // CheckTypeListBean with a CheckTypeBean comList.
                            CheckTypeListBean c1 = new CheckTypeListBean();
                            c1.setId(propersonellistper.get(i).getId());
                            c1.setName(propersonellistper.get(i).getName());

                            List<CheckTypeBean> cb = new ArrayList();
                            for (int j = 0; j < propersonellistper.get(i).getPersonTypeList().size(); j++) {
                                CheckTypeBean ctb = new CheckTypeBean();
                                ctb.setId(propersonellistper.get(i).getPersonTypeList().get(j).getId());
                                ctb.setName(propersonellistper.get(i).getPersonTypeList().get(j).getName());
                                cb.add(ctb);
                            }
                            c1.setComList(cb);
                            // 记载 自总长人员
                            HostViewUtil.personellist.add(c1);
                        }

                        for (int i = 0; i < propersonellistpro.size(); i++) {
                            CheckTypeBean c = new CheckTypeBean();
                            c.setId(propersonellistpro.get(i).getId());
                            c.setName(propersonellistpro.get(i).getName());
                            //记载 自总长的项目检查项目
                            HostViewUtil.projectlist.add(c);
                        }

                        // posIds gets one "childId_parentId" pair per nested entry, and proIds is
                        // a plain comma join of project ids.
                        StringBuffer perstr = new StringBuffer();
                        StringBuffer prostr = new StringBuffer();

                        for (int i = 0; i < HostViewUtil.personellist.size(); i++) {
                            for (int j = 0; j < HostViewUtil.personellist.get(i).getComList().size(); j++) {
                                // Example: parent "7" with children "3" and "4" builds "3_7,4_7,";
                                // project ids "2" and "9" build "2,9".
                                perstr.append(HostViewUtil.personellist.get(i).getComList().get(j).getId() + "_" + HostViewUtil.personellist.get(i).getId() + ",");
                            }
                        }
                        for (int i = 0; i < HostViewUtil.projectlist.size(); i++) {
                            if (i == HostViewUtil.projectlist.size() - 1) {
                                prostr.append(HostViewUtil.projectlist.get(i).getId());
                            } else {
                                prostr.append(HostViewUtil.projectlist.get(i).getId() + ",");
                            }
                        }
                        proIds = prostr.toString();
                        // Drops the trailing comma ("3_7,4_7," → "3_7,4_7"); an empty builder
                        // leaves posIds "".
                        if (perstr.length() == 0 || ",".equals(perstr.toString())) {
                            posIds = "";
                        } else {
                            //字符串去尾
                            posIds = perstr.toString().substring(0, perstr.toString().length() - 1);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ToastManager.showShort(this, "数据为空");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_project_check://项目检查
                Intent intent2 = new Intent(this, CloudCheckPanelProjectCheckActivity.class);
                String isupdate;
                // isupdate is "0" in detail mode, "2" in create mode (after clearing projectlist
                // so the chooser starts blank) and "1" in edit mode; the result returns under
                // request code 1.
                if ("1".equals(type)) {
                    isupdate = "0";
                } else {
                    if ("0".equals(type)) {
                        HostViewUtil.projectlist.clear();
                        isupdate = "2";
                    } else {
                        isupdate = "1";
                    }
                }
                intent2.putExtra("isupdate", isupdate);
                startActivityForResult(intent2, 1);
                break;
            case R.id.rl_personnel_check://人员专家
                // Detail mode opens a view-only screen with no result. Create mode clears
                // personellist and sends key "1", edit mode sends key "2", and both return under
                // request code 2.
                if ("1".equals(type)) {
                    Intent intent1 = new Intent(this, CloudCheckPanelPersonelCheckActivity.class);
                    startActivity(intent1);
                } else if ("0".equals(type)) {
                    HostViewUtil.personellist.clear();
                    Intent intent1 = new Intent(this, CloudCheckPanelPersonelSelectActivity.class);
                    intent1.putExtra("key", "1");
                    startActivityForResult(intent1, 2);
                } else {
                    Intent intent1 = new Intent(this, CloudCheckPanelPersonelSelectActivity.class);
                    intent1.putExtra("key", "2");
                    startActivityForResult(intent1, 2);
                }
                break;
            case R.id.ll_group_erweima://专家组二维码
                final Dialog dialog = new TwoDimensionCodeDialog(CloudCheckNewPanelPageActivity.this, R.style.MyDialog);
                ImageView ecode_img = (ImageView) dialog.findViewById(R.id.ecode_img);
                // Encodes url from the last detail load; the QR row is only shown in mode "1".
                generateCodePicture(url, ecode_img);
                dialog.show();
                break;
            case R.id.back:
                // Leaving by the back control empties the shared newold lists.
                HostViewUtil.newoldprojectlist.clear();
                HostViewUtil.newoldpersonellist.clear();
                finish();
                break;
            case R.id.right_txt:

                if ("0".equals(type)) {//创建专家组
                    HostViewUtil.preshuaxin = true;
                    String name = groudname.getText().toString().trim();
                    String leaderId = "";
                    // All zuzhanglist names are joined with no separator: ["a", "b"] gives "ab".
                    if (zuzhanglist.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < zuzhanglist.size(); i++) {
                            sb.append(zuzhanglist.get(i).getUserName());
                        }
                        leaderId = sb.toString();
                    }
                    StringBuffer sb = new StringBuffer();
                    if (chengyuanlist.size() > 0) {
                        for (int i = 0; i < chengyuanlist.size(); i++) {
                            if (i == chengyuanlist.size() - 1) {
                                // A member whose user name equals leaderId stops the save with a
                                // toast, before anything is sent or cleared.
                                if (leaderId.equals(chengyuanlist.get(i).getUserName())) {
                                    ToastManager.showShort(this, "组长不能在专家成员中");
                                    return;
                                }
                                sb.append(chengyuanlist.get(i).getUserName());
                            } else {
                                if (leaderId.equals(chengyuanlist.get(i).getUserName())) {
                                    ToastManager.showShort(this, "组长不能在专家成员中");
                                    return;
                                }
                                sb.append(chengyuanlist.get(i).getUserName() + ",");
                            }
                        }
                    }
                    String expertsIds = "";
                    if (!"".equals(sb.toString())) {
                        // Members come first and the leader last: members ["m1", "m2"] with leader
                        // "L" give "m1,m2,L".
                        expertsIds = sb.toString() + "," + leaderId;
                    } else {
                        expertsIds = leaderId;
                    }

                    // The request goes out only when isInputValid passes. The shared newold lists below
                    // are cleared either way.
                    if (isInputValid(name, leaderId, proIds, posIds)) {
                        http.saveExpertGroupController(name, expertsIds, proIds, posIds, leaderId);
                        showCustomProgressDialog();
                    }

                    HostViewUtil.newoldprojectlist.clear();
                    HostViewUtil.newoldpersonellist.clear();
                } else if ("1".equals(type)) {
                    // Switching to edit rebuilds views, adapters and listeners for type "2", then
                    // re-splits the last loaded list, discarding unsaved grid changes.
                    type = "2";
                    initview();
                    title_txt.setText("编辑专家组");
                    right_txt.setText("保存");
                    initExpertGroupDetailBean(list);
                } else if ("2".equals(type)) {
                    // Same assembly as create mode, but sent as an update for groupId. The
                    // projectlist and personellist static lists are also cleared whenever
                    // validation is reached.
                    HostViewUtil.preshuaxin = true;
                    String name = groudname.getText().toString().trim();
                    String leaderId = "";
                    if (zuzhanglist.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < zuzhanglist.size(); i++) {
                            sb.append(zuzhanglist.get(i).getUserName());
                        }
                        leaderId = sb.toString();
                    }
                    StringBuffer sb = new StringBuffer();
                    if (chengyuanlist.size() > 0) {
                        for (int i = 0; i < chengyuanlist.size(); i++) {
                            if (i == chengyuanlist.size() - 1) {
                                if (leaderId.equals(chengyuanlist.get(i).getUserName())) {
                                    ToastManager.showShort(this, "组长不能在专家成员中");
                                    return;
                                }
                                sb.append(chengyuanlist.get(i).getUserName());
                            } else {
                                if (leaderId.equals(chengyuanlist.get(i).getUserName())) {
                                    ToastManager.showShort(this, "组长不能在专家成员中");
                                    return;
                                }
                                sb.append(chengyuanlist.get(i).getUserName() + ",");
                            }
                        }
                    }
                    String expertsIds = "";
                    if ("".equals(sb.toString())) {
                        expertsIds = leaderId;
                    } else {
                        expertsIds = sb.toString() + "," + leaderId;
                    }
                    if (isInputValid(name, leaderId, proIds, posIds)) {
                        http.updateExpertGroupInfoController(name, groupId, expertsIds, proIds, posIds, leaderId);
                        showCustomProgressDialog();
                    }

                    HostViewUtil.projectlist.clear();
                    HostViewUtil.personellist.clear();
                    HostViewUtil.newoldprojectlist.clear();
                    HostViewUtil.newoldpersonellist.clear();
                }
                break;

        }
    }

    /**
     * 生成二维码图片
     *
     * @param content 输入内容
     * @param view    展示二维码View
     */
    public void generateCodePicture(String content, ImageView view) {
        Bitmap codePicture = null;
        try {
            // Bitmap side is two thirds of Agreement.getmywidths: 1080 → 720.
            codePicture = Tool.qr_code_change(content, BarcodeFormat.QR_CODE, Agreement.getmywidths(CloudCheckNewPanelPageActivity.this) * 2 / 3);
        } catch (WriterException e) {
            ToastManager.showShort(this, "生成二维码失败");
        }
        // Falls back to the app icon when encoding throws or returns nothing.
        if (codePicture == null) {
            codePicture = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        }
        view.setImageBitmap(codePicture);
    }

    private Boolean isInputValid(String name, String leaderId, String proIds, String posIds) {
        Boolean b;
        // Checks run in order and only the first failure shows its toast. Name "A", leader "L",
        // proIds "" and posIds "3_7" passes, because one id string is enough.
        if (name.length() == 0) {
            ToastManager.showShort(this, "专家组组名不能为空");
            b = false;
        } else if (leaderId.length() == 0) {
            ToastManager.showShort(this, "专家组组长不能为空");
            b = false;
        } else if (proIds.length() == 0 && posIds.length() == 0) {
            ToastManager.showShort(this, "检查类型不能为空");
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HostViewUtil.newoldprojectlist.clear();
        HostViewUtil.newoldpersonellist.clear();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Each case clears isupdateview even when data is null, so the next resume does
                // not reload.
                isupdateview = false;
                if (data != null) { //项目检查
                    // In detail mode the returned project ids are ignored.
                    if (!"1".equals(type)) {
                        proIds = data.getExtras().getString("proIds");
                    }
                }
                break;
            case 2:
                isupdateview = false;
                if (data != null) { //人员后返回
                    String posIds1 = data.getExtras().getString("posIds");
                    // Assumes a trailing separator and cuts the last character: "3_7,4_7," →
                    // "3_7,4_7". An empty result keeps the previous posIds.
                    if (!"".equals(posIds1)) {
                        posIds=posIds1.substring(0,posIds1.length()-1);
                    }
                }
                break;
            case 3:
                isupdateview = false;
                if (data != null) {
                    zuzhanglist.clear();
                    // The picks replace zuzhanglist. For each pick, the first chengyuanlist member
                    // with the same user name is removed, so nobody sits in both lists.
                    zuzhanglist.addAll(HostViewUtil.grouplist);

                    for (int i = 0; i < zuzhanglist.size(); i++) {
                        for (int j = 0; j < chengyuanlist.size(); j++) {
                            if (zuzhanglist.get(i).getUserName().equals(chengyuanlist.get(j).getUserName())) {
                                chengyuanlist.remove(chengyuanlist.get(j));
                                break;
                            }
                        }
                    }
                    PanelZuzhangGridViewAdapter.notifyDataSetChanged();
                    PanelChengyuanGridViewAdapter.notifyDataSetChanged();

                }
                break;
            case 4:
                isupdateview = false;
                if (data != null) {

                    // Appends the picks, keeps the first occurrence of each user name, then
                    // removes matching names from zuzhanglist. Example: [a] plus picks [a, b]
                    // gives [a, b], and a zuzhanglist of [b] becomes empty.
                    chengyuanlist.addAll(HostViewUtil.grouplist);

                    List<GroupUserBean> listchengyuan = new ArrayList();
                    for (int i = 0; i < chengyuanlist.size(); i++) {
                        boolean isbreak = false;
                        for (int j = 0; j < listchengyuan.size(); j++) {
                            if (chengyuanlist.get(i).getUserName().equals(listchengyuan.get(j).getUserName())) {
                                isbreak = true;
                                break;

                            }
                        }
                        if (!isbreak) {
                            listchengyuan.add(chengyuanlist.get(i));
                        }
                    }
                    chengyuanlist.clear();
                    chengyuanlist.addAll(listchengyuan);
                    for (int i = 0; i < chengyuanlist.size(); i++) {
                        for (int j = 0; j < zuzhanglist.size(); j++) {
                            if (chengyuanlist.get(i).getUserName().equals(zuzhanglist.get(j).getUserName())) {
                                zuzhanglist.remove(zuzhanglist.get(j));
                                break;
                            }
                        }
                    }
                    PanelZuzhangGridViewAdapter.notifyDataSetChanged();
                    PanelChengyuanGridViewAdapter.notifyDataSetChanged();

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity; message 1
     * reattaches both adapters and refreshes both grids.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    groupy_gridview.setAdapter(PanelChengyuanGridViewAdapter);// 成员
                    PanelChengyuanGridViewAdapter.notifyDataSetChanged();
                    groupz_gridview.setAdapter(PanelZuzhangGridViewAdapter);
                    PanelZuzhangGridViewAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

}
