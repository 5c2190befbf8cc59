/*
 * Forwards gestures to the scene node under the finger. onDown converts the screen point to world
 * coordinates, asks the owning TouchDispatcher for the hit target and keeps it with a copy of the
 * down event. Later fling, tap, move and up events go to that same target's mouse event listener
 * until the next down replaces it. dispatchUp and dispatchMove are called directly by
 * TouchDispatcher rather than by the GestureDetector.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cmcm.gl.engine.c3dengine.util.CoordinateUtil;

class GestureListener extends GestureDetector.SimpleOnGestureListener 
{
  /**
   * Replaced on every down and passed to onMove as the gesture's start event.
   */
  public MotionEvent lastDownEvent;
  final TouchDispatcher owner;
  /**
   * Set on every down, to null on a miss, and not cleared on up, so it stays until the next down.
   */
  public SceneNode hitTarget = null;
  
  GestureListener(TouchDispatcher owner)
  {
    this.owner=owner;
  }
  
  public boolean dispatchUp(MotionEvent e)
  {
      if(this.hitTarget!=null)
      {
	     return this.hitTarget.getMouseEventListener().onUp(e);
      }
      return false;
  }
  
  public boolean dispatchMove(MotionEvent e)
  {
      if(this.hitTarget!=null)
      {
	     return this.hitTarget.getMouseEventListener().onMove(lastDownEvent,e);
      }
      return false;
  }
  
  @Override
  public boolean onDown(MotionEvent e)
  {
      // A copy is taken because the framework may recycle the event object after dispatch.
      lastDownEvent=MotionEvent.obtain(e);
      float [] pt=CoordinateUtil.screenToWorld(e.getX(), e.getY());
      this.hitTarget= owner.getHittingTarget(pt[0], pt[1], false);
      
      if(this.hitTarget!=null)
      {
		 // The target's answer becomes the detector's down result.
		 return hitTarget.getMouseEventListener().onDown(e);
      }
      
      return false;
  }
  
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
      if(this.hitTarget!=null)
      {
		 return hitTarget.getMouseEventListener().onFling  (e1,e2,velocityX,velocityY);
      }
      return false;
  }
  
  @Override
  public void onLongPress(MotionEvent e)
  {
  }
  
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
      // Scrolls are left unhandled here; drag movement reaches the target through dispatchMove
      // instead.
      return false;
  }
  
  @Override
  public void onShowPress(MotionEvent e)
  {
  }
  
  @Override
  public boolean onSingleTapUp(MotionEvent e)
  {
      if(this.hitTarget!=null)
      {
    	  return this.hitTarget.getMouseEventListener().onSingleTapUp(e);
      }
      return false;
  }
}
