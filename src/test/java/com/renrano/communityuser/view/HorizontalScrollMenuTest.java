/*
 * Builds a vertical layout with a HorizontalScrollMenu above a three-page ViewPager, links the two
 * both ways and checks that each side follows the other. A tab click reaches the pager through the
 * adapter's onPageChanged. A pager change reaches the strip through onPageSelected calling
 * menu.setIndex, which must check the matching radio button in rg_items.
 */
package com.renrano.communityuser.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tab strip and the screen's pager stay on the same index both ways, wired as the tabbed
 * screens wire them (menu adapter turns the pager, the pager's listener sets the menu index).
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalScrollMenuTest {

    @Test
    public void tabStripAndPagerStayOnTheSameIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Final because the pager listener below uses it from an anonymous class; the same holds
        // for pager in the menu adapter.
        final HorizontalScrollMenu menu = new HorizontalScrollMenu(activity);
        final ViewPager pager = new ViewPager(activity);
        final List<View> pages = new ArrayList<View>();
        for (int i = 0; i < 3; i++) {
            TextView page = new TextView(activity);
            page.setText("page " + i);
            pages.add(page);
        }
        // A minimal adapter whose page objects are the views themselves, so isViewFromObject is a
        // plain identity check.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(menu);
        // A fixed height of 400 gives the pager room to lay out its pages inside the vertical
        // layout.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(root);

        menu.setSwiped(false);
        menu.setAdapter(new HBaseAdapter() {
            @Override
            public List<String> getMenuItems() {
                return Arrays.asList("党建", "民声", "投票");
            }

            @Override
            public List<View> getContentViews() {
                // Empty, because the pages belong to the pager and not to the menu.
                return new ArrayList<View>();
            }

            @Override
            public void onPageChanged(int index, boolean visited) {
                // This is the menu-to-pager direction: a tab selection turns the pager to the same
                // index.
                pager.setCurrentItem(index);
            }

            // Left empty; the strip's index is set by menu.setIndex from the pager listener, not
            // through the adapter.
            @Override
            public void setIndex(int index) {
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This is the pager-to-menu direction, so a page change made anywhere moves the
                // strip.
                menu.setIndex(position);
            }
        });
        // Runs the posted work so the menu has built its buttons from the adapter before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        RadioGroup tabs = (RadioGroup) menu.findViewById(R.id.rg_items);
        // Clicks the third tab, index 2, which must reach the pager through onPageChanged.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // A swipe of the pager moves the strip.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Maps the checked button's id back to its view and then to its position in the group,
        // which must be 1 after the pager moved.
        assertEquals(1, tabs.indexOfChild(tabs.findViewById(tabs.getCheckedRadioButtonId())));
        assertEquals(1, pager.getCurrentItem());
    }
}
