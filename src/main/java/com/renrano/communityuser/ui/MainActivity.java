/*
 * Hosts four tab fragments in a ViewPager and links them to a RadioGroup in both directions, so a
 * swipe checks the matching radio button and a checked button turns the page. On create it also
 * starts a Baidu location client. Every location fix is saved to preferences and then used for a
 * region lookup that stores "cityId". An optional "url" extra opens WebDetailActivity on top of
 * the home screen.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.CityModels;
import com.renrano.communityuser.fragment.HomeFragment;
import com.renrano.communityuser.fragment.ImFragment;
import com.renrano.communityuser.fragment.MeFragment;
import com.renrano.communityuser.fragment.SpeakFragment;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;

/**
 * Home: four tabs (home page, speak, interest groups, me) over a pager.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /** 0: fresh, the tabs load again; 1: a tab has opened a screen and keeps what it shows. */
    public static int item;
    /** The unread-notice badge of the home page. */
    public static TextView tv;

    private ViewPager vp;
    private RadioGroup rg;
    private LocationClient locationClient;
    /**
     * Made once per activity and returned as they are by the adapter; the order must match tabs.
     */
    private final Fragment[] fragments = {new HomeFragment(), new SpeakFragment(), new ImFragment(), new MeFragment()};
    /**
     * tabs[i] is the radio button for fragments[i].
     */
    private final int[] tabs = {R.id.rb_home, R.id.rb_speak, R.id.rb_im, R.id.rb_me};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static, so resetting it here on every create clears a value left by an earlier instance.
        item = 0;
        initViews();
        startLocation();
        // A url passed in by the launcher opens the web page on top of the home screen, once per
        // create.
        String url = getIntent().getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(this, WebDetailActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        vp = (ViewPager) findViewById(R.id.vp);
        rg = (RadioGroup) findViewById(R.id.rg);
        initEvents();
    }

    @Override
    protected void initEvents() {
        // One page shown plus three kept offscreen keeps all four fragments alive, so switching
        // tabs does not rebuild their views.
        vp.setOffscreenPageLimit(3);
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the button calls onCheckedChanged, which selects the page already
                // shown, so the two listeners do not loop.
                rg.check(tabs[position]);
            }
        });
        rg.setOnCheckedChangeListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        // Checking home calls onCheckedChanged and selects page 0.
        rg.check(R.id.rb_home);
    }

    /**
     * 定位：位置存入 lat/lon、latitude/longitude 和 location，再按位置查所在区域存入 cityId。
     */
    private void startLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The same fix is stored twice, as strings under "lon"/"lat" and as doubles under
                // "longitude"/"latitude".
                final String lon = String.valueOf(location.getLongitude());
                final String lat = String.valueOf(location.getLatitude());
                CMApplication.preferences.saveString("lon", lon);
                CMApplication.preferences.saveString("lat", lat);
                CMApplication.preferences.saveDouble("longitude", location.getLongitude());
                CMApplication.preferences.saveDouble("latitude", location.getLatitude());
                CMApplication.preferences.saveString("location", location.getAddrStr());
                // get() asks the server for the region at this position, and update() stores its
                // id. A null city or id keeps the earlier "cityId".
                AbTaskItem item = new AbTaskItem();
                item.listener = new AbTaskListener() {
                    CityModels city;

                    @Override
                    public void get() {
                        city = CMApplication.cRequest.getRegionPosition(lon, lat);
                    }

                    @Override
                    public void update() {
                        if (city != null && city.getId() != null) {
                            CMApplication.preferences.saveString("cityId", city.getId());
                        }
                    }
                };
                AbTaskQueue.getInstance().execute(item);
            }
        });
        // The listener runs for each fix the client delivers until onDestroy stops it.
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == checkedId) {
                // false switches pages without the scroll animation; an id not in tabs changes
                // nothing.
                vp.setCurrentItem(i, false);
            }
        }
    }
}
