/*
 * Shows two editable grids of menu shortcuts: a frequent-use set and the remaining set. Each set
 * is stored in the app's preferences as a JSON array of MenuBean, and the built-in arrays are
 * saved first whenever a stored value is null or empty. initViews parses both arrays with Gson,
 * binds them to adapters, then chains into initEvents and initActions. The title bar's right
 * button toggles between tapping to navigate and tapping to edit; in edit mode a tap moves an item
 * to the other grid and saves both lists back. toPage maps a menu id to a screen, sending users
 * without a stored token to login for most ids.
 */
package com.renrano.communityuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.MoreListAdapter;
import com.renrano.communityuser.bean.MenuBean;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.view.AppGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class MoreActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private LinearLayout back_layout,ll_net,ll_my;
	private TextView title_name,tv_right;
	private AppGridView gv1,gv2;
	private ImageView iv_title;
	private MoreActivity mActivity;
	//字符串数据，转型成list显示
	public static String menujson1 = "[{\"id\":\"1\",\"title\":\"党群服务\",\"img\":\"icon_more1\"},{\"id\":\"9\",\"title\":\"社区活动\",\"img\":\"icon_more4\"},{\"id\":\"3\",\"title\":\"壹点头条\",\"img\":\"icon_more2\"},{\"id\":\"4\",\"title\":\"物业报修\",\"img\":\"icon_more8\"},{\"id\":\"19\",\"title\":\"一键开门\",\"img\":\"icon_more19\"},{\"id\":\"18\",\"title\":\"社区团购\",\"img\":\"icon_more18\"},{\"id\":\"7\",\"title\":\"跳蚤市场\",\"img\":\"icon_more13\"}]";
	/**
	 * Default layout for the second grid, used only to seed the "menujson2" preference when
	 * nothing is stored yet.
	 */
	private String menujson2 = "[{\"id\":\"8\",\"title\":\"房屋管理\",\"img\":\"icon_more5\"},{\"id\":\"14\",\"title\":\"爱心公益\",\"img\":\"icon_more15\"},{\"id\":\"10\",\"title\":\"访客授权\",\"img\":\"icon_more7\"},{\"id\":\"11\",\"title\":\"物业调查\",\"img\":\"icon_more10\"},{\"id\":\"13\",\"title\":\"社区红娘\",\"img\":\"icon_more14\"},{\"id\":\"15\",\"title\":\"全景社区\",\"img\":\"icon_more3\"},{\"id\":\"20\",\"title\":\"发情报\",\"img\":\"icon_release2\"},{\"id\":\"17\",\"title\":\"周边服务\",\"img\":\"icon_more17\"}]";
	/**
	 * Hold whatever the preferences contain after seeding: either the user's last saved layout or
	 * the defaults.
	 */
	private String mMenujson1;
	private String mMenujson2;
	/**
	 * Backing list for gv1; in edit mode items are added to and removed from these two lists and
	 * then re-serialized.
	 */
	private List<MenuBean> menuBeans1 = new ArrayList<MenuBean>();
	private List<MenuBean> menuBeans2 = new ArrayList<MenuBean>();
	private MoreListAdapter adapter1,adapter2;
	
	private int state = 0;//0代表点击跳页面，1代表点击切换功能
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		// Seed only when the key is missing or empty, so a layout the user already edited is never
		// overwritten here and the reads below never see an empty value.
		if(CMApplication.preferences.getString("menujson1")==null || "".equals(CMApplication.preferences.getString("menujson1"))){
			CMApplication.preferences.saveString("menujson1", menujson1);
		}
		if(CMApplication.preferences.getString("menujson2")==null || "".equals(CMApplication.preferences.getString("menujson2"))){
			CMApplication.preferences.saveString("menujson2", menujson2);
		}
		mMenujson1 = CMApplication.preferences.getString("menujson1");
		mMenujson2 = CMApplication.preferences.getString("menujson2");
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		title_name = (TextView) findViewById(R.id.title_name);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		ll_my = (LinearLayout) findViewById(R.id.ll_my);
		gv1 = (AppGridView) findViewById(R.id.gv1);
		gv2 = (AppGridView) findViewById(R.id.gv2);
		// The anonymous TypeToken subclass captures the generic type List<MenuBean>, so Gson
		// builds MenuBean elements rather than generic maps; both adapters start in mode 0, the
		// navigate mode.
		menuBeans1 = new Gson().fromJson(mMenujson1,new TypeToken<List<MenuBean>>() {}.getType());
		adapter1 = new MoreListAdapter(menuBeans1, mActivity,0);
		gv1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
		menuBeans2 = new Gson().fromJson(mMenujson2,new TypeToken<List<MenuBean>>() {}.getType());
		adapter2 = new MoreListAdapter(menuBeans2, mActivity,0);
		gv2.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		gv1.setOnItemClickListener(this);
		gv2.setOnItemClickListener(this);
		// onCreate calls only initViews, so initEvents and, through it, initActions run only
		// because of this chained call.
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setOnClickListener(this);
		back_layout.setVisibility(View.VISIBLE);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("查看更多");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("编辑");
		tv_right.setOnClickListener(this);
		tv_right.setTextColor(getResources().getColor(R.color.green_49c595));
		iv_title.setVisibility(View.VISIBLE);
		iv_title.setImageDrawable(getResources().getDrawable(R.mipmap.icon_more_top));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_right:
			// Flips state between 0 and 1 on each press; the label and the adapters' modes are
			// then set from the new value.
			if(state==0){
				state=1;
			}else{
				state=0;
			}
			tv_right.setText(state==0?"编辑":"完成");
			// Entering edit mode gives the first adapter mode 1 and the second mode 2, so the two
			// grids can render differently; leaving edit mode returns both to 0.
			if(state == 1){
				adapter1.setState(1);
				adapter1.notifyDataSetChanged();
				adapter2.setState(2);
				adapter2.notifyDataSetChanged();
			}else{
				adapter1.setState(0);
				adapter1.notifyDataSetChanged();
				adapter2.setState(0);
				adapter2.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Checked on every resume, not just at creation, so the no-network banner reflects
		// connectivity when the user returns to this screen.
		if(!inspectNet()){
			ll_net.setVisibility(View.VISIBLE);
		}else{
			ll_net.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves both grids; the parent's view id tells which list the tapped
		// position belongs to.
		switch (parent.getId()) {
		case R.id.gv1:
			if(state==0){
				toPage(mActivity, menuBeans1.get(position).getId());
			}else{
				// Adds before removing so the position still points at the tapped item; for
				// example, tapping position 2 of a 7-item first grid leaves it with 6 and appends
				// that item to the end of the second grid.
				menuBeans2.add(menuBeans1.get(position));
				menuBeans1.remove(position);
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
				// Writes into the public static menujson1 field as well as preferences, so the
				// saved layout survives restarts and the static field holds the edited JSON for
				// the rest of the process.
				menujson1 = new Gson().toJson(menuBeans1);
				menujson2 = new Gson().toJson(menuBeans2);
				CMApplication.preferences.saveString("menujson1", menujson1);
				CMApplication.preferences.saveString("menujson2", menujson2);
			}
			break;
		case R.id.gv2:
			if(state==0){
				toPage(mActivity, menuBeans2.get(position).getId());
			}else{
				// Moving into the first grid is refused when it already holds exactly 7 items; the
				// return happens before any change, so nothing is moved or saved.
				if(menuBeans1.size()==7){
					showToast("最多添加7个常用功能");
					return;
				}
				menuBeans1.add(menuBeans2.get(position));
				menuBeans2.remove(position);
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
				menujson1 = new Gson().toJson(menuBeans1);
				menujson2 = new Gson().toJson(menuBeans2);
				CMApplication.preferences.saveString("menujson1", menujson1);
				CMApplication.preferences.saveString("menujson2", menujson2);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static and typed on Activity, so any screen can reuse the same id-to-screen mapping. Ids are
	 * compared as strings, so a null id or one outside 1 to 20 starts nothing. Ids 1, 3, 9, 14, 16
	 * and 17 open directly; id 15 does nothing; every other id first requires a stored token.
	 */
	public static void toPage(Activity mActivity, String id){
		if("1".equals(id)){
			mActivity.startActivity(new Intent(mActivity, CommunityPartybuildHomeActivity.class));
		}else if("2".equals(id)){
			// The Apache TextUtils.isEmpty treats both a null and an empty token as not logged in,
			// and in that case LoginActivity is opened instead; the same test guards each
			// token-checked id below.
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunitySpeakSubmitActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("3".equals(id)){
			mActivity.startActivity(new Intent(mActivity, CommunityHeadLineNewsActivity.class));
		}else if("4".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityPropertyRepairActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("5".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityJiaofeiActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("6".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityTongzhiActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("7".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityResourcetradeTypesActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("8".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityHouseActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("9".equals(id)){
			mActivity.startActivity(new Intent(mActivity, CommunityActivityActivity.class));
		}else if("10".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityHardwareAccessActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("11".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityVoteListActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("12".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityTousuActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("13".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityMatchmakerWomenActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("14".equals(id)){
			mActivity.startActivity(new Intent(mActivity, CommunityCaremarketActivity.class));
		}else if("15".equals(id)){
			
		}else if("16".equals(id)){
			// Id 16 opens another instance of this same screen on top of the caller.
			mActivity.startActivity(new Intent(mActivity, MoreActivity.class));
		}else if("17".equals(id)){
			mActivity.startActivity(new Intent(mActivity, CommunityYellowPageActivity.class));
		}else if("18".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityGroupBuyActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("19".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, DoorItemActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}else if("20".equals(id)){
			if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
				mActivity.startActivity(new Intent(mActivity, CommunityReporterAddActivity.class));
			}else{
				mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}
	}	
	
}
