/*
 * Screen that collects the server paths of both sides of an ID card and returns them to its
 * caller. A side's path can come from the starting intent, or from CommunityIdcardCameraActivity
 * through result codes 1 and 2. It can also come from an album pick or camera shot that is
 * compressed and uploaded by loaddata, which writes the returned path into idcard1 or idcard2
 * according to type. The confirm button returns both paths with result code 3, and only when
 * neither is empty. The fields file, json and mCurrentPhotoPath carry state between the capture,
 * compression and upload steps.
 */
package com.renrano.communityuser.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.PictureUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/*
 * 上传身份证
 */
public class CommunityIdcardActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	/**
	 * Set to the current instance in onCreate and used as the context for intents, permission
	 * requests, the upload dialog and FileProvider.
	 */
	public static CommunityIdcardActivity mActivity;
	private LinearLayout back_layout;// 标题栏
	private TextView title_name;

	private String json;
	/**
	 * Chooses which of idcard1/idcard2 and which ImageView an upload result or local path goes to;
	 * only 0 and 1 are handled, other values are ignored.
	 */
	private int type = 0;// 0 正面 1 反面
	private ImageView iv_idcard1, iv_idcard2;
	private RelativeLayout rl_go;// 返回时带值
	/**
	 * Both must be non-empty before the confirm button returns them; each is appended to
	 * AbConstant.BASEIMG_URL for display.
	 */
	private String idcard1 = "", idcard2 = "";// 服务器返回地址
	private String idcard1ImgPath = "", idcard2ImgPath = "";// 本地图片路径
	private LinearLayout ll_net;// 网络状态

	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Compressed image written by getImageToView and read by loaddata.TaskMain for upload.
	 */
	private File file;
	/**
	 * Shared by every display call here, caching loaded images in memory and on disk.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();

	String addImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_house_idimg_add);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {// 初始化控件
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		iv_idcard1 = (ImageView) findViewById(R.id.iv_idcard1);
		iv_idcard2 = (ImageView) findViewById(R.id.iv_idcard2);
		rl_go = (RelativeLayout) findViewById(R.id.rl_go);

		// Permissions are requested each time the screen is created; the callbacks only show
		// toasts and do not hold back the rest of setup.
		requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION}, new RequestPermissionCallBack() {
			@Override
			public void granted() {
				if(!hasSdcard()){
					showToast("设备没有拍照，录音，视频权限，请开启！");
				}
			}

			@Override
			public void denied() {
				showToast("部分权限获取失败，正常功能受到影响");
			}
		});
		initEvents();

		// A non-empty extra is taken as the server path of an already uploaded front side and
		// loaded from the image base URL; the back side is handled the same way below.
		if (!"".equals(getIntent().getStringExtra("idForwardImg"))) {
			idcard1 = getIntent().getStringExtra("idForwardImg");
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + getIntent().getStringExtra("idForwardImg"),
					iv_idcard1, mOptions);
		}
		if (!"".equals(getIntent().getStringExtra("idBehindImg"))) {
			idcard2 = getIntent().getStringExtra("idBehindImg");
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + getIntent().getStringExtra("idBehindImg"),
					iv_idcard2, mOptions);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void initEvents() {// 初始化监听器
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		rl_go.setOnClickListener(this);
		iv_idcard1.setOnClickListener(this);
		iv_idcard2.setOnClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {// 初始化数据
		title_name.setText("上传身份证");
	}

	@Override
	public void onClick(View v) {// 点击事件
		switch (v.getId()) {
		case R.id.back_layout:// 退回
			this.finish();
			break;
		case R.id.iv_idcard1:
			// 身份证正面
			Intent intent1 = new Intent(mActivity, CommunityIdcardCameraActivity.class);
			// The camera screen is told which side to capture; its answer comes back in
			// onActivityResult with result code 1 for the front and 2 for the back.
			intent1.putExtra("type", "0");
			startActivityForResult(intent1, 1);
			break;
		case R.id.iv_idcard2:
			// 身份证反面
			Intent intent2 = new Intent(mActivity, CommunityIdcardCameraActivity.class);
			intent2.putExtra("type", "1");
			startActivityForResult(intent2, 2);
			break;
		case R.id.rl_go:
			// 返回
			if("".equals(idcard1) || "".equals(idcard2)){
				showToast("请选择照片");
				return;
			}
			// Both sides are set here; the caller receives result code 3 with the keys
			// idForwardImg and idBehindImg.
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("idForwardImg", idcard1);
			bundle.putString("idBehindImg", idcard2);
			it.putExtras(bundle);
			setResult(3, it);
			this.finish();
			break;
		}
	}

	@Override
	protected void onResume() {// oncreat后执行
		super.onResume();
		// Checked on every resume, so the offline banner follows the network state each time the
		// screen returns to the foreground.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {// 暂停
		super.onPause();
	}

	@Override
	protected void onDestroy() {// 销毁
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The switch has no cases, so every call does nothing.
		switch (parent.getId()) {
		default:
			break;
		}
	}

	/******************************************* method *****************************************/
	// 加载
	private void loadingData() {
		// Uploads only when AbAppUtil reports a network; otherwise nothing is sent and only a
		// toast is shown.
		if (AbAppUtil.isNetworkAvailable(this)) {
			new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
		} else {
			showToast("亲，请检查您的网络设置");
		}
	}

	// 加载数据
	class loaddata implements ThreadWithProgressDialogTask {
		@Override
		public boolean TaskMain() {
			// Sends the compressed file with the saved token and keeps the raw response in json
			// for OnTaskDone; true is returned whatever the response is.
			json = CMApplication.cRequest.UploadFile(file, CMApplication.preferences.getString("token"));
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			// Code 201 means success and data holds an object whose fullPath goes to idcard1 or
			// idcard2 by type; e.g. code 201, fullPath a.jpg and type 0 set idcard1 to a.jpg and
			// load BASEIMG_URL plus a.jpg into the front image. Any other code shows message, and
			// malformed JSON is caught and only logged.
			try {
				LoadDialog.dismiss(mActivity);
				if (json != null && !json.equals("")) {
					String message = new JSONObject(json).optString("message");
					String code = new JSONObject(json).optString("code");
					String data = new JSONObject(json).optString("data");
					if (code.equals("201")) {
						String fullPath = new JSONObject(data).optString("fullPath");
						if (type == 0) {
							idcard1 = fullPath;
							ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + idcard1, iv_idcard1,
									mOptions);
						} else if (type == 1) {
							idcard2 = fullPath;
							ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + idcard2, iv_idcard2,
									mOptions);
						}
					} else {
						showToast(message);
					}
				} else {
					showToast("亲，没有数据哦");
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

	// 弹出popueWindow
	private void showPopueWindow() {
		View view = View.inflate(this, R.layout.popupwindow_camera_need, null);
		Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
		Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
		Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
		final int width = getResources().getDisplayMetrics().widthPixels;
		// The popup spans the full screen width and one third of its height, e.g. a 1080x1920
		// screen gives 1080x640.
		final int height = (getResources().getDisplayMetrics().heightPixels) * 1 / 3;
		final PopupWindow popupWindow = new PopupWindow(view, width, height);
		popupWindow.setAnimationStyle(R.style.dialog);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		btn_pop_album.setOnClickListener(new OnClickListener() {// 相册
			@Override
			public void onClick(View v) {
				Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The picked image comes back under IMAGE_REQUEST_CODE and is resolved to a file
				// path in onActivityResult.
				startActivityForResult(albumIntent, IMAGE_REQUEST_CODE);
				popupWindow.dismiss();
			}
		});
		btn_pop_camera.setOnClickListener(new OnClickListener() {// 相机
			@Override
			public void onClick(View v) {
				// Camera use asks for permissions again and needs mounted external storage,
				// because the photo file is created in the public DCIM directory.
				requestPermissions(mActivity, new String[]{
						Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO}, new RequestPermissionCallBack() {
					@Override
					public void granted() {
						//有拍照权限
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
				popupWindow.dismiss();
			}
		});
		btn_pop_cancel.setOnClickListener(new OnClickListener() {// 取消
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Restores full window opacity on every way of dismissing, undoing the 0.5 dimming set
		// just before showing.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		// Anchored to the bottom of the window and raised 50 pixels.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 50);
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public static boolean hasSdcard() {
		// True only for the fully mounted state; read-only or removed storage counts as absent.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Absolute path of the last file made by createImageFile; onActivityResult reads it after a
	 * camera result, so it must be set before the camera starts.
	 */
	private String mCurrentPhotoPath;

	private void takeCamera(int request) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			// Lets the camera app read the content URI passed as the output target.
			takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// 判断是否有相机
		if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
			File photoFile = createImageFile();
			if (photoFile != null) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					// From Android N a file URI cannot be handed to another app, so a FileProvider
					// content URI with this authority is used; older versions pass the file URI
					// directly.
					Uri photoUri = FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				}else{
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				}
			}
		}
		// The intent is started in every case; EXTRA_OUTPUT is attached only when a camera app
		// resolves and the file was created.
		startActivityForResult(takePictureIntent, request);
	}

	/**
	 * 创建保存照片的文件
	 */
	private File createImageFile() {
		File albumF = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File imageF = null;
		try {
			// createTempFile puts random digits between the prefix and .jpg, so two calls in the
			// same second still get distinct names.
			imageF = File.createTempFile(generateFileName(), ".jpg", albumF);
			mCurrentPhotoPath = imageF.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when creation failed, in which case mCurrentPhotoPath keeps its previous value.
		return imageF;
	}

	/**
	 * 生成唯一的图片名字
	 */
	public static String generateFileName() {
		// Prefix JPEG_, the local time as yyyyMMdd_HHmmss and a trailing underscore, ahead of
		// createTempFile's random part.
		String imageFileName = "JPEG_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
		return imageFileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK results come from the album or the system camera; result codes 1 and 2 below
		// come from CommunityIdcardCameraActivity and already carry server paths.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == IMAGE_REQUEST_CODE && data != null) {// 相册
				Uri uri = data.getData();
				// The DATA column holds the on-device file path, which getImageToView needs
				// because PictureUtil.compressImage takes a path string.
				String[] proj = { MediaStore.Images.Media.DATA };
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(uri, proj, null, null, null);
				// 读取图片路径; no cursor, row or column leaves the path null.
				String path = PictureUtil.firstString(cursor, proj[0]);
				getImageToView(path);// 压缩
			} else if (requestCode == CAMERA_REQUEST_CODE) {
				// Relies on mCurrentPhotoPath having been set by createImageFile before the camera
				// started.
				getImageToView(mCurrentPhotoPath);// 压缩
			}
		} else if (resultCode == 1) {
			if (data != null) {
				Bundle bundles = data.getExtras();
				if (bundles == null) {
					return;
				}
				// A bundle without this key gives null here.
				idcard1 = bundles.getString("idForwardImg");
				ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + idcard1, iv_idcard1, mOptions);
			}
		} else if (resultCode == 2) {
			if (data != null) {
				Bundle bundles = data.getExtras();
				if (bundles == null) {
					return;
				}
				idcard2 = bundles.getString("idBehindImg");
				ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + idcard2, iv_idcard2, mOptions);
			}
		}
	}

	private void getImageToView(String path) {// 压缩并上传图片
		try {
			if (path != null) {
				addImgPath = path;
				if (addImgPath != null) {
					if (type == 0) {
						idcard1ImgPath = addImgPath;
						// The compressed copy goes beside the source with 1 prefixed to the name,
						// e.g. /sdcard/DCIM/a.jpg becomes /sdcard/DCIM/1a.jpg; a path with no
						// slash makes substring throw, which the catch below only logs.
						int startIndex = idcard1ImgPath.lastIndexOf("/");
						String addImg = idcard1ImgPath.substring(startIndex + 1, idcard1ImgPath.length());
						String AfterImg = idcard1ImgPath.substring(0, startIndex) + "/" + 1 + addImg;
						// 30 is passed to PictureUtil unchanged; the returned path, not the
						// source, is what gets uploaded.
						String newPhotoPath = PictureUtil.compressImage(idcard1ImgPath, AfterImg, 30);
						file = new File(newPhotoPath);
						loadingData();
					} else if (type == 1) {
						// Same steps as the front side, recorded in idcard2ImgPath instead.
						idcard2ImgPath = addImgPath;
						int startIndex = idcard2ImgPath.lastIndexOf("/");
						String addImg = idcard2ImgPath.substring(startIndex + 1, idcard2ImgPath.length());
						String AfterImg = idcard2ImgPath.substring(0, startIndex) + "/" + 1 + addImg;
						String newPhotoPath = PictureUtil.compressImage(idcard2ImgPath, AfterImg, 30);
						file = new File(newPhotoPath);
						loadingData();
					}
				}
			} else {
				// Reached when the album query found no path or the camera path was never set.
				Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
