/*
 * Collects what is needed to bind a house and submits it: community, building and room, resident
 * type, relationship to the owner, ID card images, real name and a face image. One LoadData task
 * serves two phases chosen by state. Phase 0 runs at view setup, fetching the relationship options
 * and any existing face record to prefill the name and face image. Phase 1 runs once the submit
 * button's checks pass; it posts the form and closes the screen on code "201". Community, room and
 * ID images come back from child activities through onActivityResult. Resident type, relationship
 * and name are chosen in a bottom popup whose picker writes into shared fields that its confirm
 * button then displays.
 */
package com.renrano.communityuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleno.facesdk.bean.FaceUser;
import com.talleno.facesdk.network.RequestCallback;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.HouseBean;
import com.renrano.communityuser.bean.Pickers;
import com.renrano.communityuser.face.ui.FaceDetectionHintPageActivity;
import com.renrano.communityuser.face.ui.FaceProxy;
import com.renrano.communityuser.face.ui.ProgressDlgHelper;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;
import com.renrano.communityuser.view.PickerScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunityHouseAddActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back_layout;
	private TextView title_name;
	private LinearLayout ll_net;
	private RelativeLayout rl_go;
	private RelativeLayout rl_type;
	private RelativeLayout rl_property;
	private RelativeLayout rl_house;
	private RelativeLayout rl_relationship;
	private RelativeLayout rl_idcard;
	private LinearLayout ll_user;
	

	private TextView tv_name;
	private TextView tv_type;
	private TextView tv_property;
	private TextView tv_house;
	private TextView tv_relationship;
	private RelativeLayout rl_headimg;
	private RelativeLayout rl_name;
	private CommunityHouseAddActivity mActivity;

	private List<Pickers> list = new ArrayList<Pickers>();
	private List<HouseBean> mList = new ArrayList<HouseBean>();

	/**
	 * Parallel to name: index i pairs an id with its label when the type picker is built, so
	 * bindType holds the id string ("1" for the second entry).
	 */
	private String[] id = { "0", "1", "2" };
	private String[] name = { "业主", "家属", "租客" };

	
	private String propertyId = "";//小区ID
	private String houseId = "";//房号ID
	private String bindType = "";//户主类型
	private String relationshipId = "";//业主关系ID
	private String idForwardImg = "";//正面照片地址
	private String idBehindImg = "";//反面照片地址

	private String faceImg = "";// 人脸照片地址
	

	private String bindTypeStr = "";//户主类型
	private String relationshipStr = "";//业主关系
	private String nameStr = "";//姓名
	
	/**
	 * 0 means the initial load and 1 means submit; it is set to 1 by the submit button and never
	 * set back, so any later loadData call posts again.
	 */
	private int state = 0;
	/**
	 * Selects which picker the popup serves, 0 for resident type and 1 for relationship; both
	 * pickerListener and the confirm button read it.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_house_add);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {

		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		title_name = (TextView) findViewById(R.id.title_name);
		rl_go = (RelativeLayout) findViewById(R.id.rl_go);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		tv_type = (TextView) findViewById(R.id.tv_type);
		rl_property = (RelativeLayout) findViewById(R.id.rl_property);
		tv_property = (TextView) findViewById(R.id.tv_property);
		rl_house = (RelativeLayout) findViewById(R.id.rl_house);
		tv_house = (TextView) findViewById(R.id.tv_house);
		rl_relationship = (RelativeLayout) findViewById(R.id.rl_relationship);
		tv_relationship = (TextView) findViewById(R.id.tv_relationship);
		rl_relationship = (RelativeLayout) findViewById(R.id.rl_relationship);
		tv_relationship = (TextView) findViewById(R.id.tv_relationship);
		rl_idcard = (RelativeLayout) findViewById(R.id.rl_idcard);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_headimg = (RelativeLayout) findViewById(R.id.rl_headimg);
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		
		// 加载数据
		loadData();
		// loadData has already started phase 0 in the background before the listeners are
		// attached.
		initEvents();
	}

	@Override
	protected void initEvents() {

		back_layout.setOnClickListener(this);
		back_layout.setVisibility(View.VISIBLE);

		rl_go.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		rl_property.setOnClickListener(this);
		rl_house.setOnClickListener(this);
		rl_relationship.setOnClickListener(this);
		rl_idcard.setOnClickListener(this);		
		rl_headimg.setOnClickListener(this);			
		rl_name.setOnClickListener(this);	
		
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("绑定房屋");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.back_layout: {
			finish();
		}
			break;
		case R.id.rl_go: {

			// The checks run in order and the first missing field shows its toast and stops;
			// relationship and ID images are not checked.
			if ("".equals(propertyId)) {
				showToast("请选择小区");
				return;
			}

			if ("".equals(houseId)) {
				showToast("请选择楼座房号");
				return;
			}

			if ("".equals(bindType)) {
				showToast("请选择住户类型");
				return;
			}
			if ("".equals(nameStr)) {
				showToast("请填写真实姓名");
				return;
			}

			
			// The face image is re-read from preferences, so a value set by the result-code-4
			// branch is replaced here.
			faceImg = CMApplication.preferences.getString("picUrl");
			if ("".equals(faceImg)) {
				showToast("请上传人脸照片");
				return;
			}
			
			
			// The phase must switch before the task starts, because TaskMain reads state.
			state = 1;
			loadData();
		}
			break;
		case R.id.rl_property: {

			intent = new Intent(mActivity, CommunityCityActivity.class);
			startActivityForResult(intent, 1);
		}
			break;
		case R.id.rl_house: {
			// The room screen needs the community id, passed as an extra.
			if ("".equals(propertyId)) {
				showToast("请选择小区");
				return;
			}
			intent = new Intent(mActivity, CommunityHouseFloorActivity.class);
			intent.putExtra("propertyId", propertyId);
			startActivityForResult(intent, 2);
		}
			break;
		case R.id.rl_idcard: {
			
			intent = new Intent(mActivity, CommunityIdcardActivity.class);
			// The current image paths are passed in along with the request.
			intent.putExtra("idBehindImg", idBehindImg);
			intent.putExtra("idForwardImg", idForwardImg);
			startActivityForResult(intent, 3);
		}
			break;
		case R.id.rl_headimg: {	
			beginLogin();
		}
			break;
		case R.id.rl_name: {			
		
			showPopueWindow("真实姓名");
			
		}
			break;

		case R.id.rl_type: {
			
			// Rebuilt on each open. The fields default to the first entry to match setSelected(0),
			// so confirming without moving the picker still leaves a value.
			type=0;
			list = new ArrayList<Pickers>();
			for (int i = 0; i < name.length; i++) {
				list.add(new Pickers(name[i], id[i]));
			}	
			bindType = id[0];
			bindTypeStr = name[0];
			showPopueWindow("选择住户类型");
		}
			break;
		case R.id.rl_relationship: {
			type=1;
			list = new ArrayList<Pickers>();
			// Entries come from mList loaded in phase 0. If it is empty the picker is empty and
			// relationshipId keeps its previous value.
			for (int i = 0; i < mList.size(); i++) {
				list.add(new Pickers(mList.get(i).getRelationshipName(), mList.get(i).getRelationshipId()));
			}
			if (mList.size() > 0) {
				relationshipId = mList.get(0).getRelationshipId();
				relationshipStr = mList.get(0).getRelationshipName();
			}
			showPopueWindow("您是业主的？");
		}
			break;

		default:
			break;
		}
	}
	
	


	class LoadData implements ThreadWithProgressDialogTask {
		String data;
		String json;

		public boolean TaskMain() {

			if (state == 0) {
				mList = CMApplication.cRequest.getHouseRelationship(CMApplication.preferences.getString("token"));
				// Both requests use the stored token; a null houseBean means no existing face
				// record.
				houseBean = CMApplication.cRequest.getHouseMemberFace(CMApplication.preferences.getString("token"));
			} else if (state == 1) {
				json = CMApplication.cRequest.postHouse(CMApplication.preferences.getString("token"), houseId, propertyId,
						bindType, relationshipId, idForwardImg, idBehindImg, faceImg, nameStr);

			}
			return true;
		}

		public boolean OnTaskDone() {
			try {
				if (state == 0) {
					// With an existing record the user rows are hidden and its name and face image
					// are taken. The face image is also stored as picUrl so the submit check finds
					// it.
					if (houseBean != null) {
						ll_user.setVisibility(View.GONE);  
						nameStr =houseBean.getFullName();
						faceImg = houseBean.getFaceImg();
						CMApplication.preferences.saveString("picUrl", faceImg);
					}

				} else if (state == 1) {

					// Code "201" counts as success: the message is shown, picUrl is cleared so the
					// next binding needs a face again, and the screen closes. Any other code only
					// shows the message.
					if (json != null && !json.equals("")) {
						String message = new JSONObject(json).optString("message");
						String code = new JSONObject(json).optString("code");
						String data = new JSONObject(json).optString("data");

						if (code.equals("201")) {
							showToast(message);
							CMApplication.preferences.saveString("picUrl", "");
							finish();
						} else {
							showToast(message);
						}
					} else {
						showToast("亲，没有数据哦");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		public boolean OnTaskDismissed() {
			return false;
		}

	}

	private void loadData() {
		if (AbAppUtil.isNetworkAvailable(mActivity)) {
			new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
		} else {
			showToast("亲，请检查您的网络设置");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

	PopupWindow popupWindow;

	private void showPopueWindow(final String title) {
		
		// One layout holds both a name editor and a picker; the title decides which one is
		// visible.
		View contentView = View.inflate(mActivity, R.layout.popupwindow_xuanze, null);
		
		
		TextView tv_close = (TextView) contentView.findViewById(R.id.tv_close);
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title_);
		TextView tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
		
		final EditText et_name = (EditText) contentView.findViewById(R.id.et_name);
		RelativeLayout rl_name = (RelativeLayout) contentView.findViewById(R.id.rl_name);

		pickerscrlllview = (PickerScrollView) contentView.findViewById(R.id.pickerscrlllview);
		
		if("真实姓名".equals(title)){
			pickerscrlllview.setVisibility(View.GONE);
			rl_name.setVisibility(View.VISIBLE);
		}else{
			pickerscrlllview.setVisibility(View.VISIBLE);
			rl_name.setVisibility(View.GONE);
		}		
		
		// The data is set even for the name popup, using whatever list the last picker built.
		pickerscrlllview.setData(list);//数据填充
		pickerscrlllview.setSelected(0);//默认选中第一个
		pickerscrlllview.setIsLoop(false);//不循环
		pickerscrlllview.setOnSelectListener(pickerListener);//取值	

		tv_title.setText(title);

		// Full width and a third of the height; for example, 1080x1920 gives 1080x640 (integer
		// division).
		int Width = getResources().getDisplayMetrics().widthPixels;
		int Height = getResources().getDisplayMetrics().heightPixels * 1 / 3;
		popupWindow = new PopupWindow(contentView, Width, Height);
		popupWindow.setAnimationStyle(R.style.dialog);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if("真实姓名".equals(title)){
					if(et_name.getText()==null||"".equals(et_name.getText().toString())){
						showToast("请填写真实姓名");
						return;					
					}
					tv_name.setText(et_name.getText().toString());
					nameStr = et_name.getText().toString();
				}else{				
					if( type==0){
																
						tv_type.setText(bindTypeStr);
						
						// Only the type with id "1" shows the relationship row. Changing type
						// clears the relationship, so an id chosen for the earlier type is not
						// submitted.
						if("1".equals(bindType)){//家属显示业主关系
							rl_relationship.setVisibility(View.VISIBLE);
						}else{
							rl_relationship.setVisibility(View.GONE);
						}
						relationshipId = "";
						relationshipStr = "";
						tv_relationship.setText(relationshipStr);
						
					}else if( type==1){
						tv_relationship.setText(relationshipStr);
					}			
				}
				popupWindow.dismiss();
			}
		});
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				popupWindow.dismiss();
			}
		});

		// Restores full opacity on any dismissal, including an outside touch, undoing the 0.5 dim
		// applied just before showing.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

	}
	

	private PickerScrollView pickerscrlllview;
	/**
	 * Writes the picked id and label into the fields for the current type. Closing with tv_close
	 * keeps whatever the picker or the defaults already wrote; only the confirm button updates the
	 * text views.
	 */
	PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {

				if( type==0){
					
					bindType = pickers.getShowId();
					bindTypeStr = pickers.getShowConetnt();
	
					
				}else if( type==1){

					relationshipId = pickers.getShowId();
					relationshipStr = pickers.getShowConetnt();
				}
			}
		};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not requestCode, picks which fields to fill; a missing intent or extras
		// leaves every field unchanged.
		if(resultCode == 1) {
			if(data == null) {
				return;
			}
			Bundle b = data.getExtras();
			if(b == null) {
				return;
			}
			propertyId = b.getString("propertyId");
			tv_property.setText(b.getString("propertyName"));
		}else if(resultCode == 2) {
			if(data == null) {
				return;
			}
			Bundle b = data.getExtras();
			if(b == null) {
				return;
			}
			houseId = b.getString("houseId");
			tv_house.setText(b.getString("houseName"));
		
		}else if(resultCode == 3) {
			if(data == null) {
				return;
			}
			Bundle b = data.getExtras();
			if(b == null) {
				return;
			}	
			idForwardImg = b.getString("idForwardImg");
			idBehindImg= b.getString("idBehindImg");
		
		}else if(resultCode == 4) {
			if(data == null) {
				return;
			}
			Bundle b = data.getExtras();
			if(b == null) {
				return;
			}	
			faceImg = b.getString("faceImg");
		
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	private HouseBean houseBean;
	
	private boolean isLogin = false;
	/**
	 * Opens a progress dialog and logs into the face service with the stored oneUserId, opening
	 * the face detection hint page on success. The dialog is closed on every path, including when
	 * no user id is stored.
	 */
	private void beginLogin() {
		openProgressDialog(this);
		isLogin = true;
		if(!AbStrUtil.isEmpty(CMApplication.preferences.getString("oneUserId"))) {
			FaceProxy.partnerLogin(CMApplication.preferences.getString("oneUserId"),new RequestCallback<FaceUser>() {
				
				@Override
				public void onSuccess(FaceUser value) {
					onCompleteRequest();
					Intent intent = new Intent(mActivity, FaceDetectionHintPageActivity.class);
					startActivity(intent);
				}
				
				@Override
				public void onFail(int errCode, String errMsg) {
					onCompleteRequest();
					showToast("登录失败 : " + errMsg);
				}
			});
		}else {
			onCompleteRequest();
			showToast("未获取到用户信息，请重新登录！");
		}
	}
	
	protected void onCompleteRequest() {
		ProgressDlgHelper.closeDialog();
	}
	
	protected void openProgressDialog(Activity activity) {
		ProgressDlgHelper.openDialog(activity);
	}
	
}
