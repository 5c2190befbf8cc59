/*
 * Receives raw touch events from a GLView and routes them to scene nodes through a GestureDetector
 * and a GestureListener. Moves go straight to the current hit target before the detector sees
 * them, and an up reaches the target only when the detector did not handle it. invalidate requests
 * one render from the view, and no further request is made until dispatchDraw runs.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cmcm.gl.engine.c3dengine.view.GLView;

public class TouchDispatcher extends SceneObject {
    
	private GLView view;
	private boolean dirty = false;
	private final GestureDetector gestureDetector;
	private final GestureListener gestureListener;
	private boolean scrolling = false;
	private float downX;
	private float downY;
	
	private final int touchSlop;

	public TouchDispatcher(GLView view) {
		this.view = view;
		touchSlop = ViewConfiguration.get(GLView.getAppContext()).getScaledTouchSlop() - 100;
		gestureListener = new GestureListener(this);
		gestureDetector = new GestureDetector(GLView.getAppContext(), gestureListener);
	}

	public void dispatchTouchEvent(MotionEvent event) {
		boolean targetHandled = false;
		final int action = event.getAction();
		
		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			scrolling = false;
		}
		
		if (action == MotionEvent.ACTION_MOVE) {
			targetHandled = gestureListener.dispatchMove(event);
            if (!(Math.abs(event.getY() - downY) > touchSlop)
				&& !(Math.abs(event.getX() - downX) > touchSlop) || !targetHandled || !scrolling) {
			}
		}
		
		boolean detectorHandled = gestureDetector.onTouchEvent(event);
		
		if (action == MotionEvent.ACTION_UP) {
            // On a single tap, the detector returns the target's onSingleTapUp result; if that
            // result is true, the target's onUp is not called.
            if (!detectorHandled) {
				targetHandled = gestureListener.dispatchUp(event);
			}
		}

		// For ACTION_CANCEL, the target still receives onUp, because dispatchUp is evaluated
		// inside this condition.
		if (((action == MotionEvent.ACTION_CANCEL) ? !gestureListener.dispatchUp(event) :
				!targetHandled) && detectorHandled) {
		}
	}
	
	@Override
	public void dispatchDraw(){
		// The flag is cleared before drawing, so an invalidate made during the draw requests
		// another render.
		dirty = false;
		super.dispatchDraw();
	}
	
	@Override
	public void invalidate(){
		if(!dirty){
			view.requestRender();
			dirty = true;
		}
	}
}
