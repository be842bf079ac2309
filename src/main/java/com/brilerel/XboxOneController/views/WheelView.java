/*
 * Draws a round, gauge-style indicator whose inner markings rotate with the roll value given to
 * setAttitude. Every onDraw redraws a gradient-filled source bitmap holding the rotated markings.
 * A cached opaque oval acts as the destination, and the source is composited onto it with SRC_IN,
 * so only the part inside the oval shows. Both bitmaps are sized in onSizeChanged and cleared
 * there.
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

public class WheelView extends View {

    private static final float TOTAL_VISIBLE_PITCH_DEGREES = 90f;
    private static final int MIN_PLANE_COLOR = Color.parseColor("#002726");
    private static final int BLUE_COLOR = Color.parseColor("#26d2e0");
    /**
     * Stored and returned by getPitch only; the drawing code does not read it.
     */
    private float mPitch = 0f;
    private float mRoll = 0f;

    private final PorterDuffXfermode mXfermode; //保证源图像仅出现在目标图像所在位置

    private int mWidth;
    private int mHeight;

    private Bitmap mSrcBitmap;
    private Canvas mSrcCanvas;
    private Bitmap mDstBitmap;

    private final Paint mEarthPaint;
    private final Paint mBitmapPaint;
    private final Paint mPaint;
    private final Paint mLinesPaint;
    private final Paint mSmallCirclePaint;
    private final Paint mSmallCirclePaintCenter;
    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mBitmapPaint = new Paint();
        mBitmapPaint.setFilterBitmap(false);

        mEarthPaint = new Paint();
        mEarthPaint.setAntiAlias(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(MIN_PLANE_COLOR);
        mPaint.setStrokeWidth(20);
        mPaint.setStyle(Paint.Style.STROKE);

        mLinesPaint = new Paint();
        mLinesPaint.setAntiAlias(true);
        mLinesPaint.setColor(MIN_PLANE_COLOR);
        mLinesPaint.setStrokeWidth(40);
        mLinesPaint.setStyle(Paint.Style.STROKE);

        mSmallCirclePaint = new Paint();
        mSmallCirclePaint.setAntiAlias(true);
        mSmallCirclePaint.setColor(BLUE_COLOR);
        mSmallCirclePaint.setStyle(Paint.Style.FILL);

        mSmallCirclePaintCenter = new Paint();
        mSmallCirclePaintCenter.setAntiAlias(true);
        mSmallCirclePaintCenter.setColor(BLUE_COLOR);
        mSmallCirclePaintCenter.setStrokeWidth(5);
        mSmallCirclePaintCenter.setStyle(Paint.Style.STROKE);
    }

    public float getPitch() {
        return mPitch;
    }

    public float getRoll() {
        return mRoll;
    }

    /**
     * invalidate schedules an onDraw so the new roll shows on the next frame.
     */
    public void setAttitude(float pitch, float roll) {
        mPitch = pitch;
        mRoll = roll;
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

    private Bitmap getSrc() {
        if (mSrcBitmap == null) {
            mSrcBitmap =
                    Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mSrcCanvas = new Canvas(mSrcBitmap);
        }
        Canvas c = mSrcCanvas;
        int startX = mWidth / 2;
        int startY = mHeight / 2;
        // A new shader is built each frame. It runs vertically over the view height, and MIRROR
        // tiling reflects it past the ends.
        mEarthPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.parseColor("#66ebf0"), Color.parseColor("#00b4c6"), Shader.TileMode.MIRROR));

        // drawPaint covers the whole bitmap, which erases the previous frame's markings.
        c.drawPaint(mEarthPaint);
        c.save();
        // Rotates about the centre by the negated roll. Canvas rotation is clockwise for positive
        // degrees, so a positive roll turns the markings counter-clockwise. The matching restore
        // undoes this before the next frame.
        c.rotate(-mRoll, startX, startY);

        int left = mWidth / 3;
        int top = mHeight / 3;
        // Upper half of an ellipse with radii w/3 and h/3, drawn with the 20 px stroke.
        c.drawArc(new RectF(startX - left, startY - top, startX + left, startY + top),
                0, -180, false, mPaint);

        // These values are reused as the horizontal reach for the crossbar below.
        left = mWidth / 6;
        top = mHeight / 6;
        c.drawCircle(startX, startY, mHeight / 3, mPaint);

        c.drawCircle(startX, startY, 30, mPaint);

        // With mWidth 330: length = 60 and left = 55. The horizontal bar then spans 115 px either
        // side of centre, and the vertical bar runs 115 px down from it.
        float length = (float) (mWidth / 5.5);

        c.drawLine(startX - left - length, startY, startX + left + length, startY, mLinesPaint);
        c.drawLine(startX, startY, startX, startY + left + length, mLinesPaint);

        // The two dots sit midway between the centre and each side, moved 15 px inward. With
        // startX 165 they land at x 97.5 and 232.5.
        c.drawCircle(startX / 2f + 15, startY, 10, mSmallCirclePaint);
        c.drawCircle(startX + (startX / 2f) - 15, startY, 10, mSmallCirclePaint);

        c.drawCircle(startX, startY, 20, mSmallCirclePaintCenter);

        c.restore();

        return mSrcBitmap;
    }

    /**
     * The oval is drawn once and cached. Its opaque red pixels only mark where source pixels may
     * show after SRC_IN; the red itself never appears.
     */
    private Bitmap getDst() {
        if (mDstBitmap == null) {
            mDstBitmap = Bitmap.createBitmap(mWidth, mHeight,
                    Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(mDstBitmap);
            c.drawColor(Color.TRANSPARENT);
            final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xFFFF0000);
            c.drawOval(new RectF(0, 0, mWidth, mHeight), p);
        }

        return mDstBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap src = getSrc();
        Bitmap dst = getDst();

        int sc = saveLayer(canvas);
        canvas.drawBitmap(dst, 0, 0, mBitmapPaint);
        // SRC_IN keeps source pixels only inside the oval. The xfermode is reset because the paint
        // is shared across frames.
        mBitmapPaint.setXfermode(mXfermode);
        canvas.drawBitmap(src, 0, 0, mBitmapPaint);
        mBitmapPaint.setXfermode(null);

        canvas.restoreToCount(sc);
    }


    /**
     * From API 26 the overload without flags is used; older versions pass ALL_SAVE_FLAG. The count
     * goes to restoreToCount in onDraw.
     */
    private int saveLayer(Canvas canvas) {
        int sc = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            sc = canvas.saveLayer(0, 0, mWidth, mHeight, null);
        } else {
            sc = canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
        }
        return sc;
    }
}
