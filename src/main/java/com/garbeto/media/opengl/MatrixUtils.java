/*
 * Builds 4x4 column-major matrices for android.opengl.Matrix: an identity, a
 * projection-times-camera matrix that places a full-screen quad inside an output of another aspect
 * ratio, and in-place mirroring. The enum has no constants and serves only as a holder of static
 * methods.
 */
package com.garbeto.media.opengl;

import android.opengl.Matrix;

public enum MatrixUtils {
    ;

    /**
     * Returns a new array on each call, so callers can modify it freely.
     */
    public static float[] identityMatrix() {
        return new float[]{
                1.0F, 0.0F, 0.0F, 0.0F,
                0.0F, 1.0F, 0.0F, 0.0F,
                0.0F, 0.0F, 1.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F
        };
    }

    /**
     * Mode 0 stretches the input over the output; modes 1 to 4 pick an orthographic
     * projection that keeps the input's aspect ratio inside the output.
     */
    public static void computeFitMatrix(float[] mvpMatrix, int fitMode, int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
        // Any size at or below zero leaves mvpMatrix unchanged.
        if (inputWidth > 0 && inputHeight > 0 && outputWidth > 0 && outputHeight > 0) {

            float[] projection = new float[16];
            float[] camera = new float[16];
            float outputRatio;

            if (fitMode == 0) {
                // Projection spans exactly -1..1, so the quad covers the output whatever the
                // aspect; the camera at z=1 looks at the origin, putting the z=0 quad at distance
                // 1, inside near 1 and far 3.
                Matrix.orthoM(projection, 0, -1.0F, 1.0F, -1.0F, 1.0F, 1.0F, 3.0F);
                Matrix.setLookAtM(camera, 0, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
                Matrix.multiplyMM(mvpMatrix, 0, projection, 0, camera, 0);
            } else {
                // Aspect ratios are width over height. Example: input 1920x1080 gives inputRatio
                // ≈ 1.778 and output 720x1280 gives outputRatio 0.5625, so the input is wider and
                // the first branch runs.
                outputRatio = (float) outputWidth / (float) outputHeight;
                float inputRatio = (float) inputWidth / (float) inputHeight;

                // With the example ratios, case 1 narrows x to about ±0.316 so the quad overflows
                // left and right and the output is filled; case 2 widens y to about ±3.16, showing
                // all the input centred with empty bands; cases 3 and 4 keep that scale but pin
                // the quad to the top or bottom edge.
                if (inputRatio > outputRatio) {
                    // A fitMode outside 1 to 4 matches no case, leaving projection all zeros, so
                    // mvpMatrix becomes all zeros.
                    switch (fitMode) {
                        case 1:
                            Matrix.orthoM(projection, 0, -outputRatio / inputRatio, outputRatio / inputRatio, -1.0F, 1.0F, 1.0F, 3.0F);
                            break;
                        case 2:
                            Matrix.orthoM(projection, 0, -1.0F, 1.0F, -inputRatio / outputRatio, inputRatio / outputRatio, 1.0F, 3.0F);
                            break;
                        case 3:
                            Matrix.orthoM(projection, 0, -1.0F, 1.0F, 1.0F - 2.0F * inputRatio / outputRatio, 1.0F, 1.0F, 3.0F);
                            break;
                        case 4:
                            Matrix.orthoM(projection, 0, -1.0F, 1.0F, -1.0F, 2.0F * inputRatio / outputRatio - 1.0F, 1.0F, 3.0F);
                    }
                } else {
                    // Input relatively as tall or taller than the output: case 1 fills by letting
                    // the quad overflow vertically, case 2 shows all of it with side bands, and
                    // cases 3 and 4 pin it to the left or right edge.
                    switch (fitMode) {
                        case 1:
                            Matrix.orthoM(projection, 0, -1.0F, 1.0F, -inputRatio / outputRatio, inputRatio / outputRatio, 1.0F, 3.0F);
                            break;
                        case 2:
                            Matrix.orthoM(projection, 0, -outputRatio / inputRatio, outputRatio / inputRatio, -1.0F, 1.0F, 1.0F, 3.0F);
                            break;
                        case 3:
                            Matrix.orthoM(projection, 0, -1.0F, 2.0F * outputRatio / inputRatio - 1.0F, -1.0F, 1.0F, 1.0F, 3.0F);
                            break;
                        case 4:
                            Matrix.orthoM(projection, 0, 1.0F - 2.0F * outputRatio / inputRatio, 1.0F, -1.0F, 1.0F, 1.0F, 3.0F);
                    }
                }

                Matrix.setLookAtM(camera, 0, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
                Matrix.multiplyMM(mvpMatrix, 0, projection, 0, camera, 0);
            }

        }
    }

    /**
     * Scales matrix in place by -1 on the chosen axes and returns the same array; with neither
     * flag it is returned untouched.
     */
    public static float[] flipMatrix(float[] matrix, boolean flipHorizontal, boolean flipVertical) {
        if (flipHorizontal || flipVertical) {
            float scaleX = flipHorizontal ? -1.0F : 1.0F;
            float scaleY = flipVertical ? -1.0F : 1.0F;
            Matrix.scaleM(matrix, 0, scaleX, scaleY, 1.0F);
        }

        return matrix;
    }
}
