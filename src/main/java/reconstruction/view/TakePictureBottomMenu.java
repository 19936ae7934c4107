/*
 * A bottom pop-up menu for getting a picture. show() pins it to the bottom of the given parent
 * view. Choosing the first or second item dismisses it and starts TakePicture's camera or gallery
 * flow for the Activity that hosts the clicked view.
 */
package reconstruction.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.garratia.sun.R;

import reconstruction.utils.bitmap.TakePicture;

public class TakePictureBottomMenu extends BottomMenuView {
    private View mParentLayoutView;
    private String mPicturePath;
    /**
     * Static, so setIsCut on any instance changes the value every instance reports.
     */
    private static boolean isCut = true;// 是否 裁剪

    public TakePictureBottomMenu(View parentLayoutView, int[] resId) {
        super(parentLayoutView.getContext(), resId);
        init(parentLayoutView);
    }

    public TakePictureBottomMenu(View parentLayoutView, final String[] texts) {
        super(parentLayoutView.getContext(), texts);
        init(parentLayoutView);
    }

    private void init(View parentLayoutView) {
        mParentLayoutView = parentLayoutView;
    }

    public String getPicturePath() {
        return mPicturePath;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setIsCut(boolean isCut) {
        TakePictureBottomMenu.isCut = isCut;
    }

    public void show() {
        // Clears any path left from an earlier use before showing.
        mPicturePath = null;
        showAtLocation(mParentLayoutView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
        // The clicked view's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) v.getContext();

        switch (v.getId()) {
            case R.id.bottom_menu_first:// 从 相机 拍照
                TakePicture.takeFromCamera(activity);
                break;
            case R.id.bottom_menu_second:// 从 相册 中选取
                TakePicture.takeFromGallery(activity);
                break;
        }
    }
}
