/*
 * Lists the user's bound houses and lets the user withdraw a pending binding or change which house
 * is the default. getView fills each row from a HouseBean, picking the status icon and controls by
 * checkStatus and the default marker by oftenStatus. A withdraw tap opens a confirmation popup
 * whose OK button calls loadData(0, position); a radio button tap calls loadData(1, position).
 * loadData hands a LoadData task to ThreadWithProgressDialog: TaskMain sends the request and keeps
 * the raw reply, then OnTaskDone parses it, updates dList and refreshes the list.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.HouseBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.CommunityHouseItemActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.RotatingImageView;

import java.util.List;

import org.json.JSONObject;

public class CommunityHouseListAdapter extends BaseAdapter {
    List<HouseBean> dList;
    Activity activity;
    HouseBean dBean;
    /**
     * Replaced on each showPopueWindow call; the button listeners dismiss through this field, so
     * they act on the popup opened last.
     */
    PopupWindow popupWindow;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private int state;

    public CommunityHouseListAdapter(List<HouseBean> list,
                                     Activity activity) {
        this.dList = list;
        this.activity = activity;

    }
    public CommunityHouseListAdapter(List<HouseBean> list,
                                     Activity activity,int state) {
        this.dList = list;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means a new row: inflate it, look up every child once and store the holder
        // in the tag. A recycled row reuses its holder.
        if (view == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.lv_community_house_item, null);
            holder.ll =(LinearLayout)view.findViewById(R.id.ll);
            holder.ll_cz =(LinearLayout)view.findViewById(R.id.ll_cz);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_floor = (TextView) view.findViewById(R.id.tv_floor);
            holder.tv_del = (TextView) view.findViewById(R.id.tv_del);
            holder.tv_cz =(TextView)view.findViewById(R.id.tv_cz);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.img_head = (RotatingImageView) view.findViewById(R.id.img_head);
            holder.rb_btn = (RadioButton)view.findViewById(R.id.rb_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        dBean = dList.get(position);
        holder.tv_title.setTag(position + "");
        String tag = holder.tv_title.getTag() + "";
        if (tag.equals(position + "")) {
            holder.tv_title.setText(dBean.getPropertyName());
            holder.tv_floor.setText(dBean.getHouseName());
            // checkStatus "0" (pending) shows the pending icon and the withdraw button and hides
            // ll_cz; "1" does the reverse. Any other value changes none of these, so a recycled
            // row keeps its previous icon and visibility.
            if("0".equals(dBean.getCheckStatus())){
                holder.img.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_jxz_));
                holder.tv_del.setVisibility(View.VISIBLE);
                holder.ll_cz.setVisibility(View.GONE);
            }else if("1".equals(dBean.getCheckStatus())){
                holder.img.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_yrz_));
                holder.tv_del.setVisibility(View.GONE);
                holder.ll_cz.setVisibility(View.VISIBLE);
            }
            // The image URL is the base URL with the item's path appended; the image goes into the
            // rotating head view with the shared memory-and-disk cache options.
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL+ dBean.getImgUrl(),
                    holder.img_head, mOptions);

            // Withdrawing only asks for confirmation here; the delete request is sent from the
            // popup's OK button.
            holder.tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String s = "确定要撤回吗？";
                    showPopueWindow(s,position);

                }
            });
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CommunityHouseItemActivity.class);
                    // The house id is read from dList at click time using the position captured
                    // when the row was bound.
                    intent.putExtra("id",dList.get(position).getHouseId());
                    activity.startActivity(intent);
                }
            });
            // Only an oftenStatus of exactly "1" marks the row as default, showing tv_cz and
            // checking the radio button; every other value clears both. Both branches set both
            // views, so recycled rows never keep a stale marker.
            if("1".equals(dBean.getOftenStatus())){
                holder.tv_cz.setVisibility(View.VISIBLE);
                holder.rb_btn.setChecked(true);
            }else{
                holder.tv_cz.setVisibility(View.GONE);
                holder.rb_btn.setChecked(false);
            }
            // A click listener is used instead of a checked-change listener, so setChecked above
            // does not send a request; each tap sends a toggle, and the redraw after success
            // resets the button from oftenStatus.
            holder.rb_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData(1,position);
                }
            });

        }

        return view;
    }

    /**
     * states 0 withdraws (deletes) the binding and 1 toggles the default flag. Without a network
     * connection the code shows a toast and starts no task.
     */
    private void loadData(int states,int position) {
        if (AbAppUtil.isNetworkAvailable(activity)) {
            new ThreadWithProgressDialog().Run(activity,
                    new LoadData(states,position), "亲，正在努力加载...");
        } else {
            Toast.makeText(activity, "亲，请检查您的网络设置", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Carries one request: TaskMain fills json, and OnTaskDone must run afterwards to read it.
     * index is the row position captured when the tap happened.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String data;
        String json;
        int states;
        int index;

        public LoadData(int states, int position) {
            this.states = states;
            this.index = position;
        }

        @Override
        public boolean TaskMain() {
            // Delete sends the item's bindId. Toggle sends its houseId and the flipped status: "1"
            // becomes "0", and any other value becomes "1".
            if(states ==0){
                json = CMApplication.cRequest.deleteHouse(CMApplication.preferences.getString("token"),dList.get(index).getBindId());
            }else if(states ==1){
                json = CMApplication.cRequest.putHouseOften(CMApplication.preferences.getString("token"),dList.get(index).getHouseId(),
                        "1".equals(dList.get(index).getOftenStatus())?"0":"1");
            }

            // Returns true even when no reply arrived; a null or empty json is handled in
            // OnTaskDone.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {

                // A null or empty reply is reported to the user as a network problem.
                if (json != null && !json.equals("")) {
                    // optString returns an empty string for missing keys, so a reply without a
                    // code fails the success checks below and only the message toast is shown.
                    data = new JSONObject(json).optString("data");
                    String msg = new JSONObject(json).optString("message");
                    String code = new JSONObject(json).optString("code");
                    if(states == 0){
                        // "204" means the delete succeeded: the row at index is removed and the
                        // list redrawn, and every later row moves up one position.
                        if (code.equals("204")) {
                            Toast.makeText(activity,msg+"",Toast.LENGTH_SHORT).show();
                            dList.remove(index);
                            notifyDataSetChanged();
                        }else{
                            Toast.makeText(activity,msg+"",Toast.LENGTH_SHORT).show();
                        }
                    }else if(states ==1){
                        // "201" means the toggle succeeded. If the item was "0", every item is
                        // first reset to "0" and this one then flips to "1", so at most one stays
                        // default. For example, [1,0,0] with index 2 becomes [0,0,1]. If the item
                        // was "1", or any value other than "0", only it flips: "1" becomes "0" and
                        // anything else becomes "1".
                        if (code.equals("201")) {
                            if("0".equals(dList.get(index).getOftenStatus())){
                                for(HouseBean bean : dList){
                                    bean.setOftenStatus("0");
                                }
                                dList.get(index).setOftenStatus("1".equals(dList.get(index).getOftenStatus())?"0":"1");
                            }else{
                                dList.get(index).setOftenStatus("1".equals(dList.get(index).getOftenStatus())?"0":"1");
                            }
                            notifyDataSetChanged();
                        }else{
                            Toast.makeText(activity,msg+"",Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(activity, "亲，请检查您的网络设置", Toast.LENGTH_SHORT).show();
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
     * Builds a centred confirmation popup showing message s. OK sends the delete for position, and
     * cancel only closes the popup. The activity window is dimmed to 0.5 alpha while the popup is
     * open. Because the popup is focusable and outside-touchable, touching outside also closes it.
     */
    private void showPopueWindow(String s, final int position) {
        View view = View.inflate(activity, R.layout.dialog_popup_prompt, null);
        TextView popup_dialog_message = (TextView) view.findViewById(R.id.popup_dialog_message);
        TextView popup_dialog_button_cancel = (TextView) view.findViewById(R.id.popup_dialog_button_cancel);
        TextView popup_dialog_button_ok = (TextView) view.findViewById(R.id.popup_dialog_button_ok);
        popup_dialog_message.setText(s);
        popup_dialog_button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // loadData is called before dismiss, so the request starts even as the popup
                    // closes.
                    loadData(0,position);
                popupWindow.dismiss();
            }
        });
        popup_dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Restoring alpha in the dismiss listener covers every way of closing the popup (OK,
        // cancel or an outside touch), so the window is never left dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        // dim the window behind the popup
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    public class ViewHolder {
        LinearLayout ll;
        LinearLayout ll_cz;
        TextView tv_title;
        TextView tv_floor;
        TextView tv_type;
        TextView tv_cz;
        ImageView img;
        RadioButton rb_btn;
        TextView tv_del;
        RotatingImageView img_head;
    }
}
