/*
 * Shows the member's profile (head image, name, phone) and lets the member replace the head image.
 * One field, state, is shared by the activity and the inner task loaddata, which reads it to pick
 * its request: 0 fetches the profile, 1 uploads the compressed file, and 2 saves the returned
 * image paths. A new image goes from the picker or camera to the system crop activity, then to
 * compression. Each step's result comes back through onActivityResult, keyed by request code, and
 * mCurrentPhotoPath carries the file from one step to the next.
 */
package com.renrano.communityuser.ui;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.MemberInfoBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.PictureUtil;
import com.renrano.communityuser.view.RoundImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 我的社区
 * 
 */
public class CommunityMeActivity extends BaseActivity implements OnClickListener {

	private LinearLayout back_layout,ll_item,ll_net;
	private TextView tv_name,tv_phone,title_name;
	private RoundImageView iv_head;
	/**
	 * Filled by step 0; when it comes back null, OnTaskDone shows the item list without filling
	 * it.
	 */
	private MemberInfoBean memberInfoBean;
	/**
	 * state is set to 1 or 2 only after an image is chosen. It is set back to 0 when step 1 fails,
	 * step 2 finishes or no network is found, so the next onResume reloads the profile.
	 */
	private int state =0,type = 0;
	/**
	 * imgPath is the crop output's path. imgUrl and thumbImgUrl hold fullPath and thumbImagePath
	 * from a successful upload and are sent in step 2.
	 */
	private String imgPath = "",imgUrl = "",thumbImgUrl ="";
	String addImgPath;
	/**
	 * The compressed image that step 1 uploads.
	 */
	private File file;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Names the last file createImageFile made: first the camera shot, then the crop output.
	 */
	private String mCurrentPhotoPath;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * The album picker passes a literal 0, so this value must stay 0 for its result to be
	 * recognised.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * 返回json数据
	 */
	private String json;
	/**
	 * Returned by createImageFile, so a failed creation returns the previous file, or null if none
	 * was made.
	 */
	File image = null;
	private CommunityMeActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_me);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {

		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		title_name = (TextView) findViewById(R.id.title_name);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		iv_head = (RoundImageView) findViewById(R.id.iv_head);
		ll_item = (LinearLayout) findViewById(R.id.ll_item);
		// 动态权限申请
		requestPermissions(mActivity,new String[] { Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE ,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.ACCESS_COARSE_LOCATION}, new RequestPermissionCallBack() {
			@Override
			public void granted() {
				// Only warns when external storage is not mounted; loadingData below is called
				// whatever the outcome.
				if (!hasSdcard()) {
					showToast("设备没有拍照，录音，视频权限，请开启！");
				}
			}
			@Override
			public void denied() {
				showToast("部分权限获取失败，正常功能受到影响");
			}
		});
		ll_item.setVisibility(View.GONE);
		// With state 0, loadingData fetches the profile rather than uploading.
		state =0;
		loadingData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setOnClickListener(this);
		back_layout.setVisibility(View.VISIBLE);
		iv_head.setOnClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("个人信息");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_layout:
			this.finish();
			break;
		case R.id.iv_head:
			showPopueWindow();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!inspectNet()){
			ll_net.setVisibility(View.VISIBLE);
		}else{
			ll_net.setVisibility(View.GONE);
		}
		// onActivityResult runs before onResume, so after a crop state is already 1. This check
		// stops a second task that would read state 1 and upload the same file again.
		if(state == 0){
			loadingData();
		}
	}

	private void loadingData() {
		// The task reads state only when it runs, so callers must set state before calling this.
		if (AbAppUtil.isNetworkAvailable(mActivity)) {
			new ThreadWithProgressDialog().Run(
					mActivity,
					new loaddata(),
					"亲，正在努力加载...");
		}else{
			state = 0;
			showToast("亲，请检查您的网络设置");
		}
	}


	private void showPopueWindow() {
		View view = View.inflate(CommunityMeActivity.this, R.layout.popupwindow_camera_need, null);
		Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
		Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
		Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
		// w is the screen width and h a third of the screen height; a 1080x1920 screen gives a
		// 1080x640 popup.
		int height = this.getResources().getDisplayMetrics().widthPixels;
		int width = this.getResources().getDisplayMetrics().heightPixels;
		int w = height;
		int h = width * 1 / 3;
		final PopupWindow popupWindow = new PopupWindow(view, w, h);
		popupWindow.setAnimationStyle(R.style.dialog);
		// Together these let a touch outside or the back key dismiss the popup, which fires
		// onDismiss and undoes the dimming below.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 相册选择图片
		btn_pop_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 0);
				popupWindow.dismiss();
			}
		});
		// 拍照
		btn_pop_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 动态权限申请
				requestPermissions(mActivity,new String[] { Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, new RequestPermissionCallBack() {
					@Override
					public void granted() {
						// The camera opens only when the permissions are granted and storage is
						// mounted.
						if (hasSdcard()) {
							takeCamera(CAMERA_REQUEST_CODE);
						} else {
							showToast("设备没有SD卡！");
							Log.e("asd", "设备没有SD卡");
						}
					}
					@Override
					public void denied() {
						showToast("部分权限获取失败，正常功能受到影响");
					}
				});
				// The popup closes at once, without waiting for the permission callback.
				popupWindow.dismiss();
			}
		});
		// 取消
		btn_pop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				WindowManager.LayoutParams lp = CommunityMeActivity.this
						.getWindow().getAttributes();
				lp.alpha = 1f;
				CommunityMeActivity.this.getWindow().setAttributes(lp);
			}
		});
		// 弹出时背景变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f; // 0.0-1.0
		getWindow().setAttributes(lp);
		// Anchored to the bottom edge and raised 50 pixels.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 50);
	}

	// 判断手机是否有SD卡。
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Any state other than MEDIA_MOUNTED, including a read-only mount, counts as no card.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void takeCamera(int code) {
		// 拍照
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= 24) {
			// 添加这一句表示对目标应用临时授权该Uri所代表的文件
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// 保存至SD卡
		if (cameraIntent.resolveActivity(mActivity.getPackageManager()) != null) {
			File photoFile = createImageFile();
			// If creation fails, no EXTRA_OUTPUT is set and mCurrentPhotoPath keeps its old value.
			if (photoFile != null) {
				if (Build.VERSION.SDK_INT >= 24) {
					Uri imageUri = FileProvider.getUriForFile(mActivity,
							"com.renrano.communityuser.FileProvider", photoFile);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				} else {
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				}
			}
		}
		startActivityForResult(cameraIntent, code);
	}

	/**
	 * 保存原始拍摄图片
	 */
	private File createImageFile() {

		// 获取系统标准拍照地址
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// 保存路径、文件名
		try {
			// createTempFile inserts random characters between the prefix and ".jpg", so two calls
			// in the same second still give different files.
			image = File.createTempFile(generateFileName(), ".jpg", path);

			// 获取相片绝对地址
			mCurrentPhotoPath = image.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;

	}

	/**
	 * 生成形如JPEG_20141009_094725_的文件名前缀
	 */
	public static String generateFileName() {
		// Uses the device's local time on a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String imageFileName = "JPEG_" + sdf.format(new Date()) + "_";
		return imageFileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled step leaves state untouched, so onResume goes on reloading the profile.
		if(resultCode==RESULT_OK){
			if (requestCode == IMAGE_REQUEST_CODE) {
				if(data != null){
					Uri selectedImage = data.getData();
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					// This resolves the picked image to a file path through the DATA column. If
					// the provider returns no row or a null column value, no crop is started.
					Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
					String imagePath = PictureUtil.firstString(c, filePathColumns[0]);
					if (imagePath != null) {
						// 裁剪图片
						startPhotoZoom(imagePath);
					} else {
						Toast.makeText(CommunityMeActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (requestCode == CAMERA_REQUEST_CODE) {
				// 裁剪图片
				startPhotoZoom(mCurrentPhotoPath);
			} else if (requestCode == RESULT_REQUEST_CODE) {
				// startPhotoZoom has already pointed mCurrentPhotoPath at the crop output, so this
				// reads the cropped image, not the source.
				getImageToView(mCurrentPhotoPath);
			}
		}
	}
	/**
	 * 裁剪图片
	 *
	 */
	public void startPhotoZoom(String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri uri_far;
		Uri uri_to;
		File file;
		// This reassigns mCurrentPhotoPath. The source path was captured in the parameter
		// beforehand, so the camera branch still crops the shot.
		File saveFile = createImageFile();
		if (Build.VERSION.SDK_INT >= 24) {
			file = new File(path);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			uri_far = FileProvider.getUriForFile(getApplicationContext(),
					"com.renrano.communityuser.FileProvider", file);
			uri_to = Uri.fromFile(saveFile);
		} else {
			uri_far = Uri.fromFile(new File(path));
			uri_to = Uri.fromFile(saveFile);
		}

		intent.setDataAndType(uri_far, "image/*");
		// 设置可裁剪
		intent.putExtra("crop", "true");
		// 裁剪框比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_to);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	private void getImageToView(String path) {
		try {
			if (path != null) {
				addImgPath = path;
				if (addImgPath != null) {
					imgPath = addImgPath;
					// For /sdcard/DCIM/JPEG_a_5.jpg the index points at the last slash, so
					// tempPath becomes /sdcard/DCIM/1JPEG_a_5.jpg.
					int index = imgPath.lastIndexOf("/");
					String afterPic = imgPath.substring(index + 1,
							imgPath.length());
					String tempPath = imgPath.substring(0, index) + "/" + "1"
							+ afterPic;
					// The local imgPath shadows the field; this.imgPath is the source, and the
					// path that compressImage returns is what gets uploaded.
					String imgPath = PictureUtil.compressImage(this.imgPath,
							tempPath, 30);
					file = new File(imgPath);
					// state must be 1 before loadingData so the task uploads rather than reloads.
					state = 1;
					loadingData();
				}
			} else {
				Toast.makeText(CommunityMeActivity.this, "图片获取失败", Toast.LENGTH_SHORT)
				.show();
			}
		} catch (Exception e) {
			// Errors are only printed; state stays as it was.
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// No menu items are added.
		return true;
	}

	/**
	 * Runs the request chosen by state in TaskMain, then applies its result to the views in
	 * OnTaskDone, which may restart the task for the next step.
	 */
	class loaddata implements ThreadWithProgressDialogTask {

		@Override
		public boolean TaskMain() {
			if(state == 0){
				// Each request is authorised with the token stored in preferences.
				memberInfoBean = CMApplication.cRequest.getUnitMemberinfo(CMApplication.preferences.getString("token"));
			} else if(state == 1){
				json = CMApplication.cRequest.UploadFile(file, CMApplication.preferences.getString("token"));
			} else if(state == 2){
				json = CMApplication.cRequest.putMimeImg(CMApplication.preferences.getString("token"), imgUrl, thumbImgUrl);
			}
			// Returns true whatever the server answers; success is judged afterwards from
			// memberInfoBean or json.
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				LoadDialog.dismiss(mActivity);
				if(state == 0){
					// The list is shown even when the profile came back null.
					ll_item.setVisibility(View.VISIBLE);
					if(memberInfoBean !=null){
						ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + memberInfoBean.getImgUrl(), iv_head, mOptions);
						tv_name.setText(memberInfoBean.getUsername());
						tv_phone.setText(memberInfoBean.getPhone());
						// These keys are read back in step 2 to build the chat user info.
						CMApplication.preferences.saveString("imghead", memberInfoBean.getImgUrl());
						CMApplication.preferences.saveString("name", memberInfoBean.getUsername());
						CMApplication.preferences.saveString("phone", memberInfoBean.getPhone());
					}
				} else if(state == 1){
					state = 0;
					// An empty response, or a code other than "201", leaves state at 0. Any JSON
					// parse error is caught below, and only its stack trace is printed.
					if(json != null && !json.equals("")){
						String message = new JSONObject(json).optString("message");
						String code = new JSONObject(json).optString("code");
						String data = new JSONObject(json).optString("data");
						if(code.equals("201")){
							// data is itself a JSON object; a missing key gives an empty string
							// through optString.
							imgUrl = new JSONObject(data).optString("fullPath");
							thumbImgUrl = new JSONObject(data).optString("thumbImagePath");
							state = 2;
							// Chains step 2 at once, using the paths just stored.
							loadingData();
						} else{
							showToast(message);
						}
					} else{
						showToast("亲，没有数据哦");
					}
				} else if(state == 2){
					state = 0;
					// Any non-empty response is applied here; code and data are parsed but not
					// read.
					if(json != null && !json.equals("")){
						String message = new JSONObject(json).optString("message");
						String code = new JSONObject(json).optString("code");
						String data = new JSONObject(json).optString("data");

						// Saved first because both UserInfo objects below read imghead back from
						// preferences.
						CMApplication.preferences.saveString("imghead", thumbImgUrl);
						/**
						 * Rong Cloud
						 * 融云
						 */
						RongIM.getInstance().refreshUserInfoCache(new UserInfo(CMApplication.preferences.getString("userid"), CMApplication.preferences.getString("name"),
								Uri.parse(AbConstant.BASEIMG_URL+CMApplication.preferences.getString("imghead"))));
						RongIM.getInstance().setCurrentUserInfo(new UserInfo(CMApplication.preferences.getString("userid"), CMApplication.preferences.getString("name"),
								Uri.parse(AbConstant.BASEIMG_URL+CMApplication.preferences.getString("imghead"))));
						// Asks RongIM to attach the current user info to outgoing messages.
						RongIM.getInstance().setMessageAttachedUserInfo(true);
						ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + thumbImgUrl, iv_head, mOptions);
						showToast(message);
					} else{
						showToast("亲，没有数据哦");
					}
				}
			} catch (Exception e) {
				// A parse or UI error is only printed; state was already reset to 0.
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			// Returns false and does nothing else when the dialog is dismissed.
			return false;
		}
	}
}
