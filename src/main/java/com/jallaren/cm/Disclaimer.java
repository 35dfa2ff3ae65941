/*
 * Shows the user agreement from a raw resource, chosen by the code CommonUtil.getLanguage returns,
 * in a WebView with agree and quit buttons. Agreeing stores the acceptance in AppSettings, starts
 * MyManager and finishes; quitting finishes at once when the quit reminder is off, and otherwise
 * shows dialog 0x22, whose confirm button stores the checkbox state as that reminder setting
 * before finishing.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.jallaren.CommonUtil;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.io.IOException;
import java.io.InputStream;

public class Disclaimer extends Activity
{
	/**
	 * A switch case label must be a compile-time constant, which a final int field with a constant
	 * initializer is.
	 */
	private final int dialogId = 0x22;
	AppSettings startupSettings;
	
	/**
	 * Returns the whole raw resource as text, or null when reading throws an IOException, whose
	 * trace is printed.
	 */
	public static String readRawText(Context context, int id) {
		String result = null;
    	InputStream inputStream;
    	try { 
    		inputStream = context.getResources().openRawResource(id); 
    		// read the data from input stream 
    		byte buffer[] = new byte[inputStream.available()]; 
    		int offset = 0;
    		int count;
    		// read may return fewer bytes than asked, so it loops; e.g. with a 4000-byte buffer
    		// and a first read of 1024, the next read asks for 2976, and the loop stops when the
    		// buffer is full or read returns 0 or -1.
    		while (offset < buffer.length
    				&& (count = inputStream.read(buffer, offset, buffer.length - offset)) > 0) {
    			offset += count;
    		}
    		//  convert bytes to a string 
    		result = new String(buffer, 0, offset); 
    		// close the input stream
    		inputStream.close(); 
    	} catch (IOException ie) { 
    		ie.printStackTrace(); 
    	}
  	
    	return result;
    }
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startupSettings = new AppSettings();
		String result = null;
		String language = CommonUtil.getLanguage();
		
		// Codes "30" and "31" pick agreement_zh, "29" picks agreement_tw and any other code the
		// default agreement; getLanguage must not return null here.
		if (language.equals("30") ||
				language.equals("31")){
			result = readRawText(this, R.raw.agreement_zh);
		}else if(language.equals("29")){
			result = readRawText(this, R.raw.agreement_tw);
		}else{
			result = readRawText(this, R.raw.agreement);
		}
		setContentView(R.layout.disclaimer);
		setTitle(R.string.disclaimer);
		WebView webView = (WebView) findViewById(R.id.disclaimer_webview);
		// loadData takes the HTML text itself together with its MIME type and encoding.
		webView.loadData(result, "text/html", "utf-8");
		
		((Button) findViewById(R.id.button_yes)).setOnClickListener(new DisclaimerAgreeListener(this));
		((Button) findViewById(R.id.button_quit)).setOnClickListener(new DisclaimerQuitListener(this));
	}
	
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alertDialog = null;
		switch(id)
		{
			// Built once and reused by showDialog; the confirm listener keeps this dialog's own
			// checkbox and reads it when pressed.
			case dialogId:
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				View alertView = layoutInflater.inflate(R.layout.dialog_with_checkbox, null, false);
				CheckBox checkBox = (CheckBox)alertView.findViewById(R.id.checkbox);
				alertDialog = new AlertDialog.Builder(Disclaimer.this).setTitle(R.string.remind).setView(alertView)
				.setPositiveButton(R.string.confirm, new DisclaimerConfirmListener(this, checkBox))
				.setNegativeButton(R.string.exist, new DisclaimerExitListener(this)).create();
				break;
		}
		return alertDialog;
	}

	/** Agree: the acceptance is stored and the main screen opens. */
	static class DisclaimerAgreeListener implements View.OnClickListener
	{
		private final Disclaimer activity;

		DisclaimerAgreeListener(Disclaimer activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			// Stored before MyManager starts; finish drops the disclaimer from the back stack.
			activity.startupSettings.setDisclaimerAccepted(true);
			activity.startActivity(new Intent(activity, MyManager.class));
			activity.finish();
		}
	}

	/** Quit: asks first, unless the user chose not to be asked again; then the app ends. */
	static class DisclaimerQuitListener implements View.OnClickListener
	{
		private final Disclaimer activity;

		DisclaimerQuitListener(Disclaimer activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			if (activity.startupSettings.isQuitRemindOff()) {
				activity.finish();
			} else {
				activity.showDialog(activity.dialogId);
			}
		}
	}

	/** Confirm in the quit dialog: remembers "don't ask again" and ends the app. */
	static class DisclaimerConfirmListener implements DialogInterface.OnClickListener
	{
		private final Disclaimer activity;
		private final CheckBox checkBox;

		DisclaimerConfirmListener(Disclaimer activity, CheckBox checkBox)
		{
			this.activity = activity;
			this.checkBox = checkBox;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			// A checked box stores true, so the next quit finishes without this dialog; an
			// unchecked box stores false.
			activity.startupSettings.setQuitRemindOff(checkBox.isChecked());
			dialog.dismiss();
			activity.finish();
		}
	}

	/** Exit in the quit dialog: ends the app. */
	static class DisclaimerExitListener implements DialogInterface.OnClickListener
	{
		private final Disclaimer activity;

		DisclaimerExitListener(Disclaimer activity)
		{
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			// Leaves the reminder setting unchanged.
			dialog.dismiss();
			activity.finish();
		}
	}
}
