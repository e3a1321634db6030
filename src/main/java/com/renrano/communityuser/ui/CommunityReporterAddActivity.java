/*
 * Lets a user compose a community news post and upload it: text, up to nine photos or one video of
 * at most 20 seconds, an optional voice note of up to 60 seconds, and an optional reporter to
 * mention. Media come in through popup choosers that start the gallery, camera or recorder.
 * onActivityResult appends each returned path to mImgList or mShipinList, and each list keeps an
 * empty placeholder entry that its grid shows as the add cell. On publish, the media are
 * compressed into allfiles and a chain of LoadData tasks starts, driven by the shared state and
 * index fields: the voice upload (4), then photo uploads one at a time (1) or the cover and video
 * upload (2), and finally the post request (3). Each finished step stores the returned URL in a
 * field and calls loadData for the next step, so the steps run one after another.
 */
package com.renrano.communityuser.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.iceteck.silicompressorr.SiliCompressor;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.AddimgAdapter;
import com.renrano.communityuser.adapter.AddshipinAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;
import com.renrano.communityuser.util.AppUtil;
import com.renrano.communityuser.util.AudioRecoderUtils;
import com.renrano.communityuser.util.FileImg;
import com.renrano.communityuser.util.PictureUtil;
import com.renrano.communityuser.view.AppGridView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityReporterAddActivity extends BaseActivity implements OnClickListener, android.widget.AdapterView.OnItemClickListener {
	/**
	 * Holds this activity so anonymous listeners and the nested task classes can use it as a
	 * Context, where plain this would name the inner object.
	 */
	private CommunityReporterAddActivity mActivity;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Shared by the video recorder and by the reporter picker started from tv_zjz;
	 * onActivityResult tells them apart by result code, since a picked reporter comes back with
	 * result code 2 while a recording comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE_TAKE_VIDEO = 2;
	private static final int VIDEO_REQUEST_CODE = 3;
	/**
	 * Absolute path of the file created for the camera photo; set by createImageFile before the
	 * camera starts and read back when the camera returns, since the photo is written to that
	 * file.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Absolute path of the file created for a recorded video; set by createvideoFile and read back
	 * when the recorder returns with RESULT_OK.
	 */
	private String mCurrentvideoPhotoPath;


	private AppGridView mGVKinds;
	private AppGridView mGVShipin;
	private AddimgAdapter addimgAdapter;
	private AddshipinAdapter addshipinAdapter;
	/**
	 * Photos chosen so far, followed by one placeholder with an empty path and flag false that
	 * serves as the add cell; getImageToView keeps that placeholder in the last position.
	 */
	private List<ImgBean> mImgList = new ArrayList<ImgBean>();
	/**
	 * Index 0 is the placeholder add cell and an accepted video is appended at index 1, so a size
	 * of 2 means a video is attached.
	 */
	private List<ImgBean> mShipinList = new ArrayList<ImgBean>();
	/**
	 * Files to upload, rebuilt on each publish: the compressed photos, or the video file (raw or
	 * compressed) when one is attached; LoadData reads it by the shared index.
	 */
	private ArrayList<File> allfiles = new ArrayList<File>();
	private EditText et_remark;
	private TextView tv_right;
	private TextView tv_zjz;
	/**
	 * Id of the reporter picked through tv_zjz, sent with the post; it starts empty when no
	 * reporter is mentioned.
	 */
	private String id = "";
	private String name = "";
	private List<ResourcetradeBean> interestolBeanList = new ArrayList<ResourcetradeBean>();
	/**
	 * Step of the upload chain run by LoadData: 1 uploads one photo, 2 the video cover and video,
	 * 3 the post itself, 4 the voice note.
	 */
	private int state = 0;
	private LinearLayout ll_net;
	private TextView tv_address;
	private LinearLayout ll_yuyin;
	private ImageView iv_luyin1;
	private ImageView mImageView ,mImageView2;
	private TextView mTextView;
	/**
	 * Location of the video frame image that publish compresses into allVideoImg and uploads as
	 * the video's cover.
	 */
	private String videoimg1 = Environment.getExternalStorageDirectory() + "/communityuser/vp.png";
	private File allVideoImg;
	private AudioRecoderUtils mAudioRecoderUtils;
	private ImageView iv_return;
	private TextView tv_del;
	private TextView tv_luyin;
	private ImageView iv_luyin;
	private ImageView iv_duihao;
	/**
	 * Only the voice recorder popup is kept in this field; the other choosers use local popups.
	 */
	PopupWindow popupWindow;
	/**
	 * Voice file uploaded by step 4, taken from mfilePath at the moment of publishing.
	 */
	private File voiceUrlFile;
	private LinearLayout back_layout;
	private TextView title_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_reporteradd);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		mGVKinds = (AppGridView) findViewById(R.id.myGrid);
		mGVShipin = (AppGridView) findViewById(R.id.myshipinGrid);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_zjz = (TextView) findViewById(R.id.tv_zjz);
		ll_yuyin = (LinearLayout) findViewById(R.id.ll_yuyin);
		iv_luyin1 = (ImageView) findViewById(R.id.iv_luyin1);
		mImageView = (ImageView) findViewById(R.id.iv_recording_icon);
		mImageView2 = (ImageView) findViewById(R.id.iv_recording_icon2);
		mTextView = (TextView) findViewById(R.id.tv_recording_time);
		// Default look of the mention button; onActivityResult restyles it with the reporter's
		// name once one is picked.
		tv_zjz.setBackgroundColor(getResources().getColor(R.color.white));
		tv_zjz.setTextColor(getResources().getColor(R.color.red_CC161A));
		tv_zjz.setText(" @记者");
		// The same stored location is sent again with the post in step 3, together with the stored
		// coordinates.
		tv_address.setText(CMApplication.preferences.getString("location"));

		// Each list gets its placeholder before its adapter is attached, so each grid starts with
		// a single placeholder entry.
		ImgBean img = new ImgBean();
		img.setFlag(false);
		img.setPath("");
		mImgList.add(img);
		addimgAdapter = new AddimgAdapter(mImgList, this);
		mGVKinds.setAdapter(addimgAdapter);

		ImgBean shipin = new ImgBean();
		shipin.setFlag(false);
		shipin.setPath("");
		mShipinList.add(shipin);
		addshipinAdapter = new AddshipinAdapter(mShipinList, this);
		mGVShipin.setAdapter(addshipinAdapter);
		// Asks for camera, storage, audio, network and location permissions up front; on grant,
		// the only further check is for mounted external storage, which every capture path writes
		// to.
		requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION},
				new RequestPermissionCallBack() {
					@Override
					public void granted() {
						if (!hasSdcard()) {
							showToast("设备没有拍照，录音，视频权限，请开启！");
						}
					}
					@Override
					public void denied() {
						showToast("部分权限获取失败，正常功能受到影响");
					}
				});
		// Event wiring runs from here rather than from onCreate, and initEvents in turn calls
		// initActions, so all wiring happens once per onCreate.
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_zjz.setOnClickListener(this);
		iv_luyin1.setOnClickListener(this);
		mGVKinds.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The last position is the placeholder. With only the placeholder present, both
				// lists are reset and the photo-or-video chooser opens. With sizes 2 to 9 (1 to 8
				// photos) the photo source chooser opens directly. At size 10 there are already 9
				// photos, so the limit toast is shown.
				if (position == mImgList.size() - 1) {
					if (mImgList.size() == 1) {
						mImgList.clear();
						ImgBean img = new ImgBean();
						img.setFlag(false);
						img.setPath("");
						mImgList.add(img);
						mShipinList.clear();
						ImgBean shipin = new ImgBean();
						shipin.setFlag(false);
						shipin.setPath("");
						mShipinList.add(shipin);
						showPopueWindow();
					} else if (mImgList.size() < 10) {
						showPopueWindowPic();
					} else {
						showToast("最多添加9张照片！");
					}

				} else {
					// Any other cell opens the full-size viewer at that position, passing the
					// whole list including the trailing placeholder.
					Intent intent = new Intent(mActivity, ImgDetailActivity.class);
					intent.putExtra("photo", position);
					intent.putExtra("pic", (Serializable) mImgList);
					startActivity(intent);
				}
			}
		});

		mGVShipin.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder add cell. With no video attached (size 1), both
				// lists are reset and the general chooser opens; with a video attached (size 2),
				// the one-video limit toast is shown.
				if (position == 0) {
					if (mShipinList.size() == 1) {
						mImgList.clear();
						ImgBean img = new ImgBean();
						img.setFlag(false);
						img.setPath("");
						mImgList.add(img);
						mShipinList.clear();
						ImgBean shipin = new ImgBean();
						shipin.setFlag(false);
						shipin.setPath("");
						mShipinList.add(shipin);
						showPopueWindow();
					} else if (mShipinList.size() < 2) {
						showPopueWindowShipin();
					} else {
						showToast("最多添加1个视频！");
					}

				} else {
					// Tapping the attached video hands its stored file path to an external player
					// as video/mp4.
					String path = mShipinList.get(position).getPath();
					//调用系统自带的播放器 
					Uri uri = Uri.parse(path);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/mp4");
					startActivity(intent);
				}
			}
		});
		mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// duration is set only by a successful MP3 conversion in showPopueWindowLuyin, and
				// mfilePath is cleared by the delete button, so both must hold for playback to
				// start.
				if (duration > 0 && mfilePath != null) {
					// The static icon is hidden and the animated one runs until playback
					// completes.
					mImageView.setVisibility(View.GONE);
					mImageView2.setVisibility(View.VISIBLE);
					final AnimationDrawable drawable = (AnimationDrawable) mImageView2.getDrawable();
					drawable.start();
					final MediaPlayer player = new MediaPlayer();

					try {
						player.setDataSource(mfilePath);
						player.prepare();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					player.start();
					// On completion the icons and animation are restored and the player is
					// released, so each tap creates and frees its own MediaPlayer.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mImageView.setVisibility(View.VISIBLE);
							mImageView2.setVisibility(View.GONE);
							drawable.stop();
							player.release();
						}
					});
				}
			}
		});
		initActions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.iv_luyin1:
				showPopueWindowLuyin();
				break;
			case R.id.tv_zjz:
				// The picked reporter comes back through onActivityResult with result code 2,
				// which sets id and name.
				Intent rintent = new Intent(mActivity, CommunityReporterActivity.class);
				startActivityForResult(rintent, REQUEST_CODE_TAKE_VIDEO);
				break;
			case R.id.tv_right:
				// Connectivity is checked before any compression, so nothing is written while
				// offline; loadData checks again before each step.
				boolean isNetWork = AbAppUtil.isNetworkAvailable(this);
				if (!isNetWork) {
					showToast("亲，请检查您的网络设置");
					return;
				}
				// Text is required even when photos, a video or a voice note are attached.
				String contentss = et_remark.getText()==null ? "" : et_remark.getText().toString();
				if (AbStrUtil.isEmpty(contentss)) {
					showToast("请填写分享身边新鲜事，重要情报可@记者");
					return;
				}
				// The voice file is fixed at publish time, so step 4 uploads whichever recording
				// is current now.
				if (mfilePath!=null) {
					voiceUrlFile = new File(mfilePath);
				}
				// The file list and the photo and video accumulators are reset, so a repeated
				// publish after a failed step starts over instead of appending to earlier partial
				// results.
				allfiles = new ArrayList<File>();
				imgUrls = "";
				videoUrl = "";
				videoimg = "";
				if (mImgList.size() > 0) {
					for (int i = 0; i < mImgList.size(); i++) {

						// The placeholder has an empty path and is skipped. Each photo is
						// compressed into a sibling file whose name gets a leading 1 (for example
						// /x/a.jpg becomes /x/1a.jpg), and the returned path is what gets
						// uploaded.
						if (mImgList.get(i).getPath() != null && !"".equals(mImgList.get(i).getPath())) {
							int index2=mImgList.get(i).getPath().lastIndexOf("/");
							String name2 = mImgList.get(i).getPath().substring(index2 + 1, mImgList.get(i).getPath().length()) ;
							String oldPath2 = mImgList.get(i).getPath().substring(0, index2) + "/1" + name2;
							String newpath2  = PictureUtil.compressImage(mImgList.get(i).getPath(), oldPath2, 30);
							File f = new File(newpath2);
							allfiles.add(f);
						}
					}
				}

				// A size above 1 means a video is attached; the loading dialog covers the time
				// before the first LoadData step, since video compression runs in the background
				// first.
				if (mShipinList.size() > 1) {

					LoadDialog.show(mActivity);

					for (int i = 0; i < mShipinList.size(); i++) {
						// The cover frame at videoimg1 is compressed into a 1-prefixed sibling
						// (vp.png becomes 1vp.png) and kept in allVideoImg for step 2; this runs
						// for every list entry, the placeholder included.
						int index=videoimg1.lastIndexOf("/");
						String name = videoimg1.substring(index + 1, videoimg1.length()) ;
						String oldPath = videoimg1.substring(0, index) + "/1" + name;
						String newPath  = PictureUtil.compressImage(videoimg1, oldPath, 30);
						allVideoImg = new File(newPath);
						if (mShipinList.get(i).getPath() != null && !"".equals(mShipinList.get(i).getPath())) {
							// Frames wider than 480 pixels are compressed first: a 1280-wide video
							// goes through VideoCompressAsyncTask, whose onPostExecute starts the
							// chain, while a 480-wide one is added unchanged and the chain starts
							// here. With a voice note the chain begins at step 4 with index 2, so
							// the video upload follows the voice upload.
							if (cWidth > 480) {
								// The compressed video is written into the public Movies
								// directory, which is created first if missing.
								File moviesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/");
								if (!moviesDir.exists()) {
									moviesDir.mkdirs();
								}
								new VideoCompressAsyncTask(this).execute(addShipinPath, moviesDir.getPath());
							} else {
								File file = new File(mShipinList.get(i).getPath());
								allfiles.add(file);
								if (mfilePath == null) {
									state = 2;
									loadData(0);
								} else {
									state = 4;
									loadData(2);
								}
							}

						}
					}
				} else {
					// With no video, the first step depends on what is attached. Nothing attached
					// sends the post directly (3). Voice only runs voice then post (4, index 0).
					// Photos only run photo uploads from index 0 (1). Photos and voice run voice
					// first, then photos (4, index 1). A mImgList size above 1 means at least one
					// real photo besides the placeholder.
					if (allfiles.size() == 0 && mfilePath == null) {
						state = 3;
						loadData(0);
					} else if (allfiles.size() == 0 && mfilePath != null) {
						state = 4;
						loadData(0);
					} else if (mImgList.size() > 1 && mfilePath == null) {

						state = 1;
						loadData(0);
					} else if (mImgList.size() > 1 && mfilePath != null) {
						state = 4;
						loadData(1);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so the offline banner reflects connectivity after returning
		// from the camera, gallery or settings.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int id = arg0.getId();
		switch (id) {
			case R.id.myGrid:
				break;

			case R.id.myshipinGrid:
				break;
			default:
				break;
		}
	}

	/**
	 * Bottom popup shown when nothing is attached yet: the first button leads to the photo source
	 * chooser and the second to the video source chooser.
	 */
	private void showPopueWindow() {
		View view = View.inflate(this, R.layout.popupwindow_camera_need1, null);
		Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
		Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
		Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);

		int windowWidth = getResources().getDisplayMetrics().widthPixels;
		// Integer math gives a third of the screen height, for example 1920 pixels becomes 640.
		int windowHeight = getResources().getDisplayMetrics().heightPixels * 1 / 3;
		final PopupWindow popupWindow = new PopupWindow(view, windowWidth, windowHeight);

		popupWindow.setAnimationStyle(R.style.dialog);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		btn_pop_album.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				showPopueWindowPic();
			}
		});

		btn_pop_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				showPopueWindowShipin();
			}
		});

		btn_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Restores full window opacity on every way of closing, outside touches included, undoing
		// the 0.5 dim applied just before showing.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Photo source chooser: a gallery pick returns to onActivityResult with IMAGE_REQUEST_CODE,
	 * and a camera capture returns with CAMERA_REQUEST_CODE.
	 */
	private void showPopueWindowPic() {
		View view = View.inflate(this, R.layout.popupwindow_camera_need, null);
		Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
		Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
		Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);

		int windowWidth = getResources().getDisplayMetrics().widthPixels;
		int windowHeight = getResources().getDisplayMetrics().heightPixels * 1 / 3;
		final PopupWindow popupWindow = new PopupWindow(view, windowWidth, windowHeight);

		popupWindow.setAnimationStyle(R.style.dialog);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		btn_pop_album.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
				popupWindow.dismiss();
			}
		});


		btn_pop_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Permissions are checked again when the user chooses to capture, since the user
				// may have refused them at the first request; the camera starts only with mounted
				// external storage, because the photo file is created there.
				requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
						new RequestPermissionCallBack() {
							@Override
							public void granted() {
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
		btn_pop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount counts as absent, since capture files must be
	 * written.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the output file and passes it as EXTRA_OUTPUT: through FileProvider from Android N
	 * onward, where file URIs may not be shared with other apps, and through Uri.fromFile before
	 * that.
	 */
	private void takeCamera(int nType) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
			File photoFile = createImageFile();
			if (photoFile != null) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri downloadUri = FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, downloadUri);
				} else {
					Uri downloadUri = Uri.fromFile(photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, downloadUri);
				}
			}
		}
		startActivityForResult(takePictureIntent, nType);
	}

	String addImgPath;

	/**
	 * Creates an empty, uniquely named .jpg in the public DCIM directory and records its path in
	 * mCurrentPhotoPath for onActivityResult.
	 */
	private File createImageFile() {
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File image = null;
		try {
			image = File.createTempFile(generateFileName(), ".jpg", storageDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Prefix for createTempFile: JPEG_, then the local date and time to the second, then an
	 * underscore. createTempFile adds its own unique characters and the suffix, so two photos
	 * taken in the same second still get distinct names.
	 */
	public static String generateFileName()
	{
		return "JPEG_" +new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())  + "_";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result other than RESULT_OK ends in this branch. Only result code 2 from the
		// reporter picker is used: it sets id and name and restyles tv_zjz as a filled mention
		// tag. A cancelled pick or capture returns with no change.
		if (resultCode != RESULT_OK) {
			if (resultCode == 2){

				if (data == null) {
					return;
				}
				Bundle b = data.getExtras();
				if (b == null) {
					return;
				}
				id = b.getString("id");
				name = b.getString("name"); 

				tv_zjz.setBackground(getResources().getDrawable(R.drawable.bg_fa8729_f85131_21));
				tv_zjz.setTextColor(getResources().getColor(R.color.white));
				tv_zjz.setText(" @" + name + " ");
			}
			return;
		} else if (requestCode == IMAGE_REQUEST_CODE && data != null) {
			Uri originalUri = data.getData();
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
			// No cursor, row or column leaves the path null.
			String path = PictureUtil.firstString(cursor, proj[0]);
			getImageToView(path);
		} else if (requestCode == CAMERA_REQUEST_CODE) {
			getImageToView(mCurrentPhotoPath);

		} else if (requestCode == VIDEO_REQUEST_CODE) {

			Uri videoUri = data.getData();
			// Content URIs are resolved through the _data column; other URIs are queried with all
			// columns and the DATA column is looked up by name. In both cases only a path
			// containing .mp4 is accepted.
			if ("content".equalsIgnoreCase(videoUri.getScheme())) {
				String[] projection = {"_data"};
				Cursor cursor = getContentResolver().query(videoUri, projection, null, null, null);
				if (cursor!=null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					String videoPath = cursor.getString(column_index);
					if(videoPath.contains(".mp4")){
						getShipinToView(videoPath);
					}else{
						showToast("请选择MP4格式视频！");
					}

				} else{
					showToast("请重新拍摄视频！");
				}
			} else {
				Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
				if (cursor!=null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					String videoPath = cursor.getString(column_index);
					if(videoPath.contains(".mp4")){
						getShipinToView(videoPath);
					}else{
						showToast("请选择MP4格式视频！");
					}
				} else{
					showToast("请重新拍摄视频！");
				}
			}
		} else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {

			// This request code is shared with the reporter picker, but only a RESULT_OK recording
			// reaches here; the file is the one createvideoFile made.
			getShipinToView(mCurrentvideoPhotoPath);
		}
	}

	Bitmap bitmap;
	int shipinduration;
	/**
	 * Replaces the trailing placeholder with the new photo and appends a fresh placeholder, so
	 * [photo1, +] becomes [photo1, photo2, +] and the add cell stays last, as the grid click
	 * handler expects. It also shows the photo grid instead of the video grid.
	 */
	private void getImageToView(String path) {

		try {
			if (path != null) {
				addImgPath = path;
				if (addImgPath != null) {

					mImgList.remove(mImgList.size() - 1);
					ImgBean img = new ImgBean();
					img.setFlag(true);
					img.setPath(addImgPath);
					mImgList.add(img);

					ImgBean img1 = new ImgBean();
					img1.setFlag(false);
					img1.setPath("");
					mImgList.add(img1);
					addimgAdapter.notifyDataSetChanged();
				}
				mGVKinds.setVisibility(View.VISIBLE);
				mGVShipin.setVisibility(View.GONE);

			} else {
				Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the first frame and the length of the video. The length comes in milliseconds: 15000
	 * becomes 15.0 seconds for the label, and anything over 20000 is refused with a toast. An
	 * accepted video is stored after the placeholder with its frame and formatted length; the
	 * frame size later decides compression at publish. The frame is saved through FileImg, and the
	 * video grid replaces the photo grid.
	 */
	private void getShipinToView(String path) {

		try {
			if (path != null) {
				addShipinPath = path;
				if (addShipinPath != null) {
					MediaMetadataRetriever  retriever = new MediaMetadataRetriever();
					//根据文件路径获取缩略图
					retriever.setDataSource(addShipinPath);  
					//获得第一帧图片   
					bitmap = retriever.getFrameAtTime();
					String METADATA_KEY_DURATION = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					double duration2 = (METADATA_KEY_DURATION != null ? Double.parseDouble(METADATA_KEY_DURATION) : 0);
					duration2 = duration2/1000;
					shipinduration = AppUtil.changeDoubleToInt(duration2);
					retriever.release();
					// A file without duration metadata makes this parse throw, and the catch below
					// leaves the list unchanged.
					if(Double.parseDouble(METADATA_KEY_DURATION)>20000){
						showToast("视频最大添加20s!请重新录制视频！");
						mGVKinds.setVisibility(View.VISIBLE);
						mGVShipin.setVisibility(View.GONE);
					}else{

						ImgBean shipin = new ImgBean();
						shipin.setFlag(true);
						shipin.setPath(addShipinPath);
						shipin.setShipin(bitmap);
						cWidth = bitmap.getWidth();
						cHeight = bitmap.getHeight();
						FileImg.saveImage(bitmap);
						shipin.setTime(""+AppUtil.getTime(shipinduration));
						mShipinList.add(shipin);
						addshipinAdapter.notifyDataSetChanged();
						mGVKinds.setVisibility(View.GONE);
						mGVShipin.setVisibility(View.VISIBLE);
					}

				}


			} else {
				Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPopueWindowShipin() {
		View view = View.inflate(this, R.layout.popupwindow_camerashipin_need, null);
		Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
		Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
		Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);

		int windowWidth = getResources().getDisplayMetrics().widthPixels;
		int windowHeight = getResources().getDisplayMetrics().heightPixels * 1 / 3;
		final PopupWindow popupWindow = new PopupWindow(view, windowWidth, windowHeight);

		popupWindow.setAnimationStyle(R.style.dialog);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		btn_pop_album.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				startActivityForResult(intent, VIDEO_REQUEST_CODE);
				popupWindow.dismiss();
			}

		});


		btn_pop_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				videoMethod();
				popupWindow.dismiss();
			}
		});
		btn_pop_cancel.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void videoMethod() {
		takevideoCamera(REQUEST_CODE_TAKE_VIDEO);
	}

	String addShipinPath;
	int cWidth;
	int cHeight;

	private void takevideoCamera(int nType) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Quality 1 asks the recorder for high quality, and the 20-second limit matches the 20000
		// ms cap checked in getShipinToView.
		takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		takePictureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
		// Same output-file handling as takeCamera: FileProvider from Android N onward, a file URI
		// before that.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
			File photoFile = createvideoFile();
			if (photoFile != null) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri downloadUri = FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, downloadUri);
				} else {
					Uri downloadUri = Uri.fromFile(photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, downloadUri);
				}
			}
		}
		startActivityForResult(takePictureIntent, nType);
	}

	/**
	 * Like createImageFile but with the .mp4 suffix; the path goes to mCurrentvideoPhotoPath.
	 */
	private File createvideoFile() {
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File image = null;
		try {
			image = File.createTempFile(generatevideoFileName(), ".mp4", storageDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCurrentvideoPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Same naming scheme as generateFileName, with the mp4_ prefix.
	 */
	public static String generatevideoFileName()
	{
		return "mp4_" +new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())  + "_";
	}

	/**
	 * Runs one step of the upload chain: state selects the request, and a gives the file index or,
	 * for the voice step, which step follows. Connectivity is checked before each step, so a lost
	 * connection stops the chain with a toast and the post stays unsent.
	 */
	private void loadData(int a) {
		boolean isNetWork = AbAppUtil.isNetworkAvailable(mActivity);
		if (!isNetWork) {
			showToast("亲，请检查您的网络设置");
			return;
		}
		new ThreadWithProgressDialog().Run(mActivity, new LoadData(a), "亲，正在努力加载...");
	}

	/**
	 * One step of the chain. TaskMain sends the request for the current state and keeps the raw
	 * responses: json for the main request, json1 for the cover or voice upload. OnTaskDone parses
	 * them, stores the returned URLs in the activity's fields and calls loadData for the next
	 * step, so only one step is in flight at a time.
	 */
	class LoadData implements ThreadWithProgressDialogTask {
		String data;
		String json;
		String json1;

		public LoadData(int a) {
			// index is the activity's field, not a member of this class, so each new task
			// overwrites it; OnTaskDone reads it to know which file was just sent.
			index = a;
		}

		@Override
		public boolean TaskMain() {
			if (state == 1) {
				// Uploads the photo at the current index of allfiles.
				json = CMApplication.cRequest.UploadFile(allfiles.get(index), CMApplication.preferences.getString("token"));
			} else if (state == 2) {
				// The cover image and the video go up in one step, through UploadFile and
				// UploadFileOther, and both responses are checked in OnTaskDone.
				json1 = CMApplication.cRequest.UploadFile(allVideoImg, CMApplication.preferences.getString("token"));
				json = CMApplication.cRequest.UploadFileOther(allfiles.get(index), CMApplication.preferences.getString("token"));
			} else if (state == 3) {
				// Sends the post with every collected URL, the stored location, the voice length,
				// the reporter id and the text.
				json = CMApplication.cRequest.postNewsource_add_v55(
						CMApplication.preferences.getString("lon"),
						CMApplication.preferences.getString("lat"),
						CMApplication.preferences.getString("location"),
						imgUrls,videoimg,videoUrl,voiceurl,voicetime,id,
						et_remark.getText().toString()
						);
			} else if (state == 4) {
				// Uploads the voice file taken from mfilePath at publish.
				json1 = CMApplication.cRequest.UploadFileOther(voiceUrlFile, CMApplication.preferences.getString("token"));
			}
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				String des, rc;
				if (state == 1) {
					// Upload responses count as successful only with code 201. The photo's
					// fullPath under data is appended to imgUrls as an object with a trailing
					// comma. After the last file (index equal to allfiles.size() - 1) the final
					// comma is cut and the post step follows, so two photos end as two objects
					// joined by one comma; otherwise the next index is uploaded. An empty response
					// or another code stops the chain with a toast.
					if (json != null && !json.equals("")) {
						String message = new org.json.JSONObject(json).optString("message");
						String code = new org.json.JSONObject(json).optString("code");
						String data = new org.json.JSONObject(json).optString("data");
						if (code.equals("201")) {
							String path = new org.json.JSONObject(data).optString("fullPath");
							imgUrls = imgUrls + "{'imgbase64': '" + AbConstant.BASEIMG_URL + path + "','imgname': ''},";
							if (index == allfiles.size()-1) {
								imgUrls = imgUrls.substring(0, imgUrls.length()-1);
								state = 3;
								loadData(0);
							} else {
								state = 1;
								loadData(index + 1);
							}
						} else {
							showToast(message);
						}
					} else {
						showToast("亲，没有数据哦");
					}
				} else if (state == 2) {
					// The cover response is checked first and its data.fullPath becomes videoimg;
					// the video response's data field is used directly as the path for videoUrl.
					// The post follows only when both return 201.
					if (json1 != null && !json1.equals("")) {
						String message = new org.json.JSONObject(json1).optString("message");
						String code = new org.json.JSONObject(json1).optString("code");
						String data = new org.json.JSONObject(json1).optString("data");
						if (code.equals("201")) {
							String path = new org.json.JSONObject(data).optString("fullPath");
							videoimg = AbConstant.BASEIMG_URL + path;

							if (json != null && !json.equals("")) {
								String des1 = new org.json.JSONObject(json).optString("message");
								String rc1 = new org.json.JSONObject(json).optString("code");
								String data1 = new org.json.JSONObject(json).optString("data");
								if (rc1.equals("201")) {
									videoUrl = AbConstant.BASEIMG_URL + data1;
									state = 3;
									loadData(0);
								} else {
									showToast(des1);
								}
							} else {
								showToast("亲，没有数据哦");
							}
						} else {
							showToast(message);
						}
					} else {
						showToast("亲，没有数据哦");
					}
				} else if (state == 3) {
					// The post endpoint reports success with rc 0 and puts its message in des,
					// unlike the upload endpoints; on success the activity closes.
					if (json != null && !json.equals("")) {
						des = new org.json.JSONObject(json).optString("des");
						rc = new org.json.JSONObject(json).optString("rc");
						new org.json.JSONObject(json).optString("data");
						if (rc.equals("0")) {
							showToast("发布成功");
							finish();
						} else {
							showToast(des);
						}
					} else {
						showToast("亲，没有数据哦");
					}
				} else if (state == 4) {
					// After the voice upload, the index the chain started with picks the next
					// step: 1 goes on to the photos, 2 to the video, and anything else straight to
					// the post. voicetime is the recording length in seconds, converted from
					// duration in milliseconds.
					if (json1 != null && !json1.equals("")) {
						String message = new org.json.JSONObject(json1).optString("message");
						String code = new org.json.JSONObject(json1).optString("code");
						String data = new org.json.JSONObject(json1).optString("data");
						if (code.equals("201")) {
							voiceurl = AbConstant.BASEIMG_URL + data;
							voicetime = AppUtil.changeDoubleToInt(duration/1000) + "";
							if (index == 1) {
								state = 1;
								loadData(0);
							} else if (index == 2) {
								state = 2;
								loadData(0);
							} else {
								state = 3;
								loadData(0);
							}
						} else {
							showToast(message);
						}
					} else {
						showToast("亲，没有数据哦");
					}
				}
			} catch (Exception e) {
				// A malformed response lands here and no next step is started.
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
	 * Compresses the attached video off the main thread. On success it adds the result to allfiles
	 * and starts the upload chain the same way as the uncompressed branch in onClick.
	 */
	class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

		Context mContext;

		public VideoCompressAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... paths) {
			String filePath = null;
			try {

				// paths[0] is the source video and paths[1] the destination directory. The two
				// size arguments are the frame height, then the width, each divided by 1.2 and
				// truncated, so a 720 by 1280 frame gives 600 and 1066. Any exception yields null.
				filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1],(int)(cHeight/1.2),(int) (cWidth/1.2),(int)(5*1000000));

			} catch (Exception e) {

				e.printStackTrace();
			}
			return filePath;

		}


		@Override
		protected void onPostExecute(String compressedFilePath) {
			super.onPostExecute(compressedFilePath);

			// Null means compression failed; the loading dialog shown at publish is dismissed
			// here, since no upload step will follow.
			if (compressedFilePath == null) {
				LoadDialog.dismiss(mActivity);
				showToast("视频压缩失败，请重试");
				return;
			}
			File imageFile = new File(compressedFilePath);
			// The compressed file is appended to allfiles, and step 2 then uploads allfiles at
			// index 0.
			allfiles.add(imageFile);
			if (mfilePath == null) {
				state = 2;
				loadData(0);
			} else {
				state = 4;
				loadData(2);
			}

			Log.i("Silicompressor", "Path: "+compressedFilePath);
		}
	}

	/**
	 * Full-screen voice recorder popup. Holding iv_luyin records and releasing stops. The
	 * recorder's onStop converts the recording to MP3 and enables delete. The check button closes
	 * the popup and shows the playback row only when a recording exists.
	 */
	private void showPopueWindowLuyin() {
		View view = View.inflate(mActivity, R.layout.dialog_luyin, null);
		iv_return = (ImageView) view.findViewById(R.id.iv_return);
		tv_del = (TextView) view.findViewById(R.id.tv_del);
		tv_luyin = (TextView) view.findViewById(R.id.tv_luyin);
		iv_luyin = (ImageView) view.findViewById(R.id.iv_luyin);
		iv_duihao = (ImageView) view.findViewById(R.id.iv_duihao);


		int windowWidth = getResources().getDisplayMetrics().widthPixels;
		int windowHeight = getResources().getDisplayMetrics().heightPixels;
		popupWindow = new PopupWindow(view, windowWidth, windowHeight);

		popupWindow.setAnimationStyle(R.style.dialog);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Opening the popup with a recording already present starts it in the recorded state, with
		// delete offered and the return button hidden.
		if (mfilePath != null) {
			tv_luyin.setText("录音成功");
			tv_del.setVisibility(View.VISIBLE);
			iv_return.setVisibility(View.GONE);
		}
		iv_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		tv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the recording file and clears every voice field, so publishing no longer
				// uploads a voice note and the post goes out with voicetime 0.
				ll_yuyin.setVisibility(View.GONE);
				iv_luyin.setVisibility(View.VISIBLE);
				tv_del.setVisibility(View.GONE);
				deleteFile(new File(mfilePath));
				mfilePath = null;
				voiceurl = "";
				voicetime = "0";
				iv_return.setVisibility(View.VISIBLE);
				showToast("删除成功！");
				tv_luyin.setText("");
			}
		});
		iv_duihao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (mfilePath != null) {
					ll_yuyin.setVisibility(View.VISIBLE);
				} else {
					ll_yuyin.setVisibility(View.GONE);
				}
			}
		});
		// A new recorder and listener are made each time the popup opens.
		mAudioRecoderUtils = new AudioRecoderUtils();
		mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
			@Override
			public void onUpdate(double db, long time) {
				// Maps the sound level onto the playback icon's drawable level (range 0 to 10000):
				// 0 dB gives 3000, 50 dB gives 6000, 100 dB gives 9000.
				mImageView.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
				// Recording is stopped once it reaches 60000 ms, which is 60 seconds.
				if (time >= 60000) {
					mAudioRecoderUtils.stopRecord();
					showToast("最多录制60s语音！");
				}
			}

			@Override
			public void onStop(String filePath) {
				// The recorder's path is stored first, so if conversion fails mfilePath still
				// points at it.
				mfilePath = filePath;
				if (mfilePath != null) {

					// Conversion reads the fixed file 1.amr under communityuser on external
					// storage, and on success mfilePath switches to the fixed 1.mp3 in the same
					// folder, so every recording uses the same file names.
					File amrFile = new File(Environment.getExternalStorageDirectory()+"/communityuser", "1.amr");
					IConvertCallback callback = new IConvertCallback() {
						@Override
						public void onSuccess(File convertedFile) {

							mfilePath = Environment.getExternalStorageDirectory()+"/communityuser/1.mp3";

							final MediaPlayer player = new MediaPlayer();

							try {
								player.setDataSource(mfilePath);
								player.prepare();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The MP3 is opened only to read its length in milliseconds into
							// duration, which the playback button and step 4 use; 12500 ms, for
							// example, is shown as changeDoubleToInt(12.5) followed by two
							// apostrophes.
							duration = player.getDuration();
							mTextView.setText(AppUtil.changeDoubleToInt(duration / 1000) + "''");
							player.release();

							tv_luyin.setText("录音成功");
							iv_luyin.setImageResource(R.mipmap.img_luyin2);
							tv_del.setVisibility(View.VISIBLE);
							iv_return.setVisibility(View.GONE);
						}
						@Override
						public void onFailure(Exception error) {
							Toast.makeText(mActivity, "录音失败，请重新录音", Toast.LENGTH_LONG).show();
						}
					};
					AndroidAudioConverter.with(mActivity)
							// Your current audio file
							.setFile(amrFile)
							// Your desired audio format
							.setFormat(AudioFormat.MP3)
							// An callback to know when conversion is finished
							.setCallback(callback)
							// Start conversion
							.convert();
				}
			}
		});
		// Returning true for ACTION_DOWN keeps the touch stream coming, so the UP or CANCEL event
		// that stops the recording reaches this listener.
		iv_luyin.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tv_luyin.setText("");
					iv_luyin.setImageResource(R.mipmap.img_luyin1);
					mAudioRecoderUtils.startRecord();
					break;
				case MotionEvent.ACTION_UP:
					iv_luyin.setImageResource(R.mipmap.img_luyin2);
					mAudioRecoderUtils.stopRecord();
					break;
				case MotionEvent.ACTION_CANCEL:
					iv_luyin.setImageResource(R.mipmap.img_luyin2);
					mAudioRecoderUtils.stopRecord();
					break;
				}
				return true;
			}
		});


		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 50);
	}
	/**
	 * Path of the current voice recording, or null when there is none; whether it is set decides
	 * if publishing starts with the voice step.
	 */
	private String mfilePath = null;
	/**
	 * Length of the converted recording in milliseconds, as reported by MediaPlayer.
	 */
	private double duration = 0.0D;

	/**
	 * Deletes a file, or a directory after its contents, because File.delete fails on a non-empty
	 * directory; a missing path is ignored.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}else if(file.isDirectory()){
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}
	/**
	 * Accumulators filled by the upload steps and sent by the post step; imgUrls, videoUrl and
	 * videoimg are reset on each publish.
	 */
	private String imgUrls = "";
	private String videoUrl = "";
	private String videoimg = "";
	/**
	 * Set by the voice step and cleared by the delete button in the recorder popup.
	 */
	private String voiceurl = "";
	private String voicetime = "0";
	/**
	 * Shared between successive LoadData tasks: the photo index for step 1, the file index for
	 * step 2, and the follow-up selector for step 4.
	 */
	int index = 0;
	@Override
	protected void initActions() {

	}
}
