package com.jallaren.telnumowner;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;

import com.jallaren.mm.R;

public class QueryOwnerListActivity extends ListActivity 
{

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.owner_query_list );
        getListView();
        initList();
    }
    
    NumberOwnerLookup ownerDatabase = null;
    OwnerCursorAdapter adapter = null;
    private void initList()
    {
        ownerDatabase = NumberOwnerLookup.getInstance( this );
        Cursor cursor = ownerDatabase.queryOwners( null );
        
        startManagingCursor( cursor );
        if( adapter == null )
        {
            adapter = new OwnerCursorAdapter( this, cursor );
        }
        setListAdapter( adapter );
                
        searchInput = ( EditText )findViewById( R.id.text_input );
        searchInput.addTextChangedListener( new SearchWatcher( this ) );        
    }
    
    private EditText searchInput = null;
}
