package com.renvora.scorchcad;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class implements our custom renderer. Note that the GL10 parameter passed in is unused for OpenGL ES 2.0
 * renderers -- the static class GLES20 is used instead.
 */
public class ModelRenderer implements GLSurfaceView.Renderer
{

	final ScorchCADActivity activity;
	final GLSurfaceView surfaceView;

	public ModelRenderer( ScorchCADActivity active, GLSurfaceView view ){
		if(debugLog) System.out.println("-- ScorchCADRenderer --");
		activity = active;
		surfaceView = view;
	}
	
	/**
	 * Generation runs on a single-thread executor, so requests run one at a time, in submission
	 * order, off the render thread.
	 */
	private void generateModel(CadModel model) {
		if(debugLog) System.out.println("-- generateModel --");
		executor.submit( new ModelGenerationTask( this, model, 1));
	}

	public void redrawModel() {
		if(debugLog) System.out.println("-- Redraw_Model --");
		if(mModelData != null){
			mModelData.draw();
		}
	}
	
	/**
	 * Starts an asynchronous rebuild. The previous model keeps drawing until the build task swaps
	 * in the new one on the GL thread.
	 */
	public void newModel(CadModel model) {
		if(debugLog) System.out.println("-- New_Model --");
		System.gc();
		if(debugLog) System.out.println("REFRESH_MODEL");
    		generateModel(model);
	}



	/**
	 * The current data model
	 */
	ModelData mModelData;
	
	/**
	 * Used for debug logs.
	 */
	static boolean debugLog = false;

	/*
	 * Stores the view matrix. This can be thought of as our camera. This matrix transforms world space to eye space;
	 * it positions things relative to our eye.
	 */
	float[] mViewMatrix = new float[16];
	
	/**
	 * pointer to program used in Opengl es
	 */
	private int mProgramHandle;

	/**
	 * What parts of the model are drawn.
	 */
	public static boolean showEdges = false;
	public static boolean showFaces = true;
	public static boolean showAxes = false;
	
	/*
	 * These are handles to our shader effect
	 */
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;
	private int mLightPosHandle;

	
	/**
	 * Handles to the vertex attributes, and the vertex counts
	 */
	int mPositionHandle;
	int mNormalHandle;
	int mColorHandle;
	public int mFaceVertexCount;
	public int mEdgeVertexCount;
	public int mAxisVertexCount;
	
	
	
	/**
	 * Per-frame rotation deltas in degrees. The next frame consumes them and resets them to 0.
	 */
	public volatile float mRotationY;
	public volatile float mRotationX;
	public volatile float mPanX;
	public volatile float mPanY;
	public volatile float mWidth;
	public volatile float mHeight;
	
	/**
	 * Set true by every generation run that finishes, including one that ran out of memory.
	 */
	static boolean sDrawEnabled = true;
	
