/*
 * Keeps a transform matrix that fits a rotated source image into a view, and on draw hands it to a
 * ShaderFilter together with the view size and a texture. The size and rotation setters recompute
 * the matrix only when a value actually changes, while setFlipped always recomputes it. The
 * horizontal flip is applied after the fit, so it mirrors the image that has already been rotated
 * and scaled. VideoRenderer uses one instance for the screen and a RecorderRenderer subclass for
 * the encoder surface.
 */
package com.garbeto.media.video;

import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.ShaderFilter;

public class TransformRenderer {
    private int viewWidth;
    private int viewHeight;
    private int sourceWidth;
    private int sourceHeight;
    private int rotation;
    private boolean flipped;

    protected ShaderFilter filter;
    /**
     * Starts as identity and is overwritten in place by updateMatrix, so the filter sees the new
     * values on its next draw.
     */
    protected float[] matrix = MatrixUtils.identityMatrix();

    public TransformRenderer(ShaderFilter filter) {
        this.filter = filter;
    }

    public final void setSourceSize(int width, int height) {
        if ((width != this.sourceWidth) || (height != this.sourceHeight)) {
            this.sourceHeight = height;
            this.sourceWidth = width;
            updateMatrix();
        }
    }

    public final void setViewSize(int width, int height) {
        if ((width != this.viewWidth) || (height != this.viewHeight)) {
            this.viewHeight = height;
            this.viewWidth = width;
            updateMatrix();
        }
    }

    public final void setRotation(int rotation) {
        if (rotation != this.rotation) {
            this.rotation = rotation;
            updateMatrix();
        }
    }

    /**
     * The matrix is rebuilt from scratch before any flip, so repeated calls never stack flips;
     * turning mirroring off just rebuilds the unflipped fit.
     */
    private void updateMatrix() {
        MatrixUtils.computeFitMatrix(this.matrix, this.rotation, this.sourceWidth, this.sourceHeight, this.viewWidth, this.viewHeight);
        if (this.flipped) {
            MatrixUtils.flipMatrix(this.matrix, true, false);
        }
    }

    public final void setFlipped(boolean flipped) {
        this.flipped = flipped;
        updateMatrix();
    }

    /**
     * With no filter nothing is drawn. The view size passed here is whatever setViewSize stored,
     * which is zero until that setter is called.
     */
    public void draw(int texture) {
        if (this.filter != null) {
            this.filter.draw(this.viewWidth, this.viewHeight, texture, this.matrix);
        }
    }
}
