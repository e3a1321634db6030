/*
 * Clips a RelativeLayout, background and children alike, to a rounded rectangle with four corner
 * radii in pixels. Each radius setter stores its value and rebuilds one shared Path from the
 * current size. onSizeChanged rebuilds the Path again once the view has a real size. draw clips
 * the canvas to that Path around all of the default drawing.
 */
package com.renrano.communityuser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆角容器：背景和子 View 都裁在圆角矩形里。圆角半径单位为像素，可四角统一（setRadius）或分别设置。
 */
public class RCRelativeLayout extends RelativeLayout {

    /** 左上、右上、右下、左下 */
    private float mTopLeftRadius, mTopRightRadius, mBottomRightRadius, mBottomLeftRadius;
    /**
     * Built from getWidth and getHeight, so it only matches the view once onSizeChanged has given
     * it a size.
     */
    private final Path mClipPath = new Path();

    public RCRelativeLayout(Context context) {
        super(context);
        // All three constructors make this call, so code-built and inflated instances both clip.
        setWillNotDraw(false);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setRadius(int radius) {
        // The chained assignment gives every corner the same value; for example, setRadius(12)
        // makes each corner a 12 px arc.
        mTopLeftRadius = mTopRightRadius = mBottomRightRadius = mBottomLeftRadius = radius;
        updatePath();
    }

    public void setTopLeftRadius(int radius) {
        mTopLeftRadius = radius;
        updatePath();
    }

    public void setTopRightRadius(int radius) {
        mTopRightRadius = radius;
        updatePath();
    }

    public void setBottomLeftRadius(int radius) {
        mBottomLeftRadius = radius;
        updatePath();
    }

    public void setBottomRightRadius(int radius) {
        mBottomRightRadius = radius;
        updatePath();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    private void updatePath() {
        mClipPath.reset();
        // The array holds an x and a y radius for each corner, going clockwise from top-left, so
        // every corner is a circular arc.
        mClipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), new float[]{
                mTopLeftRadius, mTopLeftRadius, mTopRightRadius, mTopRightRadius,
                mBottomRightRadius, mBottomRightRadius, mBottomLeftRadius, mBottomLeftRadius},
                Path.Direction.CW);
        // The setters need this because they do not change the size, so no layout pass would
        // redraw with the new clip.
        invalidate();
    }

    /** 没有背景的容器也要走 draw，才能连子 View 一起裁 */
    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        // The clip is applied before super.draw, so the background, the content and the children
        // all stay inside the rounded shape.
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        // This undoes the clip, so views drawn later on the same canvas are not cut.
        canvas.restoreToCount(save);
    }
}