	private float[] mModelMatrix = new float[16];
	private float[] mProjectionMatrix = new float[16];
	private float[] mMVMatrix = new float[16];
	private final float[] mRotationMatrix = new float[16];
	private final float[] mDeltaRotationMatrix = new float[16];
	private float[] mTemporaryMatrix = new float[16];
	private float[] mTranslationMatrix = new float[16];
	private final float[] mOriginVec = {0.0f, 0.0f, 0.0f, 1.0f};
	private final float[] mLightPosInWorldSpace = new float[4];
	private final float[] mLightPosInEyeSpace = new float[4];
	/**
	 * Generates the model data off the render thread.
	 */

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Written by the generation thread and read on the render thread, hence volatile. Both are
	 * reset to the model size mBounds[3] for each new model.
	 */
	public volatile float mViewScale = 10000;
	public volatile float mViewDepth = 10000;
	/**
	 * Index 3 scales the view, light and axes. Indexes 0 to 2 are negated into the offsets that
	 * shift the model. The generation thread replaces the whole array.
	 */
	double[] mBounds = {0,0,0,0};

	
	@Override
	public void onDrawFrame(GL10 unused)
	{
		if(sDrawEnabled){
			
	        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	         
	         // Set our per-vertex lighting program.
	         GLES20.glUseProgram(mProgramHandle);
	         
	         // Set program handles for model drawing.
	         mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
	         mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
	         mLightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
	         mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
	         mNormalHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
	         mColorHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Color");
	         
	         // Calculate position of the light. Push into the distance and then into eye space.
	         Matrix.setIdentityM(mTranslationMatrix, 0);
	         // The light sits 2.5 model sizes along +Z and goes through the view matrix only, not
	         // the model matrix. It therefore stays fixed relative to the camera while the model
	         // turns.
	         Matrix.translateM(mTranslationMatrix, 0, 0, 0, (float) mBounds[3]*2.5f);      
	         Matrix.multiplyMV(mLightPosInWorldSpace, 0, mTranslationMatrix, 0, mOriginVec, 0);
	         Matrix.multiplyMV(mLightPosInEyeSpace, 0, mViewMatrix, 0, mLightPosInWorldSpace, 0);
	         
	         // Set a matrix that contains the current rotation.
	         Matrix.setIdentityM(mModelMatrix, 0);
	         Matrix.setIdentityM(mDeltaRotationMatrix, 0);
	         Matrix.rotateM(mDeltaRotationMatrix, 0, mRotationY, 0.0f, 1.0f, 0.0f);
	         Matrix.rotateM(mDeltaRotationMatrix, 0, mRotationX, 1.0f, 0.0f, 0.0f);
	         // Deltas are cleared once folded in, so each input rotation is applied exactly once.
	         mRotationY = 0f;
	         mRotationX = 0f;
	         
	         //Projection Matrix
	         float ratio = mWidth / mHeight;
	        // Orthographic box with half-height mViewScale and half-width ratio times that,
	        // shifted by the pan in model-size units. Example: an 800x400 surface with scale 10
	        // and no pan gives left -20, right 20, bottom -10, top 10.
	        final float left = ( -ratio*mViewScale + mPanX*(float) mBounds[3]); float right = (ratio*mViewScale + mPanX*(float) mBounds[3]); final float bottom = ( -mViewScale + mPanY*(float) mBounds[3]); float top = (mViewScale + mPanY*(float) mBounds[3]); final float znear = -10f*mViewDepth; float zfar = 100f*mViewDepth;
	        // Matrix.orthoM throws IllegalArgumentException on equal bounds, so degenerate ranges
	        // are widened by 1.
	        if(right == left){ right = left+1; }
	        if(top == bottom){ top = bottom+1; }
	        if(zfar == znear){ zfar = znear+1; }
	        Matrix.orthoM(mProjectionMatrix, 0, left, right, bottom, top, znear, zfar);
	
	         
	         // Multiply the current rotation by the accumulated rotation, and then set the accumulated rotation to the result.
	         Matrix.multiplyMM(mTemporaryMatrix, 0, mDeltaRotationMatrix, 0, mRotationMatrix, 0);
	         System.arraycopy(mTemporaryMatrix, 0, mRotationMatrix, 0, 16);
	         
	         // Rotate the model taking the overall rotation into account.
	         Matrix.multiplyMM(mTemporaryMatrix, 0, mModelMatrix, 0, mRotationMatrix, 0);
	         System.arraycopy(mTemporaryMatrix, 0, mModelMatrix, 0, 16);
	         
	         
	         // This multiplies the view matrix by the model matrix, and stores the result in the MV matrix.
	         Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);   
	         
	         // The MV matrix must be uploaded here, before mMVMatrix is reused below to hold the
	         // MVP matrix.
	         GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVMatrix, 0); 
	                     
	         // Pass in the combined matrix.
	      
	        Matrix.multiplyMM(mTemporaryMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
	        System.arraycopy(mTemporaryMatrix, 0, mMVMatrix, 0, 16);
	        
	         GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVMatrix, 0);
	         
	         // Pass in the light position in eye space.          
	         GLES20.glUniform3f(mLightPosHandle, mLightPosInEyeSpace[0], mLightPosInEyeSpace[1], mLightPosInEyeSpace[2]); 
	         
	         // Draw the model data.
	         	if(mModelData!=null){
	         		mModelData.draw();
	         	}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height)
	{
		if(debugLog) System.out.println("-- onSurfaceChanged --");
		// Set the OpenGL viewport to the same size as the surface.
		GLES20.glViewport(0, 0, width, height);
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) 
	{
		if(debugLog) System.out.println("-- onSurfaceCreated --");
		// Set the background clear color to black.
		GLES20.glClearColor(0.0f, 0.0f,0.0f,0.0f);	

		// Use culling to remove back faces.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		
		// Enable depth testing
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	
		GLES20.glLineWidth(1.5f);
		GLES20.glEnable(GLES20.GL_BLEND);
		
		// Shaders
		
         final String vertexShader = ResourceReader.readRawResource(activity, R.raw.per_pixel_vertex_shader_no_tex);        	
         final String fragmentShader = ResourceReader.readRawResource(activity, R.raw.per_pixel_fragment_shader_no_tex);
    		
         final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
         final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
         // Attribute names are bound at link time. a_Color is not in this list, so its location is
         // read back each frame.
         mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
                 new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});

         // Rotation restarts from identity whenever the GL surface is created again.
         Matrix.setIdentityM(mRotationMatrix, 0);

	}
	
	
}
