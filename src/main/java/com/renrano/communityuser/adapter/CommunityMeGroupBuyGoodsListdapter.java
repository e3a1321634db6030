/*
 * Binds a list of group-buy orders to list rows whose layout depends on one adapter-wide state
 * value. State 0 shows a one-hour payment countdown, state 1 shows the second panel, and any other
 * value shows the third panel with the contact phone. getView reuses row views through a
 * ViewHolder kept as the view tag, fills in the text and goods image, and wires buttons that open
 * the order detail, group and payment screens with the row's data. Each countdown it starts is
 * stored in countDownMap, so cancelAllTimers can stop them all when the host screen ends.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityGroupBuyOrderViewActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyPayActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyPinOrderActivity;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.RoundImageView;

import java.util.Date;
import java.util.List;

public class CommunityMeGroupBuyGoodsListdapter extends BaseAdapter {
    /**
     * Backing list, read while binding and again by position when a tap happens; getCount treats
     * null as empty, but getItem and getView index into it directly.
     */
    List<GroupBuyGoodsModels> dList;
    Activity activity;
    /**
     * Holds the row bound most recently and is overwritten on every getView call, so the click
     * handlers read dList by position instead of using it.
     */
    GroupBuyGoodsModels dBean;
    /**
     * Fixed for the adapter's lifetime: it selects which of rl1, rl2 and rl3 is shown, the status
     * label and its colour, and whether tapping a row opens the order details.
     */
    private int state;
    /**
     * Static, so every instance shares it; images are cached in memory and on disk, so scrolling
     * back to a row does not fetch them again.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Keyed by the hash of a row's hour TextView, so each row view has one entry and rebinding
     * that view replaces its earlier timer.
     */
    private SparseArray<CountDownTimer> countDownMap;

    /**
     * This constructor leaves state at 0.
     */
    public CommunityMeGroupBuyGoodsListdapter(List<GroupBuyGoodsModels> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;
        countDownMap = new SparseArray<CountDownTimer>();
    }

    /**
     * Same as the two-argument constructor, but sets the state that every row then follows.
     */
    public CommunityMeGroupBuyGoodsListdapter(List<GroupBuyGoodsModels> dList, Activity activity, int state) {
        this.state = state;
        this.dList = dList;
        this.activity = activity;
        // Collects countdown timers for cancelAllTimers.
        countDownMap = new SparseArray<CountDownTimer>();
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a new row is inflated and has its children looked up; a recycled row gets the
        // holder back from its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.lv_community_me_groupbuy_goods_item, null);

            viewHolder.ll = (LinearLayout) view.findViewById(R.id.ll);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            viewHolder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            viewHolder.tv_type = (TextView) view.findViewById(R.id.tv_type);
            viewHolder.tv_number_people = (TextView) view.findViewById(R.id.tv_number_people);
            viewHolder.tv_hour = (TextView) view.findViewById(R.id.tv_hour);
            viewHolder.tv_minute = (TextView) view.findViewById(R.id.tv_minute);
            viewHolder.tv_second = (TextView) view.findViewById(R.id.tv_second);
            viewHolder.btn = (Button) view.findViewById(R.id.btn);
            viewHolder.btn_pay = (Button) view.findViewById(R.id.btn_pay);
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
            viewHolder.rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
            viewHolder.rl3 = (RelativeLayout) view.findViewById(R.id.rl3);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        dBean = dList.get(position);
        // An id of "-1" hides the row's content block; the else branch is needed because a
        // recycled view may still be GONE from an earlier row.
        if("-1".equals(dBean.getId())){
            viewHolder.ll.setVisibility(View.GONE);
        } else {
            viewHolder.ll.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_title.setTag(position + "");
        if ((position + "").equals(viewHolder.tv_title.getTag())) {

            viewHolder.tv_title.setText(dBean.getGoodsName());
            viewHolder.tv_money.setText(dBean.getGoodsPrice());
            // State 2 gets the first label in green, and every other state gets the second label
            // in grey.
            viewHolder.tv_type.setText(state==2? "待提货" : "已提货");
            viewHolder.tv_type.setTextColor(activity.getResources().getColor(state==2? R.color.green_49c595 : R.color.grey_808080));
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getGoodsImgUrl(), viewHolder.img, mOptions);
            if (state == 0) {
                viewHolder.rl1.setVisibility(View.VISIBLE);
                viewHolder.rl2.setVisibility(View.GONE);
                viewHolder.rl3.setVisibility(View.GONE);

                long startTime = 0;
                if (dBean.getOrderCreateTime() != null) {
                    // The creation time is parsed as yyyy-MM-dd HH:mm:ss. Without a creation time,
                    // startTime stays 0, so the remaining time is negative and zeros are shown.
                    startTime = AbDateUtil.getDateByFormat(dBean.getOrderCreateTime(), "yyyy-MM-dd HH:mm:ss").getTime();
                }
                // The deadline is one hour after creation: an order created at 10:00:00 and bound
                // at 10:20:00 leaves 2,400,000 ms, a 40-minute countdown.
                long SecondsRem = startTime + 60 * 60 * 1000 - new Date().getTime();
                // A recycled row may still be running the timer from its previous position;
                // cancelling it stops that timer from writing into this row.
                if (viewHolder.countDownTimer != null) {
                    viewHolder.countDownTimer.cancel();
                }
                if (SecondsRem <= 0) {
                    viewHolder.tv_hour.setText("00");
                    viewHolder.tv_minute.setText("00");
                    viewHolder.tv_second.setText("00");
                } else {
                    final ViewHolder finalViewHolder = viewHolder;
                    // Ticks once a second; the final copy of the holder lets the anonymous timer
                    // update this row's views.
                    viewHolder.countDownTimer = new CountDownTimer(SecondsRem, 1000) {
                        @Override
                        public void onTick(long l) {
                            // The remaining seconds are formatted and split on colons. Three parts
                            // fill hours, minutes and seconds; two parts, such as 05:30, fill
                            // minutes and seconds with hours at 00; one part fills seconds only.
                            String time = AbDateUtil.formatSeconds(l / 1000);
                            int i = time.split(":").length;
                            String[] time1 = time.split(":");
                            if (i == 3) {
                                finalViewHolder.tv_hour.setText(time1[0]);
                                finalViewHolder.tv_minute.setText(time1[1]);
                                finalViewHolder.tv_second.setText(time1[2]);
                            } else if (i == 2) {
                                finalViewHolder.tv_hour.setText("00");
                                finalViewHolder.tv_minute.setText(time1[0]);
                                finalViewHolder.tv_second.setText(time1[1]);
                            } else if (i == 1) {
                                finalViewHolder.tv_hour.setText("00");
                                finalViewHolder.tv_minute.setText("00");
                                finalViewHolder.tv_second.setText(time1[0]);
                            } else {
                                finalViewHolder.tv_hour.setText("00");
                                finalViewHolder.tv_minute.setText("00");
                                finalViewHolder.tv_second.setText("00");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Sets every field to zero at expiry, because the last tick can leave
                            // a non-zero value on screen.
                            finalViewHolder.tv_hour.setText("00");
                            finalViewHolder.tv_minute.setText("00");
                            finalViewHolder.tv_second.setText("00");
                        }
                    }.start();
                    // Recorded so cancelAllTimers can reach it; the put replaces any earlier timer
                    // stored for the same row view.
                    countDownMap.put(viewHolder.tv_hour.hashCode(), viewHolder.countDownTimer);
                }
            } else if (state == 1) {
                viewHolder.rl1.setVisibility(View.GONE);
                viewHolder.rl2.setVisibility(View.VISIBLE);
                viewHolder.rl3.setVisibility(View.GONE);
            } else {
                viewHolder.rl1.setVisibility(View.GONE);
                viewHolder.rl2.setVisibility(View.GONE);
                viewHolder.rl3.setVisibility(View.VISIBLE);
                // The phone number is only filled in for the third panel, the one this branch
                // shows.
                viewHolder.tv_phone.setText("联系电话："+dBean.getAddressPhone());
            }
            // Listeners are attached on every bind and capture the position; the handlers read
            // dList when the tap happens, and in state 0 tapping the row does nothing.
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (state != 0) {
                        Intent intent = new Intent(activity, CommunityGroupBuyOrderViewActivity.class);
                        intent.putExtra("orderNo", dList.get(position).getOrderNo());
                        intent.putExtra("state", state + "");
                        activity.startActivity(intent);
                    }
                }
            });
            viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the group screen for this row's groupId.
                    Intent intent = new Intent(activity, CommunityGroupBuyPinOrderActivity.class);
                    intent.putExtra("groupId", dList.get(position).getGroupId());
                    activity.startActivity(intent);
                }
            });
            viewHolder.btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The payment screen receives the order number, price and group type of the
                    // tapped row.
                    Intent intent = new Intent(activity, CommunityGroupBuyPayActivity.class);
                    intent.putExtra("orderNo", dList.get(position).getOrderNo());
                    intent.putExtra("price", dList.get(position).getGoodsPrice());
                    intent.putExtra("type", dList.get(position).getGroupType());
                    activity.startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Call this when the host screen goes away so running countdowns stop updating views. Entries
     * are cancelled but not removed.
     */
    public void cancelAllTimers() {
        if (countDownMap == null) {
            return;
        }
        Log.e("TAG", "size :  " + countDownMap.size());
        int size = countDownMap.size();
        // Walks the entries by index using keyAt, because the keys are scattered hash values; null
        // entries are skipped.
        for (int i = 0; i < size; i++) {
            int key = countDownMap.keyAt(i);
            CountDownTimer cdt = countDownMap.get(key);
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }

    /**
     * Stored as the row view's tag so a recycled row skips findViewById; countDownTimer follows
     * the view, not a data position.
     */
    public class ViewHolder {
        LinearLayout ll;
        TextView tv_type;
        RoundImageView img_head;
        ImageView img;
        TextView tv_title;
        TextView tv_money;
        TextView tv_phone;
        TextView tv_number;
        TextView tv_number_people;
        TextView tv_hour;
        TextView tv_minute;
        TextView tv_second;
        Button btn;
        Button btn_pay;
        RelativeLayout rl1, rl2, rl3;
        CountDownTimer countDownTimer;
    }
}
