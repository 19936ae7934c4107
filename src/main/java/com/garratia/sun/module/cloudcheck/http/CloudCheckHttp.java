/*
 * Wraps the cloud-check server's form-POST endpoints for scoring records, expert groups, projects
 * and qualification lookups. Each public method builds a fresh xUtils RequestParams body and
 * usually adds the signed-in member number and the company id stored in SPAgreement. It then
 * mostly logs the body and posts it through one shared CustomHttpUtils with a fixed int request
 * code. All responses arrive on the single CallBack given to the constructor, so that callback
 * tells replies apart by the code. Nothing is returned from any request method.
 */
package com.garratia.sun.module.cloudcheck.http;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.garratia.util.LogUtils;

import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

/**
 * Keeps one context, one callback and one HTTP helper for its whole life, so every request fired
 * through an instance reports to the same CallBack. The int constants below tag those responses
 * and run from 100001 to 100044 with no value repeated.
 */
public class CloudCheckHttp {

    //基础码
    public static final int BASIC_REQUEST_CODE = 100000;

    //云尽调请求代码
    //评分主界面--获取评分项列表
    public static final int CLOUD_CHECK_GET_INDEX_LIST_REQUEST_CODE = 100001;
    //获取评分指标详情
    public static final int CLOUD_CHECK_INDICATORS_DETAIL_REQUEST_CODE = 100002;
    //常用语获取
    public static final int CLOUD_CHECK_PHRASEBOOK_LIST_REQUEST_CODE = 100003;
    //单项指标保存
    public static final int CLOUD_CHECK_SAVE_SCORE_INDICATORS_REQUEST_CODE = 100004;
    //获取未评分专家列表
    public static final int CLOUD_CHECK_UNSCORE_EXPERT_LIST_REQUEST_CODE = 100005;
    //搜索时获得专家库的专家
    public static final int CLOUD_CHECK_SEARCH_EXPERT_LIBRARY_EXPERT_REQUEST_CODE = 100006;
    //分配未计分指标
    public static final int CLOUD_CHECK_DISTRIBUTION_UNSCORE_INDICATORS_REQUEST_CODE = 100007;
    //专家提交个人评分记录
    public static final int CLOUD_CHECK_EXPERT_COMMIT_SCORE_RECORD_REQUEST_CODE = 100008;
    //专家组长查看其他专家评分记录
    public static final int CLOUD_CHECK_EXPERT_LEADER_LOOK_OTHER_PEOPLE_SCORE_RECORD_REQUEST_CODE = 100009;
    //专家退回计分项
    public static final int CLOUD_CHECK_RETURN_CREW_SCORE_ITEM_REQUEST_CODE = 100010;
    //专家组长提交所有指标
    public static final int CLOUD_CHECK_EXPERT_LEADER_COMMIT_ALL_INDICATORS_REQUEST_CODE = 100011;
    //专家组长查看评分汇总
    public static final int CLOUD_CHECK_EXPERT_LEADER_LOOK_SCORE_COLLECT_REQUEST_CODE = 100012;
    //评分明细
    public static final int CLOUD_CHECK_SHOW_FIRST_INDEX_SECOND_INDEX_EXPERT_LIST = 100013;
    //获得用户所属公司
    public static final int CLOUD_CHECK_GET_USER_EVALUATION_COMPANY = 100014;
    //搜索项目
    public static final int CLOUD_CHECK_SEARCH_PROJECT = 100015;
    //查看项目详情
    public static final int CLOUD_CHECK_LOOK_PROJECT_DETAIL = 100016;
    //查看项目人员列表
    public static final int CLOUD_CHECK_QUERY_PROJECT_PEOPLE_LIST = 100017;
    //获取专家组列表
    public static final int CLOUD_CHECK_GET_EXPERT_GROUP = 100018;
    //获取评测模式列表
    public static final int CLOUD_CHECK_GET_EVALUATION_MODE_LIST = 100019;
    //保存关系
    public static final int CLOUD_CHECK_SAVE_RELATIONSHIP = 100020;
    //判断用户是否是专家组组长
    public static final int CLOUD_CHECK_IS_EXPERT_GROUP_LEADER = 100021;
    //退回评分
    public static final int CLOUD_CHECK_CANCEL_SCORE = 100022;
    /**
     * 消异议拒绝
     */
    public static final int CHANGE_MESSAGE_OBJECTION_STATE = 100023;
    /**
     * 搜索人员资质信息
     */
    public static final int QUALIFICATION_SEARCH_USER_INFO = 100024;
    /**
     * 搜索项目资质信息
     */
    public static final int QUALIFICATION_SEARCH_PROJECT_INFO = 100025;
    /**
     * 查询项目资质信息
     */
    public static final int OBTAIN_PROJECT_QUALIFICATION_DETAIL = 100026;
    /**
     * 查询人员资质信息
     */
    public static final int OBTAIN_USER_QUALIFICATION_DETAIL = 100027;
    /**
     * 获取实时评分和历史评分
     */
    public static final int OBTAIN_LIVESCORE_OR_HISTORYSCORE = 100028;
    /**
     * 移除申请异议的承诺或改进准备
     */
    public static final int REMOVE_VERIFY_ITEM = 100029;
    /**
     * 获取评测群组的人员
     */
    public static final int CLOUD_CHECK_QUERY_GROUP_USERS = 100030;
    /**
     * 获取智能盘点管理权限
     */
    public static final int CLOUD_CHECK_PANEL_MANAGE_POWER_CONTROLLER = 100031;
    /**
     * 获取专家组列表
     */
    public static final int CLOUD_CHECK_PANEL_EXPERT_GROUP_LIST_CONTROLLER = 100032;
    /**
     * 获取专家组详细信息
     */
    public static final int CLOUD_CHECK_PANEL_EXPERT_GROUP_DETAIL_CONTROLLER = 100033;
    /**
     * 获取评测模式列表
     */
    public static final int CLOUD_CHECK_PANEL_CHECK_TYPE_LIST_CONTROLLER = 100034;
    /**
     * 保存或者创建专家组
     */
    public static final int CLOUD_CHECK_PANEL_SAVE_EXPERT_GROUP__CONTROLLER = 100035;
    /**
     * 启用或禁用专家组
     */
    public static final int CLOUD_CHECK_PANEL_IS_DISABLE_GROUP__CONTROLLER = 100036;
    /**
     * 评测模式列表
     */
    public static final int CLOUD_CHECK_PANEL_GROUP_MODEL_LIST_CONTROLLER = 100037;
    /**
     * 模式指标列表
     */
    public static final int CLOUD_CHECK_PANEL_MODEL_INDEX_LIST_CONTROLLER = 100038;
    /**
     * 为专家分派指标
     */
    public static final int CLOUD_CHECK_PANEL_ALLOCATE_INDEX_CONTROLLER = 100039;
    /**
     * 专家对应模式下指标列表
     */
    public static final int CLOUD_CHECK_PANEL_EXPERT_INDEX_LIST_CONTROLLER = 100040;
    /**
     * 更新专家组信息
     */
    public static final int CLOUD_CHECK_PANEL_UPDATE_EXPERT_GROUP_INFO_CONTROLLER = 100041;
    /**
     * 专家组部署指标给次级专家
     */
    public static final int CLOUD_CHECK_PANEL_DEPLOY_INDEX_EXPERT_CONTROLLER = 100042;
    /**
     * 专家组获得专家列表
     */
    public static final int CLOUD_CHECK_PANEL_EXPERT_MODEL_CONTROLLER = 100043;
    /**
     * 删除专家组所有内容
     */
    public static final int CLOUD_CHECK_PANEL_DEL_CONTROLLER = 100044;


