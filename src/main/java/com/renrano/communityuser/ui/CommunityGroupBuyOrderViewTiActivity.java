/*
 * Shows a group-buy item in its pickup state, fetching the goods by the "id" intent extra together
 * with the stored "token" and "communityId". initViews binds the views, hides ll_item, starts
 * loadData and then sets the pickup badge from the "state" extra. The badge depends only on the
 * intent, not on the loaded data. When the request finishes, OnTaskDone reveals ll_item and calls
 * content, which fills the name, prices, group counts, image and a numbered list of pickup
 * addresses. The back layout is the only clickable view.
 */
package com.renrano.communityuser.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.GroupBuyAddressModels;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;

public class CommunityGroupBuyOrderViewTiActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_layout;
	private TextView title_name;
	/**
	 * Stays null until LoadData returns a non-null model; content is only called after that check.
	 */
	private GroupBuyGoodsModels groupBuyGoodsModels;
	private LinearLayout ll_net;
	private CommunityGroupBuyOrderViewTiActivity mActivity;
	private TextView tv_title;
	private TextView tv_address;
	private TextView tv_money;
	private TextView tv_dmoney;
	private TextView tv_number;
	private TextView tv_number_people;
	private TextView tv_money_;
	private TextView tv_daiqu;
	private ImageView img;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private RelativeLayout rl;

	private LinearLayout ll_item;

	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_groupbuy_orderview_daiti);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_dmoney = (TextView) findViewById(R.id.tv_dmoney);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_number_people = (TextView) findViewById(R.id.tv_number_people);
		tv_money_ = (TextView) findViewById(R.id.tv_money_);
		tv_daiqu = (TextView) findViewById(R.id.tv_daiqu);
		rl = (RelativeLayout) findViewById(R.id.rl);
		img = (ImageView) findViewById(R.id.img);
		ll_item = (LinearLayout) findViewById(R.id.ll_item);
		// Hidden until OnTaskDone runs; without a network only a toast appears and the item area
		// stays hidden.
		ll_item.setVisibility(View.GONE);
		loadData();

		// Runs right after loadData starts, so the badge shows without waiting for the request. A
		// "state" of "2" shows awaiting pickup with rl hidden. Any other value, including a
		// missing extra, shows picked up with rl visible.
		if ("2".equals(getIntent().getStringExtra("state"))) {
			rl.setVisibility(View.GONE);
			tv_daiqu.setText("待取货");
			tv_daiqu.setTextColor(getResources().getColor(R.color.o_ff5400));
		} else {
			rl.setVisibility(View.VISIBLE);
			tv_daiqu.setText("已取货");
			tv_daiqu.setTextColor(getResources().getColor(R.color.green_49c595));
		}
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("取货详情");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

	private void loadData() {
		if (AbAppUtil.isNetworkAvailable(mActivity)) {
			new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
		} else {
			showToast("亲，请检查您的网络设置");
		}
	}

	class LoadData implements ThreadWithProgressDialogTask {
		String json;
		String data;

		@Override
		public boolean TaskMain() {
			// A null result skips content in OnTaskDone, though ll_item is still made visible.
			groupBuyGoodsModels = CMApplication.cRequest.getGroupBuyGoods(
					CMApplication.preferences.getString("token"),
					CMApplication.preferences.getString("communityId"),
					getIntent().getStringExtra("id"));
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				ll_item.setVisibility(View.VISIBLE);
				if (groupBuyGoodsModels != null) {
					content();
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

	public void content() {
		tv_title.setText(groupBuyGoodsModels.getName());
		String s = "";
		// A null or empty address list leaves s as "", so tv_address is cleared.
		if (groupBuyGoodsModels.getAddress() != null
				&& groupBuyGoodsModels.getAddress().size() > 0) {
			// Each entry gets a label numbered through numberToChinese2, with a newline between
			// entries but none after the last. For two addresses A and B: label(1) + "：" + A +
			// "\n" + label(2) + "：" + B.
			for (int i = 0; i < groupBuyGoodsModels.getAddress().size(); i++) {
				s += "提货地址"
						+ AbStrUtil.numberToChinese2("" + (i + 1))
						+ "："
						+ ((GroupBuyAddressModels) groupBuyGoodsModels.getAddress().get(i))
								.getAddressName()
						+ ((i + 1) == groupBuyGoodsModels.getAddress().size() ? ""
								: "\n");
			}
		}
		tv_address.setText(s);
		tv_money.setText(groupBuyGoodsModels.getGroupOnPrice());
		tv_dmoney.setText("￥" + groupBuyGoodsModels.getOriginalPrice());
		tv_dmoney.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		tv_number.setText("已团" + groupBuyGoodsModels.getAlreadyGroupNum() + "件");
		tv_number_people.setText(groupBuyGoodsModels.getGroupPeopleNum() + "人团");
		// The pay button repeats the group price, prefixed with its "pay now" text.
		tv_money_.setText("立即支付￥" + groupBuyGoodsModels.getGroupOnPrice());
		ImageLoader.getInstance().displayImage(
				AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(), img,
				mOptions);
	}

	@Override
	public void onStop() {
		// Adds nothing beyond the superclass behaviour.
		super.onStop();
	}

}
