/*
 * Shows the marking details of one exam record in an expandable list and lets the user send
 * selected scoring records back with a reason. getTranferParams must run before initBodyView and
 * initNetRequest, because they read isShowBackBtn and recordedId from it. The title button moves
 * the screen from browsing, where a tap opens CloudCheckScoreDetail, into a checkbox mode whose
 * next press collects the ticked users and opens the reason dialog. Both the detail load and the
 * return are answered in requestSuccess, switched on request code, and a successful return reloads
 * the details.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertLookScoreAllRecordBean;
import com.garratia.sun.module.cloudcheck.Bean.VerifyDetailBean;
import com.garratia.sun.module.cloudcheck.Bean.VerifyDetailSonIndexBean;
import com.garratia.sun.module.cloudcheck.Bean.VerifyDetailSonIndexMarkingUserBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomDialog;
import com.garratia.sun.module.cloudcheck.CustomListView.VerifyDetailExpandableView;
import com.garratia.sun.module.cloudcheck.CustomListView.VerifyDetailExpandableViewChildView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class CloudCheckVerifyRescoreItemActivity extends BaseActivityWithCallBack {

    private String recordedId;          //考试记录ID

    /**
     * Reason dialog built once in initCustomDialog and reused for every return.
     */
    private CloudCheckCustomDialog dialog;
    private ExpertLookScoreAllRecordBean rectificationBean;     //跳转传入的数据

    private VerifyDetailExpandableView verifyDetailList;
    private boolean isRescoring = false;         // 进来的时候默认是false
    /**
     * Group expanded when no target index matches; read from the "position" extra, default 0.
     */
    private int position;
    /**
     * Rebuilt by each getCheckItemArray call; the dialog's confirm handler reads it, so it must be
     * filled before the dialog is shown.
     */
    ArrayList<VerifyDetailSonIndexMarkingUserBean> checkArray = new ArrayList<>();  //存储选中的数据
    private boolean isShowBackBtn = true;    //是否显示重打按钮
    /**
     * Intent extra key; passing false hides the title button, and since only that button sets
     * isRescoring, the screen then stays browse-only.
     */
    public static final String SHOW_BACK_BTN = "showBackBtn";

    @Override
    public void setContentView() {
                setContentView(R.layout.activity_cloud_check_fragment_container);
    }

    @Override
    public void initVariable() {
        getTranferParams();
    }

    @Override
    public void initBodyView() {
        initRescoringView();
        initCustomDialog();
        if (isShowBackBtn) {
            addTitleRightButton("重打");
        } else {
            removeTitleRightAllView();
        }
    }

    @Override
    public void initNetRequest() {
        // The reply is handled in requestSuccess or requestFailure, and both dismiss the progress
        // dialog shown next.
        http.getMarkingDetail(recordedId);
        showCustomProgressDialog();
    }

    /**
     * 获取跳转到这里时需要用到的参数
     */
    public void getTranferParams() {
        recordedId = getIntent().getStringExtra("recordedId");
        // Optional; when present, its parent and child index ids pick which group and row to open
        // after loading.
        rectificationBean = (ExpertLookScoreAllRecordBean) getIntent().getSerializableExtra("verify_item");
        position = getIntent().getIntExtra("position", 0);
        isShowBackBtn = getIntent().getBooleanExtra(SHOW_BACK_BTN, true);//默认显示重打按钮
    }


    /**
     * 初始化打分相关的布局
     */
    public void initRescoringView() {

        // The shared container layout also holds a fragment slot; hiding it leaves only the
        // expandable list.
        findViewById(R.id.fragment_item).setVisibility(View.GONE);

        verifyDetailList = (VerifyDetailExpandableView) findViewById(R.id.verify_detail_list);
        verifyDetailList.setVerifyDetailInnerListOnItemClickListener(new VerifyDetailExpandableView.VerifyDetailInnerListOnItemClickListener() {
            @Override
            public void VerifyDetailInnerListOnItemClick(String indexId, VerifyDetailSonIndexMarkingUserBean userBean, VerifyDetailExpandableViewChildView view, int position) {
                // In rescoring mode a tap does nothing here, so taps do not leave the screen while
                // ticking.
                if (!isRescoring) {
                    Intent intent = new Intent(CloudCheckVerifyRescoreItemActivity.this, CloudCheckScoreDetail.class);
                    intent.putExtra("indexId", indexId);
                    intent.putExtra("username", userBean.getUserName());
                    intent.putExtra("recordedId", recordedId);
                    startActivity(intent);
                }
            }
        });
        verifyDetailList.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化对话框
     *
     */
    public void initCustomDialog() {
        dialog = new CloudCheckCustomDialog(this, "说明", "请说明退回原因");
        dialog.setOnButtonClickListener(new CloudCheckCustomDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick(View leftButton) {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(View rightButton) {
                //数据校验
                if (dialog.getEditTextContent() == null || TextUtils.isEmpty(dialog.getEditTextContent())) {
                    // With an empty reason the dialog plays its warning animation and stays open,
                    // and no request is sent.
                    dialog.emptyMessageAnimation();
                    return;
                }
                dialog.dismiss();
                // Joins the scoring record of every ticked user with a trailing comma, e.g.
                // records 12 and 15 give "12,15,", and sends that with the reason, an empty third
                // argument and recordedId.
                StringBuilder strIndexId = new StringBuilder();
                for (VerifyDetailSonIndexMarkingUserBean userBean : checkArray) {
                    strIndexId.append(userBean.getScoringRecord() + ",");
                }
                http.walkoutsIndex(strIndexId.toString(), dialog.getEditTextContent(), "", recordedId);
                showCustomProgressDialog();
            }
        });
    }

    /**
     * 根据checkbox的显示获取选中的view
     *
     * @param isReset 重置选中数据的状态
     */
    public void getCheckItemArray(boolean isReset) {
        // Clearing first makes each call rebuild the selection from the current checkbox states
        // instead of appending to an older one.
        checkArray.clear();
        ArrayList<VerifyDetailBean> parent = verifyDetailList.getList();
        for (VerifyDetailBean bean : parent) {
            //重置状态
            if (isReset) {
                // Reset also clears the group and sub-index flags, so after refreshAdapter nothing
                // shows as ticked.
                bean.setIsCheck(false);
            }
            //判断是否子item被选中
            for (VerifyDetailSonIndexBean sonBean : bean.getSonIndex()) {
                //重置状态
                if (isReset) {
                    sonBean.setIsCheck(false);
                }
                ArrayList<VerifyDetailSonIndexMarkingUserBean> sonIndexUserBeen = sonBean.getMarkingUser();
                if (sonIndexUserBeen != null) {
                    for (VerifyDetailSonIndexMarkingUserBean userBean : sonIndexUserBeen) {
                        if (userBean.isCheck()) {
                            //重置状态
                            if (isReset) {
                                userBean.setIsCheck(false);
                                // In reset mode a ticked user is unticked and not collected, so
                                // checkArray ends empty after a reset call.
                                continue;
                            }
                            checkArray.add(userBean);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onTitleRightButtonClick(View button) {
        super.onTitleRightButtonClick(button);
        //点击重打
        if (!isRescoring) {
            // 切换到重打按钮状态，并且显示checkbox
            isRescoring = true;
            // From here isRescoring stays true, so later presses take the return branch.
            verifyDetailList.isShowCheckBox(true);
            verifyDetailList.refreshAdapter();
            addTitleRightButton("退回");
        } else {
            //点击退回
            getCheckItemArray(false);
            if (checkArray.size() > 0) {
                // The status check covers every user in the list, not only the ticked ones, so any
                // user with status 2 blocks the return and is named by role in the toast.
                VerifyDetailSonIndexMarkingUserBean userBean = isContainBackIndex();
                if (userBean != null) {
                    ToastManager.showShort(this, String.format("退回的指标还没有提交，不能重打(%s)", userBean.getRoleName()));
                } else {
                    dialog.show();
                }
            } else {
                ToastManager.showShort(this, "请选择要退回的条目");
            }
        }
    }

    /**
     * 判断是否包含退回的指标
     */
    public VerifyDetailSonIndexMarkingUserBean isContainBackIndex() {
        // Returns the first marking user with status 2 in group, sub-index, user order, or null
        // when none has it; sub-indexes whose user list is null are skipped.
        ArrayList<VerifyDetailBean> parent = verifyDetailList.getList();
        for (VerifyDetailBean parentBean : parent) {
            ArrayList<VerifyDetailSonIndexBean> sonIndexArrayList = parentBean.getSonIndex();
            for (VerifyDetailSonIndexBean sonIndexBean : sonIndexArrayList) {
                ArrayList<VerifyDetailSonIndexMarkingUserBean> markingUserList = sonIndexBean.getMarkingUser();
                if (markingUserList == null) {
                    continue;
                }
                for (VerifyDetailSonIndexMarkingUserBean verifyDetailSonIndexMarkingUserBean : markingUserList) {
                    if (verifyDetailSonIndexMarkingUserBean.getStatus() == 2) {
                        return verifyDetailSonIndexMarkingUserBean;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void requestFailure(HttpException error, String msg, int requestCode) {
        // The message shown comes from JSONUtils.handleOtherResult applied to the error.
        customProgressDialog.dismiss();
        String errorInfo = JSONUtils.handleOtherResult(error);
        ToastManager.showShort(this, errorInfo);
    }


    @Override
    public void requestSuccess(ResponseInfo<String> info, int requestCode) {
        customProgressDialog.dismiss();
        switch (requestCode) {
            case CloudCheckHttp.CLOUD_CHECK_RETURN_CREW_SCORE_ITEM_REQUEST_CODE:   // 提交退回表单
                JSONObject jsonObject = JSONUtils.getJsonObject(info.result);
                // A body that does not parse to a JSON object counts as a failed return.
                if (jsonObject == null) {
                    ToastManager.showShort(this, "退回失败");
                } else {
                    //退回成功后重置选中状态并refresh listView;
                    if (verifyDetailList.getList().size() > 0) {
                        // Unticks everything and empties checkArray, so the reloaded list starts
                        // with no selection.
                        getCheckItemArray(true);
                        verifyDetailList.refreshAdapter();
                    }
                    ToastManager.showShort(this, "退回成功");
                    // Reloads the details so the list reflects the return; this shows the progress
                    // dialog again.
                    initNetRequest();
                }
                break;
            case CloudCheckHttp.CLOUD_CHECK_SHOW_FIRST_INDEX_SECOND_INDEX_EXPERT_LIST:// 获取整个模型的考核项信息
                ArrayList<VerifyDetailBean> arrayList = VerifyDetailBean.getVerifyDetailList(info.result);
                // The new data is set before any expansion, since expandGroup and the index
                // lookups work on this list.
                verifyDetailList.setData(arrayList);
                // Without a target bean the group at position opens; with one, the group matching
                // its parent index id opens, falling back to position when none matches.
                if (rectificationBean == null) {
                    defaultExpandItem(arrayList);
                } else {
                    int parentPosition = needExpandParentItem(arrayList);
                    if (parentPosition != -1) {
                        VerifyDetailBean parentBean = arrayList.get(parentPosition);
                        verifyDetailList.expandGroup(parentPosition);
                        // E.g. if the target's indexId matches the third sub-index of group 1,
                        // childPosition is 2 and that child's inner list is made visible.
                        int childPosition = needExpandChildItem(parentBean);
                        if (childPosition != -1) {
                            ExpandableListAdapter adapter = verifyDetailList
                                    .getExpandableListAdapter();
                            // Builds the child view through the adapter with no convertView or
                            // parent, then shows its inner list if it was gone.
                            View v = adapter.getChildView(parentPosition, childPosition,
                                    false, null, null);
                            View view = v.findViewById(R.id.list);
                            if (view != null) {
                                if (view.getVisibility() == View.GONE)
                                    view.setVisibility(View.VISIBLE);
                            }

                        }


                    } else {
                        defaultExpandItem(arrayList);
                    }
                }
                break;
        }
    }

    /**
     * 默认展开传入位置的条目
     *
     * @param arrayList 展开的数据
     */
    public void defaultExpandItem(ArrayList<VerifyDetailBean> arrayList) {
        if (arrayList.size() > 0) {
            verifyDetailList.expandGroup(position);
        }
    }

    /**
     * 需要自动展开的父级id
     *
     * @param arrayList 展开的数据
     */
    public int needExpandParentItem(ArrayList<VerifyDetailBean> arrayList) {
        // Compares each group's indexId with the target's parent index id; the first match wins
        // and -1 means no group matched.
        for (int i = 0; i < arrayList.size(); i++) {
            VerifyDetailBean bean = arrayList.get(i);
            if (bean.getIndexId().equals(rectificationBean.getParentModelIndexId()))
                return i;
        }
        return -1;
    }

    /**
     * Returns the position of the first sub-index whose indexId equals the target's indexId, or -1
     * when the parent is null, has no sub-indexes or none matches; a null sub-index ends the
     * search with -1 even if a later one would match.
     */
    public int needExpandChildItem(VerifyDetailBean parentBean) {
        if (parentBean == null) {
            return -1;
        }
        ArrayList<VerifyDetailSonIndexBean> childArrayList = parentBean
                .getSonIndex();
        if (childArrayList == null || childArrayList.size() == 0) {
            return -1;
        } else {
            for (int i = 0; i < childArrayList.size(); i++) {
                VerifyDetailSonIndexBean bean = childArrayList.get(i);
                if (bean == null) {
                    return -1;
                }
                if (bean.getIndexId().equals(rectificationBean.getIndexId())) {
                    return i;
                }
            }
        }
        return -1;
    }

}
