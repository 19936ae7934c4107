/*
 * Shows an expert's score summary for one recorded check and lets the user keep a list of
 * rectification items, add and delete them, and submit everything. onResume requests the score
 * collection, and requestSuccess dispatches on the request code to rebuild the view from the
 * parsed bean, react to a submit, or finish a server-side delete. verifyList is shared by all
 * these paths: items with an empty indexId exist only on the device, while items with one came
 * from the server. isLoading marks an outstanding request so the progress dialog is dismissed when
 * its response or failure arrives.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertLookScoreAllRecordBean;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckVerifyContainLinear;
import com.garratia.sun.module.cloudcheck.CustomListView.VerifyAddOrDeleteListView;
import com.garratia.sun.module.cloudcheck.CustomListView.VerifyScoreResultListView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.view.CustomEditText;
import reconstruction.view.DoubleButtonDialog;

public class CloudCheckVerifyFragment extends BaseFragmentWithCallBack implements View.OnClickListener{
    /**
     * Intent extra key under which a tapped rectification item is handed to
     * CloudCheckVerifyRescoreItemActivity.
     */
    public static final String VERIFY_ITEM = "verify_item";
    private ImageView addVerifyItem;
    private ImageView scoreResultPullDownImage;
    private ImageView rectificationPullDownImage;
    private CustomEditText rectificationEdit;
    private CloudCheckVerifyContainLinear verifyLinear;
    private VerifyScoreResultListView scoreResultList;
    private TextView checkResultText;
    private TextView getScoreText;
    private VerifyAddOrDeleteListView addOrDeleteListView;
    private Button commitBtn;
    private RelativeLayout scoreResultTitle;
    private RelativeLayout rectificationTitle;
    private LinearLayout addRectificationItem;
    private String recordedId;
    /**
     * Parsed result of the latest score-collection response; setValue, produceJsonString and the
     * status checks all read from it.
     */
    private ExpertLookScoreAllRecordBean bean;
    /**
     * Server-supplied items first, then locally added ones; an empty indexId marks an item that
     * has not been submitted yet.
     */
    private ArrayList<ExpertLookScoreAllRecordBean> verifyList = new ArrayList<ExpertLookScoreAllRecordBean>();
    /**
     * Index captured when a server-side delete is requested, so the REMOVE_VERIFY_ITEM response
     * knows which row to drop.
     */
    private int verifyRemovePosition;
    /**
     * Set whenever a request is sent and cleared in both response callbacks; only while it is true
     * is the progress dialog dismissed.
     */
    private boolean isLoading = false;
    private InputMethodManager imm;

    /**
     * Stores recordedId in the arguments bundle, which getTransmitParams reads back under the same
     * key.
     */
    public static CloudCheckVerifyFragment getInstance(String recordedId){
        CloudCheckVerifyFragment fragment = new CloudCheckVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("recordedId", recordedId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void requestFailure(HttpException error, String msg, int requestCode) {
        // The dialog is dismissed only for requests that marked isLoading, so a response arriving
        // with no dialog open leaves the UI alone.
        if (isLoading) {
            if (customProgressDialog != null) {
                customProgressDialog.dismiss();
            }
        }
        isLoading = false;
        // JSONUtils turns the HttpException into the user-facing message shown in the toast.
        String result = JSONUtils.handleOtherResult(error);
        ToastManager.showShort(getActivity(), result);
    }

    @Override
    public void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
        if (isLoading) {
            if (customProgressDialog != null) {
                customProgressDialog.dismiss();
            }
        }
        isLoading = false;
        switch (requestCode) {
            case CloudCheckHttp.CLOUD_CHECK_EXPERT_LEADER_LOOK_SCORE_COLLECT_REQUEST_CODE:
                // Cleared before refilling so that reloading on every resume does not add the
                // server items again. Items not yet submitted are kept and added back.
                ArrayList<ExpertLookScoreAllRecordBean> unsavedItems = new ArrayList<ExpertLookScoreAllRecordBean>();
                for (ExpertLookScoreAllRecordBean item : verifyList) {
                    if (item != null && TextUtils.isEmpty(item.getIndexId())) {
                        unsavedItems.add(item);
                    }
                }
                verifyList.clear();
                bean = ExpertLookScoreAllRecordBean.getExpertLookScoreAllRecord(responseInfo.result);
                // Refills verifyList with the server's expert-added items, so the kept local items
                // are appended after them: server [X], local [A] gives [X, A].
                initVerifyListView();
                verifyList.addAll(unsavedItems);
                addOrDeleteListView.setData(verifyList);
                setValue();
                break;
            case CloudCheckHttp.CLOUD_CHECK_EXPERT_LEADER_COMMIT_ALL_INDICATORS_REQUEST_CODE:
                JSONObject rescoreObj = JSONUtils.getJsonObject(responseInfo.result);
                if (rescoreObj != null) {
                    // On a parsed reply the list is cleared, because the local items were just
                    // sent; the reload below brings back whatever the server now holds.
                    verifyList.clear();
                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                }
                // Reloads in both outcomes so the score, status and item list reflect the server
                // after a submit.
                http.expertLeaderLookScoreCollect(recordedId, SPAgreement.getInstance(getActivity()).getCloudCheckCompanyId("cloudCheckCompany"));
                showCustomProgressDialog();
                isLoading = true;
                break;
            case CloudCheckHttp.REMOVE_VERIFY_ITEM:
                JSONObject removeObj = JSONUtils.getJsonObject(responseInfo.result);
                if (removeObj != null) {
                    try {
                        boolean isDelete = removeObj.getBoolean("isDelete");
                        if (isDelete) {
                            // Uses the position saved in verifyRemoveClick; the list is expected
                            // not to have shifted while the request was pending.
                            verifyList.remove(verifyRemovePosition);
                            addOrDeleteListView.setData(verifyList);
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply without a boolean isDelete is reported as a failed delete.
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void getTransmitParams() {
        Bundle bundle = getArguments();
        recordedId = bundle.getString("recordedId");
    }

    @Override
    public View initBodyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // Inflated with a null parent, so the view is not attached here; the caller places the
        // returned view.
        View view = inflater.inflate(R.layout.fragment_cloud_check_verify_layout, null);
        scoreResultList = (VerifyScoreResultListView) view.findViewById(R.id.score_result);
        getScoreText = (TextView) view.findViewById(R.id.get_score);
        checkResultText = (TextView) view.findViewById(R.id.check_result);
        verifyLinear = (CloudCheckVerifyContainLinear) view.findViewById(R.id.item_rectification);
        addRectificationItem = (LinearLayout) view.findViewById(R.id.add_rectification_item);
        commitBtn = (Button) view.findViewById(R.id.commit_score_result);
        rectificationEdit = (CustomEditText) view.findViewById(R.id.rectification_item_edit);
        scoreResultTitle = (RelativeLayout) view.findViewById(R.id.score_result_relativelayout);
        rectificationTitle = (RelativeLayout) view.findViewById(R.id.rectification_relativelayout);
        scoreResultPullDownImage = (ImageView) view.findViewById(R.id.score_result_image);
        rectificationPullDownImage = (ImageView) view.findViewById(R.id.rectification_image);
        addOrDeleteListView = (VerifyAddOrDeleteListView) view.findViewById(R.id.add_remove_verify_item);
        addVerifyItem = (ImageView) view.findViewById(R.id.add_verify_item);
        return view;
    }

    @Override
    public void initInstallView() {
        // Resizes the window for the soft keyboard and keeps the keyboard hidden when the screen
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        scoreResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScoreItemListBean itemListBean = (ScoreItemListBean) scoreResultList.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), CloudCheckVerifyRescoreItemActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("recordedId", recordedId);
                boolean showBackBtn = false;
                try {
                    // Status below 2 lets the rescore screen show its back button, for example "1"
                    // gives true and "2" false; a non-numeric status leaves it false.
                    showBackBtn = Integer.valueOf(bean.getStatus()) < 2;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                intent.putExtra("showBackBtn", showBackBtn);
                startActivity(intent);
            }
        });
        rectificationTitle.setOnClickListener(this);
        scoreResultTitle.setOnClickListener(this);
        verifyLinear.setChildClickListener(new CloudCheckVerifyContainLinear.ChildClickListener() {
            @Override
            public void childClick(ExpertLookScoreAllRecordBean item, int position) {
                Intent intent = new Intent(getActivity(), CloudCheckVerifyRescoreItemActivity.class);
                // The tapped item itself is passed, unlike the score list, which passes only its
                // position.
                intent.putExtra(VERIFY_ITEM, item);
                intent.putExtra("recordedId", recordedId);
                startActivity(intent);
            }
        });

        addVerifyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAddVerifyButton();
            }
        });
    }

    @Override
    public void initNetRequest() {

    }

    /**
     * Turns the edit box text into a new item with no indexId, so it counts as local: it is
     * removed without a request and sent in spliceVerifyItem. Empty text only shows a toast.
     */
    public void clickAddVerifyButton() {
        String addVerifyString = rectificationEdit.getText().toString();
        if (TextUtils.isEmpty(addVerifyString)) {
            ToastManager.showShort(getActivity(), "请输入整改项");
        } else {
            ExpertLookScoreAllRecordBean verifyItem = new ExpertLookScoreAllRecordBean();
            verifyItem.setRectificationExplain(addVerifyString);
            verifyList.add(verifyItem);
            addOrDeleteListView.setData(verifyList);
            // Clears the box so the same text is not appended again by spliceVerifyItem on submit.
            rectificationEdit.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including return from the rescore activity, so changes made
        // there are shown; isLoading is set but no dialog is opened here.
        http.expertLeaderLookScoreCollect(recordedId, SPAgreement.getInstance(getActivity()).getCloudCheckCompanyId("cloudCheckCompany"));
        isLoading = true;
        if (imm != null) {
            // imm is obtained in initBodyView; the null check covers a resume before that ran.
            imm.hideSoftInputFromWindow(rectificationEdit.getWindowToken(), 0);
        }
    }

    public void setValue() {
        // A status above 1 hides all editing controls, so "2" makes the screen read-only and "1"
        // keeps it editable; a non-numeric status shows a toast and leaves visibility as it was.
        if (bean.getStatus() != null) {
            try {
                setHideCommitButton(Integer.valueOf(bean.getStatus()) > 1);
            } catch (NumberFormatException e) {
                ToastManager.showShort(getActivity(), "数据异常，请重新访问或者联系客服");
            }
        }

        scoreResultList.setData(bean.getScoreList());
        SpannableString span = new SpannableString("最终得分：" + (TextUtils.isEmpty(bean.getFinalScore()) ? " " : bean.getFinalScore()));
        // Colours from index 5, the length of the five-character label, to the end, so only the
        // score (or its placeholder space) is red.
        StringUtils.setForegroundColorSpan(span, 5, span.length(), Color.RED);
        getScoreText.setText(span);

        checkResultText.setText("检查结果：" + (TextUtils.isEmpty(bean.getChakeResult()) ? "" : bean.getChakeResult()));
    }

    /**
     * Switches between the editable and read-only layouts; in both cases the rectification
     * container is rebuilt from the bean's rectificationList with editing on or off.
     */
    public void setHideCommitButton(boolean isHide){
        if (!isHide) {
            commitBtn.setVisibility(View.VISIBLE);
            // The commit listener is attached only in the editable branch, so a hidden button
            // never gets a click handler set here.
            commitBtn.setOnClickListener(CloudCheckVerifyFragment.this);
            addOrDeleteListView.isShowDeleteButton(true);
            addVerifyItem.setVisibility(View.VISIBLE);
            rectificationEdit.setVisibility(View.VISIBLE);
            verifyLinear.accordListAddVerifyChildView(bean.getRectificationList(), true);
        } else {
            commitBtn.setVisibility(View.GONE);
            addOrDeleteListView.isShowDeleteButton(false);
            addVerifyItem.setVisibility(View.GONE);
            rectificationEdit.setVisibility(View.GONE);
            verifyLinear.accordListAddVerifyChildView(bean.getRectificationList(), false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_result_relativelayout:
                // The score section has no companion views, so null is passed for both and
                // toggleImageSrc skips them.
                toggleImageSrc(scoreResultList, null, null, scoreResultPullDownImage);
                break;
            case R.id.rectification_relativelayout:
                toggleImageSrc(addOrDeleteListView, verifyLinear, addRectificationItem, rectificationPullDownImage);
                break;
            case R.id.commit_score_result:
                final DoubleButtonDialog dialog = DialogUtils.getDoubleButtonDialog(getActivity(), "提示", "确认提交打分？");
                dialog.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightButtonClick(View view) {
                        // Builds both payloads at confirm time, so edits made while the dialog was
                        // open are included.
                        String spliceString = spliceVerifyItem();
                        http.submitAllIndex(recordedId, "0", produceJsonString(), spliceString);
                        showCustomProgressDialog();
                        isLoading = true;
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    public String spliceVerifyItem() {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<verifyList.size(); i++) {
            ExpertLookScoreAllRecordBean verifyItem = verifyList.get(i);
            if (TextUtils.isEmpty(verifyItem.getIndexId())) {
                sb.append(verifyItem.getRectificationExplain());
                if (i != verifyList.size() - 1) {
                    sb.append("@_#_@");
                }
            }
        }
        // Text typed but not yet added with the plus button is still submitted, with a separator
        // only when something precedes it.
        if (!TextUtils.isEmpty(rectificationEdit.getText().toString())) {
            if (TextUtils.isEmpty(sb)) {
                sb.append(rectificationEdit.getText().toString());
            } else {
                sb.append("@_#_@");
                sb.append(rectificationEdit.getText().toString());
            }
        }
        return sb.toString();
    }

    /**
     * Uses the list's current visibility as the state: shown means collapse list, container and
     * add row and show the closing icon, otherwise expand them and show the opening icon. Null
     * container or addView are skipped.
     */
    public void toggleImageSrc(ListView listView, LinearLayout container, LinearLayout addView, ImageView image) {
        if (listView.isShown()) {
            image.setImageResource(R.drawable.item_switch_closing);
            listView.setVisibility(View.GONE);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            if (addView != null) {
                addView.setVisibility(View.GONE);
            }
        } else {
            image.setImageResource(R.drawable.item_switch_opening);
            listView.setVisibility(View.VISIBLE);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            if (addView != null) {
                addView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Appends the server's expert-added items and registers the delete callback; called on every
     * collection response, after verifyList has been cleared.
     */
    public void initVerifyListView() {
        verifyList.addAll(bean.getExpertAddVerifyList());
        addOrDeleteListView.setData(verifyList);
        addOrDeleteListView.setVerifyRemoveListener(new VerifyAddOrDeleteListView.VerifyRemoveListener() {
            @Override
            public void verifyRemoveClick(int position) {
                ExpertLookScoreAllRecordBean verifyItem = verifyList.get(position);
                if (verifyItem == null) {
                    ToastManager.showShort(getActivity(), "删除的整改项不存在");
                } else {
                    String verifyItemIndexId = verifyItem.getIndexId();
                    // Local items are removed at once; items with an indexId need a server request
                    // and are removed only when REMOVE_VERIFY_ITEM reports success.
                    if (TextUtils.isEmpty(verifyItemIndexId)) {
                        verifyList.remove(position);
                        addOrDeleteListView.setData(verifyList);
                        ToastManager.showShort(getActivity(), "删除成功");
                    } else {
                        verifyRemovePosition = position;
                        http.removeVerifyItem(verifyItemIndexId);
                        showCustomProgressDialog();
                        isLoading = true;
                    }
                }
            }
        });
    }

    /**
     * Pairs each rectification item's checkItemId with the text in the matching row of
     * verifyLinear, which setHideCommitButton built from the same list in the same order. A null
     * or empty list yields "[]".
     */
    public String produceJsonString() {
        String jsonString = "[]";
        JSONArray arr = new JSONArray();
        ArrayList<ExpertLookScoreAllRecordBean> rectificationList = bean.getRectificationList();
        if (rectificationList == null || rectificationList.size() == 0) {
            return jsonString;
        }
        for (int i=0; i<rectificationList.size(); i++) {
            // This local shadows the field; inside the loop bean is the current rectification
            // item, not the whole record.
            ExpertLookScoreAllRecordBean bean = rectificationList.get(i);
            JSONObject obj = new JSONObject();
            try {
                obj.put("checkItemId", bean.getCheckItemId());
                String explain = verifyLinear.getEditString(i);
                obj.put("comment", explain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arr.put(obj);
        }
        return arr.toString();
    }

    /**
     * Opens the progress dialog only while a request is outstanding, for example for the reload
     * that onResume starts without showing one.
     */
    public void isShowLoadingDialog() {
        if (isLoading) {
            showCustomProgressDialog();
        }
    }

}
