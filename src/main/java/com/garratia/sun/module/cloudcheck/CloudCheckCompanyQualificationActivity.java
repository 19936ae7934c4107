/*
 * Shows the qualification details of one company picked from a search. initVariable reads the
 * QualificationSearchCompanyBean passed under "company", initBodyView binds eight text views, and
 * initNetRequest asks for that company's details by its id. The bean must already be set when
 * initNetRequest runs, because the request reads its company id. On success the "bean" object of
 * the JSON reply fills each field, and the qualification text is rendered as HTML. A null reply or
 * any exception while reading it shows the same failure toast.
 */
package com.garratia.sun.module.cloudcheck;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.QualificationSearchCompanyBean;
import com.garratia.util.ToastManager;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 查询资质检测-搜索企业-企业资质详情
 *
 */
public class CloudCheckCompanyQualificationActivity extends BaseActivityWithCallBack {

    private TextView companyName;                   // 企业名称
    private TextView companyContact;                // 联系人
    private TextView companyLegal;                  // 法人代表
    private TextView companyPic;                    // 负责人
    private TextView companyTechPic;                // 技术负责人
    private TextView companyQualification;          // 企业资质
    private TextView companyPhone;
    private TextView companyAddr;

    /**
     * Set from the intent extra and read only for its company id when the detail request is sent.
     */
    private QualificationSearchCompanyBean companyBean;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_company_qualification_layout);
    }

    @Override
    public void initVariable() {
        getTranferParams();
    }

    @Override
    public void initBodyView() {
        // The title is a fixed string, so it is set before the views are bound and does not depend
        // on the reply.
        setTitle("企业资质");
        initCompanyView();
    }

    @Override
    public void initNetRequest() {
        http.getProjectQualificationDeatail(companyBean.getCompanyId());
        showCustomProgressDialog();
    }

    /**
     * 获取传递过来的参数
     */
    public void getTranferParams(){
        companyBean = (QualificationSearchCompanyBean) getIntent().getSerializableExtra("company");
    }

    /**
     * 企业名称详情视图
     */
    public void initCompanyView(){
        companyName = (TextView) findViewById(R.id.company_name_content);
        companyContact = (TextView) findViewById(R.id.company_contact_content);
        companyLegal = (TextView) findViewById(R.id.company_legal_content);
        companyPic = (TextView) findViewById(R.id.company_pic_content);
        companyTechPic = (TextView) findViewById(R.id.company_tech_pic_content);
        companyQualification = (TextView) findViewById(R.id.company_qualification_content);
        companyPhone = (TextView) findViewById(R.id.company_telephone_content);
        companyAddr = (TextView) findViewById(R.id.company_addr_content);
    }

    /**
     * 设置textView 内容
     * @param textView
     * @param content
     */
    public void setTextContent(TextView textView,String content){
        if(content == null && TextUtils.isEmpty(content)){
            textView.setText("");
        }else{
            textView.setText(content);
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
        // A null JSON object shows a failure toast and leaves every field empty.
        JSONObject jsonObject = JSONUtils.getJsonObject(arg0.result);
        if (jsonObject == null){
            ToastManager.showShort(this, "请求数据失败");
        }else{
            try {
                // getJSONObject throws when "bean" is missing, which goes to the catch below.
                // Fields already filled before a later exception keep the values they were given.
                JSONObject beanObject = jsonObject.getJSONObject("bean");
                setTextContent(companyName, JSONUtils.getJsonValue(beanObject, "name"));
                setTextContent(companyContact, JSONUtils.getJsonValue(beanObject, "contacts"));
                setTextContent(companyLegal, JSONUtils.getJsonValue(beanObject, "corporation"));
                setTextContent(companyPic, JSONUtils.getJsonValue(beanObject, "director"));
                setTextContent(companyTechPic, JSONUtils.getJsonValue(beanObject, "technologyPerson"));
                // This value holds HTML markup, so it is set through Html.fromHtml as a Spanned
                // instead of going through setTextContent as plain text.
                String entApritude = JSONUtils.getJsonValue(beanObject, "entApritude");
                Spanned spanned = Html.fromHtml(entApritude);
                companyQualification.setText(spanned);   // 企业资质
                setTextContent(companyPhone, JSONUtils.getJsonValue(beanObject, "contactPhone"));
                setTextContent(companyAddr, JSONUtils.getJsonValue(beanObject, "entAddress"));
            }catch (Exception e){
                ToastManager.showShort(this, "请求数据失败");

            }

        }

    }
}
