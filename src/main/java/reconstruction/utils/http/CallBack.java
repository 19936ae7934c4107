/*
 * Base xUtils request callback that carries an integer request code, so one handler can tell its
 * requests apart. By default it logs failures and results, and it adds empty hooks for local
 * database results, inserts and updates for subclasses to override.
 */
package reconstruction.utils.http;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class CallBack<T> extends RequestCallBack<T> {

    /** 请求标记*/
    protected int requestCode = 0;

    public CallBack(){}

    public CallBack(int requestCode){
        this();
        this.requestCode = requestCode;
    }

    @Override
    public void onFailure(HttpException exception, String message) {
        // A null exception logs fixed text instead of throwing.
        Log.i("tag",exception == null?"exception":exception.getMessage());
    }

    @Override
    public void onSuccess(ResponseInfo<T> responseInfo) {
        if(responseInfo != null) {
            // String concatenation turns a null result into the text null, not an exception.
            Log.i("result",responseInfo.result + "");
        }
    }

    public void onDBSuccess(List<Object[]> results) { }

    public void onDBFailure(Exception exception, String strError, char[] returnType) { }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * CustomHttpUtils calls this just before it forwards each event, so the code read inside a
     * handler matches the request that fired it.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void onInsertSuccess() {
    }

    public void onUpdateSuccess() {
    }
}
