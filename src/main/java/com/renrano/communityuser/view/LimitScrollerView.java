package com.renrano.communityuser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 向上滚动的公告条：一次显示一条，startScroll 后每隔几秒把下一条从下方滚上来，到最后一条后从头再来。
 * 各条的 View 由 LimitScrollAdapter 给出。
 */
public class LimitScrollerView extends FrameLayout {

    /** 每条停留时间、滚动动画时长（毫秒） */
    private static final long PERIOD = 3000;
    private static final long DURATION = 500;

    private LimitScrollAdapter mAdapter;
    private int mIndex;
    private View mCurrentView;
    private boolean mScrolling;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            postDelayed(this, PERIOD);
        }
    };

    public LimitScrollerView(Context context) {
        super(context);
    }

    public LimitScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置数据，从第一条开始显示。
     */
    public void setDataAdapter(LimitScrollAdapter adapter) {
        mAdapter = adapter;
        mIndex = 0;
        removeAllViews();
        mCurrentView = null;
        if (adapter != null && adapter.getCount() > 0) {
            mCurrentView = adapter.getView(0);
            addView(mCurrentView);
        }
    }

    /**
     * 开始自动滚动（只有一条时不动）。
     */
    public void startScroll() {
        mScrolling = true;
        removeCallbacks(mScrollTask);
        postDelayed(mScrollTask, PERIOD);
    }

    private void scrollToNext() {
        if (mAdapter == null || mAdapter.getCount() < 2 || mCurrentView == null) {
            return;
        }
        final View oldView = mCurrentView;
        mIndex = (mIndex + 1) % mAdapter.getCount();
        mCurrentView = mAdapter.getView(mIndex);
        addView(mCurrentView);
        int height = getHeight();
        mCurrentView.setTranslationY(height);
        mCurrentView.animate().translationY(0).setDuration(DURATION).start();
        oldView.animate().translationY(-height).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(oldView);
            }
        }).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScrolling) {
            removeCallbacks(mScrollTask);
            postDelayed(mScrollTask, PERIOD);
        }
    }

    /** 离开窗口后不再滚动 */
    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * 公告条的数据：条数和第 position 条的 View。
     */
    public interface LimitScrollAdapter {
        int getCount();

        View getView(int position);
    }
}
