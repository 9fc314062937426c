package com.renvora.scorchcad;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * GLSurfaceView extension that implements touch manipulation of ModelRenderer object 
 */
public class ScorchCADGLSurfaceView extends GLSurfaceView{
	
	//Renderer object 
	private ModelRenderer renderer;
	//View scale factor of GLview
	private float scale;
	//Single finger drag (rotation) variables
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	//Zooming
	private float lastPinchDistance;
	//Panning of multi finger drag, using centroid
	private float lastCentroidX,lastCentroidY; 

	//*****Constructors
	public ScorchCADGLSurfaceView(Context context){
		super(context);
	}
	
	public ScorchCADGLSurfaceView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	//**************************************
	//Pinch distance calc helper method
	private float pinchDistance(MotionEvent e){
		// Reads only pointers 0 and 1, so it is called only when exactly two pointers are down.
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float)Math.sqrt(dx*dx + dy*dy);
	}
	
	//Centroid helper method for multi touch. For example, returns center point of three finger glide.
	private float[] centroid(MotionEvent e){
		int pointerCount = e.getPointerCount();
		float centroidX = 0,centroidY = 0;
		// Each coordinate is divided by the count before summing, which gives the mean. For
		// example, x values 0, 30 and 60 give 30. It is called only with three or more pointers,
		// so the count is never zero.
		for(int i = 0; i<pointerCount;i++){ 
			centroidX += e.getX(i)/pointerCount;
			centroidY += e.getY(i)/pointerCount;
		}
		return new float[]{centroidX,centroidY};
	}
	
	//********************Add Renderer to GLSurface View 
	public void attachRenderer(ModelRenderer ren,float density){
		// Every drag delta is divided by scale, so this must run before moves are handled. Until
		// then renderer is null and moves are ignored.
		renderer = ren;
		scale = density;
		super.setRenderer(ren);
	}	
	
	//********************Touch event processing*****************************************
	@Override
	public boolean onTouchEvent(MotionEvent e){
		float x = e.getX(); //event position in pixels
		float y = e.getY();
		// Down and up events leave the last positions untouched, so the first move of a new
		// gesture is measured from where the previous gesture ended. The jump thresholds below
		// drop large steps.
		switch(e.getAction()){
		
			//***************************************************
			case MotionEvent.ACTION_MOVE:

				if(renderer == null) break;
				
				//Single finger drag for rotation			
				if(e.getPointerCount() == 1){
					
					// A move of about 31.6 pixels or more in one event (squared distance 1000)
					// counts as a jump and is not applied. The last position still updates, so the
					// next move is measured from here.
					float dx = x - lastTouchX;
					float dy = y - lastTouchY;

					//Distance squared
					float dsquared = dx*dx + dy*dy;
					
					//Check to see if movement is high (dsquared high) -- skip if so
					if(dsquared < 1000){
						
						// Pixels are halved and divided by the view scale: a 20 px horizontal drag
						// with scale 2 adds 5 to rotationY. Horizontal drag turns about Y and
						// vertical drag about X.
						float changeX = dx/scale/2;
						float changeY = dy/scale/2;
						
						renderer.mRotationY += changeX;
						renderer.mRotationX += changeY;
					}
					
					//Update last touch positions
					lastTouchX = x;
					lastTouchY = y;
					
					break;
				}
				
				//Two thumb pinch zoom
				else if(e.getPointerCount() == 2){
					
					//Compute pinch distance
					float distance = pinchDistance(e);
					
					//Check to see if movement is high -- skip if so
					if(Math.abs(distance - lastPinchDistance) < 30){				
					
						//Initialize last pinch distance
						if(lastPinchDistance < 0.1) lastPinchDistance = distance;
						
						//Scale viewscale. 2/surface height works well enough for scaling, scale zoom of 1.0 for one screen height change "pinch"
						renderer.mViewScale *= 1-2*(distance-lastPinchDistance)/renderer.mHeight; 
						
						//Clamp the zoom level
						float maxZoom = renderer.mViewDepth*10;
						// Before clamping, spreading the fingers by 10 px on a 1000 px high
						// surface multiplies viewScale by 0.98, so pinching out lowers viewScale.
						float minZoom = renderer.mViewDepth/10;
						// viewScale is kept between viewDepth/10 and viewDepth*10. With viewDepth
						// 50 that range is 5 to 500.
						if(renderer.mViewScale > maxZoom) renderer.mViewScale = maxZoom;
						if(renderer.mViewScale < minZoom) renderer.mViewScale = minZoom;

					}
					
					// Stored even when the change was rejected, so a jump of 30 px or more only
					// resets the baseline. The initial 0 means a first event with fingers 30 px or
					// more apart just records the distance.
					lastPinchDistance = distance;

					break;				

				}
				else{
					
					//Pan based on drag of three or more fingers, centroid
					float[] centroidXY = centroid(e);
					
					//Check to see if movement is high (dsquared high) -- skip if so
					float dx = centroidXY[0] - lastCentroidX;
					float dy = centroidXY[1] - lastCentroidY;
					float dsquared = dx*dx + dy*dy;
					if(dsquared < 1000){

						//***Process translation in viewscreen coordinates
						
						//Multiply by viewscale over viewdepth to determine world scale units
						double panPerPixel = 1.0/scale*(renderer.mViewScale)/renderer.mViewDepth;
						// With scale 1, viewScale 20 and viewDepth 10, panPerPixel is 2 before the
						// division below. A 500 px short side then makes it 0.004 world units per
						// pixel.
						double minWH = Math.min(renderer.mWidth,renderer.mHeight); //Pan by width or height, whichever is less (conserve aspect)
						//Scale out to world units
						panPerPixel /= minWH;
						//Moves elements in negative direction as finger goes right/down so subtract current position
						renderer.mPanX += -(centroidXY[0] - lastCentroidX)*panPerPixel;
						//Moves elements in positive direction as finger goes right/down (y is screen coordinates) so add current position
						renderer.mPanY += (centroidXY[1] - lastCentroidY)*panPerPixel;

					}
					
					// Updated even when the step was rejected, as in the single-finger case.
					lastCentroidX = centroidXY[0];
					lastCentroidY = centroidXY[1];
				}
				
				break;
			
			default:	
				break;

			//******************************************* end of touch event processing
		}
		//Need to return true to indicate done dealing with touch event
		return true;
	}
	
	
	
	
}
