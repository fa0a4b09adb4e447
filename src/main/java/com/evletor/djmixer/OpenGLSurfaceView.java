/*
 * A GLSurfaceView that creates and owns the OpenGLRenderer and sets up its EGL config and pixel
 * format. It turns MotionEvents into per-pointer TouchDown, TouchMove and TouchUp calls. Each call
 * is queued onto the GL thread with its pointer id and coordinates, so native touch handling runs
 * on the same thread as rendering.
 */
package com.evletor.djmixer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class OpenGLSurfaceView extends GLSurfaceView {
	
    public OpenGLRenderer mRenderer;
    
    public OpenGLSurfaceView(Context context,Activity pActivity)
    {
        super(context);
        
        // Asks for 8-bit RGB, no alpha, a 16-bit depth buffer and no stencil. The later boolean
        // call replaces this chooser. Both calls must come before setRenderer, which rejects
        // chooser changes afterwards.
        setEGLConfigChooser(8, 8, 8, 0, 16, 0);
        setEGLConfigChooser(true);
        mRenderer = new OpenGLRenderer();
        setRenderer(mRenderer);
        
        // These run in the constructor because onSurfaceChanged reads the context that SetContext
        // stores.
        mRenderer.SetIsPhone( context );
        mRenderer.SetContext( context );
        mRenderer.SetActivity( pActivity );
        getHolder().setFormat(PixelFormat.RGB_888);
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		 final int action = event.getActionMasked();
      switch (action) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_POINTER_DOWN: {
              // The action index selects the pointer that went down. The id is sent, not the
              // index, because indices shift as other fingers lift.
              final int iIdx = event.getActionIndex();
              final int iPointerId = event.getPointerId(iIdx);
              final int iPointerIndex = event.findPointerIndex(iPointerId);
              final float x = event.getX(iPointerIndex);
              final float y = event.getY(iPointerIndex);

                  // Coordinates are copied into finals first, since the MotionEvent may be
                  // recycled before the queued Runnable runs on the GL thread.
                  queueEvent(new Runnable() {
                      public void run() {
                      	OpenGLSurfaceView.this.mRenderer.TouchDown(  iPointerId, x, y);
                      }});
          } break;
          case MotionEvent.ACTION_MOVE: {
              // One move event carries every active pointer, so each gets its own TouchMove.
              // Historical samples are not forwarded.
              for (int i = 0; i < event.getPointerCount(); i++) {
            	  final int iPointerId = event.getPointerId(i);
            	  final int iPointerIndex = event.findPointerIndex(iPointerId);
                  final float x = event.getX(iPointerIndex);
                  final float y = event.getY(iPointerIndex);

                  queueEvent(new Runnable() {
                      public void run() {
                      	OpenGLSurfaceView.this.mRenderer.TouchMove(  iPointerId, x, y);
                      }});
              }
          } break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
          // ACTION_CANCEL carries no pointer index bits, so its action index is 0 and only that
          // pointer gets a TouchUp.
          case MotionEvent.ACTION_CANCEL: {
              final int iIdx = event.getActionIndex();
              final int iPointerId = event.getPointerId(iIdx);
              final int iPointerIndex = event.findPointerIndex(iPointerId);
              final float x = event.getX(iPointerIndex);
              final float y = event.getY(iPointerIndex);

              queueEvent(new Runnable() {
                  public void run() {
                  	OpenGLSurfaceView.this.mRenderer.TouchUp(  iPointerId, x, y);
                  }});
          } break;
  }
  // Consuming every event keeps later move and up events coming to this view.
  return true;	
	}
    
    
}
