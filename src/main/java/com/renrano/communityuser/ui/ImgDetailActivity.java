/*
 * Shows a full-screen, swipeable gallery of images passed in through the intent. initData reads a
 * starting index, a source mode and a serialized ImgBean list. It then builds one zoomable WebView
 * per image, each holding a small HTML page that centers the image, and gives these views to
 * LBViewPageAdapter on the ViewPager. A page-change listener keeps the "n/total" counter in step
 * with the visible page, and htmlAttr escapes each image path before it enters the markup.
 */
package com.renrano.communityuser.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.LBViewPageAdapter;
import com.renrano.communityuser.bean.ImgBean;

import java.util.ArrayList;
import java.util.List;

public class ImgDetailActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TextView tvNum;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).build();
    private List<ImgBean> mList;
    ArrayList<View> views;
    /**
     * postion is the page to open first, taken from the "photo" extra; state picks how image paths
     * are read, taken from the "state" extra. Both default to 0.
     */
    int postion, state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_detail);
        ///透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //透明导航栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initViews();
    }

    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_photo);
        tvNum = (TextView) findViewById(R.id.tv_num);
        /* 加载数据 */
        initData();
    }

    private void initData() {
        postion = getIntent().getIntExtra("photo", 0);
        state = getIntent().getIntExtra("state", 0);
        // The image list arrives as a serialized extra under "pic".
        mList = (List<ImgBean>) getIntent().getSerializableExtra("pic");
        // In mode 0 the last entry is removed before anything is shown, so both the counter and
        // the pages cover one fewer item.
        if (state == 0) {
            mList.remove(mList.size() - 1);
        }
        // The counter is one-based: starting index 2 with four images reads "3/4".
        tvNum.setText((postion + 1) + "/" + mList.size());
        if (mList != null && mList.size() > 0) {
            views = new ArrayList<View>();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //获取屏幕的宽高
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            float density = dm.density;
            int densityDpi = dm.densityDpi;
            // Converts the screen height from pixels to density-independent units; for example,
            // 1920 px at density 3.0 gives 640. That value becomes the div height, so the image is
            // centered vertically within one screen.
            int hg = (int) (height / density);
// 根据屏幕的宽高进行计算出显示的大的图片的宽高
            for (int i = 0; i < mList.size(); i++) {
                WebView imageView = new WebView(this);
                if (state == 1) {
                    imageView.loadDataWithBaseURL(null, "<div style='text-align: center; width: 100%; " +
                            "height: " + hg + "px;display: table-cell;vertical-align: middle;'><img src='" + htmlAttr(mList.get(i).getPath()) + "'  style='width:" +
                            "100%; '/></div>", "text/html", "utf-8", null);
                } else if (state == 2) {
                    imageView.loadDataWithBaseURL(null, "<div style='text-align: center; width: 100%; " +
                            " height: " + hg + "px;display: table-cell;vertical-align: middle;'><img src='" + htmlAttr(mList.get(i).getSrc()) + "'  " +
                            "style='width:100%; '/></div>", "text/html", "utf-8", null);

                } else {
                    imageView.loadDataWithBaseURL(null, "<div style='text-align: center; width:100%; " +
                            " height: " + hg + "px;display: table-cell;vertical-align: middle;'><img src='file://" + htmlAttr(mList.get(i).getPath()) + "'  " +
                            "style='width:" +
                            "100%; '/></div>", "text/html", "utf-8", null);
                }


                WebSettings setting = imageView.getSettings();
                // JavaScript and built-in pinch zoom are enabled on each page, while the on-screen
                // zoom buttons stay hidden.
                setting.setJavaScriptEnabled(true);
                setting.setSupportZoom(true);//设置是否支持变焦
                setting.setBuiltInZoomControls(true);//设置缩放按钮是否显示图标
                setting.setDisplayZoomControls(false);//设置缩放时候，是否显示缩放图标
                imageView.setBackgroundColor(0);  //全透明背景
                imageView.setHorizontalScrollBarEnabled(false);//滚动条水平
                imageView.setVerticalScrollBarEnabled(false);//滚动条垂直
                views.add(imageView);
            }

            // The views are added in the same order as mList, so page index i shows image i.
            LBViewPageAdapter adapter = new LBViewPageAdapter(this, views, null, 0);
            viewPager.setAdapter(adapter);
            // This call follows setAdapter so the requested page already exists when it is
            // selected.
            viewPager.setCurrentItem(postion);
            postion = 1;
        }
        // The listener is attached even when no pages were built; it only rewrites the counter.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first page shows "1/" followed by the list size.
                tvNum.setText((position + 1) + "/" + mList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A null value becomes the literal text "null". Any other value is HTML-encoded, so quotes or
     * angle brackets in a path cannot end the src attribute or add markup.
     */
    private static String htmlAttr(String value) {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }
}
