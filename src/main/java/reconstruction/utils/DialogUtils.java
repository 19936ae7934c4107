/*
 * Builds and configures dialogs and popups: progress dialogs, two-button confirm dialogs sized to
 * the screen width, list popups anchored to a view, a date picker opened on today, and the
 * cloud-check dialogs. Most getters only configure and return the dialog, so the caller decides
 * when to show it, while showProgressDialog and showPopWindow also show it. getDoubleButtonDialog
 * takes the screen width from DeviceUtils, and getListPopWindow builds on getPopWindow.
 */
package reconstruction.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.PhraseBookBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import reconstruction.view.CustomProgressDialog;
import reconstruction.view.DoubleButtonDialog;

public class DialogUtils {

    /**
     * 通用进度条对话框
     *
     * @param context        上下文
     * @param str            显示的文案
     * @param cancel         是否可以用返回键取消
     * @param canceledOnTouchOutside 是否点击外部消失
     */
    public static CustomProgressDialog getProgressDialog(Context context, String str, boolean cancel, boolean canceledOnTouchOutside) {
        // 显示进度条对话框
        CustomProgressDialog customProgressDialog = CustomProgressDialog.createDialog(context);
        // cancel governs the back key and canceledOnTouchOutside governs taps outside, and the two
        // are set independently.
        customProgressDialog.setCancelable(cancel);
        customProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        customProgressDialog.setMessage(str);
        return customProgressDialog;
    }
    /**
     * 通用进度条对话框
     *
     * @param context        上下文
     * @param str            显示的文案
     * @param cancel         是否可以用返回键取消
     * @param canceledOnTouchOutside 是否点击外部消失
     */
    public static CustomProgressDialog showProgressDialog(Context context, String str, boolean cancel, boolean canceledOnTouchOutside) {
        CustomProgressDialog customProgressDialog=getProgressDialog(context,str,cancel,canceledOnTouchOutside);
        customProgressDialog.show();
        return customProgressDialog;
    }

    /**
     * 关闭对话框
     * @param dialog 要关闭的对话框
     */
    public static void hideDialog(Dialog dialog) {
        // A null or already hidden dialog is ignored, so this can be called repeatedly.
        if (dialog != null && dialog.isShowing()) {
            Window window = dialog.getWindow();
            // dismiss runs only when the dialog's window and its WindowManager are both present.
            if (window != null && window.getWindowManager() != null) {
                dialog.dismiss();
            }
        }
    }

    public static DoubleButtonDialog getDoubleButtonDialog(Context context, int title, int msg) {
        // A resource id of 0 or less means no text, so it becomes null instead of being looked up.
        // A null title then selects the message-only dialog.
        return getDoubleButtonDialog(context, title <= 0 ? null : context.getResources().getString(title), msg <= 0 ? null : context.getResources()
                .getString(msg));
    }
    /**
     * 获取模拟ios风格的双按钮对话框
     * @return DoubleButtonDialog
     */
    public static DoubleButtonDialog getDoubleButtonDialog(Context context, CharSequence title, CharSequence msg) {
        DoubleButtonDialog doubleButtonDialog;
        // An empty or null title picks the message-only constructor.
        if(TextUtils.isEmpty(title)){
            doubleButtonDialog = new DoubleButtonDialog(context, msg);
        }else {
            doubleButtonDialog = new DoubleButtonDialog(context, title, msg);
        }
        Window window = doubleButtonDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is six sevenths of the screen width in pixels with integer division: a 1080 px
        // screen gives 6480 / 7 = 925 px.
        lp.width = DeviceUtils.getDeviceWid(context) * 6 / 7;
        window.setAttributes(lp);
        // Neither the back key nor an outside tap closes this dialog, so it closes only through
        // its own handling or a dismiss call.
        doubleButtonDialog.setCancelable(false);
        doubleButtonDialog.setCanceledOnTouchOutside(false);
        return doubleButtonDialog;
    }
    public static PopupWindow getPopWindow(View view,int dialogWid,int dialogHei){
        // A width or height of 0 or less means WRAP_CONTENT.
        dialogWid=dialogWid<=0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dialogWid;
        dialogHei=dialogHei<=0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dialogHei;
        final PopupWindow popWindow = new PopupWindow(view, dialogWid,
                dialogHei);
        // A background is set together with outside-touchable so that taps outside dismiss the
        // popup, and transparent keeps the content's own background visible.
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Being focusable lets the popup receive key events such as back, as well as list clicks.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setTouchable(true);
        return popWindow;
    }

    public static final PopupWindow showPopWindow(View anchorView,List<String> strList,int wid,int hei,final AdapterView.OnItemClickListener listener) {
        PopupWindow popupWindow=getListPopWindow(anchorView,strList,wid,hei,listener);
        // The popup is shown directly below the anchor view.
        popupWindow.showAsDropDown(anchorView);
        return popupWindow;
    }

    public static PopupWindow getListPopWindow(View anchorView,List<String> strList,int wid,int hei,final AdapterView.OnItemClickListener listener) {
        // 加载对话框
        final Context context = anchorView.getContext();
        // The cast requires R.layout.listview to have a ListView as its root.
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.listview,null);
        listView.setBackgroundResource(R.drawable.grame_frame_shadow_background);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        // With this constructor, ArrayAdapter needs R.layout.textview's root to be a TextView, and
        // each string is shown in one.
        ArrayAdapter adapter = new ArrayAdapter<>(context,R.layout.textview, strList);
        listView.setAdapter(adapter);

        // The popup is created before the click listener so that the listener can capture it and
        // dismiss it.
        final PopupWindow popupWindow=getPopWindow(listView,wid,hei);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the caller's listener runs, and a null listener just
                // closes it.
                popupWindow.dismiss();
                if(listener!=null){
                    listener.onItemClick(parent,view,position,id);
                }
            }
        });
        return popupWindow;
    }

    public static DatePickerDialog getDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener onDateSetListener){
        // The Holo Light theme is applied to the given context itself, so the dialog built from it
        // takes that theme.
        context.setTheme(android.R.style.Theme_Holo_Light);
        Calendar localCalendar=Calendar.getInstance();
        // Opens on today's date from the default Calendar.
        DatePickerDialog datePickerDialog=new DatePickerDialog(context,onDateSetListener,localCalendar.get(Calendar.YEAR),localCalendar.get(Calendar.MONTH),localCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        // Blocking descendant focus stops the picker's inner fields from taking focus, so values
        // are changed by scrolling rather than typing.
        datePickerDialog.getDatePicker().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return datePickerDialog;
    }

    /**
     * 获取模拟ios风格的自定义对话框
     * @return CloudCheckCustomDialog
     */
    public static CloudCheckCustomDialog getCloudCheckEditTextCustomDialog(Context context, CharSequence title, CharSequence msg) {
        return new CloudCheckCustomDialog(context, title, msg);
    }

    /**
     * 获取模拟ios风格的ListView对话框
     * @return CloudCheckCustomDialog
     */
    public static CloudCheckCustomDialog getCloudCheckListViewCustomDialog(Context context, CharSequence title, ArrayList<PhraseBookBean> list) {
        // Uses the same dialog class as the edit-text variant, selected by passing a
        // PhraseBookBean list in place of a message.
        return new CloudCheckCustomDialog(context, title,list);
    }
}
