/*
 * Shows a video cover preview on a GLSurfaceView. Frames arrive in a SurfaceTexture backed by an
 * external OES texture, pass through an ExternalTextureFilter into a 2D texture, and are drawn as
 * a four-vertex triangle strip, with an optional cover bitmap bound as a second mask texture.
 * onSurfaceChanged runs on the GL thread: it creates the external texture once, hands a Surface on
 * it to the listener, and builds the render state with the uploaded bitmap. onDrawFrame draws only
 * after requestDraw has set drawPending under stateLock, and it clears the flag afterwards.
 * onFrameAvailable does not draw; it only raises frameAvailable and signals frameCondition for any
 * thread waiting on frameLock.
 */
package com.garbeto.media.shortvideo.cover.shower;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.opengl.BitmapDrawer;
import com.garbeto.media.opengl.ExternalTextureFilter;
import com.garbeto.media.opengl.GlUtil;
import com.garbeto.media.opengl.MatrixUtils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class CoverRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
   /**
    * Last size passed to onSurfaceChanged; used to size frameSink when it is first initialised.
    */
   private int viewWidth;
   private int viewHeight;
   /**
    * -1 means the external texture has not been generated yet, so the texture and its
    * SurfaceTexture are created only once.
    */
   private int textureId = -1;
   private SurfaceTexture surfaceTexture;
   /**
    * Created lazily in onSurfaceChanged; while it is null, onDrawFrame draws nothing even if a
    * draw was requested.
    */
   private RenderState renderState;
   /**
    * Set by requestDraw and cleared at the end of onDrawFrame; guarded by stateLock because the
    * two can run on different threads.
    */
   private boolean drawPending;
   /**
    * Refilled from the SurfaceTexture on each draw and passed both to the filter and to the
    * stMatrix uniform.
    */
   private final float[] transformMatrix = MatrixUtils.identityMatrix();
   private GLSurfaceView surfaceView;
   private Lock stateLock = new ReentrantLock();
   /**
    * Frame-arrival handshake: onFrameAvailable sets frameAvailable and signals frameCondition
    * while holding frameLock, and this class only ever sets the flag.
    */
   Lock frameLock = new ReentrantLock();
   Condition frameCondition = frameLock.newCondition();
   boolean frameAvailable;
   VideoCoverSurfaceListener surfaceListener;
   BitmapDrawer frameSink;
   /**
    * Uploaded as the mask texture when the render state is first built and then recycled, so it
    * cannot be drawn again afterwards.
    */
   Bitmap coverBitmap;

   CoverRenderer(final GLSurfaceView view) {
      this.surfaceView = view;
   }

   /**
    * The flag is set before requestRender, so the onDrawFrame that the request triggers already
    * sees it.
    */
   final void requestDraw() {
      this.stateLock.lock();
      this.drawPending = true;
      this.stateLock.unlock();
      this.surfaceView.requestRender();
   }

   @Override
   public final void onFrameAvailable(final SurfaceTexture surface) {
      this.frameLock.lock();
      this.frameAvailable = true;
      this.frameCondition.signal();
      this.frameLock.unlock();
   }

   @Override
   public final void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
   }

   @Override
   public final void onSurfaceChanged(final GL10 unused, final int width, final int height) {
      this.viewWidth = width;
      this.viewHeight = height;
      // On a later size change the state already exists, so a redraw is posted to the view's
      // thread to repaint at the new size; on the first call renderState is still null and nothing
      // is posted.
      if (this.renderState != null) {
         this.surfaceView.post(new Runnable() {
            @Override
            public final void run() {
               CoverRenderer.this.requestDraw();
            }
         });
      }

      // Runs once per renderer: it creates the external texture with linear filtering and edge
      // clamping, then wraps it in a SurfaceTexture whose frame callbacks come back to this
      // object.
      if (this.textureId == -1) {
         int[] textures = new int[1];
         GLES20.glGenTextures(1, textures, 0);
         this.textureId = textures[0];
         GLES20.glDisable(GLES20.GL_DEPTH_TEST);
         GLES20.glDisable(GLES20.GL_CULL_FACE);
         GLES20.glDisable(GLES20.GL_BLEND);
         GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
         GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
         GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
         GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
         GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
         GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
         this.surfaceTexture = new SurfaceTexture(this.textureId);
         this.surfaceTexture.setOnFrameAvailableListener(this);
         Surface surface = new Surface(this.surfaceTexture);

         // Without a listener the Surface is still created, but nothing receives it, so no
         // producer can write frames into it.
         if (this.surfaceListener != null) {
            this.surfaceListener.OnSurfaceCreated(surface);
         }
      }

      // The state is built once, and any previous mask texture in it is deleted first; a null
      // bitmap leaves maskTextureId at -1, which later tells the shader there is no mask.
      if (this.renderState == null) {
         this.renderState = new RenderState();
         this.renderState.cameraTextureId = this.textureId;
         RenderState state = this.renderState;
         Bitmap coverBitmap = this.coverBitmap;
         if (state.maskTextureId != -1) {
            GlUtil.deleteTexture(state.maskTextureId);
         }

         if (coverBitmap != null) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, coverBitmap, 0);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            state.maskTextureId = textures[0];
            coverBitmap.recycle();
         } else {
            state.maskTextureId = -1;
         }
      }

      // The size is refreshed on every change, so onDrawFrame uses the current surface dimensions.
      if (this.renderState != null) {
         this.renderState.width = width;
         this.renderState.height = height;
      }
   }

   @Override
   public final void onDrawFrame(final GL10 drawFrame) {
      // The whole draw runs under stateLock, so requestDraw cannot change drawPending in the
      // middle of a frame.
      this.stateLock.lock();
      if (this.drawPending && this.renderState != null) {
         // updateTexImage latches the most recent frame only when a draw is pending; between
         // draws, arriving frames simply replace one another.
         this.surfaceTexture.updateTexImage();
         this.surfaceTexture.getTransformMatrix(this.transformMatrix);
         RenderState renderState = this.renderState;
         float[] matrix = this.transformMatrix;
         int program;
         byte tex;
         // All three values must be set; -1 in any of them logs and skips the draw, yet
         // drawPending is still cleared below.
         if (renderState.width != -1 && renderState.height != -1 && renderState.cameraTextureId != -1) {
            // Built on the first complete frame, using the camera texture and the size at that
            // moment.
            if (renderState.drawer == null) {
               renderState.drawer = new ExternalTextureFilter();
               renderState.drawer.setInputTexture(renderState.cameraTextureId);
               renderState.drawer.setSize(renderState.width, renderState.height);
               renderState.drawer.initialize();
            }

            // The filter renders the external texture through the SurfaceTexture transform, and
            // its first output texture is what the main program samples as a 2D texture below.
            renderState.drawer.draw(matrix);
            // The viewport is set after the filter has drawn, so the quad uses the surface size.
            GLES20.glViewport(0, 0, renderState.width, renderState.height);
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            program = renderState.program;
            GLES20.glUseProgram(program);
            GlUtil.checkGlError("onDrawFrame start");
            renderState.vertexBuffer.position(0);
            // Stride 12 is three 4-byte floats per position; the stride of 8 below is two floats
            // per texture coordinate.
            GLES20.glVertexAttribPointer(renderState.positionLocation, 3, GLES20.GL_FLOAT, false, 12, renderState.vertexBuffer);
            GLES20.glEnableVertexAttribArray(renderState.positionLocation);
            renderState.texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(renderState.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, renderState.texCoordBuffer);
            GLES20.glEnableVertexAttribArray(renderState.texCoordLocation);
            // A uniform location below zero means the program has no such uniform, so it is
            // skipped.
            if (renderState.mvpMatrixLocation >= 0) {
               GLES20.glUniformMatrix4fv(renderState.mvpMatrixLocation, 1, false, renderState.mvpMatrix, 0);
            }

            if (renderState.stMatrixLocation >= 0) {
               GLES20.glUniformMatrix4fv(renderState.stMatrixLocation, 1, false, matrix, 0);
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderState.drawer.outputTextures[0]);
            GLES20.glUniform1i(renderState.samplerLocation, 0);
            // Texture unit 1 carries the mask, and maskFlagLocation gets 1 when it is bound and 0
            // otherwise; for example, a null cover bitmap gives 0.
            if (renderState.maskSamplerLocation >= 0) {
               if (renderState.maskTextureId != -1) {
                  GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                  GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderState.maskTextureId);
                  GLES20.glUniform1i(renderState.maskSamplerLocation, 1);
                  tex = 1;
               } else {
                  tex = 0;
               }

               GLES20.glUniform1i(renderState.maskFlagLocation, tex);
            }

            // Four vertices in a triangle strip form one quad; afterwards the attributes, the 2D
            // texture and the program are unbound.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(renderState.positionLocation);
            GLES20.glDisableVertexAttribArray(renderState.texCoordLocation);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glUseProgram(0);
            GlUtil.checkGlError("onDrawFrame end");
         } else {
            Log.e("RenderScreen", "Not draw");
         }

         // The optional BitmapDrawer draws after the main quad in the same frame and is
         // initialised with the view size while its texture is not yet loaded.
         if (this.frameSink != null) {
            if (!this.frameSink.textureLoaded) {
               this.frameSink.setViewSize(this.viewWidth, this.viewHeight);
               this.frameSink.initialize();
            }

            this.frameSink.draw();
         }

         this.drawPending = false;
      }

      this.stateLock.unlock();
   }
}
