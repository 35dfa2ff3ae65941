package com.jallaren.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.jallaren.AppConfig;

public class ChangeIM extends Activity implements OnClickListener
{
	String imei;
	String imsi;
	EditText imeiInput;
	Button imeiButton;
	EditText imsiInput;
	Button imsiButton;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
    	LinearLayout layout = new LinearLayout( this );
    	layout.setOrientation( LinearLayout.VERTICAL );
    	layout.setGravity( Gravity.CENTER );
    	
    	imeiInput = new EditText( this );
    	imeiButton = new Button( this );
    	imsiInput = new EditText( this );
    	imsiButton = new Button( this );
    	
    	LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    	//IMEI
    	imeiInput.setWidth( 250 );
    	imeiInput.setHint( "Input IMEI number" );
    	imeiButton.setWidth( 150 );
    	imeiButton.setText( "change IMEI" );
    	imeiButton.setId( 0 );
    	imeiButton.setOnClickListener( this );
    	
    	//IMSI
    	imsiInput.setWidth( 250 );
    	imsiInput.setHint( "Input IMSI number 6" );
    	imsiButton.setWidth( 150 );
    	imsiButton.setText( "change IMSI" );
    	imsiButton.setId( 1 );
    	imsiButton.setOnClickListener( this );
    	
    	layout.addView( imeiInput, lp );
    	layout.addView( imeiButton, lp );
    	layout.addView( imsiInput, lp );
    	layout.addView( imsiButton, lp );

    	this.setContentView( layout );
	}

	@Override
	public void onClick( View v )
	{
        switch ( v.getId() )
        {
	        case 0:
	        {
	        	imei = imeiInput.getText().toString();		        	
	        	//Special number
	        	if ( imei.equals( "1122" ) )
	        	{
	        		AppConfig.loggingEnabled = true;
	        		Toast.makeText( this, "Logging is open !", Toast.LENGTH_LONG).show();
	        		break;
	        	}
	        	if ( imei.equals( "2211" ) )
	        	{
	        		AppConfig.loggingEnabled = false;
	        		Toast.makeText( this, "Logging is close !", Toast.LENGTH_LONG).show();
	        		break;
	        	}
	        	
	        	AppConfig.useCustomIds = true;
	        	AppConfig.imeiValue = imei;
	        	Toast.makeText( this, "IMEI Change to " + imei + " !", Toast.LENGTH_LONG).show();
	        	break;
	        }
	        case 1:
	        {
	        	AppConfig.useCustomIds = true;
	        	imsi = imsiInput.getText().toString();
	        	AppConfig.imsiValue = imsi + "367031272";
	        	Toast.makeText( this, "IMSI Change to " + imsi + " !", Toast.LENGTH_LONG).show();
	        	break;
	        }
			default:
				break;
        }
	}
	
}
