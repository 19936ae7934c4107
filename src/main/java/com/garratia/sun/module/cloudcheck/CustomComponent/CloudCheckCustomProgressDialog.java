/*
 * Shows a centered loading spinner whose rotation animation runs only while the dialog window has
 * focus. createDialog is the only way to build one. It applies the transparent theme, blocks
 * cancelling by an outside touch, and sets the layout that holds the spinner view. Losing focus,
 * dismiss and hide all cancel the animation, so it never keeps running after the dialog goes away.
 */
package com.garratia.sun.module.cloudcheck.CustomComponent;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garratia.sun.R;

/**
 * 自定义透明加载圈
 */
public class CloudCheckCustomProgressDialog extends Dialog{

    private Animation mAnimation;

    /**
     * Sets the content view here rather than in the constructor, before any focus change can look
     * up the spinner.
     */
    public static CloudCheckCustomProgressDialog createDialog(Context context){
        CloudCheckCustomProgressDialog cloudCheckCustomProgressDialog = new CloudCheckCustomProgressDialog(context, R.style.CustomTransparentProgressDialog);
        cloudCheckCustomProgressDialog.setCanceledOnTouchOutside(false);
        cloudCheckCustomProgressDialog.setContentView(R.layout.custom_transparent_progress_dialog);
        cloudCheckCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return cloudCheckCustomProgressDialog;
    }

    private CloudCheckCustomProgressDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_dialog_rotation_anim);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This lookup depends on the layout set in createDialog, and it is repeated on every focus
        // change.
        ImageView imageView = (ImageView) findViewById(R.id.loading_progrss);
        if (hasFocus){
            //开始动画
            imageView.startAnimation(mAnimation);
        }else {
            //结束动画
            cancelAnimation();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelAnimation();
    }

    @Override
    public void hide() {
        super.hide();
        cancelAnimation();
    }

    private void cancelAnimation() {
        if (mAnimation != null){
            mAnimation.cancel();
        }
    }

}
