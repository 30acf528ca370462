/*
 * Creates an OpenGL ES 2.0 surface driven by a RenderingEngine2 and turns raw touch events into
 * drag and pinch calls on that renderer. The mode field chooses how ACTION_MOVE is read: one
 * finger down starts DRAG, a second finger more than 10px from the first switches to ZOOM, and any
 * finger lifting resets to none.
 */
package com.evlebex.lakelegendsfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.FloatMath;
import android.view.MotionEvent;

public class GLView extends GLSurfaceView {
	                   
	public RenderingEngine2 m_render;
	private float lastTouchX = 0;
    private float lastTouchY = 0;
    private float oldDist = 0;
    private int mode = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

	public GLView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		m_render = new RenderingEngine2();
		setRenderer(m_render);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: //ACTION_DOWN won't fire after multi touch started
				lastTouchX = event.getX();
                lastTouchY = event.getY();
                
                m_render.OnFingerDown(lastTouchX, lastTouchY);
                
                mode = DRAG;
                break;
			case MotionEvent.ACTION_UP: case MotionEvent.ACTION_POINTER_UP:
				// Also runs when one of two fingers lifts, so the remaining finger's moves are
				// ignored until a new first-finger down.
				mode = 0;
				lastTouchX = event.getX();
                lastTouchY = event.getY();
                
                m_render.OnFingerUp(lastTouchX, lastTouchY);
                
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	oldDist = spacing(event);
				if (oldDist > 10f)
					mode = ZOOM;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					final float x = event.getX();
				    final float y = event.getY();
					
				    // Passes the previous and current points, so the renderer receives one step of
				    // movement per event.
				    m_render.OnFingerMove(lastTouchX, lastTouchY, x, y);
				    
				    lastTouchX = x;
				    lastTouchY = y;
					
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
	                if (newDist > 10f) {
	                	// Scale is measured against the distance when the second finger landed,
	                	// not the last event: 100px apart at start and 150px now gives 1.5.
	                	float scale = newDist / oldDist;
	                	
	                	m_render.OnPinchZoom(scale);
	                	
	                }
				}
				break;
		}
		
		return true; //processed
		
	}
	
	/**
	 * Reads pointers 0 and 1, so it must be called only while at least two fingers are down.
	 */
	private float spacing(MotionEvent event) {
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return FloatMath.sqrt(x * x + y * y);
	}
	
}
