package reconstruction.utils.http;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.apache.http.impl.client.DefaultHttpClient;

import reconstruction.utils.database.DBOperate;

public class CustomHttpUtils<T> {

    /** xutils http框架*/
    private HttpUtils mHttpUtils;

    private Context mContext;

    /** http句柄，取消任务的时候用到*/
    private HttpHandler<T> mHttpHandler;

    /** xutils http超时时间*/
    private static final int CONNECT_TIME_OUT = 2 * 60 * 1000;
    /** 请求是否需要从新从服务器获取*/
    private boolean isRefresh = false;

    /** xutils http缓存时间*/
    private static final int CONNECT_CACHE_TIME = 2 * 60 * 1000;
    /** 网路访问标记*/
    private static final String TAG = "url";

    /**
     * @name 自定义构造函数
     * @param context
     */
    public CustomHttpUtils(Context context) {
        this.mContext = context;
        mHttpUtils = new HttpUtils(CONNECT_TIME_OUT);
        mHttpUtils.configCurrentHttpCacheExpiry(CONNECT_CACHE_TIME);
    }

    /**
     * @name xutils Http框架超时时间
     * @param time
     * @param isConfigReadTimeOut 是否配置RAED超时时间
     */
    public void setCustomHttpTimeOut(int time,boolean isConfigReadTimeOut) {
        if (isConfigReadTimeOut) {
            mHttpUtils.configSoTimeout(time);
        }
        mHttpUtils.configTimeout(time);
    }

    /**
     * @name 获取http对象分装类xutils
     * @return
     */
    public HttpUtils getHttpUtils(){
        return mHttpUtils;
    }

    /**
     * @name 本地操作或去网络数据
     * @param method 请求方式
     * @param url 请求地址
     * @param params 请求参数
     * @param callBack  回调接口
     * @param sql SQL语句
     * @param returnTypes 查询结果的类型
     * @throws Exception 参数错误 DB操作异常
     */
    public void requestData(HttpRequest.HttpMethod method, String url, RequestParams params, CallBack<T> callBack,
                            String sql, char[] returnTypes) throws Exception {
        requestData(method,url,params,callBack,sql,returnTypes,0);
    }

    /**
     * @name 请求数据时是否需要从新从服务器获取
     * @return
     */
    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * @name 配置请求是否需要从新从服务器获取
     * @param isRefresh true刷新数据
     */
    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (isRefresh) {
            mHttpUtils.configCurrentHttpCacheExpiry(0);
        } else {
            mHttpUtils.configCurrentHttpCacheExpiry(CONNECT_CACHE_TIME);
        }
    }

    /**
     * @name 本地操作或去网络数据
     * @param method 请求方式
     * @param url 请求地址
     * @param params 请求参数
     * @param callBack  回调接口
     * @param sql SQL语句
     * @param returnTypes 查询结果的类型
     * @param requestCode 请求标记
     * @throws Exception 参数错误 DB操作异常
     */
    public void requestData(HttpRequest.HttpMethod method,String url,RequestParams params,CallBack<T> callBack,
                             String sql,char[] returnTypes,int requestCode) throws Exception {
        if(HttpAgreement.isConnect(mContext)){
            if(HttpRequest.HttpMethod.GET == method) {
                httpGet(url,requestCode,callBack);
            } else if(method == HttpRequest.HttpMethod.POST){
                httpPost(url,params,requestCode,callBack);
            }
        } else {
            DBOperate.getInstance(mContext).getArrayList(sql, returnTypes,callBack,requestCode);
        }
    }

    /**
     * @name post请求
     * @param url
     * @param params
     * @param callBack
     * @return
     */
    public HttpHandler<T> httpPost(String url, RequestParams params, CallBack<T> callBack) {
        return httpPost(url,params,0,callBack);
    }

    /**
     * @name Post请求
     * @param url
     * @param params
     * @param callBack
     * @param requestCode 请求标记
     * @return
     */
    public HttpHandler<T> httpPost(String url, RequestParams params, int requestCode, CallBack<T> callBack) {
        return requestHttp(HttpRequest.HttpMethod.POST,url,params,requestCode,callBack);
    }

    /**
     * @name 网络请求模板方法
     * @param method 请求方式 GET POST
     * @param url Http 地址
     * @param params URL参数
     * @param requestCode 请求标记
     * @param callBack 回调
     * @return
     */
    private final HttpHandler<T> requestHttp(HttpRequest.HttpMethod method,String url,RequestParams params,int requestCode,CallBack<T> callBack){
        Log.i(TAG,url);
        mHttpUtils.configCookieStore(MyCookieStore.cookieStore);
        mHttpHandler = mHttpUtils.send(method, url, params, new CallBack<T>(requestCode) {

            @Override
            public void onStart() {
                super.onStart();
                if(callBack != null) {
                    callBack.setRequestCode(requestCode);
                    callBack.onStart();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                if(callBack != null) {
                    callBack.setRequestCode(requestCode);
                    callBack.onLoading(total, current, isUploading);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                if(callBack != null) {
                    callBack.setRequestCode(requestCode);
                    callBack.onFailure(exception, message);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<T> responseInfo) {
                DefaultHttpClient dh = (DefaultHttpClient) mHttpUtils.getHttpClient();
                if (MyCookieStore.cookieStore == null) {
                    MyCookieStore.cookieStore = dh.getCookieStore();
                }
                if(callBack != null) {
                    callBack.setRequestCode(requestCode);
                    callBack.onSuccess(responseInfo);
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                if(callBack != null) {
                    callBack.setRequestCode(requestCode);
                    callBack.onCancelled();
                }
            }
        });
        return mHttpHandler;
    }

    /**
     * @name get请求
     * @param url URL地址
     * @param callBack 回调
     * @return
     */
    public HttpHandler<T> httpGet(String url, CallBack<T> callBack) {
        Log.i(TAG,url);
        mHttpHandler = mHttpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
        return mHttpHandler;
    }

    /**
     * @name get请求
     * @param url URL地址
     * @param requestCode 请求标记
     * @param callBack 回调
     * @return
     */
    public HttpHandler<T> httpGet(String url, int requestCode, CallBack<T> callBack) {
        return requestHttp(HttpRequest.HttpMethod.GET,url,null,requestCode,callBack);
    }

    /**
     * @name 下载
     * @param url 下载地址
     * @param target 下载文件保存路径
     * @param autoResume 是否断点续传
     * @param autoRename 是否自动重命名
     * @param callback 回调
     */
    public void download(String url, String target, boolean autoResume,
                         boolean autoRename, RequestCallBack<File> callback) {
        mHttpUtils.download(url, target, autoResume, autoRename, callback);
    }

    /**
     * @name 取消任务
     */
    public void cancel() {
        if (mHttpHandler != null && !mHttpHandler.isCancelled()) {
            mHttpHandler.cancel();
        }
    }

    /**
     * @name 暂停任务
     */
    public void pause() {
        if (mHttpHandler != null && !mHttpHandler.isPaused()) {
            mHttpHandler.pause();
        }
    }

    /**
     * @name 恢复任务
     */
    public void resume() {
        if (mHttpHandler != null && mHttpHandler.isPaused()) {
            mHttpHandler.resume();
        }
    }

    /**
     * @return 任务是否已经暂停
     */
    public boolean isPaused() {
        return mHttpHandler == null?false:mHttpHandler.isPaused();
    }

}
