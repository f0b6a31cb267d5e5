/*
 * Static GL helpers: compile and link shader programs, turn pending GL or EGL errors into
 * exceptions, and create, fill, configure and delete 2D textures and direct float buffers. Every
 * method calls GL directly, so it must run on a thread with a current context.
 */
package com.garbeto.media.opengl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.garbeto.media.codec.Logger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class GlUtil {
    /**
     * Returns the linked program id, or 0 when linking fails after logging the info log;
     * ShaderFilter treats only a program above 0 as usable.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        int resultProgram = program;
        if (linkStatus[0] != 1) {
            Logger.error("GlCommonUtil", "Could not link program:" + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            resultProgram = 0;
        }

        return resultProgram;
    }

    /**
     * Returns the compiled shader id, or 0 after logging the compile log and deleting the shader.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        int resultShader = shader;
        if (compiled[0] == 0) {
            Logger.error("GlCommonUtil", "Could not compile shader(TYPE=" + shaderType + "):");
            Logger.error("GlCommonUtil", GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            resultShader = 0;
        }

        return resultShader;
    }

    /**
     * Throws RuntimeException naming op and the caller's file and line if glGetError reports an
     * error; ste[1] is the caller because ste[0] is this method.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            StackTraceElement[] ste = new Throwable().getStackTrace();
            StackTraceElement trace = ste[1];
            String msg = "glGetError: 0x" + Integer.toHexString(error) + " in " + trace.getFileName() + ":Line " + trace.getLineNumber();
            Logger.error("GlCommonUtil", op + ": glGetError: 0x" + Integer.toHexString(error));
            throw new RuntimeException("glGetError encountered (see log) " + msg);
        }
    }

    /**
     * Same as checkGlError for EGL, comparing against EGL_SUCCESS instead of GL_NO_ERROR.
     */
    public static void checkEglError(String op) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            StackTraceElement[] ste = new Throwable().getStackTrace();
            StackTraceElement trace = ste[1];
            String msg = " glGetError: 0x" + Integer.toHexString(error) + " in " + trace.getFileName() + ":Line " + trace.getLineNumber();
            Logger.error("GlCommonUtil", op + ": eglGetError: 0x" + Integer.toHexString(error));
            throw new RuntimeException("eglGetError encountered (see log) " + msg);
        }
    }
    /**
     * Linear filtering and edge clamping for the texture bound to target.
     */
    public static void setTextureParams(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * A new RGBA texture of width x height with no content, to render into.
     */
    public static int createTexture(int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // A null pixel pointer allocates storage without uploading any data.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setTextureParams(GLES20.GL_TEXTURE_2D);
        // Unbinds so later texture calls do not change this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /**
     * Puts bitmap into texture (made when -1) and returns the texture.
     */
    public static int uploadBitmap(Bitmap bitmap, int texture) {
        // Any other value is reused, so a repeat call replaces the image in place;
        // GLUtils.texImage2D takes the bitmap's size and format.
        if (texture == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        setTextureParams(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * A direct buffer in native order holding values, positioned at 0.
     */
    public static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, e.g. 20 values give 80 bytes; position is reset so readers start
        // at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static void deleteTexture(int texture) {
        // Selects unit 0 before deleting; GL unbinds a deleted texture from any unit it is bound
        // to.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        int[] textureToDelete = new int[]{texture};
        GLES20.glDeleteTextures(1, textureToDelete, 0);
    }

}
