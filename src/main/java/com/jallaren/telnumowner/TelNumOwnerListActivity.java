package com.jallaren.telnumowner;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jallaren.cm.CallLogList;
import com.jallaren.mm.R;

import java.util.ArrayList;

public class TelNumOwnerListActivity extends ListActivity implements OnItemClickListener 
{
    private ListView listView;
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.owner_main_list );
        listView = getListView();
        listView.setOnItemClickListener( this );
        listView.setBackgroundResource( R.drawable.main_background );
        listView.setCacheColorHint( Color.TRANSPARENT );
    }

    @Override
    public void onItemClick( AdapterView parent, View view, int position, long id )
    {
        switch ( position )
        {
            case 0:
            {
                Intent intent = new Intent( this, CallLogList.class );
                intent.putExtra( "group", -1 );
                startActivity( intent );
                break;
            }
            
            case 1:
            {
                Intent intent = new Intent( this, QueryCitycodeActivity.class );
                startActivity( intent );
                break;
            }

            case 2:
            {
                startActivity( new Intent( this, QueryOwnerListActivity.class ) );
                break;
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        String[] items = getResources().getStringArray( R.array.phone_query_list );
        ArrayList<String> listItems = new ArrayList<String>();
        for ( int i = 0; i < items.length; i++ )
        {
            listItems.add( items[i] );
        }
        ListAdapter adapter = new ArrayAdapter<String>( this, R.layout.list_item, R.id.text_item1, listItems );
        setListAdapter( adapter );
    }
}
