package com.garratia.adapter;

import jsondata.contact.ExtendedContactData;

/**
 * Callbacks from contact list rows: avatar taps and check changes.
 */
public interface ContactAdapterOnItemEventListener {

    /**
     * 点击头像
     * @param item
     */
    void onHeadClick(ExtendedContactData item);

    /**
     * 选择
     * @param item
     * @param isChecked
     */
    void onItemCheck (ExtendedContactData item, boolean isChecked);
}
