/*
 * Binds a list of InterestolBean posts into ListView rows. Each row shows the author or community,
 * a relative time, the text, comment and like counts, and either one image, a grid of up to three
 * images, a video player or no media. Taps on a row, the like button or the delete button lead to
 * login, a house prompt, a detail screen or a LoadData task that calls CMApplication.cRequest.
 * That task writes its result back into the shared dList in place and calls notifyDataSetChanged,
 * so the list the caller passed in is mutated and must be the same instance the ListView shows.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.CMBaseAdapter;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.InterestolBean;
import com.renrano.communityuser.fragment.ImItemFragment;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.utils.NToast;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.CommunityHouseActivity;
import com.renrano.communityuser.ui.CommunityImListViewActivity;
import com.renrano.communityuser.ui.CommunityMeImListActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class CommunityInterestolListAdapter extends CMBaseAdapter {

    /**
     * The caller's list, read and mutated in place; getCount treats null as empty, but getItem and
     * getView assume it is non-null.
     */
    List<InterestolBean> dList;
    /**
     * Scratch reference to the row currently being bound; getView overwrites it on every call, so
     * click listeners read dList.get(position) instead of this field.
     */
    InterestolBean dBean;
    Activity activity;
    /**
     * Shared by all instances: images are cached both in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).build();
    /**
     * Hold the currently shown house prompt and delete confirmation so that their own button
     * listeners can dismiss them.
     */
    PopupWindow popupWindow,popupWindow2;
     /**
      * Copied into ImItemFragment.id1 when a row opens its detail screen; stays empty when the
      * two-argument constructor is used.
      */
     String id = "";
    /**
     * When 2, the delete button is hidden; the two-argument constructor leaves it at 0, so delete
     * is shown.
     */
    private int state;

    public CommunityInterestolListAdapter(List<InterestolBean> dBeanBeanList, Activity activity) {
        this.dList = dBeanBeanList;
        this.activity = activity;
    }

    public CommunityInterestolListAdapter(List<InterestolBean> dBeanBeanList, Activity activity, int state, String id) {
        this.dList = dBeanBeanList;
        this.activity = activity;
        this.state = state;
        this.id=id;
    }

    @Override
    public int getCount() {
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return dList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated only when no recycled view is offered; the holder kept in the view's tag
            // avoids repeated findViewById calls on reuse.
            view = activity.getLayoutInflater().inflate(R.layout.lv_community_interestol_item, null);
            holder.ll = (LinearLayout) view.findViewById(R.id.ll);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            holder.ll_zan = (LinearLayout) view.findViewById(R.id.ll_zan);
            holder.ll_del= (LinearLayout) view.findViewById(R.id.ll_del);
            holder.tv_zan = (TextView) view.findViewById(R.id.tv_zan);
            holder.iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
            holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
            holder.gv_img = (AppGridView) view.findViewById(R.id.gv_img);
            holder.layout2 = (RCRelativeLayout) view.findViewById(R.id.rc_layout2);
            holder.jcVideoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
            holder.layout = (RCRelativeLayout) view.findViewById(R.id.rc_layout);
            holder.ivImg = (ImageView) view.findViewById(R.id.iv_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        dBean = dList.get(position);

        holder.tv_name.setTag("" + position);
        // Rows with id "-1" are hidden. Every other row is set visible again, so a recycled view
        // does not stay hidden.
        if ("-1".equals(dBean.getId())) {
            holder.ll.setVisibility(View.GONE);
        } else {
            holder.ll.setVisibility(View.VISIBLE);
        }
        if (("" + position).equals(holder.tv_name.getTag())) {
            holder.tv_time.setText(dBean.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()) : "");
            holder.tv_remark.setText(dBean.getContent());
            holder.tv_comment.setText("" + dBean.getCommentNum());
            holder.tv_zan.setText("" + dBean.getZanNum());
            if ("0".equals((dBean.getDynamicFrom()))) {
                holder.tv_name.setText(dBean.getMemberName());
                holder.iv_head.setImageDrawable(activity.getResources().getDrawable(R.mipmap.img_nothing));
                ImageLoader.getInstance().displayImage((AbConstant.BASEIMG_URL + dBean.getMemberImgUrl()), holder.iv_head, mOptions);
            } else {
                holder.tv_name.setText(dBean.getCommunityName());
                ImageLoader.getInstance().displayImage("", holder.iv_head, mOptions);
                holder.iv_head.setImageDrawable(activity.getResources().getDrawable(R.mipmap.img_sq));
            }

            // Content type "0" means images: every media view is hidden first, then either the
            // single-image frame or the grid is shown, depending on how many comma-separated URLs
            // imgUrl holds.
            if ("0".equals(dBean.getContentType())) {
                holder.jcVideoPlayer.setVisibility(View.GONE);
                holder.layout.setVisibility(View.GONE);
                holder.layout2.setVisibility(View.GONE);
                holder.gv_img.setVisibility(View.GONE);
                String[] ss = dBean.getImgUrl().split(",");
                if (ss != null) {
                    // A value with no comma splits to one element, so this branch also covers a
                    // single URL.
                    if (ss.length == 1) {
                        final List<ImgBean> mImgList1 = new ArrayList<ImgBean>();
                        holder.layout.setVisibility(View.VISIBLE);
                        holder.gv_img.setVisibility(View.GONE);
                        ImgBean imgBean = new ImgBean();
                        imgBean.setFlag(false);
                        // The stored name is shortened by removing the eight characters just
                        // before the last dot and keeping the extension, e.g. "pic/a12345678.jpg"
                        // becomes "pic/a.jpg". If the last dot is missing or at index 0, nothing
                        // is loaded and mImgList1 stays empty.
                        if (dBean.getImgUrl().lastIndexOf(".") > 0) {
                            String s = dBean.getImgUrl().substring(
                                    dBean.getImgUrl().lastIndexOf("."));
                            String s1 = dBean.getImgUrl().substring(0,
                                    dBean.getImgUrl().lastIndexOf(".") - 8)
                                    + s;
                            imgBean.setPath(AbConstant.BASEIMG_URL + s1);
                            mImgList1.add(imgBean);
                            ImageLoader.getInstance().displayImage((AbConstant.BASEIMG_URL + s1), holder.ivImg,mOptions);
                        }
                        // Opens the image viewer at index 0 with the one-image list built above.
                        holder.ivImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPopueWindowImg(activity, 0, mImgList1);
                            }
                        });

                        holder.layout.setRadius(20);
                    } else {
                        final List<ImgBean> mImgList = new ArrayList<ImgBean>();
                        holder.layout.setVisibility(View.GONE);
                        holder.gv_img.setVisibility(View.VISIBLE);

                        // Only the first three URLs (j = 0, 1, 2) become grid items and the rest
                        // are ignored; an entry without a dot still adds an ImgBean, just with no
                        // path set.
                        for (int j = 0; j < ss.length; j++) {
                            if (j <= 2) {
                                ImgBean imgBean = new ImgBean();
                                imgBean.setFlag(false);
                                if (ss[j].lastIndexOf(".") > -1) {
                                    String s = ss[j].substring(
                                            ss[j].lastIndexOf("."));
                                    String s1 = ss[j].substring(0,
                                            ss[j].lastIndexOf(".") - 8) + s;
                                    imgBean.setPath(AbConstant.BASEIMG_URL + s1);
                                }
                                mImgList.add(imgBean);
                            }

                        }
                        holder.gv_img.setAdapter(new ImgCircleGridviewAdapter(mImgList, activity, 1));
                        holder.gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // This position is the tapped grid cell, shadowing the row
                                // position, so the viewer opens on that image.
                                showPopueWindowImg(activity, position, mImgList);
                            }
                        });
                    }
                }
            } else if ("1".equals(dBean.getContentType())) {
                holder.layout.setVisibility(View.GONE);
                holder.layout2.setVisibility(View.VISIBLE);
                holder.gv_img.setVisibility(View.GONE);
                holder.layout2.setRadius(20);
                holder.jcVideoPlayer.setVisibility(View.VISIBLE);
                holder.jcVideoPlayer.setUp((AbConstant.BASEIMG_URL + dBean.getVideoUrl()), 1, "");
                // RequestOptions.frame takes microseconds, so the thumbnail is the frame one
                // second into the video, center-cropped.
                Glide.with(activity)
                        .setDefaultRequestOptions(
                                new RequestOptions()
                                        .frame(1000000)
                                        .centerCrop()
                        )
                        .load(AbConstant.BASEIMG_URL + dBean.getVideoUrl())
                        .into(holder.jcVideoPlayer.thumbImageView);
            } else if ("2".equals(dBean.getContentType())) {
                holder.jcVideoPlayer.setVisibility(View.GONE);
                holder.layout.setVisibility(View.GONE);
                holder.layout2.setVisibility(View.GONE);
                holder.gv_img.setVisibility(View.GONE);
            }
            // Only the string "false" or null counts as not liked; any other value shows the liked
            // icon and the red count.
            if ("false".equals(dBean.getAlreadyZan()) || dBean.getAlreadyZan() == null) {
                holder.iv_zan.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_zan));
                holder.tv_zan.setTextColor(activity.getResources().getColor(R.color.grey_999999));
            } else {
                holder.iv_zan.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_xin));
                holder.tv_zan.setTextColor(activity.getResources().getColor(R.color.red_DE256A));
            }
            if(state==2){
                holder.ll_del.setVisibility(View.GONE);
            }else{
                holder.ll_del.setVisibility(View.VISIBLE);
                // Each bind registers a new listener carrying this row's position, which becomes
                // the list index of the delete request.
                holder.ll_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopueWindowDel(position);
                    }
                });
            }
            holder.ll_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row from dList at click time rather than dBean, so the current
                    // like state picks between adding (0) and removing (1) the like.
                    if ("false".equals(dList.get(position).getAlreadyZan()) || dList.get(position).getAlreadyZan() == null) {
                        loadData(position, 0);
                    } else {
                        loadData(position, 1);
                    }
                }
            });
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a stored token the user is sent to login; with one, the "house" flag
                    // decides between opening the detail screen and showing the house prompt.
                    if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
                        if(CMApplication.preferences.getBoolean("house")){
                            // These static fields on other classes are written before the detail
                            // screen starts, recording the row index and this adapter's id.
                            MainActivity.item=1;
                            ImItemFragment.nochange = 2;
                            ImItemFragment.mindex=position;
                            ImItemFragment.id1=id;
                            Intent intent=new Intent(activity, CommunityImListViewActivity.class);
                            // The detail screen receives the post id under the "id" extra.
                            intent.putExtra("id",dList.get(position).getId());
                            activity.startActivity(intent);
                        }else{
                            showPopueWindowHouse();
                        }

                    }else{
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }


                }
            });
        }
        return view;
    }


    public class ViewHolder {
        LinearLayout ll;
        TextView tv_title, tv_remark, tv_comment, tv_zan, tv_time, tv_name;
        ImageView iv_head, iv_zan;
        LinearLayout ll_zan,ll_del;
        AppGridView gv_img;
        JCVideoPlayerStandard jcVideoPlayer;
        RCRelativeLayout layout, layout2;
        ImageView ivImg;
    }

    /**
     * Lets a caller write a new like count and like state for one row and redraw; postion must be
     * a valid index in dList.
     */
    public void change(int postion, String zanNum, String alreadyZan) {
        dList.get(postion).setZanNum(zanNum);
        dList.get(postion).setAlreadyZan(alreadyZan);
        notifyDataSetChanged();
    }

    /**
     * Saves the "house" flag as false before showing, so later row taps keep showing this prompt
     * until the flag is saved as true again.
     */
    private void showPopueWindowHouse() {
        CMApplication.preferences.saveBoolean("house", false);
        View contentView = View.inflate(activity,
                R.layout.dialog_house, null);
        RelativeLayout goBut = (RelativeLayout) contentView.findViewById(R.id.rl_go);
        ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The popup is sized to the full display width and height taken from the display metrics.
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        goBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                activity.startActivity(new Intent(activity, CommunityHouseActivity.class));
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // However the popup closes, this restores full window alpha, undoing the 0.5 dim applied
        // just before it is shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        // Shown centered, shifted 50 pixels down.
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 50);
    }
    /**
     * Request task handed to ThreadWithProgressDialog: TaskMain issues the call and OnTaskDone
     * applies the response to dList. Operation 0 adds a like, 1 removes it and 2 deletes the post
     * at index.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        int operation;
        String json;
        int index;
        String data;

        public LoadData(int index, int operation) {
            this.index = index;
            this.operation = operation;
        }

        @Override
        public boolean TaskMain() {
            // Any other operation value leaves json null, so the JSON parse in OnTaskDone throws
            // and is caught there.
            if (operation == 0) {
                json = CMApplication.cRequest.postZan(CMApplication.preferences.getString("token"),
                        CMApplication.preferences.getString("communityId"), dList.get(index).getId());
            } else if (operation == 1) {
                json = CMApplication.cRequest.deleteZan(CMApplication.preferences.getString("token"),
                        CMApplication.preferences.getString("communityId"), dList.get(index).getId());
            } else if (operation == 2) {
                json = CMApplication.cRequest.delMimeInterestOnline(
                        CMApplication.preferences.getString("token"),
                        dList.get(index).getId());
            }
            // Returns true whatever the response; success is judged only in OnTaskDone.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                String message = new JSONObject(json).optString("message");
                String code = new JSONObject(json).optString("code");
                data = new JSONObject(json).optString("data");
                // Codes "204" and "201" are treated as success; any other code only shows the
                // server message.
                if (code.equals("204") || code.equals("201")) {
                    NToast.shortToast(activity, message);
                    if (operation == 0) {
                        // The count is kept as a string: "5" becomes "6", and null becomes "1". A
                        // non-numeric count throws before setAlreadyZan, so the like state is left
                        // unchanged after the toast.
                        dList.get(index).setZanNum(dList.get(index).getZanNum() != null ? ("" + (Integer.parseInt(dList.get(index).getZanNum()) + 1)) : "1");
                        dList.get(index).setAlreadyZan("true");
                        notifyDataSetChanged();
                    } else if (operation == 1) {
                        // Mirrors the like case: "5" becomes "4", and null becomes "0".
                        dList.get(index).setZanNum(dList.get(index).getZanNum() != null ? ("" + (Integer.parseInt(dList.get(index).getZanNum()) - 1)) : "0");
                        dList.get(index).setAlreadyZan("false");
                        notifyDataSetChanged();
                    }else if(operation == 2) {
                        // Removal of the row is left to CommunityMeImListActivity.del with the
                        // same index; this adapter does not remove it from dList itself.
                        CommunityMeImListActivity.del(index);
                    }
                } else {
                    NToast.shortToast(activity, message);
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
     * Checks connectivity first; with no network only a toast appears and no task is started.
     */
    private void loadData(int index, int operation) {
        if (AbAppUtil.isNetworkAvailable(activity)) {
            new ThreadWithProgressDialog().Run(activity, new LoadData(index, operation), "亲，正在努力加载...");
        } else {
            NToast.shortToast(activity, "亲，请检查您的网络设置");
        }
    }
    /**
     * Confirmation popup for deleting the row at position; OK dismisses it first and then starts
     * operation 2 with that index.
     */
    private void showPopueWindowDel(final int position) {
        View contentView = View.inflate(activity,
                R.layout.dialog_popup_del, null);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.popup_dialog_button_cancel);
        TextView tv_ok = (TextView) contentView.findViewById(R.id.popup_dialog_button_ok);
        popupWindow2 = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow2.setAnimationStyle(R.style.dialog);
        popupWindow2.setFocusable(true);
        popupWindow2.setOutsideTouchable(true);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow2.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow2.dismiss();
                loadData(position, 2);
            }
        });

        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        // Dims the window to half alpha while the popup is open; the dismiss listener restores it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popupWindow2.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

}
