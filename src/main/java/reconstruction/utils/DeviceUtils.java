/*
 * Reads screen size, status bar height and the device IMEI from Android system services.
 */
package reconstruction.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {
    /**
     * 获取显示信息对象
     * @param context 上下文
     * @return 显示信息，context为null时返回null
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        if(context==null){
            // getDeviceWid and getDeviceHei dereference this result, so they need a non-null
            // context.
            return null;
        }
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the default display of the context's WindowManager.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
    /**
     * 获取设备宽度
     * @param context 上下文（Activity的）
     * @return 设备宽度
     */
    public static int getDeviceWid(Context context) {
        DisplayMetrics metrics=getDisplayMetrics(context);
        return metrics.widthPixels;
    }
    /**
     * 获取设备的高度
     * @param context 上下文（Activity的）
     * @return 设备高度
     */
    public static int getDeviceHei(Context context) {
        DisplayMetrics metrics=getDisplayMetrics(context);
        return metrics.heightPixels;
    }

    /**
     * 获得设备的IMEI号
     * @param context Activity的上下文
     * @return 设备号
     */
    public static String getImei(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone-state permission, and the value comes straight from TelephonyManager,
        // which can return null.
        return telMgr.getDeviceId();
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        // Looks up the framework's status_bar_height dimension by name in the system resources,
        // then converts it to whole pixels.
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        return Resources.getSystem().getDimensionPixelSize(resourceId);
    }
}
