/*
 * Shows one assessment indicator's detail, lets the user score it in one of several input modes,
 * and saves the mark. userName is read in initVariable, and initBodyView needs it to decide
 * editability, so initVariable must run first. initNetRequest asks for the detail, and
 * requestSuccess dispatches on the request code: the detail fills the views through scoreMode and
 * then fetches the phrase list, the phrase list builds the picker dialog, and a save ends the
 * screen with RESULT_CODE. The field bean is shared state, null until the detail arrives. Input
 * listeners recompute the score into child 1 of getScoreRelative, which the save then sends.
 */
package com.garratia.sun.module.cloudcheck;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.PhraseBookBean;
import com.garratia.sun.module.cloudcheck.Bean.ScoreIndexDetailBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomDialog;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.LogUtils;
import com.garratia.util.SystemTool;
import com.garratia.util.ToastManager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import reconstruction.utils.Arith;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.view.CustomEditText;
import reconstruction.view.DoubleButtonDialog;

public class CloudCheckScoreDetail extends BaseActivityWithCallBack implements View.OnClickListener, CloudCheckCustomDialog.OnListViewItemClickListener {
    public final static int REQUEST_CODE = 0x00000020;

    /* 保存成功后的回传结果码*/
    public final static int RESULT_CODE = 0x00000040;

    /* 用户ID的参数名*/
    public static final String USER_NAME = "username";

    /* 指标ID的参数名*/
    public static final String INDEX_ID = "indexId";

    /**
     * Each row layout keeps its value TextView at child index 1, which getTextView reads and
     * writes.
     */
    private RelativeLayout assessmentRelative;
    private RelativeLayout scoringCriteriaRelative;
    private RelativeLayout standardScoreValueRelative;
    private RelativeLayout getScoreRelative;
    /**
     * Despite its name this is a RelativeLayout whose child 0 is cast to the CheckBox that holds
     * the rectification flag.
     */
    private RelativeLayout changeTipLinear;

    private TextView   tipIfScore;
    private CheckBox   getScore;
    private EditText   inputScoreEdit;
    private EditText   inputItem;
    private CustomEditText   inputPhrasebookEdit;
    private TextView   examineContent;
    private TextView   showPhrasebook;

    /* 用户ID*/
    private String userName;
    /* 指标ID*/
    private String indexId;
    /* 考核ID*/
    private String  recordedId;

    /**
     * Stays null until the detail request parses; onTitleRightButtonClick checks for null, while
     * scoreMode and the methods it calls assume a loaded bean.
     */
    private ScoreIndexDetailBean bean;

    /* 常用语存放的集合*/
    private ArrayList<PhraseBookBean> commonWordArrayList;
    /* 弹出框*/
    private CloudCheckCustomDialog chooseWordDialog;

    /* 判别打分类型标志*/
    public final static String SCORE_MODE_ONE = "1";
    /**
     * Modes 1, 2 and 5 take a typed score, mode 3 an item count multiplied by the standard score,
     * and mode 4 a checkbox worth the standard score.
     */
    public final static String SCORE_MODE_TWO = "2";
    public final static String SCORE_MODE_THREE = "3";
    public final static String SCORE_MODE_FOUR = "4";
    public final static String SCORE_MODE_FIVE = "5";

