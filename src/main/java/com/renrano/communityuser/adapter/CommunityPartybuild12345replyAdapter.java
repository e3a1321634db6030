/*
 * Binds reply entries to rows of lv_community_partybuild12345reply_item, each showing a speaker
 * label, a friendly-formatted time and the reply content. Rows are recycled through a ViewHolder
 * stored in the view's tag, and rows whose id is "-1" are collapsed. The speaker label depends on
 * replyType: "0" gets a fixed label, and any other value gets the community name stored in
 * CMApplication.preferences followed by a full-width colon.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.util.AbDateUtil;

import java.util.List;

public class CommunityPartybuild12345replyAdapter extends BaseAdapter {
	List<PartyBuildModels> dList;
	private int state;
	Activity activity;
	/**
	 * Overwritten on each getView call with the row being bound.
	 */
	PartyBuildModels dBean;
    private final static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    public CommunityPartybuild12345replyAdapter(List<PartyBuildModels> dList, Activity activity) {
		this.dList = dList;
		this.activity = activity;
	}
    public CommunityPartybuild12345replyAdapter(List<PartyBuildModels> dList, Activity activity,int state) {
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
			view = activity.getLayoutInflater().inflate(R.layout.lv_community_partybuild12345reply_item, null);
			viewHolder.ll = (LinearLayout) view.findViewById(R.id.ll);
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
			view.setTag(viewHolder);
		} else {viewHolder = (ViewHolder) view.getTag();}
		dBean = dList.get(i);
		viewHolder.tv_name.setTag(""+i);
        // Rows with id "-1" are hidden; all other rows are shown.
        if("-1".equals(dBean.getId())){
            viewHolder.ll.setVisibility(View.GONE);
        } else {
            viewHolder.ll.setVisibility(View.VISIBLE);
        }
		// Binding is guarded by the position tag set on tv_name just above.
		if((""+i).equals(viewHolder.tv_name.getTag())) {
            // Any replyType other than "0", including null, takes the community-name branch; the
            // trailing +"" leaves the string unchanged.
            viewHolder.tv_name.setText(("0".equals(dBean.getReplyType())? "我："  :CMApplication.preferences.getString("communityName")+"：")+"");
            // A null creation time shows an empty string instead of a formatted time.
            viewHolder.tv_time.setText(dBean.getCreateTime()!=null? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()):"");
            viewHolder.tv_remark.setText(dBean.getContent());
        }
		return view;
	}
    /**
     * Child views are looked up once per inflated row and reused through the view's tag.
     */
    public class ViewHolder {
        LinearLayout ll;
        TextView tv_name,tv_time;
        TextView tv_remark;
    }
}
