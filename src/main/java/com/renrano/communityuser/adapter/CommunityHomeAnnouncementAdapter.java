/*
 * Supplies the rows for a LimitScrollerView, one row per AnnouncementModels item in the list
 * passed in. Each getView call inflates a new row, puts a type prefix on the title and wires a
 * click handler. The handler opens the notice detail screen when a login token is stored, and the
 * login screen when it is not. The list and activity are kept by reference, so changes the caller
 * makes to the list show up in later calls.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.AnnouncementModels;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.ui.CommunityNoticeViewActivity;
import com.renrano.communityuser.view.LimitScrollerView;

import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * Implements LimitScrollerView.LimitScrollAdapter rather than BaseAdapter, so the scroller asks
 * for rows by position only and passes in no recycled view.
 */
public class CommunityHomeAnnouncementAdapter implements LimitScrollerView.LimitScrollAdapter {
    List<AnnouncementModels> dList;
    Activity activity;
    /**
     * Holds the item bound most recently by getView and is overwritten on every call, which is why
     * the click handler reads from dList by position instead of from this field.
     */
    AnnouncementModels dBean;
    String id;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private int state;

    public CommunityHomeAnnouncementAdapter(List<AnnouncementModels> list,
                                            Activity activity) {
        this.dList = list;
        this.activity = activity;

    }
    public CommunityHomeAnnouncementAdapter(List<AnnouncementModels> list,
                                            Activity activity,int state) {
        this.dList = list;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the scroller shows nothing instead of throwing on
        // size().
        return dList != null ? dList.size() : 0;
    }

    @Override
    public View getView(final int position) {
        // With no recycled view to reuse, every call inflates a fresh row and builds a fresh
        // holder.
        ViewHolder holder = new ViewHolder();
        View view = activity.getLayoutInflater().inflate(
                R.layout.limit_scroller_home_item, null);

        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.iv = (ImageView) view.findViewById(R.id.iv);
        view.setTag(holder);

        dBean = dList.get(position);
        // The tag is written just before it is compared, so the guarded block runs on every call.
        holder.tv_name.setTag(position + "");
        String tag = holder.tv_name.getTag() + "";
        if (tag.equals(position + "")) {

            // Type "0" gets the platform-announcement prefix and "1" the community-announcement
            // prefix; any other value, null included, gets no prefix. For example, type "1" with
            // title "Water cut" shows the community prefix followed by "Water cut".
            holder.tv_name.setText(("0".equals(dBean.getAnnouncementType()) ?"平台公告：":"1".equals(dBean.getAnnouncementType())?"社区公告：":"") + dBean.getAnnouncementTitle());
            // The icon is hidden only for a null type, so an unrecognised type such as "2" still
            // shows it.
            holder.iv.setVisibility(dBean.getAnnouncementType()==null?View.GONE:View.VISIBLE);
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any non-empty stored token counts as logged in; an empty or missing token
                    // sends the user to LoginActivity.
                    if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
                        // The item is read at click time by the captured position, and a null
                        // announcement id makes the click do nothing.
                        if(dList.get(position).getAnnouncementId()!=null){
                            Intent intent = new Intent(activity, CommunityNoticeViewActivity.class);
                            intent.putExtra("id",dList.get(position).getAnnouncementId());
                            intent.putExtra("types", "1");
                            activity.startActivity(intent);
                        }
                    }else{
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }


                }
            });
        }

        return view;
    }

    public void setId(String id) {
        this.id = id;
    }

    public class ViewHolder {
        TextView tv_name;
        ImageView iv;
    }
}
