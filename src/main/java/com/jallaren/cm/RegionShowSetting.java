/*
 * Lets the user drag a toast image to choose where toasts appear, storing its top-left corner in
 * AppSettings. A stored X or Y of -1 means "use the default", and for X the default is
 * horizontally centered. buildContentView places the button at the saved or default spot, and the
 * touch listener moves it, clamped to the screen. Confirm saves the position as it is; Back after
 * a drag saves it, snapping X to -1 when nearly centered; Restore resets it.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallaren.Logger;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

public class RegionShowSetting extends Activity 
{
	private ImageButton toastButton;
	TextView hintView;
	/**
	 * Screen bounds used to clamp drags, set in onCreate before the touch listener is attached.
	 */
	static int screenWidth;
	static int screenHeight;
	/**
	 * Top-left of the button in screen pixels; toastX is -1 after a reset.
	 */
	int toastX;
	int toastY;
	
	/**
	 * measure(0, 0) is an unspecified measure, giving the drawable's natural size before any
	 * layout pass. A 480 px screen and a 200 px button give (480 - 200) / 2 = 140.
	 */
	private int defaultToastX()
	{
		toastButton.measure(0, 0);
		return (getWindowManager().getDefaultDisplay().getWidth() - toastButton.getMeasuredWidth()) /2;
	}
	
	/**
	 * With an 800 px screen and a 100 px button: (800 - 100) / 13 = 53 after integer division.
	 */
	private int defaultToastY()
	{
		toastButton.measure(0, 0);
		// The measured height is used so the result is the same before and after the first layout.
		return (getWindowManager().getDefaultDisplay().getHeight() - toastButton.getMeasuredHeight()) / 13;
	}
	
	/**
	 * Layers the full-screen hint under an AbsoluteLayout holding the button; this must run before
	 * any code that uses toastButton.
	 */
	private FrameLayout buildContentView() {
		FrameLayout contentView = new FrameLayout(this);
		contentView.setBackgroundResource(R.drawable.main_background);
		hintView = new TextView(this);
		hintView.setGravity(Gravity.CENTER);
		hintView.setText(R.string.show_region_setting_text);
		
		contentView.addView(hintView, new FrameLayout.LayoutParams(
							   FrameLayout.LayoutParams.FILL_PARENT,
				               FrameLayout.LayoutParams.FILL_PARENT));
		
		AbsoluteLayout absoluteLayout = new AbsoluteLayout(this);
		toastButton = new ImageButton(this);
		toastButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.toast));
		AppSettings appSettings = new AppSettings();
		toastX = appSettings.getToastPosX();
		if(toastX == -1)
		{
			toastX = defaultToastX();
		}
		toastY = appSettings.getToastPosY();
		if(toastY == -1)
		{
			toastY = defaultToastY();
		}
		absoluteLayout.addView(toastButton, new AbsoluteLayout.LayoutParams(
								   AbsoluteLayout.LayoutParams.WRAP_CONTENT,  
					               AbsoluteLayout.LayoutParams.WRAP_CONTENT,  
					               toastX, 	   
					               toastY));		
		contentView.addView(absoluteLayout, new FrameLayout.LayoutParams(
				               FrameLayout.LayoutParams.FILL_PARENT,
				               FrameLayout.LayoutParams.FILL_PARENT));
		return contentView;
	}
	
	
	/**
	 * Set by any touch on the button and cleared by a reset; Back saves only when it is set.
	 */
	boolean positionAdjusted = false;
	
	/**
	 * Stores X as -1 (centered) and the default Y, and moves the button straight to the centered
	 * spot. toastX stays -1, so choosing Confirm afterwards also saves -1.
	 */
	private void resetToastPosition()
	{
		positionAdjusted = false;
		toastX = -1;
		toastY = defaultToastY();
		
		AppSettings appSettings = new AppSettings();
		appSettings.setToastPosX(toastX);
		appSettings.setToastPosY(toastY);
		toastButton.layout(defaultToastX(), toastY, 
				defaultToastX() + toastButton.getWidth(), toastY + toastButton.getHeight());
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Height is reduced by a fixed 24 px, the status-bar allowance noted inline.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight() - 24; // 状态栏高度 24
		setContentView(buildContentView());
		
		toastButton.setOnTouchListener(new OnTouchListener() {

			// Handles every touch event, drag moves included. Raw coordinates place the button's
			// horizontal center and bottom edge at the finger, then clamp it on screen; with a 480
			// px width, a 100 px button and raw X 470, X becomes 420 and is clamped to 380.
			public boolean onTouch(View view, MotionEvent event) {
				positionAdjusted = true;
				toastX = (int)(event.getRawX() - toastButton.getWidth() / 2);
				toastY = (int)(event.getRawY() - toastButton.getHeight());
				if(toastX < 0)
				{
					toastX = 0;
				}
				else if(toastX > screenWidth - toastButton.getWidth())
				{
					toastX = screenWidth - toastButton.getWidth();
				}
				
				if(toastY < 0)
				{
					toastY = 0;
				}
				else if(toastY > screenHeight - toastButton.getHeight())
				{
					toastY = screenHeight - toastButton.getHeight();
				}
				toastButton.layout(toastX, toastY, 
						toastX + toastButton.getWidth(), toastY + toastButton.getHeight());
				return true;
			}
			
		});
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
		// Ids: 1 confirms and saves, 2 restores the default.
		menu.add(0, 1, 1, R.string.confirm).setIcon(R.drawable.menu_ok);
		menu.add(0, 2, 2, R.string.restore_default_setting).setIcon(R.drawable.menu_restore);
		
		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// After a drag, Back saves the position, and super still finishes the activity. |W - 2x -
    	// w| is the difference between the left and right gaps: with W 480, w 100 and x 180 it is
    	// 20, within 30, so X is saved as -1 (centered).
    	if((keyCode == KeyEvent.KEYCODE_BACK) && (positionAdjusted))
    	{
    		AppSettings appSettings = new AppSettings();
    		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    		Logger.log("Math.abs(screenWidth - 2 * m_iToastPosX - mImageButton_toast.getWidth()) = " + Math.abs(screenWidth - 2 * toastX - toastButton.getWidth()));
    		if(Math.abs(screenWidth - 2 * toastX - toastButton.getWidth()) <= 30
    				)
    		{
    			// 居中
    			appSettings.setToastPosX(-1);
    		}
    		else
    		{
       			appSettings.setToastPosX(toastX);
    		}
   			appSettings.setToastPosY(toastY);
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	switch(item.getItemId()) 
		{
		// Saves X and Y as they are, without the centering snap that Back applies.
		case 1:
			{
				AppSettings appSettings = new AppSettings();
				appSettings.setToastPosX(toastX);
				appSettings.setToastPosY(toastY);   					
				finish();
			}
			break;
		case 2:
			resetToastPosition();
			break;
		default:
			break;
		}
    	return super.onOptionsItemSelected (item);
    }
}
