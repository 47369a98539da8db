/*
 * Hosts a fullscreen OpenGL view whose setup, input handling and cleanup are done by native code
 * in the "memory" library, and passes the activity's lifecycle on to it. onCreate builds the view,
 * sets it as content and then calls NativeOnCreate. onPause and onResume pass through to the GL
 * view, and onDestroy calls NativeCleanUp. An options menu toggles fullscreen or opens an about
 * dialog whose buttons can open store pages. The Back key is sent to native code as an Escape key
 * code instead of closing the activity.
 */
package com.lordanor.memory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class MemoryActivity extends Activity {
	
	static {
        // The static block runs when the class loads, so the native methods below are bound before
        // onCreate calls any of them.
        System.loadLibrary("memory");
	}
		
	private GLSurfaceView mGLView = null;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The framework requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mGLView = new MemoryGLSurfaceView( this );
		
		setContentView( mGLView );
		Log.w( "Arashi", "LOLOL CREATED CREATED :D :D" );
		
		// Called after setContentView, so the view and its renderer already exist when native
		// setup runs.
		NativeOnCreate();
	}
	
	@Override protected void onPause() {
		super.onPause();
		// GLSurfaceView needs these calls to pause and restart its render thread; without them it
		// would keep rendering while the activity is hidden.
		mGLView.onPause();
	}
	
	@Override protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		NativeCleanUp();
	}
	
	private static final int MENU_FULLSCREEN = Menu.FIRST;
	private static final int MENU_ABOUT = Menu.FIRST + 1;

	private static final int DIALOG_ABOUT = 1;

	/**
	 * Starts false although onCreate sets the fullscreen flag, so the first toggle takes the
	 * addFlags branch and shows the "on" toast.
	 */
	private boolean bFullScreen = false;
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_FULLSCREEN, 0, R.string.fullscreen);
		menu.add(0, MENU_ABOUT, 0, R.string.about);

		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
	
	    switch (item.getItemId()) {
	    case MENU_FULLSCREEN:
			// When fullscreen is on, clear the flag and report "off"; otherwise add it and report
			// "on".
			if( bFullScreen == true )
			{
				this.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
				Toast.makeText( getApplicationContext(), getResources().getString(R.string.fullscreen) + ": " + getResources().getString(R.string.off), Toast.LENGTH_SHORT ).show();
			}
			else
			{
				this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
				Toast.makeText( getApplicationContext(), getResources().getString(R.string.fullscreen) + ": " + getResources().getString(R.string.on), Toast.LENGTH_SHORT ).show();
			}
			
			// Flipped after the branch so the next selection takes the other path.
			bFullScreen = !bFullScreen;
	    	
	        result = true;
	        break;
	    case MENU_ABOUT:
			showDialog(DIALOG_ABOUT);

			result = true;
	        break;
	    }
	
	    // False for any other item id leaves that item to default handling.
	    return result;
	}
	
	/**
	 * showDialog calls this for an id it has not built yet; ids other than DIALOG_ABOUT get null.
	 */
	@Override protected Dialog onCreateDialog(int id) {
	    Dialog result = null;
	    switch(id) {
	    case DIALOG_ABOUT:
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( R.string.created_by )
		       			.setNeutralButton( R.string.review_app, new DialogInterface.OnClickListener()
				   			{
				       			public void onClick( DialogInterface dialog, int id )
				       			{
									Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.lordanor.memory" ) );
									startActivity( myIntent );
									
									return;
				       			}
				   			}
				   		)
				   		.setPositiveButton( R.string.thanks, new DialogInterface.OnClickListener()
				   			{
				       			// The "thanks" button does nothing itself; clicking any of the
				       			// three buttons closes the dialog.
				       			public void onClick( DialogInterface dialog, int id )
				       			{
									return;
				       			}
				   			}
				   		)
				   		.setNegativeButton( R.string.my_apps, new DialogInterface.OnClickListener()
				   			{
				       			public void onClick( DialogInterface dialog, int id )
				       			{
									Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://search?q=SampleStudio" ) );
									startActivity( myIntent );
									
									return;
				       			}
				   			}
				   		)
				   		.setTitle( R.string.about );
			
			result = builder.create();
			
			break;
	    }
	
	    return result;
	}

	/**
	 * Only Back is consumed; returning true stops the activity from finishing, and the native side
	 * decides what Escape does. Other keys return false without calling super.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
		boolean result = false;
		
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			NativeKeyDown( 0x1B ); // Escape
			result = true;
		}
		
		return result;
	}	

	/**
	 * Implemented in the library loaded by the static block.
	 */
	private native void NativeOnCreate();
	private native void NativeKeyDown( final int keyCode );
	private native void NativeCleanUp();
}
