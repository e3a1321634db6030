/*
 * Lets the user write a community post, pick an interest type, attach either up to nine photos or
 * one video of at most 20 seconds, then upload and publish it. A single state field drives the
 * network chain run through loadData and the LoadData task: 0 fetches the interest types, 1
 * uploads photos one at a time by index, 2 uploads the video, and 3 sends the post itself. Each
 * result handler sets the next state and calls loadData again. Photos are compressed before
 * upload. A video wider than 480 px is first compressed by VideoCompressAsyncTask, which then
 * starts the upload itself. On success or on back, the chosen type id is returned with result code
 * 2.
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

import com.google.gson.Gson;
import com.iceteck.silicompressorr.SiliCompressor;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.AddimgAdapter;
import com.renrano.communityuser.adapter.AddshipinAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.InterestolTypeModels;
import com.renrano.communityuser.bean.InterestolTypesModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.parser.CommRequest;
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

/**
 * 发表社群动态
 */
public class CommunityInterestolAddActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout back_layout, ll_net;
    private TextView title_name, tv_type;
    private EditText et_remark;
    private RelativeLayout rl_type, rl_fankui;
    private AppGridView mGVKinds, mGVShipin;
    /**
     * Request code for picking a photo from the gallery.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code for picking a video from the gallery.
     */
    private static final int VIDEO_REQUEST_CODE = 3;
    /**
     * Request code 2 is shared by video capture and the type chooser in onClick. onActivityResult
     * tells them apart by resultCode: RESULT_OK means a captured video, and 2 means a type was
     * chosen.
     */
    private static final int REQUEST_CODE_TAKE_VIDEO = 2;//拍摄视频
    /**
     * Set by createImageFile and createvideoFile just before the camera starts. They are read back
     * in onActivityResult, because the capture result points to these files rather than carrying
     * the media.
     */
    private String mCurrentPhotoPath, mCurrentvideoPhotoPath;  //系统相机照片路径
    private AddimgAdapter addimgAdapter;
    private AddshipinAdapter addshipinAdapter;
    private CommunityInterestolAddActivity mActivity;
    /**
     * The last entry is always a placeholder with flag false and an empty path, and it backs the
     * grid's "add" cell. Real photos are inserted before it.
     */
    private List<ImgBean> mImgList = new ArrayList<>();
    /**
     * Position 0 is a placeholder and a chosen video is appended after it, so a size above 1 means
     * a video is attached.
     */
    private List<ImgBean> mShipinList = new ArrayList<>();
    /**
     * Files to upload in the current submission. LoadData reads them by index in states 1 and 2.
     */
    private ArrayList<File> allfiles = new ArrayList<>();
    String addImgPath, addShipinPath;
    private String id, name;
    private List<InterestolTypeModels> interestolBeanList = new ArrayList<>();
    /**
     * Selects the request in LoadData: 0 types, 1 photo upload, 2 video upload, 3 publish.
     */
    private int state = 0;
    /**
     * Accumulated from upload responses and sent in the state 3 request. The photo lists are
     * comma-joined.
     */
    private String imgUrls = "", videoUrl = "", thumbImgUrls = "";
    private InterestolTypesModels interestolTypesModels;
    Bitmap bitmap;
    /**
     * Size of the video's preview frame and its duration in seconds. cWidth above 480 triggers
     * compression, and both sizes set the compression target.
     */
    int cWidth, cHeight, shipinduration;
    /**
     * Index of the file being uploaded. It is written by the LoadData constructor and read by the
     * same task.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_interestoladd);
        mActivity = this;
        // All view setup, listener wiring and the first type request start from here.
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = findViewById(R.id.ll_net);
        back_layout = findViewById(R.id.back_layout);
        title_name = findViewById(R.id.title_name);
        mGVKinds = findViewById(R.id.myGrid);
        mGVShipin = findViewById(R.id.myshipinGrid);
        rl_type = findViewById(R.id.rl_type);
        et_remark = findViewById(R.id.et_remark);
        tv_type = findViewById(R.id.tv_type);
        rl_fankui = findViewById(R.id.rl_fankui);

        // Seed the photo list with its add-cell placeholder. The grid needs at least this one
        // entry to offer adding.
        ImgBean imgBean = new ImgBean();
        imgBean.setFlag(false);
        imgBean.setPath("");
        mImgList.add(imgBean);

        // The adapter is built over the same list object that later code mutates, so
        // notifyDataSetChanged is enough to refresh it.
        addimgAdapter = new AddimgAdapter(mImgList, CommunityInterestolAddActivity.this);
        mGVKinds.setAdapter(addimgAdapter);

        // Video list placeholder, kept at position 0.
        ImgBean imgBean2 = new ImgBean();
        imgBean2.setFlag(false);
        imgBean2.setPath("");
        mShipinList.add(imgBean2);

        addshipinAdapter = new AddshipinAdapter(mShipinList, CommunityInterestolAddActivity.this);
        mGVShipin.setAdapter(addshipinAdapter);

        // A caller may preselect the type. When no id arrives, the state 0 response picks the
        // first type instead.
        tv_type.setText(getIntent().getStringExtra("name"));
        id = getIntent().getStringExtra("id");

        // Only reports problems: nothing in this flow waits for the grant before continuing.
        requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, new RequestPermissionCallBack() {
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

        // state is still 0 here, so this fetches the interest types.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add cell; any other position is a real photo.
                if (position == mImgList.size() - 1) {
                    // Only the placeholder is present, so nothing is attached yet. Both lists are
                    // reset and the user first chooses between photos and video. Resetting both
                    // keeps the two media kinds exclusive.
                    if (mImgList.size() == 1) {
                        mImgList.clear();
                        ImgBean imgBean = new ImgBean();
                        imgBean.setFlag(false);
                        imgBean.setPath("");
                        mImgList.add(imgBean);

                        mShipinList.clear();
                        ImgBean imgBean2 = new ImgBean();
                        imgBean2.setFlag(false);
                        imgBean2.setPath("");
                        mShipinList.add(imgBean2);
                        showPopueWindow();
                    } else if (mImgList.size() < 10) {
                        showPopueWindowPic();
                    } else {
                        showToast("最多添加9张照片！");
                    }
                } else {
                    // Opens the viewer with the whole list, placeholder included, and the tapped
                    // position.
                    Intent it = new Intent(mActivity, ImgDetailActivity.class);
                    it.putExtra("photo", position);
                    it.putExtra("pic", (Serializable) mImgList);
                    startActivity(it);
                }
            }
        });

        mGVShipin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the video list's placeholder cell.
                if (position == 0) {
                    // Nothing chosen yet, so both lists are reset and the photo-or-video chooser
                    // opens, as in the photo grid.
                    if (mShipinList.size() == 1) {
                        //跳转图片选择视频或照片
                        mImgList.clear();
                        ImgBean imgBean = new ImgBean();
                        imgBean.setFlag(false);
                        imgBean.setPath("");
                        mImgList.add(imgBean);

                        mShipinList.clear();
                        ImgBean imgBean2 = new ImgBean();
                        imgBean2.setFlag(false);
                        imgBean2.setPath("");
                        mShipinList.add(imgBean2);
                        showPopueWindow();
                    } else if (mShipinList.size() < 2) {
                        showPopueWindowShipin();
                    } else {
                        showToast("最多添加1个视频！");
                    }
                } else {
                    // A real video entry plays in an external viewer, with its file path parsed as
                    // the Uri.
                    Uri uri = Uri.parse(mShipinList.get(position).getPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }
            }
        });

        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("发布社群动态");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Back returns the current type id with result code 2, the same payload a successful post
        // sends.
        if (i == R.id.back_layout) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            intent.putExtras(bundle);
            setResult(2, intent);
            finish();
        } else if (i == R.id.rl_type) {
            // The type chooser is started with request code 2. Its answer arrives with resultCode
            // 2 and sets id and name in onActivityResult.
            Intent it = new Intent(mActivity, CommunityImActivity.class);
            it.putExtra("add", "1");
            startActivityForResult(it, REQUEST_CODE_TAKE_VIDEO);
        } else if (i == R.id.rl_fankui) {
            // Everything below needs the network, so the check comes before any compression work.
            if (AbAppUtil.isNetworkAvailable(CommunityInterestolAddActivity.this)) {
                String txt = "";
                if (et_remark.getText() != null) {
                    txt = et_remark.getText().toString();
                }
                if (AbStrUtil.isEmpty(txt)) {
                    showToast("请填写描述");
                } else {
                    // Reset per submission so a retry does not append to files or URLs left from
                    // an earlier attempt.
                    allfiles = new ArrayList<>();
                    imgUrls = "";
                    thumbImgUrls = "";
                    videoUrl = "";
                    if (mImgList.size() > 0) {
                        for (int i1 = 0; i1 < mImgList.size(); i1++) {
                            // Placeholders have an empty path and are skipped, so only real photos
                            // reach allfiles.
                            if (mImgList.get(i1).getPath() == null || "".equals(mImgList.get(i1).getPath())) {
                            } else {
                                //压缩图片
                                int a = mImgList.get(i1).getPath().lastIndexOf("/");
                                // The compressed copy goes in the same directory with "1" prefixed
                                // to the name. For example, /DCIM/a.jpg becomes /DCIM/1a.jpg. The
                                // path PictureUtil returns, not newpath, is what gets uploaded.
                                String name = mImgList.get(i1).getPath().substring(a + 1, mImgList.get(i1).getPath().length());
                                String newpath = mImgList.get(i1).getPath().substring(0, a) + "/1" + name;
                                String boby = PictureUtil.compressImage(mImgList.get(i1).getPath(), newpath, 30);
                                File file = new File(boby);
                                allfiles.add(file);
                            }
                        }
                    }
                    // A size above 1 means a video sits after the placeholder.
                    if (mShipinList.size() > 1) {
                        LoadDialog.show(mActivity);
                        //加载视频文件夹
                        for (int i1 = 0; i1 < mShipinList.size(); i1++) {
                            if (mShipinList.get(i1).getPath() == null || "".equals(mShipinList.get(i1).getPath())) {
                            } else {
                                // A preview frame wider than 480 px goes through
                                // VideoCompressAsyncTask into the public Movies directory. That
                                // task adds the result to allfiles and starts state 2 itself, so
                                // nothing more happens here.
                                if (cWidth > 480) {
                                    File output = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/");
                                    if (!output.exists()) {
                                        output.mkdirs();
                                    }
                                    new VideoCompressAsyncTask(mActivity).execute(addShipinPath, output.getPath());
                                } else {
                                    // A narrow video is uploaded as is, starting the state 2
                                    // request for allfiles index 0.
                                    File file = new File(mShipinList.get(i1).getPath());
                                    allfiles.add(file);
                                    state = 2;
                                    loadData(0);
                                }
                            }
                        }
                    } else {
                        // No video: allfiles holds only compressed photos, and it is empty when
                        // none were picked.
                        if (allfiles.size() == 0) {
                            showToast("请选择图片或者视频");
                        } else {
                            if (mImgList.size() > 1) {
                                // Starts the photo chain at index 0. Each response advances the
                                // index until the last file, then publishes.
                                state = 1;
                                loadData(0);
                            }
                        }
                    }
                }
            } else {
                showToast("亲，请检查您的网络设置");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the offline banner while inspectNet reports no connection and hides it otherwise.
        // The check runs on every return to the screen.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Has no effect. The two grids use the listeners set in initEvents.
        parent.getId();
    }

    /**
     * 选择图片或视频
     */
    private void showPopueWindow() {
        // First step when nothing is attached: the album button leads on to photo sources and the
        // camera button leads on to video sources.
        View view = View.inflate(this, R.layout.popupwindow_camera_need1, null);
        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        int w = getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度
        // Full width and a third of the screen height. For example, a 1920 px tall screen gives a
        // 640 px popup.
        int h = getResources().getDisplayMetrics().heightPixels * 1 / 3;//获取屏幕高度1/3
        //创建窗口
        final PopupWindow popupWindow = new PopupWindow(view, w, h);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //选择图片
        btn_pop_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showPopueWindowPic();
            }
        });
        //选择视频
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showPopueWindowShipin();
            }
        });
        //取消
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new poponDismissListener());
        //设置背景透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //显示窗口
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 相册或拍照
     */
    private void showPopueWindowPic() {
        // Photo source chooser: gallery pick or camera capture.
        View view = View.inflate(this, R.layout.popupwindow_camera_need, null);
        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        int w = getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度
        int h = getResources().getDisplayMetrics().heightPixels * 1 / 3;//获取屏幕高度1/3
        //创建窗口
        final PopupWindow popupWindow = new PopupWindow(view, w, h);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //从相册选取
        btn_pop_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动相册
                final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                popupWindow.dismiss();   //关闭窗口
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera starts only after these permissions are granted and external storage
                // is mounted. The popup is dismissed as soon as the request is made.
                requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, new RequestPermissionCallBack() {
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
        //取消
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new poponDismissListener());
        //设置背景透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //显示窗口
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; any other storage state, read-only included, returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Brings the activity window back to full opacity after the 0.5 dim applied when a
            // popup opened.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().setAttributes(params);
        }
    }

    //启动系统相机
    private void takeCamera(int requestcode) {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // EXTRA_OUTPUT is set only when a camera app resolves and the file was created. The intent
        // is started in every case.
        if (getImageByCamera.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = null;
            photoFile = createImageFile();    //创建用于保存图片的文件
            if (photoFile != null) {
                //为拍摄的图片指定一个存储的路径
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority string must match the provider declared for the app, or
                    // getUriForFile throws.
                    Uri photoUri = FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", photoFile);
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                } else {
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }
        }
        startActivityForResult(getImageByCamera, requestcode);
    }

    private File createImageFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);   //获取系统相册目录
        File file = null;
        try {
            //创建临时文件           前缀                 后缀     文件目录
            file = File.createTempFile(generateFileName(), ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //文件的路径
        mCurrentPhotoPath = file.getAbsolutePath();
        return file;
    }

    public static String generateFileName() {
        // 文件名(日期命名)
        String fileName = "";
        // The prefix has the form JPEG_yyyyMMdd_HHmmss_ in the device's local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date(System.currentTimeMillis());
        fileName = "JPEG_" + dateFormat.format(date) + "_";
        return fileName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK and 2 are ignored, such as a cancelled capture.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_REQUEST_CODE && data != null) {
                Uri uri = data.getData();
                //在相册里面选择好相片之后调回到现在的这个activity中
                String[] proj = {MediaStore.Images.Media.DATA};//获取图片的路径
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                // The gallery result is read as a file path from the DATA column; a missing cursor,
                // an empty result or a missing column leaves the path null.
                //根据列索引获取图片路径
                String path = PictureUtil.firstString(cursor, proj[0]);
                getImageToView(path);
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // Uses the stored path because the capture wrote to EXTRA_OUTPUT.
                getImageToView(mCurrentPhotoPath);
            } else if (requestCode == VIDEO_REQUEST_CODE) {
                // Both branches read the _data column. The content-scheme branch asks for just
                // that column, while the other queries every column.
                Uri uri = data.getData();
                String filePath = "";
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    String[] projection = {"_data"};
                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex("_data");
                        filePath = cursor.getString(column_index);
                        // Accepts any path containing ".mp4" anywhere, not only as the ending.
                        if (filePath.contains(".mp4")) {
                            getShipinToView(filePath);
                        } else {
                            showToast("请选择MP4格式视频！");
                        }
                    } else {
                        showToast("请重新拍摄视频！");
                    }
                } else {
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex("_data");
                        filePath = cursor.getString(column_index);
                        if (filePath.contains(".mp4")) {
                            getShipinToView(filePath);
                        } else {
                            showToast("请选择MP4格式视频！");
                        }
                    } else {
                        showToast("请重新拍摄视频！");
                    }
                }
            } else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {
                // Capture with REQUEST_CODE_TAKE_VIDEO wrote to the file made by createvideoFile.
                getShipinToView(mCurrentvideoPhotoPath);
            }
        } else if (resultCode == 2) {
            // A type chooser result without data or extras leaves the current type unchanged.
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            id = bundle.getString("id");
            name = bundle.getString("name");
            tv_type.setText(name);
        }
    }

    /**
     * 根据图片路径显示图片，一般用于从相册中选择好相片之后的显示
     *
     * @param picdPath
     */
    private void getImageToView(String picdPath) {
        try {
            if (picdPath != null) {
                addImgPath = picdPath;
                if (addImgPath != null) {
                    // Swaps the trailing placeholder for the new photo, then appends a new
                    // placeholder so the add cell stays last. For example, [placeholder] becomes
                    // [photo, placeholder].
                    mImgList.remove(mImgList.size() - 1);
                    ImgBean imgBean = new ImgBean();
                    imgBean.setFlag(true);
                    imgBean.setPath(addImgPath);
                    mImgList.add(imgBean);

                    ImgBean imgBean2 = new ImgBean();
                    imgBean2.setFlag(false);
                    imgBean2.setPath("");
                    mImgList.add(imgBean2);
                    addimgAdapter.notifyDataSetChanged();
                }
                // Photos and video are shown one at a time; adding a photo hides the video grid.
                mGVKinds.setVisibility(View.VISIBLE);
                mGVShipin.setVisibility(View.GONE);
            } else {
                Toast.makeText(CommunityInterestolAddActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据视频路径显示视频预览，视频超过20秒时不添加
     *
     * @param picdPath
     */
    private void getShipinToView(String picdPath) {
        try {
            if (picdPath != null) {
                addShipinPath = picdPath;
                if (addShipinPath != null) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(addShipinPath);
                    // With no time argument, a representative frame is returned. It is both the
                    // thumbnail and the source of cWidth and cHeight.
                    bitmap = mmr.getFrameAtTime();//获取一帧作为预览图
                    String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    double s = time != null ? Double.parseDouble(time) : 0;
                    // The duration metadata is in milliseconds, so s / 1000 turns "15300" into
                    // 15.3 before AppUtil converts it to an int.
                    shipinduration = AppUtil.changeDoubleToInt(s / 1000);
                    mmr.release();

                    // 20000 ms matches the 20 second capture limit. For example, "20500" is
                    // rejected and the photo grid is shown again. A missing duration throws here,
                    // and the catch below leaves both lists unchanged.
                    if (Double.parseDouble(time) > 20000) {
                        showToast("视频最大添加20s!请重新录制视频！");
                        mGVKinds.setVisibility(View.VISIBLE);
                        mGVShipin.setVisibility(View.GONE);
                    } else {
                        ImgBean imgBean = new ImgBean();
                        imgBean.setFlag(true);
                        imgBean.setPath(addShipinPath);
                        imgBean.setShipin(bitmap);
                        cWidth = bitmap.getWidth();
                        cHeight = bitmap.getHeight();
                        imgBean.setTime(AppUtil.getTime(shipinduration) + "");
                        // Appended after the position 0 placeholder, so the video sits at position
                        // 1, which onClick relies on.
                        mShipinList.add(imgBean);
                        addshipinAdapter.notifyDataSetChanged();
                        mGVKinds.setVisibility(View.GONE);
                        mGVShipin.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Toast.makeText(CommunityInterestolAddActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择或拍摄视频
     */
    private void showPopueWindowShipin() {
        // Video source chooser: gallery pick or camera capture.
        View view = View.inflate(this, R.layout.popupwindow_camerashipin_need, null);
        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        int w = getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度
        int h = getResources().getDisplayMetrics().heightPixels * 1 / 3;//获取屏幕高度1/3
        //创建窗口
        final PopupWindow popupWindow = new PopupWindow(view, w, h);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //从相册选取
        btn_pop_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动相册
                final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, VIDEO_REQUEST_CODE);
                popupWindow.dismiss();   //关闭窗口
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoMethod();
                popupWindow.dismiss();
            }
        });
        //取消
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new poponDismissListener());
        //设置背景透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //显示窗口
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void videoMethod() {
        takevideoCamera(REQUEST_CODE_TAKE_VIDEO);
    }

    private void takevideoCamera(int requestcode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks for high quality. The 20 second limit matches the duration check in
        // getShipinToView.
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//设置拍摄质量
        cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);//设置最大可拍摄20秒
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (cameraIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File videoFile = null;
            videoFile = createvideoFile();    //创建用于保存视频的文件
            if (videoFile != null) {
                //为拍摄的视频指定一个存储的路径
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoUri = FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", videoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                } else {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                }
            }
        }
        startActivityForResult(cameraIntent, requestcode);
    }

    private File createvideoFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);   //获取系统相册目录
        File file = null;
        try {
            //创建临时文件           前缀                 后缀     文件目录
            file = File.createTempFile(CommunityInterestolAddActivity.generatevideoFileName(), ".mp4", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //文件的路径
        mCurrentvideoPhotoPath = file.getAbsolutePath();
        return file;
    }

    public static String generatevideoFileName() {
        // 文件名(日期命名)
        String fileName = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date(System.currentTimeMillis());
        // The prefix has the form mp4_yyyyMMdd_HHmmss_.
        fileName = "mp4_" + dateFormat.format(date) + "_";
        return fileName;
    }

    private void loadData(int index) {
        // Every step of the upload chain passes through here. Without a network the chain stops at
        // the current step and only a toast is shown.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog thread = new ThreadWithProgressDialog();
            // Each call builds a new LoadData, whose constructor sets the activity's index before
            // the task runs. The request made is chosen by the current state.
            thread.Run(mActivity, new LoadData(index), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }


    /**
     * A single task for all four requests. TaskMain makes the call chosen by state, and OnTaskDone
     * parses it and sets state and index for the next call.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String json, data;

        public LoadData(int index) {
            CommunityInterestolAddActivity.this.index = index;
        }

        @Override
        public boolean TaskMain() {
            if (state == 0) {
                // The token and communityId stored in preferences identify the user and community
                // for every request.
                json = CMApplication.cRequest.getInterestolType(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"));
            } else if (state == 1) {
                json = CMApplication.cRequest.UploadFile(allfiles.get(index), CMApplication.preferences.getString("token"));
            } else if (state == 2) {
                json = CMApplication.cRequest.UploadFileOther(allfiles.get(index), CMApplication.preferences.getString("token"));
            } else if (state == 3) {
                // Sends the text, the type id and whichever media URLs were filled. The media not
                // used stays an empty string.
                json = CMApplication.cRequest.postInterestol(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), id, imgUrls, videoUrl, thumbImgUrls, et_remark.getText().toString());
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                    // If no type id was passed in, the first returned type becomes the default and
                    // its name is shown.
                    interestolTypesModels = new Gson().fromJson(CommRequest.getJsonData(json), InterestolTypesModels.class);
                    if (interestolTypesModels != null) {
                        interestolBeanList = interestolTypesModels.getMyInterestType();
                        if (interestolBeanList.size() > 0 && AbStrUtil.isEmpty(id)) {
                            id = interestolBeanList.get(0).getInterestTypeId();
                            name = interestolBeanList.get(0).getInterestTypeName();
                            tv_type.setText(name);
                        }
                    }
                } else if (state == 1) {
                    if (json != null && !json.equals("")) {
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        data = new JSONObject(json).optString("data");
                        // "201" is the success code in all three upload and publish responses. Any
                        // other code shows the server message and stops the chain.
                        if (code.equals("201")) {
                            String fullPath = new JSONObject(data).optString("fullPath");
                            String thumbImagePath = new JSONObject(data).optString("thumbImagePath");
                            // Each URL is appended with a trailing comma that is trimmed after the
                            // last file. For two files, "a," then "a,b," becomes "a,b".
                            imgUrls = imgUrls + fullPath + ",";
                            thumbImgUrls = thumbImgUrls + thumbImagePath + ",";
                            if (index == allfiles.size() - 1) {
                                imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
                                thumbImgUrls = thumbImgUrls.substring(0, thumbImgUrls.length() - 1);
                                state = 3;
                                loadData(0);
                            } else {
                                state = 1;
                                // Not the last file yet: upload the next index in the same state.
                                loadData(index + 1);
                            }
                        } else {
                            showToast(message);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                } else if (state == 2) {
                    if (json != null && !json.equals("")) {
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        data = new JSONObject(json).optString("data");
                        if (code.equals("201")) {
                            // The video response's data string is used directly as the URL, unlike
                            // photo responses, which carry a JSON object.
                            videoUrl = data;
                            state = 3;
                            loadData(0);
                        } else {
                            showToast(message);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                } else if (state == 3) {
                    if (json != null && !json.equals("")) {
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        data = new JSONObject(json).optString("data");
                        if (code.equals("201")) {
                            // Published: return the type id with result code 2, as back does, and
                            // close.
                            showToast(message);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", id);
                            intent.putExtras(bundle);
                            setResult(2, intent);
                            finish();
                        } else {
                            showToast(message);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                }
            } catch (Exception e) {
                // Malformed JSON is only logged, so the chain stops without a message to the user.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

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
                // The two dimension arguments are cHeight / 1.2 and cWidth / 1.2, truncated to
                // int, with a bitrate of 5,000,000. For example, a 720 x 1280 frame gives 1066 and
                // 600. Failures return null.
                filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1], (int) (cHeight / 1.2), (int) (cWidth / 1.2), 5000000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            // If compression throws, compressedFilePath is null and the upload is not started.
            if (compressedFilePath == null) {
                LoadDialog.dismiss(mActivity);
                showToast("视频压缩失败");
                return;
            }
            File imageFile = new File(compressedFilePath);
            // The compressed file joins allfiles, and state 2 uploads index 0, as the uncompressed
            // path does in onClick.
            allfiles.add(imageFile);
            state = 2;
            loadData(0);
            Log.i("Silicompressor", "Path: " + compressedFilePath);
        }
    }

}
