/*
 * A freehand drawing surface over a bitmap. setBitmap keeps the source and a working copy scaled
 * to 90%, and touches draw red line segments into that copy. Each touch records the point and
 * invalidates. onDraw then calls HandWriting, which draws one segment from the previous point to
 * the current one into the working bitmap and displays it. clear swaps in a fresh scaled copy, and
 * saveBitmap scales the working copy back to the source size and writes it as PNG.
 */
package com.uc.woodpecker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoodleView extends View {
    private Paint paint = null;
    private Bitmap originalBitmap = null;
    private Bitmap new1Bitmap = null;
    private Bitmap new2Bitmap = null;
    private float clickX = 0;
    private float clickY = 0;
    private float startX = 0;
    private float startY = 0;
    /**
     * Set false on a press so the next draw only moves the start point and does not join the new
     * stroke to the previous one.
     */
    private boolean isMove = true;
    /**
     * Once set, drawing and saving use new2Bitmap instead of new1Bitmap.
     */
    private boolean isClear = false;
    private int color = Color.RED;// 画笔颜色
    private float strokeWidth = 5;// 画笔宽度

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        isClear = true;
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();
        Matrix matrix = new Matrix();
        // The same 0.9 scale as setBitmap, so a cleared page has the size of the first working
        // copy.
        matrix.postScale(0.9f, 0.9f);
        new2Bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, w, h, matrix,
                true);
        invalidate();
    }

    public void setstyle(float width)
    {
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (new1Bitmap != null) {
            // The working bitmap is drawn at the view's top-left and strokes use view coordinates,
            // so touches line up with the 90% copy, not the source.
            canvas.drawBitmap(HandWriting(new1Bitmap), 0, 0, null);
        }
    }

    /**
     * Set image resource.
     */
    public void setBitmap(Bitmap bitmap) {
        // Must get a non-null bitmap; onDraw shows nothing until this has been called.
        originalBitmap = bitmap;
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(0.9f, 0.9f);
        new1Bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, w, h, matrix,
                true);
    }

    public boolean saveBitmap(String pathName) {
        if (new1Bitmap == null) {
            return false;
        }
        if (isClear) {
            new1Bitmap = new2Bitmap;
        }
        BufferedOutputStream bos = null;
        File file = new File(pathName);
        try {
            // An existing file at the path is removed before writing.
            if (file.exists()) {
                file.delete();
            }
            int w = new1Bitmap.getWidth();
            int h = new1Bitmap.getHeight();
            float w_Scale = originalBitmap.getWidth();
            float h_Scale = originalBitmap.getHeight();
            // These ratios restore the source size: a 1000x2000 source scaled to 900x1800 gives
            // 1000/900 ≈ 1.11 on each axis.
            float w_s = w_Scale / w;
            float h_s = h_Scale / h;
            Matrix matrix = new Matrix();
            matrix.postScale(w_s, h_s);
            new1Bitmap = Bitmap.createBitmap(new1Bitmap, 0, 0, w, h, matrix,
                    true);

            bos = new BufferedOutputStream(new FileOutputStream(file));
            new1Bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            bos.flush();
            bos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handwriting.
     */
    public Bitmap HandWriting(Bitmap bitmap) {
        Canvas canvas;
        if (isClear == true) {
            canvas = new Canvas(new2Bitmap);
        } else {
            canvas = new Canvas(bitmap);
        }
        paint = new Paint();

        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);// 设置画笔粗细

        if (isMove) {
            canvas.drawLine(startX, startY, clickX, clickY, paint);
        }
        // The start always moves to the latest point, so successive moves form one connected line.
        startX = clickX;
        startY = clickY;
        if (isClear == true) {
            return new2Bitmap;
        } else
            return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        clickX = event.getX();
        clickY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isMove = false;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isMove = true;
            invalidate();
        } else {
            // Other actions, the release among them, go to View and draw nothing.
            return super.onTouchEvent(event);
        }
        return true;
    }
}
