package com.jallaren.debug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.jallaren.mm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExportTelNum extends Activity
{
	private Thread copyThread = null;
	ProgressDialog progressDialog;
	DialogInterface.OnCancelListener cancelListener;
	InputStream rawStream;
	FileOutputStream outputStream;
	int fileSize;
	boolean running = true;
	
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        LinearLayout layout = new LinearLayout( this );
        layout.setOrientation( LinearLayout.VERTICAL );
        this.setContentView( layout );

    	cancelListener = new CancelListener( this );
		progressDialog = new ProgressDialog( this );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
        progressDialog.setOnCancelListener( cancelListener );

        try
        {
        	openFiles();
    		fileSize = rawStream.available();
    	}
        catch ( Exception e )
        {
    		e.printStackTrace();
    		finish();
    		return;
    	}
        progressDialog.setMax( fileSize / 1024 );
        progressDialog.show();
        
        copyThread = new CopyThread( this );
        copyThread.start();
    }
    
    @Override
    protected void onDestroy()
    {
		super.onDestroy();
		
        //kill the process
        android.os.Process.killProcess( android.os.Process.myPid() );
    }
    
    private Handler handler = new CopyHandler( this );

    public void openFiles() throws IOException
    {
    	File outputFile = new File( android.os.Environment.getExternalStorageDirectory(), "regins.db" );
    	if ( !outputFile.exists() )
    	{
    		outputFile.createNewFile();
    	}
    	else
    	{
    		outputFile.delete();
    		outputFile.createNewFile();    		
    	}

    	rawStream = this.getResources().openRawResource( R.raw.regins );

    	outputStream = new FileOutputStream( outputFile );

    }
    
    public void copyData() throws IOException
    {
        try
        {
            byte[] buffer = new byte[1024];
            int count;
            int total = 0;
            while ( ( count = rawStream.read( buffer ) ) != -1 )
            {
           		//硬盘复制
           		outputStream.write( buffer, 0, count );
           		total += count;

           		//进度条
           		Message msg = new Message();
           		msg.arg1 = total / 1024 - 1;
           		handler.sendMessage( msg );
            }
        }
        finally
        {
            try
            {
           		rawStream.close();
            }
            finally
            {
           		outputStream.close();
            }
        }
    }

    static final int MSG_DONE = 1;

    /** Copies the database, then reports the end. */
    static final class CopyThread extends Thread
    {
        final ExportTelNum activity;

        CopyThread( ExportTelNum activity )
        {
            this.activity = activity;
        }

        public void run()
        {
            try
            {
                activity.copyData();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
            activity.handler.sendEmptyMessage( MSG_DONE );
        }
    }

    /** Each copied kilobyte moves the progress bar; the end closes the screen. */
    static final class CopyHandler extends Handler
    {
        final ExportTelNum activity;

        CopyHandler( ExportTelNum activity )
        {
            this.activity = activity;
        }

        public void handleMessage( Message msg )
        {
            if ( msg.what == MSG_DONE )
            {
                activity.progressDialog.dismiss();
                activity.finish();
            }
            else
            {
                activity.progressDialog.setProgress( msg.arg1 + 1 );
            }
        }
    }

    static final class CancelListener implements DialogInterface.OnCancelListener
    {
        final ExportTelNum activity;

        CancelListener( ExportTelNum activity )
        {
            this.activity = activity;
        }

        public void onCancel( DialogInterface dialog )
        {
            activity.running = false;
            activity.finish();
        }
    }
}
