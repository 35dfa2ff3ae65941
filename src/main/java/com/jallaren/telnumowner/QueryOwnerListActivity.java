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

    static class OwnerCursorAdapter extends android.widget.CursorAdapter
    {
        OwnerCursorAdapter( android.content.Context context, Cursor cursor )
        {
            super( context, cursor, true );
        }

        @Override
        public android.view.View newView( android.content.Context context, Cursor cursor, android.view.ViewGroup parent )
        {
            return android.view.LayoutInflater.from( context ).inflate( android.R.layout.simple_list_item_2, parent, false );
        }

        @Override
        public void bindView( android.view.View view, android.content.Context context, Cursor cursor )
        {
            String province = cursor.getString( 2 ), district = cursor.getString( 3 );
            ( ( android.widget.TextView )view.findViewById( android.R.id.text1 ) ).setText( province.equals( district ) ? province : province + " " + district );
            ( ( android.widget.TextView )view.findViewById( android.R.id.text2 ) ).setText( cursor.getString( 1 ) );
        }
    }

    static class SearchWatcher implements android.text.TextWatcher
    {
        private final QueryOwnerListActivity owner;

        SearchWatcher( QueryOwnerListActivity owner )
        {
            this.owner = owner;
        }

        public void afterTextChanged( android.text.Editable s )
        {
            Cursor cursor = owner.ownerDatabase.queryOwners( s.toString().trim() );
            owner.stopManagingCursor( owner.adapter.getCursor() );
            owner.adapter.changeCursor( cursor );
            owner.startManagingCursor( cursor );
        }

        public void beforeTextChanged( CharSequence s, int start, int count, int after )
        {
        }

        public void onTextChanged( CharSequence s, int start, int before, int count )
        {
        }
    }
}
