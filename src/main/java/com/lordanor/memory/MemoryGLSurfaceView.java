package com.lordanor.memory;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class MemoryGLSurfaceView extends GLSurfaceView {

	int LastPointerCount = 0;

    public MemoryGLSurfaceView( Context context ) {
        super(context);
        mRenderer = new MemoryRenderer(context);
        setRenderer(mRenderer);
    }

    @Override public boolean onTouchEvent( final MotionEvent event ) {

		try {
			// Briefly blocks the UI thread, which slows how often touch events reach native code.
			Thread.sleep( 10 ); 
		} catch( InterruptedException e ) {
		}
        

		int MAXMOUSES = 5;

		
		
        int PointerCount = event.getPointerCount();
		// A lower pointer count than last time releases all MAXMOUSES slots. The whole action
		// value is compared, so pointer-down and pointer-up actions match neither branch below.
		if( PointerCount < LastPointerCount )
		{
			for( int i = 0; i < MAXMOUSES; ++i )
				NativeTouchScreen(i, 0);	// A pointer went away: release all pointers
		}
		LastPointerCount = PointerCount;

		int Action = event.getAction();
		if( Action == MotionEvent.ACTION_DOWN || Action == MotionEvent.ACTION_MOVE )
		{
			for (int p = 0; p < PointerCount; p++) {
				// Pointer ids of MAXMOUSES or above are ignored.
				if( event.getPointerId(p) < MAXMOUSES )
				{
					NativeTouchEvent( event.getPointerId(p), event.getX(p), event.getY(p) );
					if( Action == MotionEvent.ACTION_DOWN )
					{
						NativeTouchScreen(event.getPointerId(p), 1);
					}
				}
			}
			return true;
		}
		else if( Action == MotionEvent.ACTION_UP || Action == MotionEvent.ACTION_CANCEL )
		{
			for (int p = 0; p < PointerCount; p++) {
				if( event.getPointerId(p) < MAXMOUSES )
				{
					NativeTouchScreen(event.getPointerId(p), 0);
				}
			}
		}
        return true;
    }

    MemoryRenderer mRenderer;
	
	private native void NativeTouchEvent( final int pointerId, final float x, final float y );
	private native void NativeTouchScreen( final int pointerId, final int state );	
}
