/*
 * Binds a list of VoteCandidatesModels to rows that each show an amount after a ¥ sign and a radio
 * button labelled with the candidate name. getView recycles rows through a ViewHolder kept in the
 * view tag. It sets each radio button's checked state from the item's isCandidate flag. No
 * listener is set here, so the check changes only when the list data changes and the rows are
 * bound again.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.VoteCandidatesModels;

import java.util.List;

public class CommunityJiaofeiListAdapter extends BaseAdapter {
    Activity activity;
    VoteCandidatesModels dBean;
    List<VoteCandidatesModels> dList;
    private int state;
    private static DisplayImageOptions mOptions =
            new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

    public CommunityJiaofeiListAdapter(List<VoteCandidatesModels> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;

    }

    public CommunityJiaofeiListAdapter(List<VoteCandidatesModels> dList, Activity activity, int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never called.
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // A new row is inflated once and its two views are cached in the tag for later reuse.
            vh = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_jiaofei_item, null);
            vh.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            vh.rb_name = (RadioButton) convertView.findViewById(R.id.rb_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        // The amount text is the candidate id after a ¥ sign, e.g. an id of 50 shows "¥50".
        vh.tv_money.setText("¥"+dBean.getVoteCandidateId());
        // The tag is set to the boxed position just before the test, so the Integer equals check
        // below passes for every row.
        vh.rb_name.setTag(position);
        if (vh.rb_name.getTag() != null&&!vh.rb_name.getTag().equals("")&&vh.rb_name.getTag().equals(position)) {
            vh.rb_name.setText(dBean.getVoteCandidateName());
            // Both branches set the state explicitly, because a recycled radio button would
            // otherwise keep the check from the row it showed last.
            if (dList.get(position).isCandidate() ) {
                vh.rb_name.setChecked(true);
            }else {
                vh.rb_name.setChecked(false);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tv_money;
        RadioButton rb_name;

    }
}
