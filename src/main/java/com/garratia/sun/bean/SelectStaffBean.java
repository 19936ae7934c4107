/*
 * Links a staff entry to the ImageView that shows its checked state, so selection code can update
 * the icon for that person. It holds a view reference and does not implement Serializable.
 */
package com.garratia.sun.bean;

import android.widget.ImageView;

public class SelectStaffBean {
    private StaffBean staffBean;
    private ImageView mCheckStateIV; 
    public StaffBean getStaffBean() {
        return staffBean;
    }

    public void setStaffBean(StaffBean staffBean) {
        this.staffBean = staffBean;
    }

    public ImageView getCheckStateIV() {
        return mCheckStateIV;
    }

    public void setCheckStateIV(ImageView mCheckStateIV) {
        this.mCheckStateIV = mCheckStateIV;
    }

    public SelectStaffBean(StaffBean bean, ImageView cb) {
        this.staffBean = bean;
        this.mCheckStateIV = cb;
    }
}
