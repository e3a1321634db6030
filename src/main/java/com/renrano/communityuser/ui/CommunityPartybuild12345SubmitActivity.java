/*
 * Collects one feedback entry and sends it to the server through a chain of requests. The entry
 * has a description, a type, and either photos or one video. The field state tells each LoadData
 * run what to do: 0 fetches the type list, 1 uploads the photo at allfiles[index], 2 uploads the
 * video file, and 3 posts the entry with the collected URLs. When a step succeeds, OnTaskDone sets
 * the next state and calls loadData again, so uploads run one after another and the final post
 * starts only after the last upload answers "201". Photos and videos come back through
 * onActivityResult and are added to the grid lists, which the submit click turns into files to
 * upload.
 */
package com.renrano.communityuser.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iceteck.silicompressorr.SiliCompressor;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.AddimgAdapter;
import com.renrano.communityuser.adapter.AddshipinAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;
import com.renrano.communityuser.util.AppUtil;
import com.renrano.communityuser.util.PictureUtil;
import com.renrano.communityuser.view.AppGridView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CommunityPartybuild12345SubmitActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_layout, ll_net;
    private TextView title_name, tv_size, tv_type;
    private EditText et_remark;
    private AppGridView mGVKinds;
    private RelativeLayout rl_fankui, rl_type;
    /**
     * Image grid data. The last entry is a placeholder bean (flag false, empty path) that the grid
     * shows as the add tile, so the real image count is size minus one.
     */
    private List<ImgBean> mImgList = new ArrayList<>();
    /**
     * Video grid data. The placeholder sits at index 0 and videos are appended after it, so a size
     * above 1 means a video has been chosen.
     */
    private List<ImgBean> mShipinList = new ArrayList<>();
    // 拍照标志
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * The camera writes to the file prepared before launch, so this result is read from
     * mCurrentPhotoPath rather than from the returned intent.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Used both for video recording and for the type picker opened from rl_type. onActivityResult
     * tells them apart by result code: RESULT_OK means a finished recording, and result code 2
     * carries a type choice.
     */
    private static final int REQUEST_CODE_TAKE_VIDEO = 2;
    /**
     * Gallery video pick; the returned URI is turned into a file path through its _data column.
     */
    private static final int VIDEO_REQUEST_CODE = 3;
    /**
     * Set by createImageFile just before the camera starts and read when CAMERA_REQUEST_CODE
     * returns. It is null if the temp file could not be created, which makes getImageToView show
     * its failure toast.
     */
    private String mCurrentPhotoPath;
    /**
     * Same role as mCurrentPhotoPath for recordings, filled by createvideoFile and read on a
     * REQUEST_CODE_TAKE_VIDEO result.
     */
    private String mCurrentvideoPhotoPath;
    String addImgPath;
    /**
     * Path of the most recently accepted video. The submit click compresses from this path, not
     * from the list entry it is looping over.
     */
    String addShipinPath;
    private AppGridView mGVShipin;
    private AddimgAdapter addimgAdapter;
    private AddshipinAdapter addshipinAdapter;
    private CommunityPartybuild12345SubmitActivity mActivity;
    /**
     * Files to upload for the current submit, rebuilt on each rl_fankui click. In states 1 and 2,
     * LoadData sends allfiles.get(index).
     */
    private ArrayList<File> allfiles = new ArrayList<>();
    /**
     * Step selector for LoadData. It starts at 0, so the first loadData call in initViews fetches
     * the types. The submit paths and OnTaskDone move it to 1, 2 or 3 before each call.
     */
    private int state = 0;
    /**
     * Comma-separated photo URLs built up by the state 1 uploads, with the trailing comma removed
     * after the last one. It is cleared at the start of each submit and sent as it stands,
     * possibly empty, in state 3.
     */
    private String imgUrls = "";
    /**
     * Set from the data field of a successful state 2 upload; it stays empty when no video is
     * sent.
     */
    private String videoUrl = "";
    private String thumbImgUrls = "";
    /**
     * Frame size and duration in seconds of the chosen video, set by getShipinToView. A cWidth
     * above 480 makes the submit compress the video first, and both sizes scale the compression
     * target.
     */
    int cWidth, cHeight, shipinduration;
    /**
     * Types returned by the state 0 request; OnTaskDone picks id and name from it.
     */
    private List<PartyBuildModels> partyBuildModelsList = new ArrayList<>();
    /**
     * Selected type, set either from the type list or from the picker's reply. id is the type sent
     * with the state 3 post.
     */
    private String id, name;
    /**
     * Frame returned by MediaMetadataRetriever. It becomes the video's thumbnail, and its size is
     * what cWidth and cHeight record.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_partybuild12345_add);
        // Listeners, tasks and requestPermissions in initViews all use mActivity as their context,
        // so it must be set before initViews runs.
        mActivity = this;
        initViews();
    }

    /**
     * Binds views, seeds each grid with its placeholder, asks for permissions, starts the type
     * request and then calls initEvents, which in turn calls initActions. That is why onCreate
     * only needs to call this method.
     */
    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        mGVKinds = (AppGridView) findViewById(R.id.myGrid);
        mGVShipin = (AppGridView) findViewById(R.id.myshipinGrid);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_size = (TextView) findViewById(R.id.tv_size);
        rl_fankui = (RelativeLayout) findViewById(R.id.rl_fankui);
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        tv_type = (TextView) findViewById(R.id.tv_type);

        // The placeholder must be in the list before the adapter is attached, because click
        // handling finds the add tile by its position.
        ImgBean data1 = new ImgBean();
        data1.setFlag(false);
        data1.setPath("");
        mImgList.add(data1);
        addimgAdapter = new AddimgAdapter(mImgList, this);
        mGVKinds.setAdapter(addimgAdapter);

        ImgBean data = new ImgBean();
        data.setFlag(false);
        data.setPath("");
        mShipinList.add(data);
        addshipinAdapter = new AddshipinAdapter(mShipinList, this);
        mGVShipin.setAdapter(addshipinAdapter);

        // The granted callback only checks that external storage is mounted. Its toast appears
        // when storage is missing even though every permission was granted.
        this.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, new BaseActivity.RequestPermissionCallBack() {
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
        // state is still 0 here, so this run loads the feedback types and, in OnTaskDone,
        // preselects one.
        loadData(0);
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        rl_type.setOnClickListener(this);
        rl_fankui.setOnClickListener(this);
        mGVKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The last cell is the placeholder and adds media. Any other cell opens
                // ImgDetailActivity at that position with the whole list.
                if (position == mImgList.size() - 1) {
                    // 添加新图
                    if (mImgList.size() == 1) {
                        mImgList.clear();
                        ImgBean data = new ImgBean();
                        data.setFlag(false);
                        data.setPath("");
                        mImgList.add(data);
                        mShipinList.clear();
                        ImgBean datas = new ImgBean();
                        datas.setFlag(false);
                        datas.setPath("");
                        mShipinList.add(datas);
                        showPopueWindow();
                    } else if (mImgList.size() < 10) {
                        showPopueWindowPic();
                    } else {
                        showToast("最多添加9张照片！");

                    }
                } else {
                    // 打开图片详情
                    Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                    intent.putExtra("photo", position);
                    // The list is passed as Serializable with the placeholder still in it.
                    intent.putExtra("pic", (Serializable) mImgList);
                    startActivity(intent);
                }
            }
        });
        mGVShipin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 添加新视频
                if (position == 0) {
                    // Position 0 is the placeholder. With only the placeholder, both lists are
                    // reset and the chooser opens. Once a video has been appended the size is 2,
                    // so the toast fires and the list never holds more than one video.
                    if (mShipinList.size() == 1) {
                        mImgList.clear();
                        ImgBean data = new ImgBean();
                        data.setFlag(false);
                        data.setPath("");
                        mImgList.add(data);
                        mShipinList.clear();
                        ImgBean datas = new ImgBean();
                        datas.setFlag(false);
                        datas.setPath("");
                        mShipinList.add(datas);
                        showPopueWindow();
                    } else if (mShipinList.size() < 2) {
                        showPopueWindowShipin();
                    } else {
                        showToast("最多添加1个视频！");

                    }
                } else {
                    // Positions after 0 are videos. The stored file path is parsed as a URI and
                    // handed to any app that plays video/mp4.
                    Uri uri = Uri.parse(mShipinList.get(position).getPath());
                    Intent localIntent = new Intent(Intent.ACTION_VIEW);
                    localIntent.setDataAndType(uri, "video/mp4");
                    startActivity(localIntent);
                }
            }
        });
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter text is the current length over 100; a 37 character remark shows
                // "37/100".
                tv_size.setText(et_remark.getText().length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("意见反馈");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_type:
                // The type picker reuses request code 2. Its answer arrives in onActivityResult
                // under result code 2, not RESULT_OK.
                startActivityForResult(new Intent(mActivity, CommunityPartybuildType12345Activity.class), REQUEST_CODE_TAKE_VIDEO);
                break;
            case R.id.rl_fankui:
                // 有网络连接
                if (AbAppUtil.isNetworkAvailable(this)) {
                    // A description is required. Empty or null text stops the submit with a toast
                    // before any file is compressed or uploaded.
                    final String description = et_remark.getText() == null ? "" : et_remark.getText().toString();
                    if (AbStrUtil.isEmpty(description)) {
                        showToast("请填写描述");
                        return;
                    }
                    // Reset first, so that repeated submits do not append to the files and URL
                    // strings of an earlier attempt.
                    allfiles = new ArrayList<>();
                    imgUrls = "";
                    thumbImgUrls = "";
                    videoUrl = "";
                    if (mImgList.size() > 0) {
                        for (int i = 0; i < mImgList.size(); i++) {
                            // Skips the placeholder, whose path is empty.
                            if (mImgList.get(i).getPath() != null && !"".equals(mImgList.get(i).getPath())) {
                                // The compressed copy goes next to the original with "1" in front
                                // of its file name: "/sdcard/DCIM/a.jpg" gives
                                // "/sdcard/DCIM/1a.jpg". The path PictureUtil returns is the file
                                // that gets uploaded.
                                int startIndex = mImgList.get(i).getPath().lastIndexOf("/");
                                String result = mImgList.get(i).getPath().substring(startIndex + 1, mImgList.get(i).getPath().length());
                                String paths = mImgList.get(i).getPath().substring(0, startIndex) + "/1" + result;
                                String img = PictureUtil.compressImage(mImgList.get(i).getPath(), paths, 30);// 压缩并保存
                                File file = new File(img);
                                allfiles.add(file);
                            }
                        }
                    }
                    // A size above 1 means a video follows the placeholder. This branch then
                    // handles the upload, and the photo path below is not taken.
                    if (mShipinList.size() > 1) {
                        LoadDialog.show(mActivity);
                        for (int i = 0; i < mShipinList.size(); i++) {
                            if (mShipinList.get(i).getPath() != null && !"".equals(mShipinList.get(i).getPath())) {
                                // The width is measured on the video's frame. Videos wider than
                                // 480 pixels are compressed into the public Movies directory by
                                // VideoCompressAsyncTask, which starts the state 2 upload when it
                                // finishes. Narrower videos are queued as they are and uploaded at
                                // once.
                                if (cWidth > 480) {
                                    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/");
                                    if (!mediaStorageDir.exists()) {
                                        mediaStorageDir.mkdirs();
                                    }
                                    new VideoCompressAsyncTask(this).execute(addShipinPath, mediaStorageDir.getPath());// 压缩视频
                                } else {
                                    File pic = new File(mShipinList.get(i).getPath());
                                    allfiles.add(pic);
                                    state = 2;
                                    loadData(0);
                                }
                            }
                        }
                    } else {
                        // With no video and no files, the entry is posted directly in state 3 with
                        // empty URL strings. Otherwise the photo uploads start at index 0 in state
                        // 1.
                        if (allfiles.size() == 0) {
                            LoadDialog.show(mActivity);
                            state = 3;
                            loadData(0);
                        } else {
                            // More than one entry in mImgList means at least one real image, which
                            // is what put files into allfiles here.
                            if (mImgList.size() > 1) {
                                LoadDialog.show(mActivity);
                                state = 1;
                                loadData(0);
                            }
                        }
                    }
                } else {
                    // 没有网络
                    showToast("亲，请检查您的网络设置");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks connectivity each time the screen comes back, showing the ll_net banner when
        // inspectNet reports false and hiding it otherwise.
        if (inspectNet() == false) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * 选择照片或视频
     */
    private void showPopueWindow() {
        // First-choice sheet. Its album button leads to the photo options and its camera button to
        // the video options.
        View popView = View.inflate(this, R.layout.popupwindow_camera_need1, null);

        Button bt_album = (Button) popView.findViewById(R.id.btn_pop_album);
        Button bt_camera = (Button) popView.findViewById(R.id.btn_pop_camera);
        Button bt_cancel = (Button) popView.findViewById(R.id.btn_pop_cancel);

        //获取屏幕的宽和高
        int w = getResources().getDisplayMetrics().widthPixels;
        // The sheet spans the full width and a third of the height, using integer division; a
        // 1080x1920 screen gives 1080x640.
        int h = getResources().getDisplayMetrics().heightPixels * 1 / 3;
        int height = (int) h;
        int width = (int) w;

        final PopupWindow popupWindow = new PopupWindow(popView, width, height);

        //设置动画效果
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        bt_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the sheet before opening the next one runs the dismiss listener, which
                // resets alpha before the next sheet dims the window again.
                popupWindow.dismiss();
                showPopueWindowPic();
            }
        });
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showPopueWindowShipin();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 窗口关闭时恢复背景亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Brings the window back to full opacity; this works because every button path
                // ends in dismiss.
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
            }
        });
        //设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed to half alpha before the sheet shows. Only the dismiss listener
        // restores it.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //在屏幕底部显示
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Photo options. Album starts a gallery pick under IMAGE_REQUEST_CODE. Camera asks for camera,
     * storage and audio permissions, then calls takeCamera only if external storage is mounted.
     */
    private void showPopueWindowPic() {
        View popView = View.inflate(this, R.layout.popupwindow_camera_need, null);

        Button bt_album = (Button) popView.findViewById(R.id.btn_pop_album);
        Button bt_camera = (Button) popView.findViewById(R.id.btn_pop_camera);
        Button bt_cancel = (Button) popView.findViewById(R.id.btn_pop_cancel);

        //获取屏幕的宽和高
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels * 1 / 3;
        int height = (int) h;
        int width = (int) w;

        final PopupWindow popupWindow = new PopupWindow(popView, width, height);

        //设置动画效果
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        bt_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The pick returns a content URI that onActivityResult turns into a file path.
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, new BaseActivity.RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        // 有SD卡时才去启动照相机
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
                // The sheet closes immediately; the permission callback may run afterwards and
                // start the camera on its own.
                popupWindow.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 窗口关闭时恢复背景亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
            }
        });
        //设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //在屏幕底部显示
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * True only when primary external storage is in the MEDIA_MOUNTED state. Any other state,
     * including read-only, returns false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 调用摄像头拍照
     */
    private void takeCamera(int REQUEST_PHOTO) {
        // 跳转到调用系统相机
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // EXTRA_OUTPUT is added only when a camera app resolves and the temp file exists; the
        // activity is started in every case.
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", photoFile));
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                }
            }
        }
        startActivityForResult(takePictureIntent, REQUEST_PHOTO);
    }

    /*
     * 创建照片名称及地址
     */
    private File createImageFile() {
        // Makes a uniquely named .jpg in the public DCIM directory and records its path for the
        // camera result. If creation throws, it returns null and mCurrentPhotoPath becomes null.
        File image = null;
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        try {
            // 创建Image File
            image = File.createTempFile(generateFileName(), ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCurrentPhotoPath = image != null ? image.getAbsolutePath() : null;
        return image;
    }

    /*
     * 为照片起名字
     */
    public static String generateFileName() {
        // Prefix for File.createTempFile, which adds its own random digits and the suffix. Names
        // come out as JPEG_, then the date and time, an underscore, digits and ".jpg".
        String imageFileName = "JPEG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        return imageFileName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picks and captures are handled here. Cancelled ones fall through, and
        // only result code 2 gets the separate type handling below.
        if (resultCode == RESULT_OK) {
            // This uses the gallery pick's legacy DATA column to get a file path. moveToFirst must
            // run before the read. A null cursor, an empty result or a missing column leaves the
            // path null.
            if (requestCode == IMAGE_REQUEST_CODE && data != null) {
                Uri uri = data.getData();
                String[] pro = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, pro, null, null, null);
                // 最后根据索引值获取图片路径
                String imgPath = PictureUtil.firstString(cursor, pro[0]);
                getImageToView(imgPath);
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // The camera wrote into the prepared file instead of returning data, so the path
                // saved before launch is used.
                getImageToView(mCurrentPhotoPath);
            } else if (requestCode == VIDEO_REQUEST_CODE) {
                Uri uri = data.getData();
                // Both branches read the same _data column. The content branch queries just that
                // column, while the other queries all columns and looks it up by name.
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    String[] projection = {"_data"};
                    Cursor cursor = getContentResolver().query(uri, projection, null,
                            null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex("_data");
                        String data1 = cursor.getString(column_index);
                        // Only paths containing ".mp4" are accepted, and the check is
                        // case-sensitive: "clip.mp4" passes, but "clip.MP4" or "clip.3gp" gets the
                        // format toast.
                        if (data1.contains(".mp4")) {
                            getShipinToView(data1);
                        } else {
                            showToast("请选择MP4格式视频！");
                        }
                    } else {
                        showToast("请重新拍摄视频！");

                    }
                } else {
                    String[] projection = {MediaStore.Video.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, null, null, null,
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor
                                .getColumnIndex(projection[0]);
                        String data1 = cursor.getString(column_index);
                        if (data1.contains(".mp4")) {
                            getShipinToView(data1);
                        } else {
                            showToast("请选择MP4格式视频！");
                        }
                    } else {
                        showToast("请重新拍摄视频！");
                    }
                }
            } else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {
                // The recording went into the file prepared by createvideoFile, so its saved path
                // is used.
                getShipinToView(mCurrentvideoPhotoPath);
            }
        } else if (resultCode == 2) {
            if (data == null) {
                return;
            } else {
                Bundle b = data.getExtras(); // 类型选择页回传的数据
                if (b == null) {
                    return;
                }
                id = b.getString("id");
                name = b.getString("name");
                tv_type.setText(name);
            }
        }
    }

    /*
     * 添加图片到图片列表
     *
     * @param result
     */
    private void getImageToView(String result) {
        // Swaps the trailing placeholder for the new image and appends a fresh placeholder, so the
        // add tile stays last: [P] becomes [img, P]. It then shows the image grid and hides the
        // video grid. A null path only shows a toast.
        try {
            if (result != null) {
                addImgPath = result;
                if (addImgPath != null) {
                    mImgList.remove(mImgList.size() - 1);
                    ImgBean data = new ImgBean();
                    data.setFlag(true);
                    data.setPath(addImgPath);
                    mImgList.add(data);
                    ImgBean datas = new ImgBean();
                    datas.setFlag(false);
                    datas.setPath("");
                    mImgList.add(datas);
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

    /*
     * 添加视频到视频列表
     *
     * @param result
     */
    private void getShipinToView(String result) {
        // Reads a frame and the duration from the file. A video longer than 20 seconds is
        // rejected. Otherwise a bean with thumbnail, formatted time and path is appended, the
        // frame size is stored, and the video grid replaces the image grid.
        try {
            if (result != null) {
                addShipinPath = result;
                if (addShipinPath != null) {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(addShipinPath);
                    bitmap = media.getFrameAtTime();
                    String d = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (d != null) {
                        // METADATA_KEY_DURATION is in milliseconds as a string. 15300 becomes 15.3
                        // seconds before AppUtil.changeDoubleToInt.
                        shipinduration = AppUtil.changeDoubleToInt(Double.parseDouble(d) / 1000);
                    } else {
                        shipinduration = AppUtil.changeDoubleToInt(0 / 1000);
                    }
                    media.release();
                    // The limit matches the 20 second EXTRA_DURATION_LIMIT in takevideoCamera.
                    // Exactly 20000 ms is still accepted.
                    if (Double.parseDouble(d) > 20000) {
                        showToast("视频最大添加20s!请重新录制视频！");
                        // A rejected video switches back to the image grid without touching
                        // mShipinList.
                        mGVKinds.setVisibility(View.VISIBLE);
                        mGVShipin.setVisibility(View.GONE);
                    } else {
                        ImgBean data = new ImgBean();
                        data.setFlag(true);
                        data.setPath(addShipinPath);
                        data.setShipin(bitmap);
                        // The frame size stands in for the video's size when the submit decides
                        // whether to compress and to what size.
                        cWidth = bitmap.getWidth();
                        cHeight = bitmap.getHeight();
                        data.setTime(AppUtil.getTime(shipinduration) + "");
                        mShipinList.add(data);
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


    /**
     * Video options. Album opens a video gallery pick under VIDEO_REQUEST_CODE, and camera starts
     * a recording through videoMethod.
     */
    private void showPopueWindowShipin() {
        View popView = View.inflate(this, R.layout.popupwindow_camerashipin_need, null);

        Button bt_album = (Button) popView.findViewById(R.id.btn_pop_album);
        Button bt_camera = (Button) popView.findViewById(R.id.btn_pop_camera);
        Button bt_cancel = (Button) popView.findViewById(R.id.btn_pop_cancel);

        //获取屏幕的宽和高
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels * 1 / 3;
        int height = (int) h;
        int width = (int) w;

        final PopupWindow popupWindow = new PopupWindow(popView, width, height);

        //设置动画效果
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        bt_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, VIDEO_REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoMethod();
                popupWindow.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 窗口关闭时恢复背景亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
            }
        });
        //设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //在屏幕底部显示
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    private void videoMethod() {
        takevideoCamera(REQUEST_CODE_TAKE_VIDEO);
    }

    /*
     * 调用摄像头录像
     */
    private void takevideoCamera(int REQUEST_PHOTO) {
        // 跳转到调用系统相机
        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality extra of 1 asks for high quality. The 20 second duration limit matches the
        // check in getShipinToView.
        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        takePictureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
        // Same content-URI handling as takeCamera, for the same Android 7 rule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = createvideoFile();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", photoFile));
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                }
            }
        }
        startActivityForResult(takePictureIntent, REQUEST_PHOTO);
    }

    /*
     * 创建拍摄视频名称及地址
     */
    private File createvideoFile() {
        // Like createImageFile but with an ".mp4" suffix in DCIM; the path goes to
        // mCurrentvideoPhotoPath, or null if creation throws.
        File vdieo = null;
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        try {
            // 创建Video File
            vdieo = File.createTempFile(generatevideoFileName(), ".mp4", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCurrentvideoPhotoPath = vdieo != null ? vdieo.getAbsolutePath() : null;
        return vdieo;
    }

    /*
     * 为拍摄视频起名字
     */
    public static String generatevideoFileName() {
        // Prefix passed to File.createTempFile, which adds random digits and ".mp4".
        String videoFileName = "mp4_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        return videoFileName;
    }


    // 压缩视频
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Context given to SiliCompressor for the compression run.
         */
        Context mContext;

        public VideoCompressAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * paths[0] is the source video and paths[1] the destination directory. The target sizes
         * are cHeight and cWidth divided by 1.2 and truncated: 720 and 1280 become 600 and 1066.
         * The bitrate is 5000000. Any exception results in a null return.
         */
        @Override
        protected String doInBackground(String... paths) {
            String filePath = null;
            try {
                filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1], (int) (cHeight / 1.2), (int) (cWidth / 1.2), 5000000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filePath;
        }

        /**
         * Runs on the main thread. A null path closes the loading dialog and ends the submit.
         * Otherwise the compressed file is queued and the state 2 upload starts at index 0.
         */
        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            if (compressedFilePath == null) {
                LoadDialog.dismiss(mActivity);
                return;
            }
            File videoFile = new File(compressedFilePath);
            allfiles.add(videoFile);
            state = 2;
            loadData(0);
            Log.i("Silicompressor", "Path: " + compressedFilePath);
        }
    }


    /**
     * Position in allfiles for the current upload. LoadData's constructor writes it, so the
     * argument given to loadData decides which file the next run sends.
     */
    int index = 0;

    /**
     * Starts one LoadData step under ThreadWithProgressDialog when the network is available.
     * Offline it only shows a toast and leaves state unchanged.
     */
    private void loadData(int iii) {
        // 有网络连接
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog tpd = new ThreadWithProgressDialog();
            tpd.Run(mActivity, new LoadData(iii), "亲，正在努力加载...");
        } else {
            // 没有网络
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * One network step. TaskMain fills json, or the type list, according to state. OnTaskDone
     * reads the result and decides whether to stop or move on to the next state.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String json, data;

        /**
         * Writes the outer index, which is how each step is pointed at the next file.
         */
        public LoadData(int iii) {
            index = iii;
        }

        // 这个方法在进度条显示的时候执行
        @Override
        public boolean TaskMain() {
            // Every branch sends the token stored in preferences. State 3 also sends the
            // communityId, the selected type id, the photo and thumbnail URL lists, the video URL
            // and the description. It returns true whatever the server answered.
            if (state == 0) {
                partyBuildModelsList = CMApplication.cRequest.getPartybuildVoiceType(CMApplication.preferences.getString("token"));
            } else if (state == 1) {
                json = CMApplication.cRequest.UploadFile(allfiles.get(index), CMApplication.preferences.getString("token"));
            } else if (state == 2) {
                json = CMApplication.cRequest.UploadFileOther(allfiles.get(index), CMApplication.preferences.getString("token"));
            } else if (state == 3) {
                json = CMApplication.cRequest.postPartybuildvoice(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), id, imgUrls, videoUrl, thumbImgUrls, et_remark.getText().toString());
            }
            return true;
        }

        // 这个方法是在上面的方法结束后执行，可以在这个方法中进行一些控件的处理
        @Override
        public boolean OnTaskDone() {
            // The loading dialog is closed first. A failed step leaves state where it was, and a
            // new submit sets it again. Any exception, including a JSON parse error, is caught
            // below and printed.
            try {
                LoadDialog.dismiss(mActivity);
                if (state == 0) {
                    // If the launching intent carries an "id", the type with that id is selected;
                    // otherwise the first type is taken. An empty list makes get(0) throw, the
                    // catch absorbs it, and no type is set.
                    if (getIntent().getStringExtra("id") != null) {
                        for (int i = 0; i < partyBuildModelsList.size(); i++) {
                            if (partyBuildModelsList.get(i).getTypeId().equals(getIntent().getStringExtra("id"))) {
                                id = partyBuildModelsList.get(i).getTypeId();
                                name = partyBuildModelsList.get(i).getTypeName();
                                tv_type.setText(name);
                            }
                        }
                    } else {
                        id = partyBuildModelsList.get(0).getTypeId();
                        name = partyBuildModelsList.get(0).getTypeName();
                        tv_type.setText(name);
                    }
                } else if (state == 1) {
                    if (json != null && !json.equals("")) {
                        String msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        String data = new JSONObject(json).optString("data");
                        // "201" means success for every request kind. Any other code shows the
                        // server message and stops the chain at this step.
                        if (code.equals("201")) {
                            String fullPath = new JSONObject(data).optString("fullPath");
                            String thumbImagePath = new JSONObject(data).optString("thumbImagePath");
                            // Each upload appends its URL and a comma, and the last one trims the
                            // trailing comma: two uploads give "a," then "a,b," and finally "a,b".
                            // thumbImgUrls follows the same pattern.
                            imgUrls = imgUrls + fullPath + ",";
                            thumbImgUrls = thumbImgUrls + thumbImagePath + ",";
                            // After the last file the entry is posted in state 3; otherwise the
                            // next index is uploaded in state 1.
                            if (index == allfiles.size() - 1) {
                                imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
                                thumbImgUrls = thumbImgUrls.substring(0, thumbImgUrls.length() - 1);
                                state = 3;
                                loadData(0);
                            } else {
                                state = 1;
                                loadData(index + 1);
                            }
                        } else {
                            showToast(msg);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                } else if (state == 2) {
                    if (json != null && !json.equals("")) {
                        String msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        String data = new JSONObject(json).optString("data");
                        if (code.equals("201")) {
                            // For the video upload, the data field is the URL itself, unlike photo
                            // uploads where data is a JSON object holding fullPath and
                            // thumbImagePath.
                            videoUrl = data;
                            state = 3;
                            loadData(0);
                        } else {
                            showToast(msg);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                } else if (state == 3) {
                    if (json != null && !json.equals("")) {
                        String msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        String data = new JSONObject(json).optString("data");
                        // A successful post shows the message and closes the screen. Code 403
                        // opens showPopueWindowHouse instead, and other codes only show the
                        // message.
                        if (code.equals("201")) {
                            showToast(msg);
                            finish();
                        } else if (code.equals("403")) {
                            showPopueWindowHouse();
                        } else {
                            showToast(msg);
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

        // 这个方法是当进度条被关闭时执行
        @Override
        public boolean OnTaskDismissed() {
            // Always returns false; nothing is done when the progress dialog is closed.
            return false;
        }
    }
}
