/*
 * Lists vote candidates with alternating row backgrounds, a 1-based row number, a vote count and a
 * radio button. Each button's checked state mirrors the candidate flag of its record. Tapping a
 * button changes those flags in the list, then calls notifyDataSetChanged, so every visible row is
 * rebound from the flags. With state 0, a tap clears all flags and sets only the tapped one,
 * giving single choice. Any other state toggles just the tapped record, allowing several picks.
 * The selection lives in the record objects of the list passed in.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.VoteCandidatesModels;

import java.util.List;

/**
 * 候选人列表
 */
public class CommunityActivityVoteListAdapter extends BaseAdapter {
    Activity activity;
    VoteCandidatesModels dBean;
    List<VoteCandidatesModels> dList;
    /**
     * 0 means single choice and any other value multiple choice. It stays 0 with the two-argument
     * constructor.
     */
    private int state;

    public CommunityActivityVoteListAdapter(List<VoteCandidatesModels> dList,
                                            Activity activity) {
        super();
        this.dList = dList;
        this.activity = activity;
    }

    public CommunityActivityVoteListAdapter(List<VoteCandidatesModels> dList,
                                            Activity activity, int state) {
        super();
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return dList != null ? dList.size() : 0;
    }


    public Object getItem(int position) {

        return dList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_activity_vote_item, null);
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.rb_btn = (RadioButton) convertView.findViewById(R.id.rb_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        // Even positions get the grey background and odd ones white, so rows 0, 1, 2 show grey,
        // white, grey.
        if (position % 2 == 0) {
            holder.rl.setBackgroundColor(activity.getResources().getColor(R.color.grey_F5F7F9));
        } else {
            holder.rl.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
        holder.tv_name.setText(dBean.getVoteCandidateName());
        holder.tv_number.setText(dBean.getVoteCandidateValue() + "票");
        // The shown number is 1-based: position 3 displays "4".
        holder.tv_num.setText((position + 1) + "");
        // Boxed as an Integer so that the equals(position) check below compares Integer to
        // Integer.
        holder.rb_btn.setTag((Integer) position);
        // A fresh listener replaces the one a reused button carried, so a tap always refers to
        // this row's position.
        holder.rb_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converting state to text and comparing with "0" matches only when state is 0.
                if ("0".equals(state + "")) {
                    // Clears every flag before setting the tapped one, so at most one record stays
                    // selected.
                    for (int i = 0; i < dList.size(); i++) {
                        dList.get(i).setCandidate(false);
                    }
                    dList.get(position).setCandidate(true);
                } else {
                    // Flips only the tapped record, so several records can be selected at once.
                    dList.get(position).setCandidate(!dList.get(position).isCandidate());
                }
                // Rebinding is also what can clear a button, since clicking a RadioButton only
                // ever checks it.
                notifyDataSetChanged();
            }
        });
        // The tag was just set to this position, so the checked state is set from the record's
        // flag on every bind. A reused button therefore never keeps another row's check.
        if (holder.rb_btn.getTag() != null && !holder.rb_btn.getTag().equals("") && holder.rb_btn.getTag().equals(position)) {
            if (dList.get(position).isCandidate()) {
                holder.rb_btn.setChecked(true);
            } else {
                holder.rb_btn.setChecked(false);
            }
        }
        return convertView;
    }

    /**
     * Child views found once per inflated row.
     */
    public class ViewHolder {
        RelativeLayout rl;
        TextView tv_name, tv_num, tv_number;
        RadioButton rb_btn;

    }

}
