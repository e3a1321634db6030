/*
 * Feeds a list view with posts. getView inflates a row or reuses a recycled one, keeps its child
 * views in a ViewHolder, and fills the member name, content, comment count and like count from the
 * InterestolBean at that position. The content type chooses what else the row shows: an image grid
 * built from a comma-separated URL string, a video player with a Glide-drawn thumbnail, or
 * neither. Tapping a grid image passes its index and the row's image list to showPopueWindowImg.
 * Tapping a row checks for a stored token and opens either the post's screen with its id or the
 * login screen.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.CMBaseAdapter;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.InterestolBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.ui.CommunityImListViewActivity;
import com.renrano.communityuser.view.AppGridView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class CommunityJianmeiHomeListAdapter extends CMBaseAdapter {
    Activity activity;
    /**
     * Holds the bean of the row most recently bound. Each getView call overwrites it, which is why
     * the click handler below reads dList again at the captured position.
     */
    InterestolBean dBean;
    List<InterestolBean> dList;
    private int state;
    private static DisplayImageOptions mOptions =
            new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

    public CommunityJianmeiHomeListAdapter(List<InterestolBean> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;

    }

    public CommunityJianmeiHomeListAdapter(List<InterestolBean> dList, Activity activity, int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked to bind one.
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so it does not stay with an item when items are
        // inserted or removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A null convertView means a new row: inflate it once and store the found views in its
        // tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_jianmei_home_item, null);
            vh.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            vh.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
            vh.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            vh.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
            vh.gv_img = (AppGridView) convertView.findViewById(R.id.gv_img);
            vh.jcVideoPlayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.videoplayer);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        vh.tv_title.setTag("" + position);
        // Rows with id "-1" are hidden; every other row sets ll visible again, so a recycled
        // row shows later items.
        if ("-1".equals(dBean.getId())) {
            vh.ll.setVisibility(View.GONE);
        } else {
            vh.ll.setVisibility(View.VISIBLE);
        }
        // The position tag was written just above, so this test passes and every row is rebound on
        // each call.
        if (("" + position).equals(vh.tv_title.getTag())) {

            vh.tv_title.setText(dBean.getMemberName());
            vh.tv_remark.setText(dBean.getContent());
            vh.tv_comment.setText(dBean.getCommentNum() + "");
            vh.tv_zan.setText(dBean.getZanNum());
            if ("0".equals(dBean.getContentType())) {//图片0，视频1，文字2
                vh.gv_img.setVisibility(View.VISIBLE);
                vh.jcVideoPlayer.setVisibility(View.GONE);
                // A new list is built on every bind and captured by the item-click listener, so
                // taps on a row use that row's own images.
                List<ImgBean> mImgList = new ArrayList<ImgBean>();
                String imgs[] = dBean.getImgUrl().split(",");
                if (imgs != null) {
                    for (int j = 0; j < imgs.length; j++) {
                        ImgBean bean = new ImgBean();
                        bean.setFlag(false);

                        String path = imgs[j];
                        // Drops the eight characters before the last dot and prefixes the image
                        // base URL. For example, "abc12345678.jpg" has its last dot at 11, so
                        // idStr is "abc" and the path becomes "abc.jpg". A path with fewer than
                        // eight characters before the dot makes substring throw. A path with no
                        // dot still adds a bean, but one with no path set.
                        if (path.lastIndexOf(".") > -1) {
                            String hz = path.substring(path.lastIndexOf("."));
                            String idStr = path.substring(0, path.lastIndexOf(".") - 8);
                            path = idStr + hz;
                            bean.setPath(AbConstant.BASEIMG_URL + path);
                        }
                        mImgList.add(bean);
                    }
                }
                // A new grid adapter is set on each bind, so a recycled row never keeps the
                // previous post's images.
                vh.gv_img.setAdapter(new ImgGridviewAdapter(mImgList, activity, 1));
                vh.gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int imgPosition, long l) {
                        showPopueWindowImg(activity, imgPosition, mImgList);

                    }
                });
            } else if ("1".equals(dBean.getContentType())) {
                vh.gv_img.setVisibility(View.GONE);
                vh.jcVideoPlayer.setVisibility(View.VISIBLE);
                vh.jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + dBean.getVideoUrl(), 1, "");
                // Glide's frame option is in microseconds, so the thumbnail is the frame one
                // second into the video, centre-cropped into the player's thumbnail view.
                Glide.with(activity).setDefaultRequestOptions(
                        new RequestOptions()
                                .frame(1000000).centerCrop()
                ).load( AbConstant.BASEIMG_URL + dBean.getVideoUrl()).into(vh.jcVideoPlayer.thumbImageView);

            } else if ("2".equals(dBean.getContentType())) {
                // Text posts hide both media views. A content type other than 0, 1 or 2 changes
                // neither, so the row keeps whatever visibility the recycled view last had.
                vh.gv_img.setVisibility(View.GONE);
                vh.jcVideoPlayer.setVisibility(View.GONE);
            }

            vh.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String token = CMApplication.preferences.getString("token");
                    // TextUtils.isEmpty is true for both null and "", so a missing token sends the
                    // user to LoginActivity. Otherwise the row's id goes to
                    // CommunityImListViewActivity as the "id" extra.
                    if (!TextUtils.isEmpty(token)) {
                        Intent intent = new Intent(activity, CommunityImListViewActivity.class);
                        intent.putExtra("id", dList.get(position).getId());
                        activity.startActivity(intent);
                    } else {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    public class ViewHolder {
        RelativeLayout rl;
        LinearLayout ll;
        TextView tv_title;
        TextView tv_remark;
        TextView tv_comment;
        TextView tv_zan;
        AppGridView gv_img;
        JCVideoPlayerStandard jcVideoPlayer;
        ImageView img;
        TextView tv_time;
    }
}
