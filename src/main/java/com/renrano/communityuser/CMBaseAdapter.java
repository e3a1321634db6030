/*
 * Base for list adapters that show a row's pictures full screen. showPopueWindowImg builds one
 * ImageView per image and hands them to LBViewPageAdapter in a ViewPager inside a focusable black
 * popup. A page listener keeps the counter in step with the pager.
 */
package com.renrano.communityuser;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.adapter.LBViewPageAdapter;
import com.renrano.communityuser.bean.ImgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：行里的图片点开后用 showPopueWindowImg 全屏看大图。
 */
public abstract class CMBaseAdapter extends BaseAdapter {

    /**
     * Shared by every adapter, so all full-screen images use the memory and disk caches.
     */
    private static DisplayImageOptions mImgOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * 全屏大图弹窗（同 ImgDetailActivity：左右翻页，顶部"第几张/共几张"），从点中的第 position 张开始；
     * imgs 的 getPath 是完整网址。点图片或按返回键关闭。
     */
    protected void showPopueWindowImg(Activity activity, int position, final List<ImgBean> imgs) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.img_detail, null);
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.vp_photo);
        final TextView tvNum = (TextView) contentView.findViewById(R.id.tv_num);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        List<View> views = new ArrayList<View>();
        // Every page is built before showing, so a list of n images creates n views at once.
        for (int i = 0; i < imgs.size(); i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(imgs.get(i).getPath(), imageView, mImgOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any page closes the whole popup, not just that image.
                    popupWindow.dismiss();
                }
            });
            views.add(imageView);
        }
        viewPager.setAdapter(new LBViewPageAdapter(activity, views, null, 0));
        // The page listener is added only after this jump, so it does not fire for the starting
        // page, and the counter is set by hand on the next line.
        viewPager.setCurrentItem(position);
        // The counter is 1-based: position 0 of 3 images shows "1/3".
        tvNum.setText((position + 1) + "/" + imgs.size());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The listener's position is the new page; swiping from the first to the second of
                // 3 shows "2/3".
                tvNum.setText((position + 1) + "/" + imgs.size());
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        popupWindow.setFocusable(true);
        // Anchored to the decor view, so the popup covers the whole activity window.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
