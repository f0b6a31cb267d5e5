package com.garbeto.media.opengl;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.GLES20;

import com.garbeto.media.codec.Logger;

@TargetApi(18)
public final class GlUtil {
    /**
     * Returns 0 if linking fails, after logging the info log and deleting the program. A shader
     * that fails to compile comes back as 0 from loadShader.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(35633, vertexSource);
        int fragmentShader = loadShader(35632, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, 35714, linkStatus, 0);
        int resultProgram = program;
        if (linkStatus[0] != 1) {
            Logger.error("GlCommonUtil", "Could not link program:" + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            resultProgram = 0;
        }

        return resultProgram;
    }

    /**
     * The info log is read before the shader is deleted, since it is gone afterwards. Returns 0 on
     * compile failure.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, 35713, compiled, 0);
        int resultShader = shader;
        if (compiled[0] == 0) {
            Logger.error("GlCommonUtil", "Could not compile shader(TYPE=" + shaderType + "):");
            Logger.error("GlCommonUtil", GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            resultShader = 0;
        }

        return resultShader;
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // Index 1 is the caller's frame, so the message names the file and line that invoked
            // this check.
            StackTraceElement[] ste = new Throwable().getStackTrace();
            StackTraceElement trace = ste[1];
            String msg = "glGetError: 0x" + Integer.toHexString(error) + " in " + trace.getFileName() + ":Line " + trace.getLineNumber();
            Logger.error("GlCommonUtil", op + ": glGetError: 0x" + Integer.toHexString(error));
            // Any pending error throws here, including one left by earlier calls.
            throw new RuntimeException("glGetError encountered (see log) " + msg);
        }
    }

    public static void checkEglError(String op) {
        int error = EGL14.eglGetError();
        // Throws when the last EGL call on this thread reported an error.
        if (error != EGL14.EGL_SUCCESS) {
            StackTraceElement[] ste = new Throwable().getStackTrace();
            StackTraceElement trace = ste[1];
            String msg = " glGetError: 0x" + Integer.toHexString(error) + " in " + trace.getFileName() + ":Line " + trace.getLineNumber();
            Logger.error("GlCommonUtil", op + ": eglGetError: 0x" + Integer.toHexString(error));
            throw new RuntimeException("eglGetError encountered (see log) " + msg);
        }
    }
    public static void deleteTexture(int texture) {
        GLES20.glActiveTexture(33984);
        int[] textureToDelete = new int[]{texture};
        GLES20.glDeleteTextures(1, textureToDelete, 0);
    }

}
