package com.renrano.communityuser.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Draws a translucent dark layer over the whole screen with a clear rectangle the size of the ID
 * card frame cut out of its middle (the space under the status bar).
 */
public class IdcardLayerDrawable extends Drawable {
    private int mScreenWidth;
    private int mScreenHeight;
    private Rect mFrame;
    private Paint mEraser;

    public IdcardLayerDrawable(int screenWidth, int screenHeight, int frameWidth, int frameHeight, int statusBarHeight) {
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        // Centred in the screen below the status bar, as the frame image is laid out.
        int left = (screenWidth - frameWidth) / 2;
        int top = (screenHeight - statusBarHeight - frameHeight) / 2;
        mFrame = new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // As in FaceLayerDrawable, the layer is drawn offscreen so the eraser clears only the
        // layer, not what lies under it.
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
        c.drawRect(mFrame, mEraser);
        canvas.drawBitmap(bmp, 0, 0, null);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
