package com.jallaren.telnumowner;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jallaren.mm.R;

public class QueryCitycodeActivity extends Activity implements TextWatcher 
{
        @Override
        public void onCreate( Bundle savedInstanceState ) 
        {
                super.onCreate( savedInstanceState );
                setContentView( R.layout.owner_citycode_query );
                ownerView = ( TextView )findViewById( R.id.text_owner );
                telNumView = ( TextView )findViewById( R.id.edit_telnum );
                telNumView.addTextChangedListener( this );
                ownerLookup = NumberOwnerLookup.getInstance( this );
        }
        
        private TextView ownerView = null;
        private TextView telNumView = null;
        private NumberOwnerLookup ownerLookup = null;
        
        @Override
        public void afterTextChanged( Editable s ) 
        {
        }
        
        @Override
        public void beforeTextChanged( CharSequence s, int start, int before, int after )
        {
        }
        
        @Override
        public void onTextChanged( CharSequence s, int start, int before,int count )
        {
                String owner = null;
                if( ownerLookup == null )
                {
                        ownerLookup = NumberOwnerLookup.getInstance( this );
                }
                ContentValues cv = ownerLookup.lookup( String.valueOf( s ) );
                if( cv == null || cv.size() == 0 )
                {
                        //Nothing to do;
                }
                else
                {
                        String province = "";
                        String district = "";
                        String operator = "";
                        
                        province = cv.getAsString( "province" );
                        district = cv.getAsString( "district" );
                        operator = cv.getAsString( "operator" );
                        
                        if( ! TextUtils.isEmpty( province ) && !TextUtils.isEmpty( district ) )
                        {
                                owner = province.equals( district ) ?
                                         province + " " + operator:          
                                         province + " " + district + " " + operator;
                        }
                }
                ownerView.setText( owner );
        }
}
