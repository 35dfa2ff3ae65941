/*
 * Adds nothing to a plain activity: onCreate sets no layout.
 */
package com.jallaren.cm.contact;

import android.app.Activity;
import android.os.Bundle;

public class ContactGuide extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
