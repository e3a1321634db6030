/*
 * Binds PartyBuildModels to rows of lv_community_partybuild_home_items, each with a title, a
 * thumbnail, the author shown as the source, and a friendly-formatted creation time. A row whose
 * id is "-1" is collapsed but still bound. Any other row is shown, which also resets a row
 * recycled from a hidden one. Tapping a row starts CommunityPartybuildViewActivity with that row's
 * id as the "id" extra.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityPartybuildViewActivity;
import com.renrano.communityuser.util.AbDateUtil;

import java.util.List;

public class CommunityPartybuildHomesListAdapter extends BaseAdapter {
	List<PartyBuildModels> dList;
	private int state;
	Activity activity;
	/**
	 * Overwritten on each getView call with the row being bound, so listeners do not read it.
	 */
	PartyBuildModels dBean;
    /**
     * Shared options: every thumbnail is cached in memory and on disk.
     */
    private final static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
	public CommunityPartybuildHomesListAdapter(List<PartyBuildModels> dList, Activity activity) {
		this.dList = dList;
		this.activity = activity;
	}
    public CommunityPartybuildHomesListAdapter(List<PartyBuildModels> dList, Activity activity,int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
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
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.lv_community_partybuild_home_items, null);
            viewHolder.ll = (LinearLayout) view.findViewById(R.id.ll);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_source = (TextView) view.findViewById(R.id.tv_source);
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
			view.setTag(viewHolder);
		} else {viewHolder = (ViewHolder) view.getTag();}
		dBean = dList.get(i);
        // getId() is dereferenced directly here, so each model's id must be non-null.
        if (dBean.getId().equals("-1")) {
            viewHolder.ll.setVisibility(View.GONE);
        } else {
            viewHolder.ll.setVisibility(View.VISIBLE);
        }
		viewHolder.tv_title.setTag(""+i);
		if((""+i).equals(viewHolder.tv_title.getTag())) {
			viewHolder.tv_title.setText(dBean.getTitle());
            // The image path is appended as-is to AbConstant.BASEIMG_URL and loaded through
            // ImageLoader with the shared caching options.
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL+dBean.getImgUrl(), viewHolder.img, mOptions);
			viewHolder.tv_source.setText(dBean.getAuthor());
            // A null creation time shows an empty string instead of a formatted time.
            viewHolder.tv_time.setText(dBean.getCreateTime()!=null? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()):"");
            // The listener is replaced on each bind and reads dList.get(i) when clicked, so a
            // recycled row opens its current item rather than whatever dBean holds at that moment.
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CommunityPartybuildViewActivity.class);
                    intent.putExtra("id", dList.get(i).getId());
                    activity.startActivity(intent);
                }
            });

        }
		return view;
	}
    /**
     * Child views are looked up once per inflated row and reused through the view's tag.
     */
    public class ViewHolder {
        LinearLayout ll;
        TextView tv_time,tv_title;
        TextView tv_source;
        ImageView img;
    }
}
