/*
 * Lets the user choose a face photo from the gallery or take one with the camera, compresses it,
 * uploads it, shows the uploaded image and hands its server path back to the calling screen.
 * Tapping the image opens a bottom popup, and the album or camera button starts another activity
 * under its own request code. onActivityResult turns the reply into a local file path, and
 * getImageToView compresses that file and calls loadingData. loadingData runs loaddata through
 * ThreadWithProgressDialog. TaskMain uploads the compressed file into json, and OnTaskDone parses
 * json and sets faceImg. The fields file, json, faceImg and mCurrentPhotoPath carry state between
 * these steps, so the steps must run in that order.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

/**
 * 社区人脸录入
 */
public class CommunityFaceActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set in onCreate to the latest instance and used as the Context for permission requests, the
     * progress dialog, FileProvider and the package manager.
     */
    public static CommunityFaceActivity mActivity;
    /**
     * Shared by both displayImage calls, so the prefilled image and the uploaded image are cached
     * in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    // 返回界面
    private LinearLayout back_layout;
    // 标题
    private TextView title_name;
    // 图片
    private ImageView iv_img1;
    // 添加
    private RelativeLayout rl_go;
    // 网络请求数据
    private String json;
    // 所选图片路径
    String addImgPath;
    private int type = 0;

    /**
     * Compressed image written by getImageToView and read by loaddata.TaskMain, so it must be
     * assigned before loadingData runs.
     */
    private File file;
    // 图片地址
    private String faceImg = "";
    /**
     * Local path of the picked or captured original. faceImg, by contrast, holds the
     * server-relative path that is returned to the caller.
     */
    private String faceImgImgPath = "";
    /**
     * Offline banner whose visibility onResume sets.
     */
    private LinearLayout ll_net;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_house_faceimg_add);
        // Must be assigned before initViews, because initViews passes mActivity to
        // requestPermissions.
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        iv_img1 = (ImageView) findViewById(R.id.iv_img1);
        rl_go = (RelativeLayout) findViewById(R.id.rl_go);
        // The granted callback only warns when external storage is not mounted, and denied only
        // shows a toast, so the screen stays usable either way.
        requestPermissions(mActivity,new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION
        },new RequestPermissionCallBack() {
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

        // A non-empty "faceImg" extra prefills faceImg with a relative server path, which is shown
        // by prefixing BASEIMG_URL. This lets the confirm button succeed without a new photo.
        if (getIntent().getStringExtra("faceImg") != null
                && !"".equals(getIntent().getStringExtra("faceImg"))) {
            faceImg = getIntent().getStringExtra("faceImg");
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL
                    + getIntent().getStringExtra("faceImg"), iv_img1, mOptions);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initEvents() {
        // Setup chains initViews to initEvents to initActions, so listeners are attached only
        // after every view has been found.
        back_layout.setVisibility(View.VISIBLE);
        // 返回点击事件
        back_layout.setOnClickListener(this);
        // 点击事件
        rl_go.setOnClickListener(this);

        iv_img1.setOnClickListener(this);

        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("人脸录入");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.iv_img1:
                showPopueWindow();
                break;
            case R.id.rl_go:
                // 添加，拼接数据，传到上个界面

                if ("".equals(faceImg)) {
                    showToast("请选择照片");
                    return;
                }

                // faceImg is non-empty here only after a prefill or an upload that returned code
                // "201". The caller receives it under key "faceImg" with result code 4.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("faceImg", faceImg);
                intent.putExtras(bundle);
                setResult(4, intent);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the banner updates after the user returns from the camera,
        // the gallery or the system settings.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            default:
                break;
        }
    }

    /**
     * 线程调用
     */
    private void loadingData() {
        // Without a network, only a toast is shown and the compressed file is not uploaded. A
        // later pick must then start the flow again.
        if (AbAppUtil.isNetworkAvailable(this)) {
            new ThreadWithProgressDialog().Run(mActivity,
                    new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * 拍照取消选择的底部popupwindow
     */
    private void showPopueWindow() {
        View contentView = View.inflate(this,
                R.layout.popupwindow_camera_need, null);
        Button btnAlbum = (Button) contentView
                .findViewById(R.id.btn_pop_album);
        Button btnCamera = (Button) contentView
                .findViewById(R.id.btn_pop_camera);
        Button btnCancel = (Button) contentView
                .findViewById(R.id.btn_pop_cancel);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // The popup spans the full width and one third of the height by integer division, for
        // example 1920 px high gives 640 px.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        final PopupWindow popupWindow = new PopupWindow(contentView, width,
                1 * (height / 3));
        popupWindow.setAnimationStyle(R.style.dialog);
        // Focusable plus outside-touchable lets a tap outside or the back key dismiss it, which
        // runs the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        btnAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the gallery for one image, and the reply arrives in onActivityResult under
                // IMAGE_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                popupWindow.dismiss();

            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera path requests its own permissions again and opens the camera only
                // when they are granted and storage is mounted.
                requestPermissions(mActivity,new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO
                        },new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        // 判断存储卡是否可用，存储照片文件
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


                // Dismisses right away, without waiting for the permission callback.
                popupWindow.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

        // Every dismissal, whether by a button, an outside tap or the back key, passes through
        // here, so the dimming set below is always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // popupwindow不显示状态
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // popupwindow显示状态
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup is showing.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        // popupwindow弹出位置
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 50);
    }

    /**
     * onActivityResult uses these codes to tell a camera reply (1) from a gallery reply (0).
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 0;

    /**
     * 判断sdcard是否已挂载
     */
    public static boolean hasSdcard() {
        // True only for the exact MEDIA_MOUNTED state, so a read-only mount counts as no card.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Set by createImageFile before the camera starts and read back in onActivityResult, because
     * the camera reply carries no file path.
     */
    private String mCurrentPhotoPath;

    /**
     * 拍照
     */
    private void takeCamera(int requestCode) {
        // 指定调用相机拍照后照片的储存路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // EXTRA_OUTPUT is set only when a camera app resolves and the file was created. Otherwise
        // the intent is sent without an output location.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority string must match the FileProvider declared in the manifest,
                    // or getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(mActivity,
                            "com.renrano.communityuser.FileProvider",
                            photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    Uri photoURI = Uri.fromFile(photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
            }
        }
        startActivityForResult(intent, requestCode);
    }

    private File createImageFile() {
        // Photos go to the public DCIM directory, so the camera app can write to them through the
        // URI.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File photof = null;
        try {
            // createTempFile puts random digits between the prefix and ".jpg", giving names like
            // JPEG_yyyyMMdd_HHmmss_<digits>.jpg. On IOException, photof stays null and
            // mCurrentPhotoPath keeps its earlier value.
            photof = File.createTempFile(generateFileName(), ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photof != null) {
            mCurrentPhotoPath = photof.getAbsolutePath();
        }
        return photof;
    }

    /**
     * Precise only to the second. Two shots in the same second still get different files because
     * createTempFile adds its own random part.
     */
    public static String generateFileName() {
        String imgFileName = "JPEG_";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        imgFileName += date + "_";
        return imgFileName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed replies are ignored and leave every field as it was.
        if (resultCode == RESULT_OK) {// 判断是否成功返回
            // Only the gallery reply needs data. The camera branch ignores it because the photo
            // was written to the EXTRA_OUTPUT file.
            if (requestCode == IMAGE_REQUEST_CODE && data != null) {
                Uri uri = data.getData();
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = this.getContentResolver().query(uri, filePathColumns,
                        null, null, null);
                // Resolves the content URI to a file path through the DATA column, because
                // compression and upload work on file paths. No cursor, row or column leaves the
                // path null.
                String picturePath = PictureUtil.firstString(c, filePathColumns[0]);
                getImageToView(picturePath);
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // 使用拍照保存的文件路径
                getImageToView(mCurrentPhotoPath);
            }
        }
    }


    /**
     * 压缩所选图片并上传
     *
     * @param img 图片路径
     */
    private void getImageToView(String img) {
        try {
            // A null path, for example from an unresolved gallery URI, ends with a toast and no
            // upload.
            if (img != null) {
                //图片信息
                addImgPath = img;
                if (addImgPath != null) {
                    faceImgImgPath =  addImgPath;
                    // 压缩路径
                    String filepath = faceImgImgPath.substring(
                            faceImgImgPath.lastIndexOf("/") + 1,
                            faceImgImgPath.length());
                    // For "/a/DCIM/JPEG_x_5.jpg", filepath is "JPEG_x_5.jpg" and zipPath is
                    // "/a/DCIM/1JPEG_x_5.jpg", which sits next to the original. A path without "/"
                    // makes substring throw, and the catch below then ends the flow with no
                    // upload.
                    String zipPath = faceImgImgPath.substring(0,
                            faceImgImgPath.lastIndexOf("/"))
                            + "/1"
                            + filepath;
                    // Passes 30 to PictureUtil.compressImage. The path it returns, not zipPath,
                    // becomes the upload file.
                    String zipmyImg = PictureUtil.compressImage(faceImgImgPath,
                            zipPath, 30);

                    file = new File(zipmyImg);
                    loadingData();
                }
            } else {
                Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 联网load数据
     *
     */
    class loaddata implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            // Uploads with the token stored in preferences and keeps the raw response for
            // OnTaskDone. It returns true whatever the response is.
            json = CMApplication.cRequest.UploadFile(file,
                    CMApplication.preferences.getString("token"));// 上传图片
            return true;
        }

        @SuppressWarnings("unused")
        @Override
        public boolean OnTaskDone() {
            try {
                // Closes the loading dialog before the response is examined, so it closes on every
                // outcome.
                LoadDialog.dismiss(mActivity);
                if (json != null && !json.equals("")) {

                    // The body is parsed three times to read message, code and data. Only code
                    // "201" counts as success, and data is itself a JSON string that holds
                    // fullPath.
                    String message = new JSONObject(json).optString("message");// 返回信息
                    String result = new JSONObject(json).optString("code");
                    String nResult = new JSONObject(json).optString("data");

                    if (result.equals("201")) {


                            String fullPath = new JSONObject(nResult).optString("fullPath");
                            // Storing the new path is what enables the confirm button, and the
                            // image is reloaded from the server through BASEIMG_URL.
                            faceImg = fullPath;
                            ImageLoader.getInstance().displayImage(
                                    AbConstant.BASEIMG_URL + faceImg, iv_img1,
                                    mOptions);



                    }else{
                        showToast(message);
                    }
                } else {
                    // Shown when the upload produced a null or empty response.
                    showToast("亲，没有数据哦");
                }

            } catch (Exception e) {
                // Malformed JSON ends up here, and faceImg keeps its earlier value.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }


}
