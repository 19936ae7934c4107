/*
 * Extends the list item click callback with one for a row's check box, receiving the list, row
 * view and row bean.
 */
package com.garratia.mytools._interface;

import android.view.View;
import android.widget.AdapterView;

import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.custom.AddressBookBaseListView;

public interface OnOrganizationClickListener extends AdapterView.OnItemClickListener {

    void onCheckBoxClick(AddressBookBaseListView adapterView, View itemView, AddressBookBaseBean bean);

}
