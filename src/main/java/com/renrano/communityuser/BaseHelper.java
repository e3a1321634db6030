/*
 * Static helpers behind both activity bases. missingPermissions and allGranted carry the
 * permission check. show() is the common way to open popups: a full-screen window over a dimmed
 * activity, with the dim removed on dismiss. showHouse, showShareSheet and showGroups all build
 * their layouts on show(). The share sheet leads either to share(), which passes the content to
 * ShareSDK, or to showGroups, which sends the same content as an IM ShareMessage to a group read
 * from the saved imBeanJson list.
 */
package com.renrano.communityuser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.adapter.CommunityGroupShareItemPopupWindowAdapter;
import com.renrano.communityuser.bean.ImBean;
import com.renrano.communityuser.im.message.ShareMessage;
import com.renrano.communityuser.ui.CommunityHouseActivity;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * What BaseActivity and BaseAppCompatActivity both offer: the permission request, the house popup,
 * the share sheet, the IM group picker and the ShareSDK share.
 */
final class BaseHelper {

    private BaseHelper() {
    }

    /**
     * Collects the entries of permissions that are not yet granted, keeping their order. On API
     * levels below 23 permissions are granted at install, so the list stays empty.
     */
    static List<String> missingPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing;
    }

    static boolean allGranted(int[] grantResults) {
        // Returns true for an empty array, since no entry is refused.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens a full-screen popup over a dimmed window, restoring the window when it is dismissed. */
    private static PopupWindow show(final Activity activity, View menuView) {
        // The popup takes the full display size in pixels, so the dimmed activity shows only
        // through the popup's own transparent parts.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        PopupWindow popupWindow = new PopupWindow(menuView, width, height);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The listener is set before the window is dimmed, so every way of closing the popup
        // (button, outside touch, back key) restores full alpha.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Half alpha dims the whole activity window behind the popup.
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(menuView, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    /** "No bound house" popup, shown when the server answers 403. */
    static void showHouse(final Activity activity) {
        // The "house" flag is cleared before the popup appears, whatever the user then picks.
        CMApplication.preferences.saveBoolean("house", false);
        View menuView = View.inflate(activity, R.layout.dialog_house, null);
        final PopupWindow popupWindow = show(activity, menuView);
        menuView.findViewById(R.id.rl_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the window alpha before the house screen opens.
                popupWindow.dismiss();
                activity.startActivity(new Intent(activity, CommunityHouseActivity.class));
            }
        });
        menuView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /** The share sheet: WeChat, moments, the card image and the IM groups. */
    static void showShareSheet(final Activity activity, final String id, final String title, final String url, final String text,
                               final String imgUrl, String cardImgUrl, final int shareType) {
        View contentView = View.inflate(activity, R.layout.dialog_share, null);
        LinearLayout llWeixin = (LinearLayout) contentView.findViewById(R.id.ll_weixin);
        LinearLayout llWeixinMoments = (LinearLayout) contentView.findViewById(R.id.ll_weixinmoments);
        LinearLayout llKapian = (LinearLayout) contentView.findViewById(R.id.ll_kapian);
        LinearLayout llGroup = (LinearLayout) contentView.findViewById(R.id.ll_group);
        final ImageView iv = (ImageView) contentView.findViewById(R.id.iv);
        // The card image starts hidden but is loaded at once, so it is ready when the card row
        // toggles it.
        iv.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(cardImgUrl, iv);
        final PopupWindow popupWindow = show(activity, contentView);
        llWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A named platform makes share() skip the platform list and go straight to WeChat.
                share(activity, title, url, text, imgUrl, Wechat.NAME);
                popupWindow.dismiss();
            }
        });
        llWeixinMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(activity, title, url, text, imgUrl, WechatMoments.NAME);
                popupWindow.dismiss();
            }
        });
        llKapian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card row only toggles the image in place and keeps the sheet open.
                iv.setVisibility(iv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        llGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed first so its listener restores the alpha before
                // showGroups dims the window again for the group list.
                popupWindow.dismiss();
                showGroups(activity, id, title, url, text, imgUrl, shareType);
            }
        });
    }

    /** Lists the member's IM groups; a tap sends the share card to that group. */
    static void showGroups(final Activity activity, final String id, final String title, final String url, final String text,
                           final String imgUrl, final int shareType) {
        // Starts empty, so an empty saved string gives an empty list instead of a parse.
        List<ImBean> groups = new ArrayList<>();
        String json = CMApplication.preferences.getString("imBeanJson");
        if (!"".equals(json)) {
            // The same imBeanJson list that CMApplication.countUnread updates with unread counts.
            groups = new Gson().fromJson(json, new TypeToken<List<ImBean>>() {}.getType());
        }
        final List<ImBean> list = groups;
        View contentView = View.inflate(activity, R.layout.dialog_groups_share, null);
        ListView lv = (ListView) contentView.findViewById(R.id.lv);
        lv.setAdapter(new CommunityGroupShareItemPopupWindowAdapter(list, activity));
        final PopupWindow popupWindow = show(activity, contentView);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // shareType travels as text in the message, e.g. 2 becomes "2".
                ShareMessage message = new ShareMessage(id, title, url, text, imgUrl, shareType + "");
                // The group id comes from the tapped row of the same list the adapter shows; the
                // send and media callbacks are all null.
                RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, list.get(position).getGroupId(), message, null, null, null);
                // The toast follows the send call directly instead of waiting for any callback.
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /** ShareSDK's one-key share; a null platform lets the user choose. */
    static void share(Activity activity, String title, String url, String text, String imgUrl, String platform) {
        // A fresh OnekeyShare for each share, so no settings carry over from an earlier share.
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        // The same url serves as both the title link and the content link.
        oks.setTitleUrl(url);
        oks.setText(text);
        oks.setImageUrl(imgUrl);
        oks.setUrl(url);
        oks.setSite("智慧社区");
        oks.show(activity);
    }
}
