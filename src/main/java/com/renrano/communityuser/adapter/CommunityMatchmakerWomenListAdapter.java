/*
 * Builds rows for a list of matchmakers from MatchmakerModels. getView reuses rows through a
 * ViewHolder kept in the view tag. It then writes the name, avatar, a type badge and several
 * counts, guarding each nullable count so "null" is never printed. Up to four thumbnail slots show
 * the matchmaker's resource photos, each loaded by Universal Image Loader with one shared
 * memory-and-disk cache setting. Both the whole row and its tv_ck view open
 * CommunityMatchmakerWomenViewActivity with the item's id, which is read from dList when clicked.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.MatchmakerModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityMatchmakerWomenViewActivity;
import com.renrano.communityuser.view.RoundImageView;

import java.util.List;

public class CommunityMatchmakerWomenListAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Last bound item. Each getView call overwrites it, which is why the click listeners read
     * dList again at the captured position.
     */
    MatchmakerModels dBean;
    List<MatchmakerModels> dList;
    private int state;
    /**
     * Shared by every instance; the avatar and all four thumbnails are cached in memory and on
     * disk.
     */
    private static DisplayImageOptions mOptions =
            new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

    public CommunityMatchmakerWomenListAdapter(List<MatchmakerModels> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;

    }

    public CommunityMatchmakerWomenListAdapter(List<MatchmakerModels> dList, Activity activity, int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not called.
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row id is the position, not an id taken from the item.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A new row is inflated once and its views are cached in the tag, so recycled rows skip
        // every findViewById call.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_matchmakerwomen_item, null);
            vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            vh.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            vh.tv_dizhi = (TextView) convertView.findViewById(R.id.tv_dizhi);
            vh.tv_fanwei = (TextView) convertView.findViewById(R.id.tv_fanwei);
            vh.tv_aiqing = (TextView) convertView.findViewById(R.id.tv_aiqing);
            vh.tv_number_people = (TextView) convertView.findViewById(R.id.tv_number_people);
            vh.tv_ck = (TextView) convertView.findViewById(R.id.tv_ck);
            vh.img = (RoundImageView) convertView.findViewById(R.id.img);
            vh.img1 = (RoundImageView) convertView.findViewById(R.id.img1);
            vh.img2 = (RoundImageView) convertView.findViewById(R.id.img2);
            vh.img3 = (RoundImageView) convertView.findViewById(R.id.img3);
            vh.img4 = (RoundImageView) convertView.findViewById(R.id.img4);
            vh.rl_people = (RelativeLayout) convertView.findViewById(R.id.rl_people);
            vh.fl1 = (FrameLayout) convertView.findViewById(R.id.fl1);
            vh.fl2 = (FrameLayout) convertView.findViewById(R.id.fl2);
            vh.fl3 = (FrameLayout) convertView.findViewById(R.id.fl3);
            vh.fl4 = (FrameLayout) convertView.findViewById(R.id.fl4);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        vh.tv_title.setTag("" + position);
        // The tag was written just above, so this test passes and each visible row is fully
        // rebound.
        if (("" + position).equals(vh.tv_title.getTag())) {
            vh.tv_title.setText(dBean.getName());
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), vh.img, mOptions);
            // Type "0" shows the individual label, here and on the next line with the bg_ff487e_1
            // background. Any other type, null included, shows the agency label with bg_14abdd_1.
            vh.tv_type.setText("0".equals(dBean.getType()) ? "个体红娘" : "机构红娘");
            vh.tv_type.setBackgroundResource("0".equals(dBean.getType()) ? R.drawable.bg_ff487e_1 : R.drawable.bg_14abdd_1);
            // Each count is guarded for null, so a missing value leaves a gap instead of "null".
            // For example, workYear 5 gives "从事红娘牵线5年", and null gives "从事红娘牵线年".
            vh.tv_content.setText("从事红娘牵线" + (dBean.getWorkYear() == null ? "" : dBean.getWorkYear()) + "年");
            vh.tv_dizhi.setText("位置：" + (dBean.getCommunityName() == null ? "" : dBean.getCommunityName()));
            vh.tv_fanwei.setText("范围：" + (dBean.getServiceScope() == null ? "" : dBean.getServiceScope()));
            vh.tv_aiqing.setText("已经促成" + (dBean.getHandInHandNum() == null ? "" : dBean.getHandInHandNum()) + "对新人");
            vh.tv_number_people.setText("单身青年" + (dBean.getResourceNum() == null ? "" : dBean.getResourceNum()) + "位");
            List<String> resourceImgUrls = dBean.getResourceImgUrls();
            // All four slots are hidden first and the loop then shows one slot per URL, so a
            // recycled row that once had four photos keeps no stale slots. For example, two URLs
            // leave fl1 and fl2 visible and fl3 and fl4 gone.
            if (resourceImgUrls != null && resourceImgUrls.size() > 0) {
                vh.rl_people.setVisibility(View.VISIBLE);
                vh.fl1.setVisibility(View.GONE);
                vh.fl2.setVisibility(View.GONE);
                vh.fl3.setVisibility(View.GONE);
                vh.fl4.setVisibility(View.GONE);
                // Only indices 0 to 3 have a branch, so any URL after the fourth is skipped.
                for (int i = 0; i < resourceImgUrls.size(); i++) {
                    if (i == 0) {
                        vh.fl1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + resourceImgUrls.get(i), vh.img1, mOptions);
                    } else if (i == 1) {
                        vh.fl2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + resourceImgUrls.get(i), vh.img2, mOptions);
                    } else if (i == 2) {
                        vh.fl3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + resourceImgUrls.get(i), vh.img3, mOptions);
                    } else if (i == 3) {
                        vh.fl4.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + resourceImgUrls.get(i), vh.img4, mOptions);
                    }
                }
            } else {
                // With a null or empty URL list, the whole photo strip and all four slots are
                // hidden.
                vh.rl_people.setVisibility(View.GONE);
                vh.fl1.setVisibility(View.GONE);
                vh.fl2.setVisibility(View.GONE);
                vh.fl3.setVisibility(View.GONE);
                vh.fl4.setVisibility(View.GONE);
            }
            // Both listeners are replaced on each bind and capture the final position. They read
            // the id from dList when clicked rather than from dBean, which later binds overwrite.
            vh.tv_ck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CommunityMatchmakerWomenViewActivity.class);
                    intent.putExtra("id", dList.get(position).getId());
                    activity.startActivity(intent);
                }
            });
            vh.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CommunityMatchmakerWomenViewActivity.class);
                    intent.putExtra("id", dList.get(position).getId());
                    activity.startActivity(intent);
                }
            });

        }
        return convertView;
    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    public class ViewHolder {
        LinearLayout ll;
        TextView tv_title;
        TextView tv_type;
        TextView tv_content;
        TextView tv_number;
        TextView tv_dizhi;
        TextView tv_fanwei;
        TextView tv_aiqing;
        TextView tv_number_people;
        TextView tv_ck;
        RoundImageView img;
        RoundImageView img1;
        RoundImageView img2;
        RoundImageView img3;
        RoundImageView img4;
        RelativeLayout rl_people;
        FrameLayout fl1;
        FrameLayout fl2;
        FrameLayout fl3;
        FrameLayout fl4;
    }
}
