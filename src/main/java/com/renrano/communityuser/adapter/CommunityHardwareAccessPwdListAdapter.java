/*
 * Lists door access passwords, one row per door showing its name, the password and a validity line
 * for the current date, and lets each row's password be shared to WeChat. getView binds a row and
 * wires its share icon. A tap builds the share message from the list entry and passes it to
 * showPopueWindowShare, which opens a full-screen popup and dims the activity window. Choosing a
 * WeChat target calls showShare, which hands the text to the OnekeyShare dialog, and then the
 * popup is dismissed. The popupWindow field holds the popup from the latest call, and that popup's
 * dismiss listener restores the window alpha.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.HardwareAccessPwdModels;
import com.renrano.communityuser.util.AbDateUtil;

import java.util.List;

public class CommunityHardwareAccessPwdListAdapter extends BaseAdapter {
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).build();
    /**
     * Backing list; a null list makes getCount report 0, but getItem and getView index it directly
     * and assume the position exists.
     */
    List<HardwareAccessPwdModels> dList;
    /**
     * Popup from the latest showPopueWindowShare call; both option listeners dismiss it through
     * this field.
     */
    PopupWindow popupWindow;
    Activity activity;
    private int state;
    /**
     * Item being bound; every getView call overwrites it, so the share listener reads dList at tap
     * time instead.
     */
    HardwareAccessPwdModels dBean;

    public CommunityHardwareAccessPwdListAdapter(List<HardwareAccessPwdModels> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;
    }

    public CommunityHardwareAccessPwdListAdapter(List<HardwareAccessPwdModels> dList, Activity activity, int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so a recycled row can skip findViewById.
     */
    public class ViewHolder {
        TextView tv_name, tv_pwd, tv_time;
        ImageView iv_share;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row: inflate one with no parent and store the
        // holder in its tag. Otherwise reuse the holder stored there earlier.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater()
                    .inflate(R.layout.lv_community_hardware_access_pwd_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_pwd = (TextView) convertView.findViewById(R.id.tv_pwd);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        holder.tv_name.setTag("" + position);
        if (("" + position).equals(holder.tv_name.getTag())) {

            holder.tv_name.setText(dBean.getDoorName());
            // The password is wrapped in full-width star and hash marks, e.g. pwd "1234" shows as
            // ＊1234＃.
            holder.tv_pwd.setText("＊"+dBean.getPwd()+"＃");
            // Validity shows the date returned by AbDateUtil.getCurrentDate for pattern
            // yyyy-MM-dd, followed by a fixed whole-day range.
            holder.tv_time.setText("有效时间："+ AbDateUtil.getCurrentDate("yyyy-MM-dd") + " 0:00-24:00");
            // Each bind installs a new listener, so a recycled row shares its current position's
            // entry. E.g. door "A" with pwd "1234" yields a message that starts with ＊1234＃,
            // quotes "A" and ends with the same date line.
            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopueWindowShare("＊" + dList.get(position).getPwd() + "＃访客码可在“" + dList.get(position).getDoorName() + "”使用，" + "有效时间："+ AbDateUtil.getCurrentDate("yyyy-MM-dd") + " 0:00-24:00");
                }
            });
        }


        return convertView;
    }

    /**
     * title is the full message text and is forwarded unchanged to showShare.
     */
    protected void showPopueWindowShare(final  String title) {
        View contentView = View.inflate(activity, R.layout.dialog_share, null);
        LinearLayout llWeixin =  contentView.findViewById(R.id.ll_weixin);
        LinearLayout llWeixinMoments =  contentView.findViewById(R.id.ll_weixinmoments);
        LinearLayout llKapian =  contentView.findViewById(R.id.ll_kapian);
        LinearLayout llGroup =  contentView.findViewById(R.id.ll_group);
        ImageView ivDialog =  contentView.findViewById(R.id.iv);

        // Only the two WeChat entries stay usable. The other two are INVISIBLE, so they keep their
        // space, while the image is GONE and takes none.
        llKapian.setVisibility(View.INVISIBLE);
        llGroup.setVisibility(View.INVISIBLE);
        ivDialog.setVisibility(View.GONE);

        // The popup is sized to the whole display, e.g. 1080 by 1920 pixels on a screen of that
        // size.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setAnimationStyle(R.style.dialog);
        // Focusable lets the back key dismiss the popup. Any dismissal runs the listener below
        // that restores the window alpha.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        llWeixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share dialog is opened first, then the popup is closed.
                showShare(title, Wechat.NAME);
                popupWindow.dismiss();
            }
        });
        llWeixinMoments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShare(title, WechatMoments.NAME);
                popupWindow.dismiss();
            }
        });

        // Registered before the popup is shown, so every dismissal resets the activity window to
        // full opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);

            }
        });
        // Dims the activity behind the popup to half opacity; the dismiss listener above undoes
        // this.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * platform is the single target to share to; when it is null, setPlatform is skipped.
     */
    protected void showShare(final String title, String platform) {
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setSite("智慧社区");
        //自定义分享渠道的回调监听
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("Wechat".equals(platform.getName())
                        || "WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(title);
                    paramsToShare.setText(title);
                    paramsToShare.setShareType(cn.sharesdk.framework.Platform.SHARE_TEXT);
                }
            }
        });
        // Opens the share UI over the adapter's activity.
        oks.show(activity);
    }
}
