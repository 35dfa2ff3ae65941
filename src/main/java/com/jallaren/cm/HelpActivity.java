/*
 * Help screen, which chooses its content from the intent's "flag" extra unless AppConfig.debugMode
 * is set. In debug mode it shows AppSettings values as plain white text, one "KEY=value" line
 * each. Otherwise it shows a WebView that loads an HTML file from the app's files directory: flag
 * 0 loads the help page, flag 2 loads the privacy statement, and any other flag leaves the WebView
 * blank.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry extras or this line throws; getInt gives 0 when "flag" is absent,
		// which selects the help page.
		int fileFlag = this.getIntent().getExtras().getInt("flag");
		
		if(com.jallaren.AppConfig.debugMode){ // debug mode: show settings values instead of a web page
			TextView tv = new TextView(this);
			com.jallaren.cm.settings.AppSettings settings = new com.jallaren.cm.settings.AppSettings();
			String uid = "UID=" + settings.getUid() + "\n";
			String userType = "USER TYPE=" + settings.getUserType() + "\n";
			String pubBlackWhiteVersion = "PUB BLACKWHITE VERSION=" + settings.getPubBlackWhiteVersion() + "\n";
			String trashSmsVersion = "TRASHSMSVERSION=" + settings.getTrashSmsVersion() + "\n";
			String nextAppUpdateTime = "NextAppUpdateTime=" + settings.getNextAppUpdateTime() + "\n";
			String nextDBUpdateTime = "NextDBUpdateTime=" + settings.getNextDbUpdateTime() + "\n";
			String expired = "Expired=" + settings.getExpired() + "\n";
			// Seven lines, each ending in "\n", joined in the order shown.
			String debugMsg = uid + userType + pubBlackWhiteVersion + trashSmsVersion + nextAppUpdateTime + nextDBUpdateTime + expired;
			tv.setText(debugMsg);
			tv.setTextColor(Color.WHITE);
			setContentView(tv);
		}else{
			
			WebView webv = new WebView(this);
			
			setContentView(webv);
						
			if(fileFlag == 0){
				String helpUrl = "file://" + this.getFilesDir().getAbsolutePath() + "/nqcm_en.htm";

				webv.loadUrl(Uri.parse(helpUrl).toString());
		     }
			else if(2 == fileFlag){
			 String statementUrl="file://" + this.getFilesDir().getAbsolutePath() + "/privacy_protect_statement.htm";
			 webv.loadUrl(Uri.parse(statementUrl).toString());
		 	}
		}
	}
	
	
}
