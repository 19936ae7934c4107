/*
 * Callback contract that receives the position of a clicked tab.
 */
package com.garratia.adapter;

public interface OnTabClick {

    public void setOnOnTabClickListener(int position);

}
