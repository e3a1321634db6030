/*
 * Loads the user's interest types from the server and builds one pager page per type, with a
 * horizontal menu of the type names above the pager. onCreate binds the views and starts LoadData
 * when the network is available. LoadData's TaskMain stores the raw response in a field, and
 * OnTaskDone then parses it. OnTaskDone fills the names, ids and mFragments arrays in step, then
 * wires up MenuAdapter and MyViewPagerAdapter. MyPageChangeListener and MenuAdapter.onPageChanged
 * keep the menu selection and the current page in sync in both directions.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.Gson;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.bean.InterestolTypeModels;
import com.renrano.communityuser.bean.InterestolTypesModels;
import com.renrano.communityuser.fragment.ImItemFragment;
import com.renrano.communityuser.parser.CommRequest;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.HorizontalScrollMenu;
import com.renrano.communityuser.view.SwitchTab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SwitchTabActivity extends AppCompatActivity {

    private ArrayList<SwitchTab> mTabs;

    private ViewPager mViewPager;

    private HorizontalScrollMenu mSwitchTabBar;

    private int mTabCount = 6;

    /**
     * One ImItemFragment per interest type, in the same order as names and ids, so a position
     * means the same type in the menu and in the pager.
     */
    private ArrayList<Fragment> mFragments;
    private MenuAdapter adapter;

    private InterestolTypesModels interestolTypesModels;
    private List<InterestolTypeModels> modelsList=new ArrayList<>();
    /**
     * Menu labels returned by MenuAdapter.getMenuItems; they are replaced by the server's type
     * names only when a load returns a non-empty list.
     */
    String names[] = {"艺术","艺术111","艺术3333","艺术5555","艺术6666","艺术77777"};
    /**
     * Type ids kept parallel to names; each one is handed to the fragment at the same index.
     */
    String ids[] = {"0","1","2","3","4","5"};
    String ids1 = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_main);
        init();
    }

    /**
     * The views must be bound before loadData, because OnTaskDone writes to mViewPager and
     * mSwitchTabBar.
     */
    private void init() {
        mTabs = new ArrayList<>();
        mViewPager = (ViewPager) findViewById(R.id.viewpager_main);
        mSwitchTabBar = (HorizontalScrollMenu) findViewById(R.id.switchbar_main);
        mFragments = new ArrayList<>();
        loadData();
    }
    /**
     * Without a network the task never starts and no message is shown, so the pager stays empty.
     */
    private void loadData() {

        if (AbAppUtil.isNetworkAvailable(this)) {
            new ThreadWithProgressDialog().Run(this,new LoadData(), "亲，正在努力加载...");
        }
    }
    /**
     *  加载兴趣分类，并为每个分类创建页面
     */
   class LoadData implements ThreadWithProgressDialogTask {

     /**
      * Written by TaskMain and read by OnTaskDone, so the request has to finish before the parse
      * runs.
      */
     String json;
       String data;

        @Override
        public boolean TaskMain() {
            // The request uses the token and communityId stored in the application preferences.
            json = CMApplication.cRequest.getInterestolType(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {

            try {
                // A null or empty response skips all page building, and the screen keeps its empty
                // pager.
                if (json != null && !json.equals("")) {
                    new JSONObject(json).optString("message");
                    new JSONObject(json).optString("code");
                    Gson gson = new Gson();
                    // Gson parses the part of the response returned by CommRequest.getJsonData
                    // into InterestolTypesModels.
                    interestolTypesModels = gson.fromJson(CommRequest.getJsonData(json),
                            InterestolTypesModels.class);
                    if(interestolTypesModels!=null) {
                        // If getMyInterestType returns null, the size() call throws, the catch
                        // below handles it, and no pages are built.
                        modelsList = interestolTypesModels.getMyInterestType();
                        if(modelsList.size()>0) {
                            if (modelsList.size() > 0) {
                                // Both arrays are resized to the list length so labels, ids and
                                // fragments line up by index; for three types the loop fills
                                // names[0..2] and ids[0..2] and adds fragments with index 0, 1 and
                                // 2.
                                names = new String[modelsList.size()];
                                ids = new String[modelsList.size()];
                                for(int i=0;i<modelsList.size();i++){
                                    names[i] = modelsList.get(i).getInterestTypeName();
                                    ids[i] = modelsList.get(i).getInterestTypeId();

                                    // Each fragment receives its type id and its position through
                                    // the arguments bundle.
                                    ImItemFragment instance = new ImItemFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id",ids[i]);
                                    bundle.putInt("index", i);
                                    instance.setArguments(bundle);

                                    mFragments.add(instance);

                                }

                                // On a repeat load the existing menu adapter is reset to item 0
                                // and refreshed; on the first load a new adapter is created,
                                // styled and attached.
                                if(adapter!=null) {
                                    mSwitchTabBar.setIndex(0);
                                    //处理选中条目背景色
                                    adapter.setIndex(0);
                                    //刷新菜单
                                    mSwitchTabBar.notifyDataSetChanged(adapter);
                                }else{
                                    adapter = new MenuAdapter();
                                    adapter.setIndex(0);
                                    //设置菜单条目文本颜色
                                    mSwitchTabBar.setColorList(R.drawable.selector_menu_item_text_im_green);
                                    //是否支持滑动
                                    mSwitchTabBar.setSwiped(false);
                                    mSwitchTabBar.setAdapter(adapter);
                                }

                                // A new pager adapter is built over mFragments and the pager opens
                                // on page 0, which matches menu index 0.
                                mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
                                // Swipes in the pager update the menu highlight through this
                                // listener.
                                mViewPager.addOnPageChangeListener(new MyPageChangeListener());
                                mViewPager.setCurrentItem(0);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

    /**
     * Reads mFragments directly, so the page count always follows that list's current size.
     */
    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    /**
     * Only onPageSelected acts: it moves the menu selection to the page the user swiped to.
     */
    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mSwitchTabBar.setIndex(position);
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Supplies the menu labels from names, and turns a menu tap into a page change through
     * onPageChanged.
     */
    class MenuAdapter extends HBaseAdapter {

        int mIndex=0;

        @Override
        public List<String> getMenuItems() {
            // Wraps whichever names array the field holds at call time, so calls made after a load
            // see the server's names.
            return Arrays.asList(names);
        }
        @Override
        public void setIndex(int index) {
            mIndex = index;
        }

        @Override
        public List<View> getContentViews() {
            // Returns no views, because the page content comes from the ViewPager's fragments
            // instead.
            List<View> pageViews = new ArrayList<>();
            return pageViews;
        }

        @Override
        public void onPageChanged(int newPosition, boolean fast) {
            mViewPager.setCurrentItem(newPosition);
        }
    }
}
