package com.jallaren.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

public class TelNumSelect extends Activity
{
	EditText phoneInput;
	Button clickButton;
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

    	LinearLayout layout = new LinearLayout( this );
    	layout.setOrientation( LinearLayout.VERTICAL );
    	layout.setGravity( Gravity.CENTER );
    	
    	phoneInput = new EditText( this );
    	clickButton = new Button( this );
    	
    	LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    	phoneInput.setWidth( 200 );
    	phoneInput.setHint( "Input phone number" );
    	clickButton.setWidth( 100 );
    	clickButton.setText( "click me" );
    	
    	layout.addView( phoneInput, lp );
    	layout.addView( clickButton, lp );

    	this.setContentView( layout );
    	
    	clickButton.setOnClickListener( new ClickListener( this ) );
    }

    /** Shows the typed number's owner region. */
    static final class ClickListener implements android.view.View.OnClickListener
    {
        final TelNumSelect activity;

        ClickListener( TelNumSelect activity )
        {
            this.activity = activity;
        }

        public void onClick( android.view.View v )
        {
            String number = activity.phoneInput.getText().toString().trim();
            android.content.ContentValues owner = com.jallaren.telnumowner.NumberOwnerLookup.getInstance( activity ).lookup( number );
            String text = owner == null ? number + ": ?" : number + ": " + owner.getAsString( "province" ) + " " + owner.getAsString( "district" );
            android.widget.Toast.makeText( activity, text, android.widget.Toast.LENGTH_LONG ).show();
        }
    }
}
