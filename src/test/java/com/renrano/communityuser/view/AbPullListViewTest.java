/*
 * Drives AbPullListView with synthetic touch gestures and counts the listener's callbacks. setUp
 * configures the list and fills it with 30 rows so the list can scroll to its end. The tests then
 * alternate gestures with stopRefresh and stopLoadMore, since each callback must come once and
 * then wait for its matching stop call.
 */
package com.renrano.communityuser.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paging rules every list screen rests on: a pull calls back once until the screen says it is
 * done, and nothing more loads once the screen says there is no more.
 */
@RunWith(RobolectricTestRunner.class)
public class AbPullListViewTest {

    private AbPullListView list;
    /**
     * A fresh pair of counters for each test, because JUnit builds a new instance per test method.
     */
    private int refreshes, loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new AbPullListView(activity);
        // As the screens set it up before their first load.
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        list.setSourceFlag(true);
        list.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        // Runs the posted layout work so the rows exist before the first gesture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadMoreOncePerReachOfTheEndAndNotAfterNoMore() {
        pullUpAtTheEnd();
        assertEquals("no load before the screen's first load ends", 0, loads);

        // Until stopRefresh is called, a pull at the end gives no load, as the assertion above
        // shows.
        list.stopRefresh();
        pullUpAtTheEnd();
        // A second pull before stopLoadMore must not call back again.
        pullUpAtTheEnd();
        assertEquals(1, loads);

        list.stopLoadMore();
        pullUpAtTheEnd();
        assertEquals(2, loads);

        list.stopLoadMore();
        // stopLoadMore comes first so that this pull is blocked by the disable alone, not by a
        // load still running.
        list.setPullLoadEnable(false);
        pullUpAtTheEnd();
        assertEquals(2, loads);
        assertEquals(0, refreshes);
    }

    @Test
    public void refreshOncePerPullUntilStopped() {
        list.stopRefresh();
        // A downward drag from y 100 to 400 is a pull to refresh; the second one comes before
        // stopRefresh and must be ignored.
        drag(100, 400);
        drag(100, 400);
        assertEquals(1, refreshes);

        list.stopRefresh();
        drag(100, 400);
        assertEquals(2, refreshes);
        assertEquals(0, loads);
    }

    private void pullUpAtTheEnd() {
        // Jumps to the last row, then idles so the list is laid out at its end before the upward
        // drag.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(400, 100);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced moves; a drag from 400 to 100 passes 340, 280, 220, 160 and 100.
            float y = fromY + (toY - fromY) * i / 5;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The up event at t + 60 comes after the last move at t + 50, so the gesture ends at toY.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
