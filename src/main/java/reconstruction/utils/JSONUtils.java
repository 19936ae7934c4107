/*
 * Reads and writes the server's JSON envelope, where code 200 together with info "success" marks a
 * good reply. It pulls strings and arrays out of JSON objects, turning null text into "".
 * putJsonObjectInfo writes the same code/info pair that getJsonObject checks, and
 * handleOtherResult turns an HTTP exception code into a message for the user.
 */
package reconstruction.utils;

import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json处理工具类
 */
public class JSONUtils {

    public static final int RESULT_CODE_SUCCESS = 200; // 成功
    public static final int RESULT_CODE_FAILURE = 404; // 失败

    public static final String RESULT_INFO_SUCCESS = "success";
    public static final String RESULT_INFO_FAILURE = "error";

    /**
     * 获取jsonObject
     *
     * @param jsonResult json字符串
     * @return jsonObject
     */
    public static JSONObject getJsonObject(String jsonResult) {
        JSONObject record = null;
        if (TextUtils.isEmpty(jsonResult)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonResult);

            // A missing or non-integer code, or a missing info, throws JSONException, which is
            // caught and gives null, the same as a failed reply.
            int returnCode = json.getInt("code"); // 200代表成功
            String infoResult = json.getString("info");

            // Both parts must match, so code 200 with info "error" still gives null.
            if (returnCode == RESULT_CODE_SUCCESS && RESULT_INFO_SUCCESS.equals(infoResult)) {
                record = json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * 根据key获取对应value
     *
     * @param jsonObject json对象
     * @param jsonKey    键
     * @return 值
     */
    public String getJsonContent(JSONObject jsonObject, String jsonKey) {
        String jsonContent = null;
        try {
            // A missing key throws, the exception is printed, and jsonContent stays null.
            jsonContent = jsonObject.getString(jsonKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON null read through getString arrives as the text "null", and it and empty text
        // both become "". A missing key stays null.
        if (jsonContent == null) {
            jsonContent = null;
        } else if (TextUtils.isEmpty(jsonContent)) {
            jsonContent = "";
        } else if (jsonContent.equals("null")) {
            jsonContent = "";
        }
        return jsonContent;
    }

    /**
     * 获取JsopnArray数组
     *
     * @param jsonObject 父json
     * @param arrayName  数组key
     * @return jsonArray json数组
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String arrayName) {
        if (jsonObject == null || TextUtils.isEmpty(arrayName)) {
            return null;
        }
        // An explicit JSON null or a missing key gives null, and optJSONArray also gives null for
        // a value that is not an array.
        if (jsonObject.isNull(arrayName)) {
            return null;
        }
        return jsonObject.optJSONArray(arrayName);
    }

    /**
     * 添加请求的返回信息info和code
     *
     * @param jsonObject json对象
     * @param isSuccess  是否成功
     */
    public static JSONObject putJsonObjectInfo(JSONObject jsonObject, boolean isSuccess) throws JSONException {
        if (jsonObject != null) {
            // Writes the pair getJsonObject looks for: true gives code 200 with info success, and
            // false gives 404 with error.
            jsonObject.put("code", isSuccess ? RESULT_CODE_SUCCESS : RESULT_CODE_FAILURE);
            jsonObject.put("info", isSuccess ? RESULT_INFO_SUCCESS : RESULT_INFO_FAILURE);
        }
        return jsonObject;
    }
    /**
     * 根据键获取json中的属性值
     *
     * @param json json对象
     * @param key  键
     * @return 若不存在值则返回""
     */
    public static String getJsonValue(JSONObject json, String key) {
        String result = null;
        try {
            // The exception is swallowed, so a missing key or a null json leaves result null. Only
            // the text "null" is turned into "".
            result = json.getString(key);
            if (result == null || result.equals("null")) {
                result = "";
            }
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * 处理其他异常返回对象
     * @return 错误提示信息
     */
    public static String handleOtherResult(HttpException exception){
        int exceptionCode=exception.getExceptionCode();
        String msg="";
        switch (exceptionCode){
            case 404:
            {
                msg="无法找到指定位置的资源。";
                break;
            }
            case 500:
            {
                msg="服务器未响应，请重试";
                break;
            }
            case 0:
            {
                // For code 0 the cause decides: a ConnectTimeoutException gives the timeout
                // message, and anything else gives the no-reply message.
                if(exception.getCause() instanceof ConnectTimeoutException){
                    msg="连接超时，请重试";
                }else {
                    msg="服务器无应答，请重试";
                }
                break;
            }
            default:{
                // Any other code is put into the message, e.g. 403 gives 未知错误，错误代码403,请与客服人员联系.
                msg="未知错误，错误代码"+exceptionCode+",请与客服人员联系";
                break;
            }
        }
        return msg;
    }

}
