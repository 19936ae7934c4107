/*
 * Sends the work-log content requests over HTTP, caches some results in local SQLite tables, and
 * reports each outcome to one OnLoadListener as a Message whose what is the request code. All
 * requests share one CallBack, which sends database replies to dealLocalResult and HTTP replies to
 * dealInterResult according to the callback's requestCode. Loading a template takes two steps.
 * requestCCTemplateList saves its arguments in fields and its parameters in paramsMap, then
 * queries the cache. Only on a miss are the saved parameters posted, and the reply is parsed,
 * cached under those fields and delivered. One progressDialog field is shared, and both
 * sendMessage and sendFailureMessage hide it.
 */
package reconstruction.controller.main.index.worklog.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.SerializableBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.main.index.worklog.CCBean;
import reconstruction.model.main.index.worklog.CCCategoryBean;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListSaveBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.database.DBOperate;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.CustomProgressDialog;

/**
 * @描述：日志 HTTP请求工具类
 */

public class WorkLogHttpUtil {

    /**
     * Request codes are passed with each call, used as paramsMap keys and returned to the listener
     * as Message.what, so one listener can tell the four results apart.
     */
    public static final int GET_CONSTRUCTION_CONTENT_LIST = 1;
    public static final int GET_CONSTRUCTION_TEMPLATE_LIST = 2;
    public static final int ADD_CONSTRUCTION_CONTENT = 3;
    public static final int DELETE_CONSTRUCTION_CONTENT = 4;

