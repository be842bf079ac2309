/*
 * Draws a vertical speed bar whose filled height drops in fixed fifths as the speed value grows.
 * The value is set through setSpeedBar and stored in mDy. Each onDraw builds two bitmaps. One is a
 * gradient column from getDst. The other is a background block from getSrc, cut to the bar height.
 * They are combined in an offscreen layer with SRC_IN, then a rounded frame and a round knob are
 * drawn at the bar's top edge. The two bitmaps are cached and cleared by onSizeChanged, so drawing
 * needs a size first.
 */
package com.brilerel.XboxOneController.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class VerticalSpeedBarView extends View {
    private static final boolean LOG_FPS = false;

    private static final int STROKE_COLOR = Color.parseColor("#38363c");
    private static final int BG_COLOR = Color.parseColor("#100e0e");
    private static final int CIRCLE_COLOR_FILL = Color.parseColor("#16151a");
    private static final int CIRCLE_COLOR_STROKE = Color.parseColor("#4bf2ff");

    private final PorterDuffXfermode mXfermode; //保证源图像仅出现在目标图像所在位置

    private int mWidth;
    private int mHeight;

    private Bitmap mSrcBitmap;
    private Canvas mSrcCanvas;
    private Bitmap mDstBitmap;

    private final Paint mBitmapPaint;
    private final Paint mCirclePaint;
    private final Paint mBorderPaint;

    /**
     * Whole number of height steps taken from the last speed value; its sign is ignored when
     * drawing.
     */
    private float mDy = 0;
    private final int circleStartY;

    public VerticalSpeedBarView(Context context) {
        this(context, null);
    }

    public VerticalSpeedBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleStartY = 30;
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mBitmapPaint = new Paint();
        mBitmapPaint.setFilterBitmap(false);
        mCirclePaint = new Paint();
        mCirclePaint.setColor(CIRCLE_COLOR_FILL);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mBorderPaint = new Paint();
        mBorderPaint.setColor(CIRCLE_COLOR_FILL);
        mBorderPaint.setStrokeWidth(5);
        mBorderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public float getDy() {
        return mDy;
    }

    /**
     * The value is cut to an int and then divided by 100 with integer division. For example, 250
     * gives 2, 99 gives 0 and -350 gives -3.
     */
    public void setSpeedBar(float value){
        if (value == 0) {
            mDy = value;
        }
        else
        {
            mDy = value;

            mDy = (int)mDy / 100;

        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // the cached bitmaps are drawn again at the new size
        mSrcBitmap = null;
        mDstBitmap = null;
    }

    /**
     * Each call repaints the cached bitmap with the background colour, so nothing is left from the
     * previous frame.
     */
    private Bitmap getSrc(){
        if(mSrcBitmap == null) {
            mSrcBitmap = Bitmap.createBitmap(mWidth, mHeight,
                    Bitmap.Config.ARGB_8888);
            mSrcCanvas = new Canvas(mSrcBitmap);
        }

        Canvas c = mSrcCanvas;
        c.drawColor(BG_COLOR);
        int barHeight = getBarHeight();
        // Shrinks the bitmap's height to the bar height, with a floor of 1 for values of zero or
        // less. The SRC_IN draw in onDraw therefore covers only rows 0 to barHeight.
        mSrcBitmap.setHeight(barHeight <= 0 ? 1 : barHeight);

        c.save();
        c.restore();
        return mSrcBitmap;
    }

    /**
     * Each whole step of mDy removes one fifth of the view height. With mHeight 500 and mDy 2,
     * this gives 500 - 2*100 = 300. Values above 5 give a negative result, which callers clamp or
     * use as they are.
     */
    private int getBarHeight() {
        int spaceHeight = mHeight / 5;

        int percentage = (int) (mDy >= 0 ? mDy : -mDy);

        return mHeight - percentage * spaceHeight;
    }

    /**
     * Returns a new bitmap on each call. The source is drawn at (20, 20). Then a cyan-to-orange
     * vertical gradient rect is drawn from x 30 to width-10 with SRC_IN, so the gradient shows
     * only where source pixels are already present.
     */
    public Bitmap addGradient(Bitmap sourceImage) {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(sourceImage, 20, 20, null);

        Paint paint = new Paint();
        Shader shader = new LinearGradient(0, 0, 0, height, 0xff51f2f6, 0xfffa6200, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawRect(30, 0, width - 10, height, paint);

        return result;
    }

    /**
     * The base bitmap is 60% of the width and 20 px shorter than the view, filled once with the
     * background colour. The gradient is added again on every call.
     */
    private Bitmap getDst() {
        if(mDstBitmap == null) {
            mDstBitmap = Bitmap.createBitmap((int)(mWidth * 0.6), mHeight - 20,
                    Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(mDstBitmap);
            c.drawColor(BG_COLOR);
        }

        return addGradient(mDstBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap src = getSrc();
        Bitmap dst = getDst();

        // The layer keeps the SRC_IN blend from also affecting what is already on the view's
        // canvas.
        int sc = saveLayer(canvas);
        canvas.drawBitmap(dst, 0, 0, mBitmapPaint);
        // With dst drawn first, SRC_IN keeps src pixels only where dst has coverage. The xfermode
        // is cleared afterwards because the same paint is reused on the next frame.
        mBitmapPaint.setXfermode(mXfermode);
        canvas.drawBitmap(src, 0, 0, mBitmapPaint);
        mBitmapPaint.setXfermode(null);

        addStroke(canvas);

        createCircleOnBar(canvas);

        canvas.restoreToCount(sc);
    }

    /**
     * Frame geometry comes from the gradient column's centre. With mWidth 200: left = 60-12 = 48
     * and right = 144. mCirclePaint uses FILL style, so each arc is a filled half-ellipse. A
     * background-coloured half-ellipse inset by 5 px is drawn over a stroke-coloured one, leaving
     * a rim. A sweep of -180 is the top half and 180 is the bottom half.
     */
    private void addStroke(Canvas canvas) {
        int left = (int) (mWidth * 0.6 / 2) - 12;
        int right = left * 3;
        int bottomRectHeight = 50;
        int gap = 3;
        mCirclePaint.setColor(STROKE_COLOR);
        canvas.drawArc(new RectF(left - 5, 0, right + gap, bottomRectHeight + 5), 0, -180, false, mCirclePaint);

        mCirclePaint.setColor(BG_COLOR);
        canvas.drawArc(new RectF(left, 5, right, bottomRectHeight), 0, -180, false, mCirclePaint);

        mCirclePaint.setColor(STROKE_COLOR);
        canvas.drawArc(new RectF(left - 5, mHeight - bottomRectHeight, right + gap, mHeight), 0, 180, false, mCirclePaint);

        mCirclePaint.setColor(BG_COLOR);
        canvas.drawArc(new RectF(left, mHeight - bottomRectHeight, right, mHeight - 5), 0, 180, false, mCirclePaint);

        // The side lines run from y 28 to mHeight-22 and join the two end caps.
        mBorderPaint.setColor(STROKE_COLOR);
        canvas.drawLine(left - 2, bottomRectHeight - 22, left - 2, mHeight - 22, mBorderPaint);
        canvas.drawLine(right + 1, bottomRectHeight - 22, right + 1, mHeight - 22, mBorderPaint);

    }

    /**
     * The knob is centred 30 px above the bar's top edge, so its radius-29 outer ring ends at that
     * edge. Three fills of radius 29, 25 and 13 give a ring, a dark body and an inner dot. The
     * colour is set before each draw because addStroke leaves mCirclePaint set to the background
     * colour.
     */
    private void createCircleOnBar(Canvas canvas) {
        int barHeight = getBarHeight();

        int centerY = barHeight - 30;
        mCirclePaint.setColor(CIRCLE_COLOR_STROKE);
        int centerX = (int) (mWidth * 0.6 / 2) + 10;
        canvas.drawCircle(centerX, centerY, 30 - 1, mCirclePaint);
        mCirclePaint.setColor(CIRCLE_COLOR_FILL);
        canvas.drawCircle(centerX, centerY, 30 - 5, mCirclePaint);
        mCirclePaint.setColor(CIRCLE_COLOR_STROKE);
        canvas.drawCircle(centerX, centerY, 30 - 17, mCirclePaint);
    }


    /**
     * From API 26 the overload without flags is used; older versions pass ALL_SAVE_FLAG. The
     * returned count lets onDraw restore to exactly this layer.
     */
    private int saveLayer(Canvas canvas) {
        int sc = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sc = canvas.saveLayer(0, 0, mWidth, mHeight, null);
        } else {
            sc = canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
        }
        return sc;
    }
}
