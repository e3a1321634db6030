/*
 * Confirms a group-buy order by running one background task, `LoadData`, in two modes chosen by
 * `state`. In mode 0, on create, it fetches the goods details and `content` fills the views and a
 * radio group of pickup addresses. In mode 1, after the buy button is tapped with an address
 * chosen, it requests the payment info, then opens the payment screen and closes this one. The
 * field `goodsAddressId` links the radio listener to the order request. The expand and collapse
 * buttons rebuild the radio group with every address or with at most the first two.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * 确认订单页面
 */
public class CommunityGroupBuyAddOrderActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Kept so the inner task and listeners can pass this activity as a Context.
	 */
	private CommunityGroupBuyAddOrderActivity mActivity;
	private LinearLayout back_layout,ll_net,ll_buy,ll_zk,ll_sq,ll_item;
	private TextView title_name,tv_title,tv_money,tv_dmoney,tv_number,tv_number_people,tv_money_;
	private ImageView img;
	/**
	 * Selects both the request in TaskMain and the branch in OnTaskDone, so it must be set before
	 * loadData is called.
	 */
	private int state=0;
	private RadioGroup rg;
	/**
	 * The first holds the goods details from mode 0; the second holds the order result, whose
	 * order number is passed on to payment.
	 */
	private GroupBuyGoodsModels groupBuyGoodsModels,groupBuyGoodsModels1;
	/**
	 * Stays empty until the goods load with at least one address, and while it is empty the buy
	 * button only shows a toast.
	 */
	private String goodsAddressId;
    /**
     * Shared by every instance; images are cached in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_groupbuy_addorder);
		mActivity = this;
		initViews();
	}
	@Override
	protected void initViews() {
		ll_net=(LinearLayout)findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		tv_title =  (TextView) findViewById(R.id.tv_title);
		rg =  (RadioGroup) findViewById(R.id.rg);
		tv_money =  (TextView) findViewById(R.id.tv_money);
		tv_dmoney =  (TextView) findViewById(R.id.tv_dmoney);
		tv_number =  (TextView) findViewById(R.id.tv_number);
		tv_number_people =  (TextView) findViewById(R.id.tv_number_people);
		tv_money_ =  (TextView) findViewById(R.id.tv_money_);
		ll_buy =  (LinearLayout)findViewById(R.id.ll_buy);
		ll_zk =  (LinearLayout)findViewById(R.id.ll_zk);
		ll_sq =  (LinearLayout)findViewById(R.id.ll_sq);
		img =  (ImageView) findViewById(R.id.img);
		ll_item =  (LinearLayout) findViewById(R.id.ll_item);
		// Stays hidden until the first load completes; OnTaskDone makes it visible in mode 0.
		ll_item.setVisibility(View.GONE);

		// Runs with state still 0, so this fetches the goods details.
		loadData();
		initEvents();
	}
	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		ll_buy.setOnClickListener(this);
		ll_zk.setOnClickListener(this);
		ll_sq.setOnClickListener(this);
		initActions();
	}
	@Override
	protected void initActions() {
		title_name.setText("确认订单");
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.ll_buy:
			if(AbStrUtil.isEmpty(goodsAddressId)){
				showToast("请选择自提地址");
			}else{
				// Switching the mode before loadData makes the same task class place the order
				// instead of reloading the goods.
				state=1;
				loadData();
				
			}
			
			break;
		case R.id.ll_zk:
			// Expands to every address; each button's id is its list index, so the checked-change
			// listener can index the address list with it.
			rg.removeAllViews();
			if (groupBuyGoodsModels.getAddress() != null && groupBuyGoodsModels.getAddress().size()>0) {
				for (int i = 0,n =groupBuyGoodsModels.getAddress().size() ;i < n;i++) {
					// Inflated without a parent, so the root of address_item must itself be a
					// RadioButton.
					RadioButton  radioButton = (RadioButton) LayoutInflater.from(mActivity).inflate(R.layout.address_item,null);
					radioButton.setId(i);
					if(i==0){
						radioButton.setChecked(true);
					}
					// The label number is i+1 as a string, for example "1" for the first address,
					// converted by numberToChinese2.
					radioButton.setText("   地址"+AbStrUtil.numberToChinese2(""+(i+1))+"："+groupBuyGoodsModels.getAddress().get(i).getAddressName());
					rg.addView(radioButton);
				}
			}
			
			ll_sq.setVisibility(View.VISIBLE);
			ll_zk.setVisibility(View.GONE);
			
			
			break;
		case R.id.ll_sq:
			rg.removeAllViews();
			// Collapses to at most two buttons: five addresses give M=2 and one address gives M=1.
			int M = 2;
			if (groupBuyGoodsModels.getAddress() != null && groupBuyGoodsModels.getAddress().size()>0) {
				if(groupBuyGoodsModels.getAddress().size()>2){
					M=2;
					ll_zk.setVisibility(View.GONE);
				}else{
					M=groupBuyGoodsModels.getAddress().size();
				}
				for (int i = 0;i < M;i++) {
					RadioButton  radioButton = (RadioButton) LayoutInflater.from(mActivity).inflate(R.layout.address_item,null);
					radioButton.setId(i);
					if(i==0){
						radioButton.setChecked(true);
					}
					radioButton.setText("   地址"+AbStrUtil.numberToChinese2(""+(i+1))+"："+groupBuyGoodsModels.getAddress().get(i).getAddressName());
					rg.addView(radioButton);
				}
			}
			ll_sq.setVisibility(View.GONE);
			ll_zk.setVisibility(View.VISIBLE);
			break;
		default:
			break;
			
		}

	}	

	@Override
	protected void onResume() {
		super.onResume();
		
		// The no-network banner is rechecked on every resume, including when returning from
		// another screen.
		if(!inspectNet()){
			ll_net.setVisibility(View.VISIBLE);
		}else{
			ll_net.setVisibility(View.GONE);
		}
	}
	
	private void loadData() {
		// When offline no task runs and state is left as it was.
		if (!AbAppUtil.isNetworkAvailable(mActivity)) {
			this.showToast("亲，请检查您的网络设置");
		} else {
			// The dialog shows the given message while TaskMain does its work, then OnTaskDone
			// applies the result.
			new ThreadWithProgressDialog().Run(mActivity, new LoadData(),"亲，正在努力加载...");
		}
	}
	class LoadData implements ThreadWithProgressDialogTask{
		String data,json;
		@Override
		public boolean OnTaskDismissed() {
			return false;
		}
		
		@Override
		public boolean OnTaskDone() {
			try {
				if(state==0){
					ll_item.setVisibility(View.VISIBLE);
					if(groupBuyGoodsModels!=null){
						content();
					} 
				}else if(state==1){
					// A null result leaves the user on this page with no message.
					if (groupBuyGoodsModels1 != null) {
						Intent i = new Intent(mActivity, CommunityGroupBuyPayActivity.class);
						i.putExtra("orderNo", groupBuyGoodsModels1.getOrderNo());
						// The price comes from the goods loaded in mode 0; only the order number
						// comes from the mode 1 response.
						i.putExtra("price", groupBuyGoodsModels.getGroupOnPrice());
						i.putExtra("type", getIntent().getStringExtra("type"));
						startActivity(i);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean TaskMain() {
			if(state==0){
				groupBuyGoodsModels = CMApplication.cRequest.getGroupBuyGoods(
						CMApplication.preferences.getString("token"),
						CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"));
			}else if(state==1){
				// Sends the chosen pickup address together with the id, type and groupId extras
				// from the launching intent.
				groupBuyGoodsModels1 = CMApplication.cRequest.getGroupBuyKtPayInfo(
						CMApplication.preferences.getString("token"), goodsAddressId,
						getIntent().getStringExtra("id"), getIntent().getStringExtra("type"),getIntent().getStringExtra("groupId"));
			}
			return true;
		}
	}
	
	/**
	 * Called only with a non-null goods model; without addresses it skips the radio group and
	 * leaves goodsAddressId empty.
	 */
	public void content() {
		tv_title.setText(groupBuyGoodsModels.getName());
		if (groupBuyGoodsModels.getAddress() != null && groupBuyGoodsModels.getAddress().size()>0) {
			// Initially shows at most two addresses and offers expand only when there are more:
			// three addresses give M=2 with expand visible, two give M=2 with it hidden.
			int M = 2;
			if(groupBuyGoodsModels.getAddress().size()>2){
				M=2;
				ll_zk.setVisibility(View.VISIBLE);
			}else{
				M=groupBuyGoodsModels.getAddress().size();
				ll_zk.setVisibility(View.GONE);
			}
			for (int i = 0;i < M;i++) {
				RadioButton  radioButton = (RadioButton) LayoutInflater.from(mActivity).inflate(R.layout.address_item,null);
				radioButton.setId(i);
				if(i==0){
					radioButton.setChecked(true);
				}
				radioButton.setText("   地址"+AbStrUtil.numberToChinese2(""+(i+1))+"："+groupBuyGoodsModels.getAddress().get(i).getAddressName());
				rg.addView(radioButton);
			}
			//下单时，返回 地址id，传 goodsAddressId
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// 获取被选中的RadioButton的id
					int rId = group.getCheckedRadioButtonId();
					goodsAddressId=groupBuyGoodsModels.getAddress().get(rId).getAddressId();
				}
			});
			// Matches the first button, which is checked by default, so an order can be placed
			// without touching the group.
			goodsAddressId=groupBuyGoodsModels.getAddress().get(0).getAddressId();
			
		}
		tv_money.setText(groupBuyGoodsModels.getGroupOnPrice());
		tv_dmoney.setText("￥"+groupBuyGoodsModels.getOriginalPrice());
		//设置TextView中间一条线 
		tv_dmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		tv_number.setText("已团"+groupBuyGoodsModels.getAlreadyGroupNum()+"件");
		tv_number_people.setText(groupBuyGoodsModels.getGroupPeopleNum()+"人团");
		tv_money_.setText("立即支付￥"+groupBuyGoodsModels.getGroupOnPrice());
		// The image path from the model is appended to the base image URL.
		ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL+groupBuyGoodsModels.getImgUrl(), img,mOptions);
		

	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
}
