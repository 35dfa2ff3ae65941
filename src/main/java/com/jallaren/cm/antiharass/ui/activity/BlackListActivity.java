package com.jallaren.cm.antiharass.ui.activity;

import android.os.Bundle;

import com.jallaren.cm.ContactList;

/**
 * The black list screen the later version opens after adding numbers: ContactList of group 11.
 */
public class BlackListActivity extends ContactList {

	@Override
	public void onCreate(Bundle bundle) {
		getIntent().putExtra("group", 11);
		super.onCreate(bundle);
	}
}
