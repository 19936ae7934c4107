/*
 * Shows the address book layout with its title set and the title back button hidden; clicks routed
 * to onClick do nothing.
 */
package com.garratia.sun.module.address;

import android.os.Bundle;
import android.view.View;

import com.garratia.sun.R;

import reconstruction.controller.main.HomeBaseActivity;

public class AddressBookActivty extends HomeBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book_layout);
		hiddenTitleBackButton();
		setTitle(R.string.address_book);
	}

	@Override
	public void onClick(View v) {
	}
	
}
