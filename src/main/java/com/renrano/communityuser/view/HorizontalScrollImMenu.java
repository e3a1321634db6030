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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseImAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip of radio buttons above a ViewPager, kept in step both ways. Each item is
 * "label;unread". Badges sit in ll_items, a row parallel to rg_items.
 */
public class HorizontalScrollImMenu extends LinearLayout {
    private HorizontalScrollView hsv_menu;
    private RadioGroup rg_items;
    private LinearLayout ll_items;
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
    private float mPaddingBottom= 20;
    //tv的右间距
    private float mPaddingRightTv = 15;
    private float size=8;

    //是否允许滑动
    private boolean mSwiped = true;
    private List<String> mItems;
    private boolean[] mVisitStatus;
    private List<View> mPagers;

    private HBaseImAdapter mAdapter;
    private int mIndex = 0;

    public HorizontalScrollImMenu(Context context) {
        this(context,null);
    }

    public HorizontalScrollImMenu(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HorizontalScrollImMenu(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        mContext = context;
        LayoutInflater flater = LayoutInflater.from(context);
        View rootView = flater.inflate(R.layout.horizontal_scroll_im_menu, this, true);

        // These dimensions replace the field defaults and are in pixels. The padding setters below
        // take pixels too.
        mPaddingLeft=getResources().getDimension(R.dimen.y30);
        mPaddingTop=getResources().getDimension(R.dimen.y20);
        mPaddingRight=getResources().getDimension(R.dimen.y30);
        mPaddingBottom=getResources().getDimension(R.dimen.y20);
        mPaddingRightTv=getResources().getDimension(R.dimen.y15);

        rg_items = (RadioGroup) rootView.findViewById(R.id.rg_items);
        ll_items=(LinearLayout)rootView.findViewById(R.id.ll_items);
        vp_content = (MyViewPager) rootView.findViewById(R.id.vp_content);
        mColors = getResources().getColorStateList(R.drawable.selector_menu_item_text);
        hsv_menu = (HorizontalScrollView) rootView.findViewById(R.id.hsv_menu);

        mBackgroundResId =R.drawable.tab_green_;

    }

    public void setAdapter(HBaseImAdapter adapter) {
        if (adapter != null) {
            adapter.setHorizontalScrollMenu(this);
            mAdapter = adapter;
            initView(mAdapter);
        }

    }

    private void initView(HBaseImAdapter adapter) {
        if (null == adapter) {
            return;
        }

        //获取HorizontalMenuScroll中的一些变量
        mItems = mAdapter.getMenuItems();
        // One "visited" flag per item. The flags are recreated on every rebuild, so each page
        // counts as unvisited again.
        mVisitStatus = new boolean[mItems.size()];
        //初始化菜单
        initMenuItems(mItems);

        //获取ViewPager的内容页视图
        mPagers = mAdapter.getContentViews();
        //初始化底部内容
        initContentViews(mPagers);
    }
    /**
     * Clears buttons, badges and the button list first; otherwise a rebuild would append a second
     * set. mIndex is kept, so the same tab is checked again.
     */
    public void notifyDataSetChanged(HBaseImAdapter adapter){
        rg_items.removeAllViews();
        rb_items.clear();
        ll_items.removeAllViews();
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
            RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.menu_item,null);
            rb.setTextColor(mColors);
            //格式为"名称;未读数"
            String[] strings = text.split(";");
            String label = text;
            if (strings.length > 1){
                label = text.split(";")[0];
            }
            rb.setText(label);
            rb.setTextSize(getResources().getDimension(R.dimen.y8));
            rb.setGravity(Gravity.CENTER);
            rb.setPadding((int) mPaddingLeft, (int) mPaddingTop, (int) mPaddingRight, (int) mPaddingBottom);
            // measure(0,0) gives the natural width at the unselected size. The spacer takes that
            // width, so each badge lines up over its tab.
            rb.measure(0,0);
            /**添加未读信息的framlelayout**/
            FrameLayout view = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.menu__tv_item,null);
            TextView tv_space = (TextView) view.findViewById(R.id.tv1);
            tv_space.getLayoutParams().width = rb.getMeasuredWidth();
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(text.split(";").length>1?text.split(";")[1]:"0");
            tv.setVisibility(text.split(";").length>1&&!"0".equals(text.split(";")[1])?VISIBLE:GONE);
            rg_items.addView(rb);
            ll_items.addView(view);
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
            // The index is the button's position in rb_items. It stays 0 if the button isn't
            // found.
            int index = 0;
            for (int i = 0; i < rb_items.size(); i++) {
                if (rb_items.get(i) == rb) {
                    index = i;
                }
            }
            //使点击的Menu居中显示
            vp_content.setCurrentItem(index, mSwiped);
            moveItemToCenter(rb);
            // The second argument is false on the first selection of a page. The flag is set only
            // after the callback.
            mAdapter.onPageChanged(index, mVisitStatus[index]);
            mVisitStatus[index] = true;
        }
    };

    /**
     * Pages must match the menu items one to one, since one index addresses rb_items, mVisitStatus
     * and the pages.
     */
    private void initContentViews(List<View> views) {
        if (null == views || views.size() == 0) {
            return;
        }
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

        /**
         * Views are reused: destroyItem only detaches them, and instantiateItem reattaches the
         * same object.
         */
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
        // Screen 1080 px, button at x 900, width 200: scroll by 900 + 100 - 540 = 460 px, putting
        // the button's centre mid-screen.
        hsv_menu.smoothScrollBy(x + w / 2 - winWidth / 2, 0);
    }

    /**
     * 点击Menu时将其他Menu各设置同背景
     */
    private void setMenuItemsNullBackground() {
        if (null != rg_items) {
            for (int i = 0, j = rg_items.getChildCount(); i < j; i++) {
                View v = rg_items.getChildAt(i);
                ((RadioButton)v).setTextSize(getResources().getDimension(R.dimen.y8));
                v.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    public void setMenuItemPaddingLeft(int dimen) {
        mPaddingLeft = dimen;
    }

    public void setMenuItemPaddingTop(int dimen) {
        mPaddingTop = dimen;
    }

    public void setMenuItemPaddingRight(int dimen) {
        mPaddingRight = dimen;
    }

    public void setMenuItemPaddingBottom(int dimen) {
        mPaddingBottom = dimen;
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

    /**
     * 设置更新会话名称
     * @param index 小标签位置
     */
    public void setUpdateName(int index) {
        // Drops the count, so "a;3" becomes "a", then rebuilds the whole menu.
        String[] split = mItems.get(index).split(";");
        mItems.set(index, split.length>1?mItems.get(index).split(";")[0]:mItems.get(index));
        notifyDataSetChanged(mAdapter);
    }
}