    /* 计算算法的标志*/
    public final static int MIX_STANDARD_SCORE_ZERO = 0;
    /**
     * In calculateScoreValue only 1 (add the standard score) and 5 (multiply by it) change the
     * base score; 0, 2, 3 and 4 keep it.
     */
    public final static int MIX_STANDARD_SCORE_ONE = 1;
    public final static int MIX_STANDARD_SCORE_TWO = 2;
    public final static int MIX_STANDARD_SCORE_THREE = 3;
    public final static int MIX_STANDARD_SCORE_FOUR = 4;
    public final static int MIX_STANDARD_SCORE_FIVE = 5;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_score_detail_layout);
    }

    @Override
    public void initVariable() {
        /* 获取上个界面传过来的参数*/
        getParamsFromLastActivity();
    }

    @Override
    public void initBodyView() {
        setTitle("打分详情");
        initView();
        isShowSaveButton();
    }

    @Override
    public void initNetRequest() {
        // The reply returns through requestSuccess or requestFailure under
        // CLOUD_CHECK_INDICATORS_DETAIL_REQUEST_CODE; the failure dialog can call this method
        // again to retry.
        http.getIndexDetails(userName, indexId, recordedId);
        showCustomProgressDialog();
    }

    /**
     * userName falls back to the stored membership number when the extra is null or empty, or when
     * reading it throws; indexId and recordedId have no fallback.
     */
    public void getParamsFromLastActivity(){
        try{
            userName = getIntent().getStringExtra(USER_NAME);
            if (userName == null || TextUtils.isEmpty(userName)){
                userName = SPAgreement.getInstance(this).getMembershipNum();
            }
        }catch (Exception e){
            userName = SPAgreement.getInstance(this).getMembershipNum();
        }
        indexId = getIntent().getStringExtra(INDEX_ID);
        recordedId = getIntent().getStringExtra("recordedId");
    }

    public void initView(){
        assessmentRelative = (RelativeLayout) findViewById(R.id.assessment_relative);
        scoringCriteriaRelative = (RelativeLayout) findViewById(R.id.scoring_criteria_relative);
        standardScoreValueRelative = (RelativeLayout) findViewById(R.id.standard_score_value_relative);
        getScoreRelative = (RelativeLayout) findViewById(R.id.get_score_relative);
        changeTipLinear = (RelativeLayout) findViewById(R.id.change_tip_linearlayout);

        tipIfScore = (TextView) findViewById(R.id.tip_if_score);
        getScore = (CheckBox) findViewById(R.id.get_score);
        inputScoreEdit = (EditText) findViewById(R.id.input_score);
        inputItem = (EditText) findViewById(R.id.input_item);
        inputPhrasebookEdit = (CustomEditText) findViewById(R.id.input_phrasebook);
        examineContent = (TextView) findViewById(R.id.examine_content);
        showPhrasebook = (TextView) findViewById(R.id.show_phrasebook);

        showPhrasebook.setOnClickListener(this);
    }

    /**
     * Only the record's owner, where userName equals the stored membership number, gets the Save
     * button; anyone else sees every input disabled.
     */
    public void isShowSaveButton(){
        if (userName.equals(SPAgreement.getInstance(this).getMembershipNum())){
            addTitleRightButton("保存");
        }else{
            setViewUnEnable();

        }
    }

    /**
     * The dialog is built only for a non-empty list, the same condition onClick checks before
     * calling show, so show never runs on a missing dialog.
     */
    public void initAlartDialog(){
        if (commonWordArrayList.size() > 0){
            chooseWordDialog = DialogUtils.getCloudCheckListViewCustomDialog(this, "请选择常用语", commonWordArrayList);
            chooseWordDialog.setOnListViewItemClickListener(this);
        }
    }

    @Override
    protected void onTitleRightButtonClick(View v) {
        super.onTitleRightButtonClick(v);
        if (bean == null){
            return;
        }

        /* 是否需要我们上报验证选中的值*/
        boolean isChange ;
        String  isReform;
        // isReform is sent as "1" when the rectification checkbox is ticked and "0" otherwise.
        isChange = ((CheckBox)changeTipLinear.getChildAt(0)).isChecked();
        if (isChange){
            isReform = "1";
        }else {
            isReform = "0";
        }
        String markingNumber = null;
        // Chooses where the mark comes from by score mode; any other mode leaves markingNumber
        // null, which leads to the "please score" toast.
        switch (bean.getGradeScoreType()){
            case SCORE_MODE_ONE:
            case SCORE_MODE_TWO:
            case SCORE_MODE_FIVE:
                markingNumber = inputScoreEdit.getText().toString();
                break;
            case SCORE_MODE_THREE:
                markingNumber = inputItem.getText().toString();
                break;
            case SCORE_MODE_FOUR:
                if (getScore.isChecked()){
                    markingNumber = "1";
                }else {
                    markingNumber = "0";
                }

                break;
        }
        if (markingNumber != null && !TextUtils.isEmpty(markingNumber)){
            // A lone "-" is what a half-typed negative number looks like, so it is saved as 0.
            if (markingNumber.equals("-")){
                markingNumber = "0";
            }

            // The save is sent only when the computed score text is non-empty; a "-" shown there
            // is first rewritten to "0" so that the request and the screen agree.
            if (!TextUtils.isEmpty(getTextView(getScoreRelative, 1).getText().toString())){
                if (getTextView(getScoreRelative, 1).getText().toString().equals("-")){
                    getTextView(getScoreRelative, 1).setText("0");
                }
                // Sends the mark, mode, computed score, rectification flag and comment text;
                // requestSuccess handles the reply under
                // CLOUD_CHECK_SAVE_SCORE_INDICATORS_REQUEST_CODE.
                http.saveIndex(bean.getAssessmentId(), markingNumber, bean.getGradeScoreType(), getTextView(getScoreRelative, 1).getText().toString(), isReform, inputPhrasebookEdit.getText().toString(), recordedId, "");

            }

        }else{
            ToastManager.showShort(this, "未为指标打分，请您打分");
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.show_phrasebook:
                // A null list (failed phrase fetch) and an empty list both end in the toast.
                if (commonWordArrayList != null && commonWordArrayList.size() > 0){
                    chooseWordDialog.show();
                }else{
                    ToastManager.showShort(this, "常用语列表为空");
                }
                break;
        }
    }

    @Override
    public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Appends the chosen phrase on a new line, e.g. text "A" plus a pick of "B" gives "A\nB",
        // then moves the cursor to the end and closes the dialog.
        String statement;
        if (TextUtils.isEmpty(inputPhrasebookEdit.getText())){
            statement = commonWordArrayList.get(position).getName();
        }else{
            statement = inputPhrasebookEdit.getText() + "\n" + commonWordArrayList.get(position).getName();
        }
        inputPhrasebookEdit.setText(statement);
        if (!TextUtils.isEmpty(inputPhrasebookEdit.getText())){
            inputPhrasebookEdit.setSelection(inputPhrasebookEdit.getText().length());
        }
        if(chooseWordDialog.isShowing()){
            chooseWordDialog.dismiss();
        }
    }

    /**
     * Runs only after the detail has loaded, so the phrase list is always requested second.
     */
    public void getCommonWord(){
        http.getPhrasebook(indexId);
        showCustomProgressDialog();
    }

    /**
     * Each edit recomputes the score and the rectification tick; clearing the input blanks the
     * score without touching the tick.
     */
    public void setEditTextChangeListener(final EditText edit, final TextView text){
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /* 输入变化后重新计算得分并刷新显示*/
                String score = "";
                // calculateScoreValue may call setText on the same field to cut extra decimals or
                // to clear bad input, which runs this watcher again; the second pass sees valid or
                // empty text, so the recursion stops.
                if (!TextUtils.isEmpty(s)){
                    score = calculateScoreValue();
                    showVerifyCheckBox(score);

                }
                text.setText(score);
            }
        });
    }

    @Override
    public void requestFailure(HttpException arg0, String arg1, int requestCode) {
        // Any failure shows the error and drops the progress dialog; only a failed detail load
        // offers a choice to close (left) or retry (right).
        String result = JSONUtils.handleOtherResult(arg0);
        ToastManager.showShort(this, result);
        customProgressDialog.dismiss();
        if (requestCode == CloudCheckHttp.CLOUD_CHECK_INDICATORS_DETAIL_REQUEST_CODE){
            DoubleButtonDialog dialog = DialogUtils.getDoubleButtonDialog(this,"提示","是否重新加载？");
            dialog.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick(View view) {
                    finish();
                }
                @Override
                public void onRightButtonClick(View view) {
                    initNetRequest();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void requestSuccess(ResponseInfo<String> arg0, int requestCode) {
        customProgressDialog.dismiss();
        switch (requestCode) {
            case CloudCheckHttp.CLOUD_CHECK_INDICATORS_DETAIL_REQUEST_CODE:
                // On a parse failure bean stays null, so the views stay unfilled and Save does
                // nothing.
                bean = ScoreIndexDetailBean.getScoreIndexDetail(arg0.result);
                if (bean == null){
                    ToastManager.showShort(this,"服务器返回数据异常");
                    return;
                }
                scoreMode(bean.getGradeScoreType());
                getCommonWord();
                break;
            case CloudCheckHttp.CLOUD_CHECK_PHRASEBOOK_LIST_REQUEST_CODE:
                if(commonWordArrayList != null && commonWordArrayList.size() > 0)
                    commonWordArrayList.clear();
                JSONObject phrasebookObject = JSONUtils.getJsonObject(arg0.result);
                if (phrasebookObject == null){
                    Toast.makeText(this, "获取常用语失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                // On failure the list stays null, which onClick reports as an empty phrase list.
                commonWordArrayList = PhraseBookBean.getPhraseBookList(phrasebookObject);
                if (commonWordArrayList == null){
                    Toast.makeText(this, "获取常用语失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (commonWordArrayList.size() > 0){
                    initAlartDialog();
                }

                break;
            case CloudCheckHttp.CLOUD_CHECK_SAVE_SCORE_INDICATORS_REQUEST_CODE:
                // A save counts as successful when the reply parses as a JSON object; the keyboard
                // is hidden before finish, and RESULT_CODE tells the caller that a save happened.
                JSONObject saveObject = JSONUtils.getJsonObject(arg0.result);
                if (saveObject != null){
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    whichGetFocused();
                    setResult(RESULT_CODE);
                    finish();
                }else{
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Hides the keyboard for whichever of the three inputs holds focus.
     */
    public void whichGetFocused(){
        if (inputScoreEdit.isFocused()){
            SystemTool.hideKeyboard(inputScoreEdit);
        }else if (inputItem.isFocused()){
            SystemTool.hideKeyboard(inputItem);
        }else if (inputPhrasebookEdit.isFocused()){
            SystemTool.hideKeyboard(inputPhrasebookEdit);
        }
    }

    /**
     * Fills the fixed texts, tip and rectification tick first, then locks the screen if needed,
     * then sets up the input for the mode. Each mode sets its saved rate before adding its
     * listener, so the server score shown on load is not recomputed.
     */
    public void scoreMode(final String mode){
        fillDataToComponent();
        showScoreTip();
        /* 按已有得分设置整改勾选状态*/
        showVerifyCheckBox(bean.getScore());
        unEnableStatus();
        switch (mode){
            case SCORE_MODE_ONE:
            case SCORE_MODE_TWO:
            case SCORE_MODE_FIVE:
                // Typed-score modes show the score field and hide the checkbox and the unit label.
                setViewFirstVisible(inputScoreEdit,getScore,examineContent);
                getViewFouce(inputScoreEdit);
                inputScoreEdit.setText(bean.getRate());
                if (!TextUtils.isEmpty(inputScoreEdit.getText())){
                    inputScoreEdit.setSelection(inputScoreEdit.getText().length());
                }
                setEditTextChangeListener(inputScoreEdit, getTextView(getScoreRelative, 1));
                break;
            case SCORE_MODE_THREE:
                // The item-count mode shows the count field with the unit label "项" and hides the
                // other inputs.
                setViewFirstVisible(inputItem, getScore,inputScoreEdit);
                getViewFouce(inputItem);
                inputItem.setText(bean.getRate());
                if (!TextUtils.isEmpty(inputItem.getText())){
                    inputItem.setSelection(inputItem.getText().length());
                }
                examineContent.setVisibility(View.VISIBLE);
                examineContent.setText("项");
                setEditTextChangeListener(inputItem, getTextView(getScoreRelative, 1));
                break;
            case SCORE_MODE_FOUR:
                // A rate of "1" means the item was scored, so the box starts ticked; a tick then
                // computes the standard-score value, and an untick shows "0.0".
                if (bean.getRate() != null && bean.getRate().equals("1")){
                    getScore.setChecked(true);
                }else{
                    getScore.setChecked(false);
                }
                setViewFirstVisible(getScore, inputScoreEdit, examineContent);
                getViewFouce(getScore);

                getScore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            getTextView(getScoreRelative, 1).setText(calculateScoreValue());
                        }else{
                            getTextView(getScoreRelative, 1).setText(String.valueOf(0.0));
                        }
                        showVerifyCheckBox(getTextView(getScoreRelative, 1).getText().toString());

                    }
                });
                break;
        }
    }

    public void getViewFouce(View view){
        // No focus is requested when status is "3", the same status that unEnableStatus treats as
        // read-only.
        if(!bean.getStauts().equals("3")){
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    public void unEnableStatus(){
        // Status "3" or a check status above 1 removes the title buttons, Save included, and
        // disables the inputs.
        if (bean.getStauts().equals("3") || bean.getCheckStauts() > 1){
            removeTitleRightAllView();
            setViewUnEnable();
        }
    }

    public void setViewUnEnable(){
        inputScoreEdit.setEnabled(false);
        inputItem.setEnabled(false);
        getScore.setEnabled(false);
        inputPhrasebookEdit.setEnabled(false);
        showPhrasebook.setVisibility(View.GONE);
    }
    public void fillDataToComponent(){

        getTextView(assessmentRelative, 1).setText(bean.getAssessmentContent());
        getTextView(scoringCriteriaRelative, 1).setText(bean.getScoringCriteria());
        // The comment box is prefilled from getCommonCount.
        inputPhrasebookEdit.setText(bean.getCommonCount());
        if (!TextUtils.isEmpty(inputPhrasebookEdit.getText().toString())){
            inputPhrasebookEdit.setSelection(inputPhrasebookEdit.getText().length());
        }
        // The standard score is written only when it is present; otherwise the layout's default
        // text stays.
        if (bean.getStandardScore() != null && !TextUtils.isEmpty(bean.getStandardScore())){
            getTextView(standardScoreValueRelative, 1).setText(bean.getStandardScore());
        }
        getTextView(getScoreRelative, 1).setText(bean.getScore());
    }

    /**
     * Returns the score as text: a base value from the mode, combined with the standard score by
     * algorithm, then clamped to the bean's low and high bounds. Example: mode 3 with count "3",
     * standard "2" and algorithm 0 gives 6.0, and a high bound of "5" returns "5".
     */
    public String calculateScoreValue(){
        double calculateScore = 0;
        String s;
        switch (bean.getGradeScoreType()){
            case SCORE_MODE_ONE:
            case SCORE_MODE_TWO:
            case SCORE_MODE_FIVE:
                try {
                    s =  inputScoreEdit.getText().toString();
                    if (!s.equals("-")){
                        Double analyzeDouble = Double.parseDouble(s);
                        /* 小数点后最多保留两位*/
                        if (s.contains(".")){
                            // dotIndex is the position just after the dot, so saveTwoDigist ends
                            // the string after two decimals: "12.345" gives dotIndex 3 and cut 5,
                            // so length 6 is cut to "12.34" with the cursor at 5.
                            int dotIndex = s.indexOf(".") + 1;
                            int saveTwoDigist = dotIndex + 2;
                            if (s.length() > saveTwoDigist){
                                String afterString = s.substring(0, saveTwoDigist);
                                analyzeDouble = Double.parseDouble(afterString);
                                inputScoreEdit.setText(afterString);
                                inputScoreEdit.setSelection(saveTwoDigist);
                            }
                        }
                        calculateScore = analyzeDouble;
                    }else{
                        // "-" is returned as it is, so the score display mirrors a half-typed
                        // negative number.
                        return s;
                    }

                }catch (Exception e){
                    // Unparsable text is cleared and "" is returned, which the caller shows as a
                    // blank score.
                    ToastManager.showShort(this,"分数格式不正确");
                    inputScoreEdit.setText("");
                    return "";
                }

                break;
            /* 项数 * 标准分*/
            case SCORE_MODE_THREE:
                // An empty standard score counts as 0.0, so the product is then 0.
                calculateScore = Arith.mul((Double.valueOf(inputItem.getText().toString())),Double.valueOf(TextUtils.isEmpty(bean.getStandardScore()) ? "0.0" : bean.getStandardScore()));
                break;
            /* 勾选得标准分，否则为0*/
            case SCORE_MODE_FOUR:
                // The tick maps to 1 or 0, so the result is the standard score or 0.
                calculateScore = Arith.mul((getScore.isChecked() ? 1 : 0), Double.valueOf(TextUtils.isEmpty(bean.getStandardScore()) ? "0.0" : bean.getStandardScore()));
                break;
        }

        /* 按算法类型与标准分组合：1为相加，5为相乘，其余取原分*/
        double mixScore = 0;
        // The algorithm string must parse as an integer; values outside 0 to 5 leave mixScore at
        // 0.
        int algorthm = Integer.valueOf(bean.getAlgorthm()).intValue();
        switch (algorthm){
            case MIX_STANDARD_SCORE_ZERO:
                mixScore = calculateScore;
                break;
            case MIX_STANDARD_SCORE_ONE:
                mixScore = Arith.add(calculateScore, Double.valueOf(TextUtils.isEmpty(bean.getStandardScore()) ? "0.0" : bean.getStandardScore()));
                break;
            case MIX_STANDARD_SCORE_TWO:
                mixScore = calculateScore;
                break;
            case MIX_STANDARD_SCORE_THREE:
                mixScore = calculateScore;
                break;
            case MIX_STANDARD_SCORE_FOUR:
                mixScore = calculateScore;
                break;
            case MIX_STANDARD_SCORE_FIVE:
                mixScore = Arith.mul(calculateScore, Double.valueOf(TextUtils.isEmpty(bean.getStandardScore()) ? "0.0" : bean.getStandardScore()));
                break;
        }
        /* 低于最低分取最低分，高于最高分取最高分*/
        if (mixScore > Float.valueOf(bean.getHighScore()))
            s = bean.getHighScore();
        else if (mixScore < Float.valueOf(bean.getLowScore()))
            s = bean.getLowScore();
        else
            s = String.valueOf(mixScore);
        // A clamped result is the bean's bound string unchanged ("5", not "5.0"), while an
        // in-range value comes from String.valueOf, e.g. "3.5".
        return s;
    }

    public void showScoreTip(){
        // When rule one is on, the tip shows its two thresholds, e.g. "60" and "80" fill the two
        // %s slots in order.
        if (bean.getIsRulesOne().equals("1")){
            tipIfScore.setVisibility(View.VISIBLE);
            tipIfScore.setText(String.format("☆本次指标低于%s分，本次总分不能高于%s分", bean.getRulesOneScoreOne(), bean.getRulesOneScoreTwo()));
        }else{
            tipIfScore.setVisibility(View.GONE);
        }
    }

    /**
     * When rule two is on, the box is ticked exactly when the score is below getRulesTwoScore. An
     * empty score unticks it, and "-" leaves it as it was.
     */
    public void showVerifyCheckBox(String score){
        if (bean.getIsRulesTwo().equals("1")){
            changeTipLinear.setVisibility(View.VISIBLE);
            LogUtils.logI(getClass().getSimpleName(), bean.getRulesTwoScore());
            if (TextUtils.isEmpty(score)){
                ((CheckBox)changeTipLinear.getChildAt(0)).setChecked(false);
            }else{
                if (!score.equals("-")){
                    double changeScore = 0;
                    try {
                        // Parses with a period-decimal number format, matching how scores are written.
                        changeScore = NumberFormat.getInstance(Locale.US).parse(score).doubleValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Example: with a threshold of "60", a score of "59.5" ticks the box and "60"
                    // unticks it; if parsing failed, changeScore stays 0 and any positive
                    // threshold ticks it.
                    if (Double.valueOf(bean.getRulesTwoScore()) <= changeScore){
                        ((CheckBox)changeTipLinear.getChildAt(0)).setChecked(false);
                    }else{
                        ((CheckBox)changeTipLinear.getChildAt(0)).setChecked(true);
                    }
                }
            }

        }else{
            changeTipLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the child at the given index, so the layout must hold a TextView there.
     */
    public TextView getTextView(RelativeLayout relativeLayout,int position){
        return (TextView) relativeLayout.getChildAt(position);
    }

    /**
     * Shows one view and hides two others; a null argument is skipped.
     */
    public void setViewFirstVisible(View show, View hide1, View hide2){
        if (show != null){
            show.setVisibility(View.VISIBLE);
        }
        if (hide1 != null){
            hide1.setVisibility(View.GONE);
        }
        if (hide2 != null){
            hide2.setVisibility(View.GONE);
        }
    }
}
