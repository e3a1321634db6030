/*
 * Binds a list of published posts to list rows showing the text, the publish time and one
 * thumbnail. getView reuses row views through a ViewHolder kept as the view tag, and on every bind
 * it resets the image and the play-mark visibility, so recycled rows show only the current item.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.IntelligenceInfoModels;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

public class CommunityMeReporterListAdapter extends BaseAdapter {
    List<IntelligenceInfoModels> dList;
    Activity activity;
    IntelligenceInfoModels dBean;
    /**
     * Static and shared by all instances; images are cached in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private int state;

    public CommunityMeReporterListAdapter(List<IntelligenceInfoModels> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;
    }

    public CommunityMeReporterListAdapter(List<IntelligenceInfoModels> dList, Activity activity,int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }
    @Override
    public int getCount() {
        // A null list gives an empty adapter rather than an exception here.
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return dList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Only a new row is inflated; recycled rows take their holder from the tag.
            view = activity.getLayoutInflater().inflate(R.layout.lv_community_me_reporter_item, null);
            viewHolder.ll = (LinearLayout) view.findViewById(R.id.ll);
            viewHolder.layout = (RCRelativeLayout) view.findViewById(R.id.rc_layout);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.v = view.findViewById(R.id.v);
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.img_type = (ImageView) view.findViewById(R.id.img_type);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A video shows its cover and the play mark; otherwise the first picture, if any.
        dBean = dList.get(position);
        viewHolder.tv_title.setText(dBean.getWordContent());
        viewHolder.tv_time.setText(dBean.getPublishTime());
        IntelligenceInfoModels video = dBean.getVideoContent();
        // A post counts as a video only when its video object has a non-empty url; a video with a
        // cover but no url falls back to the pictures.
        boolean isVideo = video != null && !TextUtils.isEmpty(video.getUrl());
        String img = "";
        if (isVideo) {
            img = video.getCover();
        } else if (dBean.getImgContent() != null && dBean.getImgContent().size() > 0) {
            img = dBean.getImgContent().get(0).getUrl();
        }
        // Called on every bind, so a recycled row's old image is replaced.
        ImageLoader.getInstance().displayImage(img, viewHolder.img, mOptions);
        // Set both ways each time, so a reused view does not keep the play mark from a video row.
        viewHolder.img_type.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Kept as the row view's tag so child lookups happen once per inflated view.
     */
    public class ViewHolder {
        LinearLayout ll;
        RCRelativeLayout layout;
        TextView tv_title;
        TextView tv_time;
        View v;
        ImageView img;
        ImageView img_type;
    }
}