    /**
     * Shared by every request method. Its timeout and its refresh flag, set through beforeRequest,
     * stay on this one instance between calls.
     */
    private CustomHttpUtils<String> mHttpUtils;

    /**
     * Serves two purposes: the SPAgreement lookups that supply the member number and company id,
     * and the log tag, which is the simple class name of this context.
     */
    private Context context;
    /**
     * Receives the outcome of every post. The request code sent with each post is what lets it
     * tell one reply from another.
     */
    private CallBack<String> callBack;

    /**
     * None of the three arguments is null-checked. A null httpUtils fails at once on the timeout
     * call below, while a null context fails only when a request first reads SPAgreement.
     */
    public CloudCheckHttp(Context context, CallBack<String> callBack,
                          CustomHttpUtils<String> httpUtils) {
        this.context = context;
        this.callBack = callBack;
        // 15 * 1000 is 15000. The call changes the caller's own helper object, so any other code
        // holding that same instance gets this timeout too.
        httpUtils.setCustomHttpTimeOut(15 * 1000, false);
        // Stored only after the timeout is set, so no request made through this class runs with
        // the helper's earlier timeout.
        mHttpUtils = httpUtils;
    }

    /**
     * Called first by every request method from getScoreItemList through cancelScore. The methods
     * from changeProjectObjectionState onward skip it and leave the refresh flag as it already
     * stood.
     */
    public void beforeRequest() {
        mHttpUtils.setRefresh(true);
    }

