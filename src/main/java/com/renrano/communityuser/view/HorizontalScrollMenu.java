package com.renrano.communityuser.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip of radio buttons above a ViewPager, kept in step both ways (the twin of
 * HorizontalScrollImMenu, without unread badges). Checking a tab calls the adapter's onPageChanged,
 * where a screen turns its own pager to the same index; the screen's pager calls setIndex back.
 */
public class HorizontalScrollMenu extends LinearLayout {
    private HorizontalScrollView hsv_menu;
    private RadioGroup rg_items;
    private List<RadioButton> rb_items = new ArrayList<>();
    private MyViewPager vp_content;
    private Context mContext;

    //颜色选择器
    private ColorStateList mColors;
    //被选中背景
    private int mBackgroundResId;

    //items的左右上下间距
    private float mPaddingLeft = 40;
    private float mPaddingTop = 20;
    private float mPaddingRight = 40;
    private float mPaddingBottom = 20;

    //是否允许滑动
    private boolean mSwiped = true;
    private List<String> mItems;
    private boolean[] mVisitStatus;
    private List<View> mPagers;

    private HBaseAdapter mAdapter;
    private int mIndex = 0;

    public HorizontalScrollMenu(Context context) {
        this(context, null);
    }

    public HorizontalScrollMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater flater = LayoutInflater.from(context);
        View rootView = flater.inflate(R.layout.horizontal_scroll_menu, this, true);

        // In pixels, like the padding setters of the twin menu.
        mPaddingLeft = getResources().getDimension(R.dimen.y30);
        mPaddingTop = getResources().getDimension(R.dimen.y20);
        mPaddingRight = getResources().getDimension(R.dimen.y30);
        mPaddingBottom = getResources().getDimension(R.dimen.y20);

        rg_items = (RadioGroup) rootView.findViewById(R.id.rg_items);
        vp_content = (MyViewPager) rootView.findViewById(R.id.vp_content);
        mColors = getResources().getColorStateList(R.drawable.selector_menu_item_text);
        hsv_menu = (HorizontalScrollView) rootView.findViewById(R.id.hsv_menu);

        mBackgroundResId = R.drawable.tab_green_;
    }

    public void setAdapter(HBaseAdapter adapter) {
        if (adapter != null) {
            adapter.setHorizontalScrollMenu(this);
            mAdapter = adapter;
            initView(mAdapter);
        }
    }

    private void initView(HBaseAdapter adapter) {
        if (null == adapter) {
            return;
        }
        mItems = mAdapter.getMenuItems();
        // One "visited" flag per item, recreated on every rebuild.
        mVisitStatus = new boolean[mItems.size()];
        //初始化菜单
        initMenuItems(mItems);
        //获取ViewPager的内容页视图
        mPagers = mAdapter.getContentViews();
        //初始化底部内容
        initContentViews(mPagers);
    }

    /**
     * Clears the buttons first, so a rebuild does not append a second set. mIndex is kept, so the
     * same tab is checked again.
     */
    public void notifyDataSetChanged(HBaseAdapter adapter) {
        rg_items.removeAllViews();
        rb_items.clear();
        initView(adapter);
    }

    //添加Menu菜单
    private void initMenuItems(List<String> items) {
        if (null == items || items.size() == 0) {
            return;
        }
        // Set before the first check below, so the initial selection is handled like a tap.
        rg_items.setOnCheckedChangeListener(mItemListener);

        for (String text : items) {
            RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.menu_item, null);
            rb.setTextColor(mColors);
            rb.setText(text);
            rb.setTextSize(getResources().getDimension(R.dimen.y8));
            rb.setGravity(Gravity.CENTER);
            rb.setPadding((int) mPaddingLeft, (int) mPaddingTop, (int) mPaddingRight, (int) mPaddingBottom);
            rg_items.addView(rb);
            rb_items.add(rb);
        }

        // mIndex must be below the item count, or this throws.
        rb_items.get(mIndex).setChecked(true);
    }

    /**
     * 选择Menu后同ViewPager一起变换内容
     */
    private RadioGroup.OnCheckedChangeListener mItemListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            RadioButton rb = (RadioButton) group.findViewById(checkId);
            //设置Menu点击同背景
            setMenuItemsNullBackground();
            rb.setBackgroundResource(mBackgroundResId);
            rb.setTextSize(getResources().getDimension(R.dimen.y10));
            rb.setPadding((int) mPaddingLeft, (int) mPaddingTop, (int) mPaddingRight, (int) mPaddingBottom);
            // The index is the button's position in rb_items.
            int index = 0;
            for (int i = 0; i < rb_items.size(); i++) {
                if (rb_items.get(i) == rb) {
                    index = i;
                }
            }
            vp_content.setCurrentItem(index, mSwiped);
            //使点击的Menu居中显示
            moveItemToCenter(rb);
            // The second argument is false on the first selection of a page.
            mAdapter.onPageChanged(index, mVisitStatus[index]);
            mVisitStatus[index] = true;
        }
    };

    /**
     * Pages must match the menu items one to one. With no pages the inner pager stays hidden (the
     * screens keep their pages in a pager of their own).
     */
    private void initContentViews(List<View> views) {
        if (null == views || views.size() == 0) {
            return;
        }
        vp_content.setVisibility(View.VISIBLE);
        vp_content.setAdapter(new MyViewPagerAdapter(views));
        vp_content.setOnPageChangeListener(mPageListener);
    }

    /**
     * 使用滑动时Menu同ViewPager一起滑动
     */
    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            //选中对应的Menu
            rb_items.get(position).setChecked(true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * 自定义ViewPager的Adapter
     */
    static class MyViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        public int getCount() {
            return views.size();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public void setColorList(int resId) {
        mColors = getResources().getColorStateList(resId);
    }

    public void setCheckedBackground(int resId) {
        mBackgroundResId = resId;
    }

    /**
     * 将点击的Menu居中显示
     */
    private void moveItemToCenter(RadioButton rb) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int winWidth = dm.widthPixels;
        int[] mTempLocation = new int[2];
        rb.getLocationInWindow(mTempLocation);
        int x = mTempLocation[0];
        int w = rb.getWidth();
        hsv_menu.smoothScrollBy(x + w / 2 - winWidth / 2, 0);
    }

    /**
     * 点击Menu时将其他Menu各设置同背景
     */
    private void setMenuItemsNullBackground() {
        if (null != rg_items) {
            for (int i = 0, j = rg_items.getChildCount(); i < j; i++) {
                View v = rg_items.getChildAt(i);
                ((RadioButton) v).setTextSize(getResources().getDimension(R.dimen.y8));
                v.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    public void setSwiped(boolean isSwiped) {
        mSwiped = isSwiped;
        vp_content.setSwiped(isSwiped);
    }

    /**
     * index must be a valid tab. It is also kept for later rebuilds.
     */
    public void setIndex(int index) {
        mIndex = index;
        rb_items.get(index).setChecked(true);
    }
}
