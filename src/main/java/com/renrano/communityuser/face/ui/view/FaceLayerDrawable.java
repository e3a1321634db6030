/*
 * Draws a translucent dark mask over the whole screen with a clear oval cut out of it, sized from
 * the screen height and density passed to the constructor. The constructor fixes the oval's size
 * and horizontal centering once. Each draw paints the mask into an offscreen bitmap, erases the
 * oval with a CLEAR-mode paint, then copies the bitmap onto the target canvas.
 */
package com.renrano.communityuser.face.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class FaceLayerDrawable extends Drawable{
    private int mHeight;
    private int mWidth;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mDensity;
    private Paint mEraser;
    private int top, left;

    public FaceLayerDrawable(int width, int height, float density, int top) {
        this.mScreenWidth = width;
        this.mScreenHeight = height;
        this.mDensity = density;
        // Oval height from 4/5 of the screen minus 170dp, scaled by 617/724; width keeps a 520:617 ratio
        mHeight = (int) (Math.ceil(Math.ceil(
                ((mScreenHeight - dip2px(170)) * 4)
                        / 5.0) * 617f / 724f));
        // Keeps the 520:617 ratio with integer division, e.g. a height of 617 gives a width of
        // 520, and anything smaller is floored.
        mWidth = mHeight * 520 / 617;
        // Centers the oval horizontally, while the caller supplies top.
        left = (mScreenWidth - mWidth) / 2;
        this.top = top;
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        // A new screen-sized bitmap is allocated on every draw, and the mask and cut-out are
        // composed there before being copied in one call.
        Bitmap bmp = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        c.drawColor(Color.parseColor("#77000000"));
        if (null == mEraser) {
            mEraser = new Paint();
            mEraser.setColor(Color.WHITE);
            mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mEraser.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        // Insets the erased oval by 1dp on each side within the mWidth by mHeight box.
        c.drawOval(new RectF(left + dip2px(1), top + dip2px(1),
                left + mWidth - dip2px(1),
                top + mHeight - dip2px(1)), mEraser);
        canvas.drawBitmap(bmp, 0, 0, null);
    }

    public int dip2px(float dpValue) {
        final float scale = mDensity;
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel, e.g. 170dp
        // at density 2.0 gives 340.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
