/*
 * Implements GLSurfaceView.Renderer by passing surface creation, resizes and each frame to native
 * calls on the GL thread. onSurfaceCreated stores the GL10 in mGL, which CreateTexture uses.
 * CreateTexture therefore needs a created surface and the thread that holds that context. It loads
 * an image from the app's assets into a new linear-filtered 2D texture.
 */
package com.lordanor.memory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MemoryRenderer
        implements GLSurfaceView.Renderer {
    public MemoryRenderer(Context context) {
		mContext = context;
	}

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	// Stored before NativeInitGL runs, so CreateTexture already works if native init calls it.
    	mGL = gl;
        NativeInitGL();       	
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	Log.w("Arashi", "Screen size x:" + w + " y:" + h );
        // Receives the surface size in pixels, on the first size after creation and on every later
        // change.
        NativeResize( w, h );
    }

    public void onDrawFrame(GL10 gl) {
        NativeRender();
    }

	Context mContext = null;

    private native void NativeInitGL();
    private native void NativeResize(int width, int height);
    private native void NativeRender();

    GL10 mGL = null;

    /**
     * Returns the generated texture name, or 0 if the asset cannot be opened or decoded, and then
     * the generated name is deleted again. The new texture is left bound.
     */
    public int CreateTexture(String a_FileName) {
        mGL.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
        // ---[ Texture ]---
        int[] textures = new int[1];

        // One texture name is generated and bound; every later parameter call and the upload apply
        // to it.
        mGL.glGenTextures(1, textures, 0);
        int textureID = textures[0];
        mGL.glBindTexture(GL10.GL_TEXTURE_2D, textureID);

        // Create Linear Filtered Texture
        mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                
        Log.w("Arashi", "Gonna load: " + a_FileName );
        
    	InputStream is;
		try {
			is = mContext.getAssets().open(a_FileName);
		} catch (IOException e1) {
			e1.printStackTrace();
			// Each failure path deletes the generated name so it is not leaked, and returns 0, a
			// value glGenTextures never hands out.
			mGL.glDeleteTextures(1, textures, 0);
			return 0;
		}
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Throwable t) {
            // Catching Throwable also covers an OutOfMemoryError raised while decoding a large
            // image.
            Log.w("Memory", "got exception", t );
            t.printStackTrace();
            mGL.glDeleteTextures(1, textures, 0);
            return 0;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.w("Memory", e.getMessage() );
            }
        }
        // The asset could not be decoded as an image
        if (bitmap == null) {
            mGL.glDeleteTextures(1, textures, 0);
            return 0;
        }
        // Uploads mip level 0, taking format and type from the bitmap. The pixels are then in GL,
        // so the bitmap is recycled.
        GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bitmap, 0 );
        bitmap.recycle();
        return textureID;
    }
}
