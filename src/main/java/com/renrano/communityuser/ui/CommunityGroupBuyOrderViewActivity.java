/*
 * Shows the details of one group-buy order, looked up by the "orderNo" intent extra. onCreate
 * binds every view in initViews, hides ll_item and starts loadData, then initEvents wires the
 * click listeners and initActions sets the title. LoadData stores the fetched order in
 * groupBuyGoodsModels; OnTaskDone reveals ll_item and calls content. content picks between layout
 * ll1 (status "1") and ll2 (statuses "2"/"3"), fills the matching set of views and, for ll2, draws
 * a QR code. Tapping either phone view dials the order's number, and onResume toggles the network
 * banner.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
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
import com.renrano.communityuser.bean.GroupBuyGoodsItemModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.CodeUtils;

public class CommunityGroupBuyOrderViewActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_layout;
	private TextView title_name;
	/**
	 * Holds the loaded order; stays null until LoadData gets a non-null result, and is read by
	 * both content and onClick.
	 */
	private GroupBuyGoodsItemModels groupBuyGoodsModels;
	private LinearLayout ll_net;

	private CommunityGroupBuyOrderViewActivity mActivity;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private TextView tv_title;
	private TextView tv_address;
	private TextView tv_money;
	private TextView tv_dmoney;
	private TextView tv_number;
	private TextView tv_number_people;
	private TextView tv_phone;
	private TextView tv_orderno;
	private TextView tv_ordertype;
	private TextView tv_ordertime;
	private ImageView img;
	private TextView tv_title2;
	private TextView tv_address2;
	private TextView tv_money2;
	private TextView tv_dmoney2;
	private TextView tv_number2;
	private TextView tv_number_people2;
	private TextView tv_phone2;
	private TextView tv_orderno2;
	private TextView tv_time2;
	private TextView tv_daiqu;
	private RelativeLayout rl;
	private ImageView img2;

	/**
	 * Static, so one options object serves every instance; images are cached in memory and on
	 * disk.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	private ImageView iv_qrcode;
	private LinearLayout ll_item;

	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_groupbuy_orderview);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_dmoney = (TextView) findViewById(R.id.tv_dmoney);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_number_people = (TextView) findViewById(R.id.tv_number_people);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_orderno = (TextView) findViewById(R.id.tv_orderno);
		tv_ordertype = (TextView) findViewById(R.id.tv_ordertype);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		img = (ImageView) findViewById(R.id.img);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_address2 = (TextView) findViewById(R.id.tv_address2);
		tv_money2 = (TextView) findViewById(R.id.tv_money2);
		tv_dmoney2 = (TextView) findViewById(R.id.tv_dmoney2);
		tv_number2 = (TextView) findViewById(R.id.tv_number2);
		tv_number_people2 = (TextView) findViewById(R.id.tv_number_people2);
		tv_phone2 = (TextView) findViewById(R.id.tv_phone2);
		tv_orderno2 = (TextView) findViewById(R.id.tv_orderno2);
		tv_time2 = (TextView) findViewById(R.id.tv_time2);
		tv_daiqu = (TextView) findViewById(R.id.tv_daiqu);
		rl = (RelativeLayout) findViewById(R.id.rl);
		img2 = (ImageView) findViewById(R.id.img2);
		this.iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		ll_item = (LinearLayout) findViewById(R.id.ll_item);

		// Kept hidden until OnTaskDone runs; when loadData finds no network it only shows a toast,
		// so the item area stays hidden.
		ll_item.setVisibility(View.GONE);

		// loadData is started before initEvents, so the data request is already under way while
		// listeners and the title are set.
		loadData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_phone2.setOnClickListener(this);
		initActions();

	}

	@Override
	protected void initActions() {
		title_name.setText("订单详情");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_phone:
		case R.id.tv_phone2:
			// groupBuyGoodsModels stays null when the network was unavailable or the request
			// returned nothing, so there is no number to dial in that state.
			if (groupBuyGoodsModels == null) {
				break;
			}
			Intent dialIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + groupBuyGoodsModels.getPhone()));
			// Launches the dialer in a new task instead of the activity's own task.
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the banner shows or hides when the user returns after
		// changing connectivity.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

	private void loadData() {
		// There is no retry: without a network the screen stays empty until the activity is
		// recreated.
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
			// Uses the stored "token" and the "orderNo" extra; a null result leaves
			// groupBuyGoodsModels null, so content is skipped and dialing is a no-op.
			groupBuyGoodsModels = CMApplication.cRequest.getGroupBuyOrderView(
					CMApplication.preferences.getString("token"),
					getIntent().getStringExtra("orderNo"));
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				// ll_item is shown even when the result is null, leaving its views with their
				// layout defaults.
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

		// Status "2" means awaiting pickup (rl hidden, orange label) and "3" means picked up (rl
		// shown, green label), both on ll2. Status "1" uses ll1. Any other status, or null,
		// changes neither layout's visibility yet still reaches the ll2 branch below.
		if ("2".equals(groupBuyGoodsModels.getOrderStatus())) {
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
			tv_daiqu.setText("待取货");
			tv_daiqu.setTextColor(getResources().getColor(R.color.o_ff5400));
		} else if ("3".equals(groupBuyGoodsModels.getOrderStatus())) {
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.VISIBLE);
			rl.setVisibility(View.VISIBLE);
			tv_daiqu.setText("已取货");
			tv_daiqu.setTextColor(getResources().getColor(R.color.green_49c595));
		} else if ("1".equals(groupBuyGoodsModels.getOrderStatus())) {
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
		}
		// Only status "1" fills the ll1 views; every other status fills the ll2 views, matching
		// the layout chosen above for "2" and "3".
		if ("1".equals(groupBuyGoodsModels.getOrderStatus())) {
			tv_title.setText(groupBuyGoodsModels.getGoodsName());
			tv_address.setText(groupBuyGoodsModels.getAddress());
			tv_money.setText(groupBuyGoodsModels.getGroupOnPrice());
			tv_dmoney.setText("￥" + groupBuyGoodsModels.getOriginalPrice());
			// Draws the original price struck through, marking it as replaced by the group price
			// shown in tv_money.
			tv_dmoney.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tv_number.setText("已团" + groupBuyGoodsModels.getAlreadyGroupNum() + "件");
			tv_number_people.setText(groupBuyGoodsModels.getGroupPeopleNum()
					+ "人团");
			tv_phone.setText(groupBuyGoodsModels.getPhone());
			tv_orderno.setText("订单编号：" + groupBuyGoodsModels.getOrderNo());
			// A payType of "0" selects the first label; any other value, null included, selects
			// the second.
			tv_ordertype
					.setText("支付方式："
							+ ("0".equals(groupBuyGoodsModels.getPayType()) ? "微信"
									: "工行卡"));
			// A null createTime becomes an empty string so the label never shows the text "null".
			tv_ordertime
					.setText("参团时间："
							+ (groupBuyGoodsModels.getCreateTime() != null ? groupBuyGoodsModels
									.getCreateTime() : ""));
			ImageLoader.getInstance().displayImage(
					AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(),
					img, mOptions);
		} else {
			tv_title2.setText(groupBuyGoodsModels.getGoodsName());
			tv_address2.setText(groupBuyGoodsModels.getAddress());
			tv_money2.setText(groupBuyGoodsModels.getGroupOnPrice());
			tv_dmoney2.setText("￥" + groupBuyGoodsModels.getOriginalPrice());
			tv_dmoney2.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tv_number2.setText("已团" + groupBuyGoodsModels.getAlreadyGroupNum()
					+ "件");
			tv_number_people2.setText(groupBuyGoodsModels.getGroupPeopleNum()
					+ "人团");
			tv_phone2.setText(groupBuyGoodsModels.getPhone());
			tv_orderno2.setText("订单编号：" + groupBuyGoodsModels.getOrderNo());
			tv_time2
					.setText(groupBuyGoodsModels.getCreateTime() != null ? groupBuyGoodsModels
							.getCreateTime() : "");
			ImageLoader.getInstance().displayImage(
					AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(),
					img2, mOptions);

			// Encodes a share link built from BASESHARE_URL, the goods id and the order number
			// into a 400×400 bitmap. For example, id 12 and orderNo "A1" append
			// "share/goods/info?id=12&orderNo=A1" to the base URL.
			Bitmap qrCode = CodeUtils.createImage(AbConstant.BASESHARE_URL
					+ "share/goods/info?id=" + groupBuyGoodsModels.getId()
					+ "&orderNo=" + groupBuyGoodsModels.getOrderNo(), 400, 400,
					null);
			this.iv_qrcode.setImageBitmap(qrCode);

		}
	}

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

}
