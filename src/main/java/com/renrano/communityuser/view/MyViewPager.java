package com.renrano.communityuser.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关掉手指左右滑动的 ViewPager（setSwiped(false) 后只能由代码翻页）。
 */
public class MyViewPager extends ViewPager {

    private boolean mSwiped = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwiped(boolean swiped) {
        mSwiped = swiped;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSwiped && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwiped && super.onTouchEvent(ev);
    }
}
