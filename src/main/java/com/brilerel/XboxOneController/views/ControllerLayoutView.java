/*
 * Draws a 3-pixel red outline for each rectangle handed to init and nothing until then.
 */
package com.brilerel.XboxOneController.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch surface laid over the controller picture; it outlines the button areas it is given.
 */
public class ControllerLayoutView extends View {

    private final Paint mPaint;
    /**
     * Starts empty so a draw before init is harmless; init keeps the caller's list itself, not a
     * copy, and must not pass null because onDraw iterates it.
     */
    private List<Rect> mRects = new ArrayList<>();

    public ControllerLayoutView(Context context) {
        this(context, null);
    }

    public ControllerLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    public void init(List<Rect> rects) {
        mRects = rects;
        // Schedules a redraw so the new rectangles appear without waiting for another layout pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Rect rect : mRects) {
            canvas.drawRect(rect, mPaint);
        }
    }
}