    /**
     * Returns a new, empty RequestParams on each call, so fields from one request never carry into
     * the next. Methods that call new RequestParams() directly start from the same empty state.
     */
    public RequestParams spliceRequestParams() {
        RequestParams params = new RequestParams();

        return params;
    }

    //评分主界面--获取评分项数据列表
    public void getScoreItemList(String userName, String recordedId, String struts) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("recordedId", recordedId);
        // associationId is not a parameter here. It is read from SPAgreement under the key
        // "cloudCheckCompany", so the request is scoped to whatever company was last stored there.
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        params.addBodyParameter("struts", struts);
        // Unlike most methods here, userName comes from the caller rather than from the stored
        // member number.
        params.addBodyParameter("userName", userName);
        // Writes the whole form body to the info log, tagged with the context's class name. The
        // logged text includes the user name and every id sent.
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        // The method returns nothing. The server's reply is delivered through callBack, tagged
        // with 100001.
        mHttpUtils.httpPost("http://app.example/creditApp/getIndexList.do?", params, CLOUD_CHECK_GET_INDEX_LIST_REQUEST_CODE, callBack);
    }

    //获取评分指标详情
    public void getIndexDetails(String userName,String indexId, String recoredId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        // As in getScoreItemList, the user name is the caller's value, not the stored member
        // number.
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        params.addBodyParameter("indexId", indexId);
        // Sent under the key recoredId, spelled as it stands. Other methods send the key
        // recordedId.
        params.addBodyParameter("recoredId", recoredId);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/getIndexDetails.do?", params, CLOUD_CHECK_INDICATORS_DETAIL_REQUEST_CODE, callBack);
    }

    //常用语获取
    public void getPhrasebook(String indexId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("indexId", indexId);
        // Here userName is the stored member number. No associationId is added, so this lookup
        // carries only the index and the user.
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // No log call comes before this post, so this body is never written to the log.
        mHttpUtils.httpPost("http://app.example/creditApp/queryCommonLangList.do", params, CLOUD_CHECK_PHRASEBOOK_LIST_REQUEST_CODE, callBack);
    }

    /*
     * 单项指标保存
     * indexId ID
     * markingNumber 评分值
     * markingType 1:扣分,2:加分
     * score 分值
     * isReform  是否已经整改(fale/true)
     * Phrasebook 拒改理由
     * checkId 评测ID
     *
     * */
    public void saveIndex(String indexId, String markingNumber, String markingType, String score, String isReform, String Phrasebook, String checkId, String status) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        // The scorer is the stored member number, not an argument, so the save is attributed to
        // whoever is signed in.
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("indexId", indexId);
        // markingNumber, markingType and score are forwarded as raw strings. Nothing here parses
        // or range-checks them, so any numeric validation belongs to the caller.
        params.addBodyParameter("markingNumber", markingNumber);
        params.addBodyParameter("markingType", markingType);
        params.addBodyParameter("score", score);
        params.addBodyParameter("isReform", isReform);
        // Sent under the capitalised key Phrasebook, exactly as the parameter is named. Form keys
        // are compared as exact strings, so changing the case would send a different field.
        params.addBodyParameter("Phrasebook", Phrasebook);
        params.addBodyParameter("checkId", checkId);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        // status is appended last and, like every other field here, goes out as a raw string with
        // no validation.
        params.addBodyParameter("status", status);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/saveIndex.do?", params, CLOUD_CHECK_SAVE_SCORE_INDICATORS_REQUEST_CODE, callBack);
    }

    //获取未评分专家列表
    public void geNoScoreExpertList(String recordedId, String targeted, String status) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("recordedId", recordedId);
        // targeted and status are forwarded unchanged. The method adds only the user and company
        // fields on top of them.
        params.addBodyParameter("targeted", targeted);
        params.addBodyParameter("status", status);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/geNoGradePersonList.do?", params, CLOUD_CHECK_UNSCORE_EXPERT_LIST_REQUEST_CODE, callBack);
    }

    //搜索时获得专家库的专家
    public void searchExpert(String searchName) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        // searchName is forwarded as typed, and an empty value is still sent.
        // getExpertGroupListController, by contrast, drops an empty search term.
        params.addBodyParameter("searchName", searchName);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/searchExpert.do?", params, CLOUD_CHECK_SEARCH_EXPERT_LIBRARY_EXPERT_REQUEST_CODE, callBack);

    }

    /**
     * 获取评测群组人员列表
     *
     * @param checkId
     */
    public void queryGroupUsers(String checkId) {
        beforeRequest();
        RequestParams body = spliceRequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // Only the member number and checkId are sent. This call is keyed by checkId and carries
        // no associationId.
        body.addBodyParameter("checkId", checkId);
        LogUtils.logI(context.getClass().getSimpleName(), body.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/queryGroupUsers.do", body, CLOUD_CHECK_QUERY_GROUP_USERS, callBack);
    }


    //分配未计分指标
    public void allocationNotScored(String indexId, String expertId, String greadExpertId, String recordedId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("indexId", indexId);
        // expertId and greadExpertId are both plain strings sent under their own keys. If a call
        // site swaps the two arguments, the request still compiles and posts the ids under the
        // wrong keys.
        params.addBodyParameter("expertId", expertId);
        params.addBodyParameter("greadExpertId", greadExpertId);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        params.addBodyParameter("recordedId", recordedId);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/allocationNotScored.do?", params, CLOUD_CHECK_DISTRIBUTION_UNSCORE_INDICATORS_REQUEST_CODE, callBack);

    }

    //专家提交个人评分记录
    public void submitMyScoreRecordByExpert(String recordedId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        // The submitting expert is identified only by the stored member number, not by an
        // argument.
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        params.addBodyParameter("recordedId", recordedId);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/submitMyExpert.do?", params, CLOUD_CHECK_EXPERT_COMMIT_SCORE_RECORD_REQUEST_CODE, callBack);

    }

    //专家组长查看其他专家评分记录
    public void getOtherExpertScoreRecord(String recordedId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        params.addBodyParameter("recordedId", recordedId);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        // The body has the same three fields as submitMyScoreRecordByExpert. Only the endpoint and
        // the code 100009 differ, so callBack must branch on the code to tell the two replies
        // apart.
        mHttpUtils.httpPost("http://app.example/creditApp/getChakeExpert.do?", params, CLOUD_CHECK_EXPERT_LEADER_LOOK_OTHER_PEOPLE_SCORE_RECORD_REQUEST_CODE, callBack);

    }

    //专家退回计分项
    public void walkoutsIndex(String indexId, String walkoutsReason, String walkoutsUser, String recordedId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("indexId", indexId);
        // walkoutsReason is free text and goes out exactly as given. Nothing here trims it or
        // limits its length.
        params.addBodyParameter("walkoutsReason", walkoutsReason);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        params.addBodyParameter("recordedId", recordedId);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/walkoutsIndex.do?", params, CLOUD_CHECK_RETURN_CREW_SCORE_ITEM_REQUEST_CODE, callBack);

    }

    /**
     * 专家组长提交所有指标
     *
     * @param recordedId
     * @param isReform
     * @param comment
     * @param newReformArray
     */
    public void submitAllIndex(String recordedId, String isReform, String comment, String newReformArray) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        params.addBodyParameter("recordedId", recordedId);
        params.addBodyParameter("isReform", isReform);
        // The comment argument travels under the key commentJsona, not comment.
        params.addBodyParameter("commentJsona", comment);
        // newReformArray is forwarded as a single string. A caller holding a collection must turn
        // it into one string before calling, because only text goes into this field.
        params.addBodyParameter("newReformArray", newReformArray);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/submitAllIndex.do?", params, CLOUD_CHECK_EXPERT_LEADER_COMMIT_ALL_INDICATORS_REQUEST_CODE, callBack);

    }

    //专家组长查看评分汇总
    public void expertLeaderLookScoreCollect(String recordedId, String associationId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // Uses the associationId passed in rather than the stored company id. It is the only
        // request in this class whose associationId comes from the caller.
        params.addBodyParameter("associationId", associationId);
        params.addBodyParameter("recordedId", recordedId);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/getMarkingCollect.do?", params, CLOUD_CHECK_EXPERT_LEADER_LOOK_SCORE_COLLECT_REQUEST_CODE, callBack);

    }

    //获取评分明细
    public void getMarkingDetail(String recordedId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        params.addBodyParameter("recordedId", recordedId);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        // Reports under code 100013, whose constant is named
        // CLOUD_CHECK_SHOW_FIRST_INDEX_SECOND_INDEX_EXPERT_LIST rather than after this method.
        // callBack must match on that constant.
        mHttpUtils.httpPost("http://app.example/creditApp/getMarkingDetail.do?", params, CLOUD_CHECK_SHOW_FIRST_INDEX_SECOND_INDEX_EXPERT_LIST, callBack);

    }

    //获得用户所属公司
    public void getUserOwnCompany() {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        // Sends only the member number and no associationId, so this request does not depend on
        // any company id stored in SPAgreement.
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/getUserOwnCompany.do?", params, CLOUD_CHECK_GET_USER_EVALUATION_COMPANY, callBack);

    }

    //搜索项目
    public void searchProject(String projectName) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // projectName goes out as typed, and an empty string is still sent.
        params.addBodyParameter("projectName", projectName);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/seachprojectByName.do?", params, CLOUD_CHECK_SEARCH_PROJECT, callBack);

    }

    //查看项目详情
    public void getProjectDetail(String projectId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // projectId plus the user and company fields make up the whole body.
        params.addBodyParameter("projectId", projectId);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/getProjectDetail.do?", params, CLOUD_CHECK_LOOK_PROJECT_DETAIL, callBack);

    }

    //查看项目人员列表
    public void getProjectAndPersons(String projectId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("projectId", projectId);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        // The body is the same as getProjectDetail's. Only the endpoint and the code 100017
        // differ.
        mHttpUtils.httpPost("http://app.example/creditApp/getProjectAndPersons.do?", params, CLOUD_CHECK_QUERY_PROJECT_PEOPLE_LIST, callBack);

    }

    //获取专家组列表
    public void getExpertgroup(String targetId, String type) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("targetId", targetId);
        // type and targetId are forwarded unchanged. getModelList sends the same pair together
        // with groupId.
        params.addBodyParameter("type", type);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/getExpertgroup.do?", params, CLOUD_CHECK_GET_EXPERT_GROUP, callBack);

    }

    //获取评测模式列表
    public void getModelList(String groupId, String type, String targetId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // groupId is added alongside the type and targetId pair that getExpertgroup also sends.
        params.addBodyParameter("groupId", groupId);
        params.addBodyParameter("type", type);
        params.addBodyParameter("targetId", targetId);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/getModelList.do?", params, CLOUD_CHECK_GET_EVALUATION_MODE_LIST, callBack);

    }

    //保存关系
    public void saveNexus(String projectId, String targetId, String expertGroupId, String modelId, String targetCompanyId, String tarType) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("projectId", projectId);
        params.addBodyParameter("targetId", targetId);
        // The expertGroupId argument is sent under the key groupId, the same key getModelList
        // uses.
        params.addBodyParameter("groupId", expertGroupId);
        params.addBodyParameter("modelId", modelId);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        params.addBodyParameter("targetCompanyId", targetCompanyId);
        // All six arguments are plain strings. If a call site swaps two of them, the code still
        // compiles and posts the wrong ids under each key.
        params.addBodyParameter("tarType", tarType);
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/saveNexus.do?", params, CLOUD_CHECK_SAVE_RELATIONSHIP, callBack);
    }

    /**
     * Returns nothing. The leader check's answer reaches callBack under code 100021, so any code
     * that needs it must wait for that reply.
     */
    public void isExpertGroupLeader(String recordedId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("recordedId", recordedId);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/getGroupLeader.do?", params, CLOUD_CHECK_IS_EXPERT_GROUP_LEADER, callBack);
    }

    /**
     * The body has the same three fields as isExpertGroupLeader. Only the endpoint and the code
     * 100022 differ.
     */
    public void cancelScore(String recordedId) {
        beforeRequest();
        RequestParams params = spliceRequestParams();
        params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        params.addBodyParameter("recordedId", recordedId);
        params.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        LogUtils.logI(context.getClass().getSimpleName(), params.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/cancelMarking.do?", params, CLOUD_CHECK_CANCEL_SCORE, callBack);
    }

    /**
     * 修改异议状态
     *
     * @param checkId       评测ID
     * @param beanId        子表ID
     * @param paramsId      父类ID
     * @param rejectReason  驳回理由
     * @param state         状态 (true：同意 传1  ,   false：驳回 传0)
     */
    public void changeProjectObjectionState(String checkId, String beanId, String paramsId, String rejectReason, boolean state) {
        // From here to the end of the class, each method builds RequestParams directly and does
        // not call beforeRequest, so these calls never set the refresh flag.
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("checkId", checkId);
        // Parameter names and wire keys differ here. beanId is sent as sysMessageRecordId,
        // paramsId as messageId, and rejectReason as disagreeReason.
        body.addBodyParameter("sysMessageRecordId", beanId);
        body.addBodyParameter("messageId", paramsId);
        body.addBodyParameter("disagreeReason", rejectReason);
        // The state field is always sent and only ever holds one of two values, so the server
        // never sees it missing.
        if (state) {
            body.addBodyParameter("state", "1");
        } else {
            body.addBodyParameter("state", "0");
        }
        LogUtils.logI(context.getClass().getSimpleName(), body.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/updateObjectionState.do?", body, CHANGE_MESSAGE_OBJECTION_STATE, callBack);
    }

    /**
     * 查询人员资质信息
     *
     * @param seachContent
     * @param page
     */
    public void qualificationSearchUserInfo(String seachContent, int page) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // Sent under the key seachContent, spelled as it stands.
        body.addBodyParameter("seachContent", seachContent);
        // The int page is turned into text, so 3 becomes "3". There is no bounds check, so 0 or a
        // negative page is sent as is.
        body.addBodyParameter("page", String.valueOf(page));
        LogUtils.logI(context.getClass().getSimpleName(), body.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/seachPersonInfo.do?", body, QUALIFICATION_SEARCH_USER_INFO, callBack);
    }

    /**
     * 查询项目资质信息
     *
     * @param seachContent
     * @param page
     */
    public void qualificationSearchProjectInfo(String seachContent, int page) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("seachContent", seachContent);
        // Paging works as in qualificationSearchUserInfo. Only the endpoint and the code 100025
        // differ.
        body.addBodyParameter("page", String.valueOf(page));
        LogUtils.logI(context.getClass().getSimpleName(), body.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/seachCompanyInfo.do?", body, QUALIFICATION_SEARCH_PROJECT_INFO, callBack);
    }

    /**
     * 根据Id查询项目
     *
     * @param companyId
     */
    public void getProjectQualificationDeatail(String companyId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // companyId is sent under its own key and no associationId is added, so this lookup is not
        // scoped to the stored company.
        body.addBodyParameter("companyId", companyId);
        LogUtils.logI(context.getClass().getSimpleName(), body.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/getCompanyAptitudeInfo.do?", body, OBTAIN_PROJECT_QUALIFICATION_DETAIL, callBack);
    }

    /**
     * 查询人员
     *
     * @param userName
     * @param sysUserId
     */
    public void getUserQualificationDeatail(String userName, String sysUserId) {
        RequestParams body = new RequestParams();
        // userName is the caller's value, not the stored member number. It goes out alongside
        // sysUserId.
        body.addBodyParameter("userName", userName);
        body.addBodyParameter("sysUserId", sysUserId);
        LogUtils.logI(context.getClass().getSimpleName(), body.getBodyParams().toString());
        mHttpUtils.httpPost("http://app.example/creditApp/getPersonAptitudeInfo.do?", body, OBTAIN_USER_QUALIFICATION_DETAIL, callBack);
    }

    /**
     * 获取实时评分和历史评分
     *
     * @param status
     * @param seachName
     */
    public void getLiveOrHistoryScore(int status, String seachName) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        body.addBodyParameter("seachName", seachName);
        // status is an int converted to text, so 1 becomes "1". No log call is made before this
        // post.
        body.addBodyParameter("status", String.valueOf(status));
        mHttpUtils.httpPost("http://app.example/creditApp/queryHistoryMark.do?", body, OBTAIN_LIVESCORE_OR_HISTORYSCORE, callBack);
    }

    /**
     * 删除申请异议新增的承诺或改进准备
     *
     * @param reformItemId
     */
    public void removeVerifyItem(String reformItemId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // Only the member number and reformItemId are sent. No company id is attached.
        body.addBodyParameter("reformItemId", reformItemId);
        mHttpUtils.httpPost("http://app.example/creditApp/deleteAddReform.do", body, REMOVE_VERIFY_ITEM, callBack);
    }

    /**
     * 获取智能盘点管理权限
     */
    public void getManagePowerController() {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        // Sends only the user and company fields. The permission answer reaches callBack under
        // code 100031.
        mHttpUtils.httpPost("http://app.example/creditApp/getManagePowerController.do?", body, CLOUD_CHECK_PANEL_MANAGE_POWER_CONTROLLER, callBack);
    }

    /**
     * 获取专家组列表
     *
     * @param pageIndex  页码
     * @param seachName 空串:查询所有专家组      关键字:根据名称检索
     */
    public void getExpertGroupListController(String pageIndex, String seachName) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // pageIndex already arrives as a string, unlike the qualification searches, which take an
        // int page.
        body.addBodyParameter("pageIndex", pageIndex);
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        // Only the exact empty string leaves seachName out. For example, "" sends no seachName
        // field, while " " (one space) is sent as is. A null value gets past this check and is
        // handed to addBodyParameter.
        if (!"".equals(seachName)) {
            body.addBodyParameter("seachName", seachName);
        }
        mHttpUtils.httpPost("http://app.example/creditApp/getExpertGroupListController.do?", body, CLOUD_CHECK_PANEL_EXPERT_GROUP_LIST_CONTROLLER, callBack);
    }

    /**
     * 根据 专家组  获取专家组详细信息
     */
    public void getExpertGroupDetailController(String groupId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        // groupId picks the single group whose details are fetched. The user and company fields go
        // with it.
        body.addBodyParameter("groupId", groupId);
        mHttpUtils.httpPost("http://app.example/creditApp/getExpertGroupDetailController.do?", body, CLOUD_CHECK_PANEL_EXPERT_GROUP_DETAIL_CONTROLLER, callBack);
    }

    /**
     * 删除专家组
     * @param groupId    专家组ID
     */
    public void delGroupController(String groupId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        // Only the user and groupId are sent. No associationId goes with the delete.
        body.addBodyParameter("groupId", groupId);
        mHttpUtils.httpPost("http://app.example/creditApp/delGroupController.do?", body, CLOUD_CHECK_PANEL_DEL_CONTROLLER, callBack);
    }

    /**
     * 获取模式列表
     * @param type    类型
     */
    public void getCheckTypeListController(String type) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        // type is forwarded unchanged and is the only argument this request takes.
        body.addBodyParameter("type", type);
        mHttpUtils.httpPost("http://app.example/creditApp/getCheckTypeListController.do?", body, CLOUD_CHECK_PANEL_CHECK_TYPE_LIST_CONTROLLER, callBack);
    }

    /**
     * 新建专家组或者保存专家组
     * @param name       名称
     * @param expertsIds  专家ID的集合
     * @param proIds      特长评测ID集合
     * @param posIds      职位ID集合
     * @param leaderId    专家组组长
     *
     */
    public void saveExpertGroupController(String name, String expertsIds, String proIds, String posIds, String leaderId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        body.addBodyParameter("name", name);
        // expertsIds, proIds and posIds are each a single string. Nothing here splits or checks
        // them, so the caller must build each id list into one string.
        body.addBodyParameter("expertsIds", expertsIds);
        body.addBodyParameter("proIds", proIds);
        body.addBodyParameter("posIds", posIds);
        body.addBodyParameter("leaderId", leaderId);
        mHttpUtils.httpPost("http://app.example/creditApp/saveExpertGroupController.do?", body, CLOUD_CHECK_PANEL_SAVE_EXPERT_GROUP__CONTROLLER, callBack);
    }

    /**
     * 启用或禁用专家组
     * @param type 启用或禁用
     * @param groupid 专家组ID
     */
    public void isDisableGroupController(String type, String groupid) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        body.addBodyParameter("type", type);
        // The lowercase groupid parameter is sent under the key groupId, the same key the other
        // group calls use.
        body.addBodyParameter("groupId", groupid);
        mHttpUtils.httpPost("http://app.example/creditApp/isDisableGroupController.do?", body, CLOUD_CHECK_PANEL_IS_DISABLE_GROUP__CONTROLLER, callBack);
    }

    /**
     * 评测模式列表
     * @param groupId 专家组ID
     */
    public void getGroupModelListController(String groupId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        // groupId is the only argument, sent together with the user and company fields.
        body.addBodyParameter("groupId", groupId);
        mHttpUtils.httpPost("http://app.example/creditApp/getGroupModelListController.do?", body, CLOUD_CHECK_PANEL_GROUP_MODEL_LIST_CONTROLLER, callBack);
    }

    /**
     * 专家组获得专家列表
     * @param groupId 专家组ID
     * @param expertName 专家姓名（根据专家姓名搜索）
     */
    public void getExpertModelController(String groupId,String expertName) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        body.addBodyParameter("groupId", groupId);
        // expertName is the search term and is forwarded as given, empty string included.
        body.addBodyParameter("expertName", expertName);
        mHttpUtils.httpPost("http://app.example/creditApp/getExpertModelController.do?", body, CLOUD_CHECK_PANEL_EXPERT_MODEL_CONTROLLER, callBack);
    }

    /**
     * 模式指标列表
     * @param modelId  模式ID逗号分隔
     */
    public void getModleIndexListController(String modelId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        // modelId is sent as one field. Several ids packed into it are not split here.
        body.addBodyParameter("modelId", modelId);
        mHttpUtils.httpPost("http://app.example/creditApp/getModleIndexListController.do?", body, CLOUD_CHECK_PANEL_MODEL_INDEX_LIST_CONTROLLER, callBack);
    }

    /**
     * 为专家分派指标
     * @param groupId 专家组ID
     * @param expertId  专家ID
     * @param indexIds  指标ID
     * @param type  0:专家   1:组长
     * @param modelId 模式ID
     */
    public void allocateIndexController(String groupId,String expertId,String indexIds,String type,String modelId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("groupId", groupId);
        body.addBodyParameter("expertName", expertId);
        // indexIds is one string holding the chosen index ids, and it goes out unchanged.
        body.addBodyParameter("indexIds", indexIds);
        body.addBodyParameter("type",type);
        if("".equals(type)){
            body.addBodyParameter("modelId",modelId);
        }
        // Reports under code 100039, and no log call comes before this post.
        mHttpUtils.httpPost("http://app.example/creditApp/allocateIndexController.do?", body, CLOUD_CHECK_PANEL_ALLOCATE_INDEX_CONTROLLER, callBack);
    }

    /**
     * 专家对应模式下指标列表
     * @param groupId  专家组ID
     */
    public void getExpertIndexListController(String groupId,String experName,String modelId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        body.addBodyParameter("groupId", groupId);
        // Sent under the key experName, spelled as it stands. groupId, experName and modelId are
        // all forwarded unchanged.
        body.addBodyParameter("experName", experName);
        body.addBodyParameter("modelId", modelId);
        mHttpUtils.httpPost("http://app.example/creditApp/getExpertIndexListController.do?", body, CLOUD_CHECK_PANEL_EXPERT_INDEX_LIST_CONTROLLER, callBack);
    }


    /**
     * 更新专家组信息
     */
    public void updateExpertGroupInfoController(String name,String groupId,String expertsIds,String proIds,String posIds,String leaderId) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        body.addBodyParameter("name", name);
        // Carries the same group fields as saveExpertGroupController, plus groupId to name the
        // group being updated.
        body.addBodyParameter("groupId", groupId);
        body.addBodyParameter("expertsIds", expertsIds);
        body.addBodyParameter("proIds", proIds);
        body.addBodyParameter("posIds",posIds);
        body.addBodyParameter("leaderId",leaderId);
        mHttpUtils.httpPost("http://app.example/creditApp/updateExpertGroupInfoController.do?", body, CLOUD_CHECK_PANEL_UPDATE_EXPERT_GROUP_INFO_CONTROLLER, callBack);
    }

    /**
     * 专家组部署指标给次级专家
     * @param name 模式名称
     * @param groupId 专家组ID
     * @param expertName 专家名称
     * @param deployExpertName 部署专家名称
     * @param indexIds 指标ID集合
     */
    public void deployIndexExpertController(String name,String groupId,String expertName,String deployExpertName,String indexIds) {
        RequestParams body = new RequestParams();
        body.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
        body.addBodyParameter("associationId", SPAgreement.getInstance(context).getCloudCheckCompanyId("cloudCheckCompany"));
        body.addBodyParameter("name", name);
        body.addBodyParameter("groupId", groupId);
        body.addBodyParameter("expertName", expertName);
        // expertName and deployExpertName are both plain strings. If a call site swaps them, each
        // name is sent under the other's key.
        body.addBodyParameter("deployExpertName", deployExpertName);
        body.addBodyParameter("indexIds", indexIds);
        // Reports under code 100042 once the five argument fields and the user and company fields
        // are set.
        mHttpUtils.httpPost("http://app.example/creditApp/deployIndexExpertController.do?", body, CLOUD_CHECK_PANEL_DEPLOY_INDEX_EXPERT_CONTROLLER, callBack);
    }
}
