/*
 * Shows one person's qualification: their name, ID card number, company and a list of
 * certificates. The QualificationSearchContactBean passed under "contact" supplies the user name
 * and detail id for the request. On success the reply JSON is turned into a
 * QualificationPersonBean by QualificationPersonBean.getPersonBean and written into the views; a
 * reply that does not parse to a JSON object shows a toast with the HTTP status code instead.
 */
package com.garratia.sun.module.cloudcheck;

import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.QualificationPersonBean;
import com.garratia.sun.module.cloudcheck.Bean.QualificationSearchContactBean;
import com.garratia.sun.module.cloudcheck.CustomListView.ContactsQualificationListView;
import com.garratia.util.ToastManager;

import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 查询资质检测-搜索人员-人员资质详情
 *
 */
public class CloudCheckContactsQualificationActivity extends BaseActivityWithCallBack {

    private TextView contactName;       // 姓名
    private TextView contactID;         // 身份证号
    private TextView contactTechPic;    // 所属公司

    private ContactsQualificationListView listView;
    /**
     * setListViewData scrolls it back to the top once the certificate rows have been filled in.
     */
    private ScrollView scrollView; // 加载数据后平滑滚动到顶部

    private QualificationSearchContactBean contactBean;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cloud_check_contact_qualification_layout);
    }

    @Override
    public void initVariable() {
        getTanfersParams();
    }

    @Override
    public void initBodyView() {
        setTitle("个人资质");
        initContactsView();
    }

    @Override
    public void initNetRequest() {
        // Both the user name and the detail id come from the bean read in initVariable, so that
        // bean must already be set when the request is sent.
        http.getUserQualificationDeatail(contactBean.getUserName(),contactBean.getSysUserDetailId());
        showCustomProgressDialog();
    }

    /**
     * 获取传递过来的参数
     */
    public void getTanfersParams(){
        contactBean = (QualificationSearchContactBean) getIntent().getSerializableExtra("contact");
    }

    /**
     * 资质人员详情视图
     */
    public void initContactsView(){
        scrollView = (ScrollView) findViewById(R.id.scroll);
        contactName = (TextView) findViewById(R.id.contact_name_content);
        contactID = (TextView) findViewById(R.id.contact_id_content);
        contactTechPic = (TextView) findViewById(R.id.company_tech_pic_content);
        listView = (ContactsQualificationListView) findViewById(R.id.list);
    }

    /**
     * 设置资质证件列表数据
     * @param personBean
     */
    public void setListViewData(QualificationPersonBean personBean){
        contactName.setText(personBean.getName());
        contactID.setText(personBean.getIdentificationCard());
        contactTechPic.setText(personBean.getCompanyName());
        // The certificate list is replaced only when the reply has one; a null list keeps the rows
        // shown before.
        if (personBean.getCertificateList() != null){
            listView.setData(personBean.getCertificateList());
        }
        // Runs after the list has been filled, so the screen shows the name fields at the top
        // rather than some point further down the list.
        scrollView.smoothScrollTo(0,0);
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
            // The message carries the HTTP status code; a status of 200 with a body that is not
            // JSON gives "错误代码200,请求失败".
            ToastManager.showShort(this, "错误代码" + arg0.statusCode + ",请求失败");
        }else{
            QualificationPersonBean bean = QualificationPersonBean.getPersonBean(jsonObject);
            setListViewData(bean);
        }

    }
}
