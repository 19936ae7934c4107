/*
 * Static helpers for short view animations. Two 250 ms rotations flip an ImageView between 0 and
 * 180 degrees and keep the end pose. A 300 ms slide-in from above is returned without being
 * started, and a horizontal shake is returned as an ObjectAnimator. Each rotation starts from a
 * fixed angle, not from the view's current one. Alternating To180Animation and To0Animation
 * therefore gives a smooth toggle, while calling the same one twice jumps back to its start angle.
 */
package com.garratia.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.garratia.sun.R;

/**
 * 动画类
 */

public class AnimationUtil {


    public static void To180Animation(ImageView mImageView) {
        RotateAnimation mRotateOTo180Animation;
        // The pivot is the view's horizontal center (0.5) on its bottom edge (1f), so the image
        // swings about its bottom-center point instead of spinning about its middle.
        mRotateOTo180Animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 1f);
        mRotateOTo180Animation.setDuration(250);
        // setFillAfter keeps the final 180-degree pose on screen after the animation ends; without
        // it the view snaps back at once. Like all view animations this changes only drawing, not
        // layout or touch bounds.
        mRotateOTo180Animation.setFillAfter(true);
        mImageView.startAnimation(mRotateOTo180Animation);
    }

    public static void To0Animation(ImageView mImageView) {
        RotateAnimation mRotate180To0Animation;
        mRotate180To0Animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 1f);
        mRotate180To0Animation.setDuration(250);
        mRotate180To0Animation.setFillAfter(true);
        mImageView.startAnimation(mRotate180To0Animation);
    }

    public static TranslateAnimation translateAnimation() {
        TranslateAnimation mLoadingAnimation;
        // Y runs from -0.8 of the view's own height to 0, so a 100 px tall view starts 80 px above
        // its place and decelerates down into it.
        mLoadingAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.8f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mLoadingAnimation.setInterpolator(new DecelerateInterpolator());
        mLoadingAnimation.setDuration(300);

        return mLoadingAnimation;
    }

    /**
     * 左右抖动的动画
     *
     * @param v 要抖动的View
     * @return 动画，系统版本低于14时为null
     */
    @SuppressLint("NewApi")
    public static ObjectAnimator leftandRightShake(View v) {
        ObjectAnimator animator = null;

        // ObjectAnimator, PropertyValuesHolder keyframes and View.TRANSLATION_X need API 14, so on
        // older systems this returns null and callers must check before calling start().
        if (Build.VERSION.SDK_INT >= 14) {
            int x = v.getResources().getDimensionPixelOffset(R.dimen.sun_5);

            // Keyframe fractions are shares of the 500 ms duration. After a 50 ms move to -x, the
            // view swings between -x and +x every 0.16 × 500 = 80 ms, then returns to 0 so it ends
            // where it began.
            PropertyValuesHolder pvhTranlsationX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                    Keyframe.ofFloat(0f, 0f),
                    Keyframe.ofFloat(.10f, -x),
                    Keyframe.ofFloat(.26f, x),
                    Keyframe.ofFloat(.42f, -x),
                    Keyframe.ofFloat(.58f, x),
                    Keyframe.ofFloat(.74f, -x),
                    Keyframe.ofFloat(.90f, x),
                    Keyframe.ofFloat(1f, 0f));
            animator = ObjectAnimator.ofPropertyValuesHolder((Object) v, pvhTranlsationX).setDuration(500);
        }
        return animator;
    }
}