    private Context context;
    private CustomHttpUtils httpUtils;
    private CustomProgressDialog progressDialog;
    /**
     * Holds request parameters by request code between the cache lookup and the network fallback.
     * Only GET_CONSTRUCTION_TEMPLATE_LIST is ever stored. The entry is removed once the cache
     * answers or any HTTP reply for that code arrives.
     */
    private HashMap<Integer,RequestParams> paramsMap = new HashMap<Integer,RequestParams>();
    /**
     * This one callback serves every request. Each handler branches on the requestCode the
     * callback carries for the reply it is handling.
     */
    private CallBack<String> utilsCallBack = new CallBack<String>(){

        @Override
        public void onDBSuccess(List<Object[]> values) {
            super.onDBSuccess(values);
            try {
                dealLocalResult(values,requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDBFailure(Exception exception, String msg, char[] returnType) {
            super.onDBFailure(exception, msg, returnType);
            try {
                // A failed cache query is passed on with null rows instead of being reported as a
                // failure.
                dealLocalResult(null,requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            super.onSuccess(responseInfo);
            try {
                // Drops any stored parameters for this code before parsing, so a parse error
                // cannot leave them behind.
                paramsMap.remove(requestCode);
                dealInterResult(responseInfo,requestCode);
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSONException raised during parsing becomes a failure with a null message.
                sendFailureMessage(requestCode);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            paramsMap.remove(requestCode);
            sendFailureMessage(requestCode);
        }
    };
    /**
     * Template request arguments kept for dealInterTemplateResult, which caches the server reply
     * under them; each requestCCTemplateList call overwrites them.
     */
    private String orgId,categoryId,date;

    public WorkLogHttpUtil(Context context,CustomHttpUtils httpUtils){
        this.context = context;
        this.httpUtils = httpUtils;
    }

    /***
     * @描述： 获取基建内容列表
     * */
    public void requestCCList(String userName,String orgId,String typeId,String categoryId,String date){

        // The dialog is hidden by dealInterResult on success or by sendFailureMessage on failure.
        progressDialog = DialogUtils.showProgressDialog(context, context.getString(R.string.being_load), true, false);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("orgId", orgId);
        params.addBodyParameter("date", date);
        // The server's typeId field carries the categoryId argument, and diaryTypeId carries
        // typeId.
        params.addBodyParameter("typeId", categoryId);
        params.addBodyParameter("diaryTypeId", typeId);
        httpUtils.httpPost("http://api.worklog.example/serverInterface/getDiaryContentListInType1.do",params,GET_CONSTRUCTION_CONTENT_LIST,utilsCallBack);
    }

    /**
     * @描述： 添加基建内容到数据库
     * */
    public void insertCCDB(String userName,String orgId,String typeId,String categoryId,
                           String date,List<CCCategoryBean> list){

        // Deletes any row with the same five keys before inserting, so the table keeps one
        // serialized list per user, project, date, type and category.
        DBOperate dbOperate = DBOperate.getInstance(context);
        dbOperate.delete("table_contruction_content",
                "userName=? and orgId=? and date=? and typeId=? and categoryId=?",
                new String[]{userName,orgId,date,typeId,categoryId});

        ContentValues cv = new ContentValues();
        cv.put("userName", userName);
        cv.put("orgId", orgId);
        cv.put("date", date);
        cv.put("typeId", typeId);
        cv.put("categoryId", categoryId);
        // The list is wrapped in ListSaveBean and stored as a serialized byte array in the list
        // column.
        cv.put("list", SerializableBean.toByteArray(new ListSaveBean<CCCategoryBean>(list)));
        dbOperate.insert("table_contruction_content",null,cv);
    }

    /**
     * @描述： 获取指定数据信息的模板
     * */
    public void requestCCTemplateList(String categoryId,String orgId,String date, String userName){

        this.orgId = orgId;
        this.date = date;
        this.categoryId = categoryId;
        progressDialog = DialogUtils.showProgressDialog(context, context.getString(R.string.being_load), true, false);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("orgId",orgId);
        params.addBodyParameter("date", date);
        params.addBodyParameter("diaryCategoryId", categoryId);
        // Stored so dealLocalTemplateResult can post the same parameters if the cache has no row.
        paramsMap.put(GET_CONSTRUCTION_TEMPLATE_LIST,params);

        // Values are spliced in with String.format, so each one passes through escapeSql first.
        String sql = "select categoryBean from table_construction_template where orgId='%s' and date='%s' and categoryId='%s'";
        DBOperate dbOperate = DBOperate.getInstance(context);
        try {
            // Rows come back through onDBSuccess or onDBFailure tagged with
            // GET_CONSTRUCTION_TEMPLATE_LIST.
            dbOperate.getArrayList(String.format(sql,escapeSql(orgId),escapeSql(date),escapeSql(categoryId)),new char[]{'b'},
                    utilsCallBack,GET_CONSTRUCTION_TEMPLATE_LIST);
        } catch (Exception e) {
            // If the query cannot be started, only the dialog is hidden; the listener is not told.
            DialogUtils.hideDialog(progressDialog);
            e.printStackTrace();
        }
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value){
        // Doubles each single quote so the value stays inside its quoted SQL literal, e.g. a'b
        // becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * @描述： 解析接口获得的 模板列表 信息
     * */
    private void dealInterTemplateResult(ResponseInfo<String> responseInfo, int requestCode) throws JSONException {

        // Builds the bean from the response JSON, then caches it under the fields saved by
        // requestCCTemplateList, so the next request with the same orgId, date and categoryId is
        // answered from the cache.
        CCCategoryBean categoryBean = new CCCategoryBean()
                .resolveJson(JSONUtils.getJsonObject(responseInfo.result));
        insertConstructionTemplateDB(categoryId,orgId,date,categoryBean);
        sendMessage(categoryBean,requestCode,false);
    }
    /**
     * Serializes the whole bean into the categoryBean column, the column requestCCTemplateList
     * reads back.
     */
    public void insertConstructionTemplateDB(String categoryId,String orgId,String date,CCCategoryBean categoryBean){

        ContentValues cv = new ContentValues();
        cv.put("orgId", orgId);
        cv.put("date", date);
        cv.put("categoryId", categoryId);
        cv.put("categoryBean", SerializableBean.toByteArray(categoryBean));
        DBOperate.getInstance(context).insert("table_construction_template", null, cv);
    }

    /**
     * @描述： 保存或修改基建内容
     * @参数: orgId 工程ID
     * @参数: date 日期
     * @参数: joinRecord 是否加入日志记录
     * @参数: ccBeans 当前修改项
     * */
    public void addOrEditCC(String userName,String orgId, String date,long timeStamp,boolean joinRecord,List<CCBean> ccBeans,boolean isShowDialog) throws JSONException {

        // An empty list returns at once, with no dialog, no request and no listener call.
        if(ListUtils.isEmpty(ccBeans)) return;

        JSONArray jsonArray = new JSONArray();
        // Each bean becomes one object, so two beans give a jsonData array of two
        // {diaryCategoryId, itemId, content} objects.
        for(CCBean bean : ccBeans){
            JSONObject itemJO = new JSONObject();
            itemJO.put("diaryCategoryId",bean.getId());
            itemJO.put("itemId",bean.getContentId());
            itemJO.put("content",bean.getContent());
            jsonArray.put(itemJO);
        }
        if(isShowDialog)
            progressDialog = DialogUtils.showProgressDialog(context, context.getString(R.string.being_upload), true, false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("orgId", orgId);
        params.addBodyParameter("date", date);
        // The flag is sent as 1 or 0.
        params.addBodyParameter("isJoinDailyRecord", String.valueOf(joinRecord?1:0));
        params.addBodyParameter("timeStamp", String.valueOf(timeStamp));
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("jsonData", jsonArray.toString());

        httpUtils.httpPost("http://api.worklog.example/serverInterface/doAddOrUpdateDiaryContentInType1.do",params,ADD_CONSTRUCTION_CONTENT,utilsCallBack);
    }
    
    /**
     * @描述： 删除基建信息
     * @参数: itemId 正在删除的信息ID 
     * */
    public void deleteConstruction(String itemId){
        progressDialog = DialogUtils.showProgressDialog(context, context.getString(R.string.being_delete), true, false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("itemId", itemId);
        httpUtils.httpPost("http://api.worklog.example/serverInterface/delDiaryItemInType1.do",params,DELETE_CONSTRUCTION_CONTENT,utilsCallBack);
    }

    /**
     * @描述：处理数据库数据
     * @参数: values 数据库获取的数据
     * @参数: requestCode 请求标识
     * */
    private void dealLocalResult(List<Object[]> values, int requestCode) throws Exception{

        // Only the template request reads from the database; other codes are ignored here.
        switch (requestCode){
            case GET_CONSTRUCTION_TEMPLATE_LIST:        // 模板列表
                dealLocalTemplateResult(values,requestCode);
                break;
        }

    }
    /**
     * @描述：处理接口数据
     * @参数: responseInfo 接口返回的数据
     * @参数: requestCode 请求标识
     * */
    private void dealInterResult(ResponseInfo<String> responseInfo, int requestCode) throws JSONException {

        // Hides the dialog before dispatching, so it also closes for a code with no case.
        DialogUtils.hideDialog(progressDialog);
        switch (requestCode){
            case GET_CONSTRUCTION_CONTENT_LIST:        // 内容列表
                dealInterCCResult(responseInfo,requestCode);
                break;
            case GET_CONSTRUCTION_TEMPLATE_LIST:        // 模板列表
                dealInterTemplateResult(responseInfo,requestCode);
                break;
            case ADD_CONSTRUCTION_CONTENT:              // 基建中添加记录
            case DELETE_CONSTRUCTION_CONTENT:           // 基建中删除记录
                // Add and delete share the same check: a body that does not parse to a JSON object
                // is reported as a failure.
                JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
                if(jsonObject == null){
                    sendFailureMessage(requestCode);
                }else{
                    // On add, the listener receives the server's new id string as msg.obj; on
                    // delete, obj is null.
                    if(requestCode == ADD_CONSTRUCTION_CONTENT){
                        // A response without "id" makes getString throw JSONException. onSuccess
                        // catches it and reports a failure to the listener.
                        sendMessage(jsonObject.getString("id"),requestCode,false);
                    }else
                        sendMessage(null,requestCode,false);
                }
                break;
        }
    }

    //****************************************************解析数据************************************************//

    /**
     * @描述： 解析接口获得的 内容列表 信息
     * */
    private void dealInterCCResult(ResponseInfo<String> responseInfo, int requestCode) throws JSONException {

        // Parsing is left to CCCategoryBean.dealJsonResult, and its result reaches the listener as
        // msg.obj with isLocal false.
        CCCategoryBean categoryBean = new CCCategoryBean();
        sendMessage(categoryBean.dealJsonResult(responseInfo.result),requestCode,false);
    }
    /**
     * @描述： 解析数据库获得的 模板列表 信息
     * */
    private void dealLocalTemplateResult(List<Object[]> values, int requestCode) {
        // 如果能搜索到则取数据库信息
        if(!ListUtils.isEmpty(values)){
            try {
                // Rebuilds the bean that insertConstructionTemplateDB serialized, from the bytes
                // ListUtils.getByte takes out of the rows.
                CCCategoryBean categoryBean = (CCCategoryBean) SerializableBean.getObject(ListUtils.getByte(values));
                // 去除记录
                paramsMap.remove(requestCode);
                // isLocal true tells the listener the template came from the cache.
                sendMessage(categoryBean,requestCode,true);
            } catch (Exception e) {
                // A cache row that cannot be read is reported with the network hint message rather
                // than retried from the server.
                sendFailureMessage("获取模板异常，请检查网络链接后重试！",requestCode);
                e.printStackTrace();
            }
            // Closes the dialog after either outcome of the cache read.
            DialogUtils.hideDialog(progressDialog);
        }else{          // 如果数据库无数据，取接口
            // On a cache miss this posts the parameters saved by requestCCTemplateList, so it
            // depends on that call having run first. When offline, the same hint message is sent
            // as a failure.
            if(HttpAgreement.isConnect(context))
                httpUtils.httpPost("http://api.worklog.example/serverInterface/toAddOrUpdateDiaryContentInType1.do",paramsMap.get(GET_CONSTRUCTION_TEMPLATE_LIST),GET_CONSTRUCTION_TEMPLATE_LIST,utilsCallBack);
            else
                sendFailureMessage("获取模板异常，请检查网络链接后重试！",requestCode);
        }
    }

    //****************************************************监听器************************************************//

    private OnLoadListener mLoadListener;
    /**
     * msg.what is the request code and msg.obj holds the payload or an error text. isLocal is true
     * only for a template read from the cache.
     */
    public interface OnLoadListener {
        void onSuccess(Message message,boolean isLocal);
        void onFailure(Message message);
    }
    /**
     * Only one listener is kept; a new one replaces the old one.
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        mLoadListener = loadListener;
    }
    private void sendMessage(Object obj,int requestCode,boolean isLocal){
        //关闭dialog
        DialogUtils.hideDialog(progressDialog);
        // Without a listener the result is dropped after the dialog closes.
        if(mLoadListener == null) return;
        Message msg = new Message();
        msg.what = requestCode;
        msg.obj = obj;
        mLoadListener.onSuccess(msg,isLocal);
    }
    private void sendFailureMessage(int requestCode){
        // A failure without text carries a null obj.
        sendFailureMessage(null, requestCode);
    }
    private void sendFailureMessage(String errorMsg,int requestCode){
        DialogUtils.hideDialog(progressDialog);
        if(mLoadListener == null) return;
        Message msg = new Message();
        msg.what = requestCode;
        msg.obj = errorMsg;
        mLoadListener.onFailure(msg);
    }

}
