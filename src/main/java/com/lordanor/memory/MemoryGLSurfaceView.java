/*
 * Turns multi-touch events into native calls: NativeTouchEvent reports a pointer's position, and
 * NativeTouchScreen marks a pointer pressed (1) or released (0), for pointer ids 0 to 4. The
 * constructor creates the renderer and attaches it. LastPointerCount carries the pointer count
 * from one event to the next, so pointers that have vanished can be released.
 */
package com.lordanor.memory;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class MemoryGLSurfaceView extends GLSurfaceView {

	/**
	 * Pointer count of the previous event; 0 before the first touch.
	 */
	int LastPointerCount = 0;

    public MemoryGLSurfaceView( Context context ) {
        super(context);
        mRenderer = new MemoryRenderer(context);
        setRenderer(mRenderer);
    }

    @Override public boolean onTouchEvent( final MotionEvent event ) {

		try {
			// Every touch event blocks the calling thread for 10 ms; an interruption is ignored.
			Thread.sleep( 10 ); 
		} catch( InterruptedException e ) {
		}
        

		int MAXMOUSES = 5;

		
		
        int PointerCount = event.getPointerCount();
		// A lower pointer count than last time releases the MAXMOUSES slots whose pointers are gone.
		if( PointerCount < LastPointerCount )
		{
			for( int i = 0; i < MAXMOUSES; ++i )
				if( event.findPointerIndex(i) < 0 )
					NativeTouchScreen(i, 0);	// A pointer went away: release it
		}
		LastPointerCount = PointerCount;

		int Action = event.getActionMasked();
		// Each tracked pointer's position is sent, but only the pointer at the action index is
		// pressed, and only on down events. Example: a second finger with id 1 lands → positions
		// for ids 0 and 1, then a press for id 1.
		if( Action == MotionEvent.ACTION_DOWN || Action == MotionEvent.ACTION_POINTER_DOWN || Action == MotionEvent.ACTION_MOVE )
		{
			for (int p = 0; p < PointerCount; p++) {
				if( event.getPointerId(p) < MAXMOUSES )
				{
					NativeTouchEvent( event.getPointerId(p), event.getX(p), event.getY(p) );
					if( Action != MotionEvent.ACTION_MOVE && p == event.getActionIndex() )
					{
						NativeTouchScreen(event.getPointerId(p), 1);
					}
				}
			}
			return true;
		}
		else if( Action == MotionEvent.ACTION_UP || Action == MotionEvent.ACTION_POINTER_UP || Action == MotionEvent.ACTION_CANCEL )
		{
			for (int p = 0; p < PointerCount; p++) {
				// For ACTION_POINTER_UP only the lifting pointer is released; ACTION_UP and
				// ACTION_CANCEL release every tracked pointer.
				if( event.getPointerId(p) < MAXMOUSES && ( Action != MotionEvent.ACTION_POINTER_UP || p == event.getActionIndex() ) )
				{
					NativeTouchScreen(event.getPointerId(p), 0);
				}
			}
		}
        // Returns true for every action, so the view keeps receiving the rest of the gesture.
        return true;
    }

    MemoryRenderer mRenderer;
	
	private native void NativeTouchEvent( final int pointerId, final float x, final float y );
	private native void NativeTouchScreen( final int pointerId, final int state );	
}
