/*
 * Builds and submits a flea-market post made of a title, a description, a type fetched from the
 * server, and either images or one short video. initViews seeds each grid's list with one
 * placeholder entry (flag false, empty path) that acts as the add tile and starts a type fetch.
 * Popups and startActivityForResult let the user pick or capture media, and onActivityResult
 * appends the results to mImgList or mShipinList. Tapping rl_fankui fills allfiles and starts a
 * chain of LoadData runs. The shared fields state, index, allfiles and the URL strings decide each
 * step: upload the images one at a time (state 1) or the video (state 2), then post the trade
 * (state 3).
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
import com.google.gson.reflect.TypeToken;
import com.iceteck.silicompressorr.SiliCompressor;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.AddimgAdapter;
import com.renrano.communityuser.adapter.AddshipinAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.fragment.CommunityResourcetradeItemFragment;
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
 * 描述: 跳蚤市场发布
 *
 */
public class CommunityResourcetradeAddActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Last accepted image path and video path. addShipinPath is the source that
	 * VideoCompressAsyncTask compresses, and the file it falls back to when compression yields no
	 * path.
	 */
	String addImgPath,addShipinPath;
    private LinearLayout back_layout,ll_net;
    private TextView title_name,tv_type;
    private CommunityResourcetradeAddActivity mActivity;
    private RelativeLayout rl_type,rl_fankui;
    private EditText et_remark,et_title;
    private AppGridView mGVKinds,mGVShipin;
    /**
     * Real images carry flag true and the placeholder sits last, so the last grid position is
     * always the add tile.
     */
    private List<ImgBean> mImgList = new ArrayList<>();
    /**
     * Index 0 is always the placeholder, and an accepted video is appended after it, so a picked
     * video makes the size 2.
     */
    private List<ImgBean> mShipinList = new ArrayList<>();

    private AddimgAdapter addimgAdapter;
    private AddshipinAdapter addshipinAdapter;
    /**
     * The four request codes route results in onActivityResult. REQUEST_CODE_TAKE_VIDEO is also
     * used to start the type picker, whose answer is told apart by its result code rather than by
     * this request code.
     */
    private final static int IMAGE_REQUEST_CODE = 0;
    private final static int CAMERA_REQUEST_CODE = 1;
    private final static int REQUEST_CODE_TAKE_VIDEO = 2;
    private final static int VIDEO_REQUEST_CODE = 3;
    /**
     * Paths of the temp files handed to the camera as EXTRA_OUTPUT. onActivityResult reads the
     * captured file from these fields instead of from the result intent.
     */
    private String mCurrentPhotoPath,mCurrentvideoPhotoPath;
    /**
     * Files queued for upload. LoadData uploads allfiles.get(index), and the chain ends once the
     * last index has been sent.
     */
    private ArrayList<File> allfiles =new ArrayList<File>();
    /**
     * First frame and whole-second duration of the last video read by getShipinToView.
     */
    Bitmap bitmap; int shipinduration;
    private List<ResourcetradeBean> interestolBeanList = new ArrayList<ResourcetradeBean>();
    /**
     * Chosen type id and label. They are set by the type fetch or the type picker and sent as the
     * type id in the state 3 post.
     */
    private String id,name;
    /**
     * Selects what the next LoadData run does: 0 fetches types, 1 uploads an image, 2 uploads the
     * video, 3 posts the trade. TaskMain reads it when the task runs, so it must be set before
     * each loadData call.
     */
    private int state = 0;
    /**
     * Frame size of the accepted video. A width above 480 makes submit compress the video first,
     * and the compressed size is derived from these values.
     */
    int cWidth , cHeight;
    /**
     * Comma-separated URLs returned by the uploads. They are reset on each submit so a retry does
     * not append to an earlier attempt.
     */
    private String imgUrls = "", videoUrl = "",thumbImgUrls = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_resourcetradeadd);
        // mActivity must be set before initViews, because the permission request and the listeners
        // use it.
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView)findViewById(R.id.title_name);
        mGVKinds = (AppGridView)findViewById(R.id.myGrid);
        mGVShipin = (AppGridView)findViewById(R.id.myshipinGrid);
        rl_type = (RelativeLayout)findViewById(R.id.rl_type);
        et_remark = (EditText)findViewById(R.id.et_remark);
        tv_type = (TextView)findViewById(R.id.tv_type);
        et_title = (EditText)findViewById(R.id.et_title);
        rl_fankui = (RelativeLayout)findViewById(R.id.rl_fankui);

        // The placeholder entry becomes the add tile. The image grid and the video grid each start
        // with exactly one.
        ImgBean imgBean = new ImgBean();
        imgBean.setFlag(false);
        imgBean.setPath("");
        mImgList.add(imgBean);
        addimgAdapter = new AddimgAdapter(mImgList,this);
        mGVKinds.setAdapter(addimgAdapter);
        ImgBean imgBean2 = new ImgBean();
        imgBean2.setFlag(false);
        imgBean2.setPath("");
        mShipinList.add(imgBean2);
        addshipinAdapter = new AddshipinAdapter(mShipinList,this);
        mGVShipin.setAdapter(addshipinAdapter);
        // The granted callback only checks that external storage is mounted. Either outcome leaves
        // the screen usable, and denial just shows a toast.
        requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.ACCESS_COARSE_LOCATION}, new RequestPermissionCallBack() {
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
        // state is still 0 here, so this first run fetches the type list and sets a default type.
        loadData(0);
        // The "type" extra also travels as the last argument of the state 3 post, so "1" changes
        // both the hint and what is submitted.
        if ("1".equals(getIntent().getStringExtra("type"))){
            et_remark.setHint("请描述您的购买需求");
        }else{
            et_remark.setHint("请描述产品的转手原因、入手渠道和使用感受等");
        }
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
                // The last position is the placeholder. A list of size 1 means no media yet, so
                // both lists are reset to a lone placeholder and the user first chooses between
                // images and video.
                if (position == mImgList.size() - 1) {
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
                    // Tapping a real image opens the detail screen with its position and the whole
                    // list, placeholder included.
                    Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                    intent.putExtra("photo", position);
                    intent.putExtra("pic", (Serializable) mImgList);
                    startActivity(intent);
                }
            }
        });
        mGVShipin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder. With a video already appended the list holds 2
                // entries, so tapping add falls through to the one-video toast.
                if (position == 0) {
                    if (mShipinList.size() == 1) {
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
                    // Any other position holds a picked file path, which is handed to an external
                    // viewer as video/mp4.
                    Uri uri = Uri.parse(mShipinList.get(position).getPath()) ;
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
        title_name.setText("跳蚤市场");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_type:
                // The type screen's answer is handled by the resultCode 2 branch of
                // onActivityResult, which reads the "id" and "name" extras.
                Intent intent = new Intent(mActivity, CommunityResourcetradeTypeActivity.class);
                mActivity.startActivityForResult(intent,REQUEST_CODE_TAKE_VIDEO);
                break;
            case R.id.rl_fankui:
                // Submit flow: check the network, require a title and a description, fill
                // allfiles, then start the upload chain.
                if (AbAppUtil.isNetworkAvailable(this)) {
                    String title = et_title.getText() == null ? "" : et_title.getText().toString();
                    String remark = et_remark.getText() == null ? "" : et_remark.getText().toString();
                    if (AbStrUtil.isEmpty(title)) {
                        showToast("请输入标题");
                        return;
                    }
                    if (AbStrUtil.isEmpty(remark)) {
                        showToast("请描述产品的转手原因、入手渠道和使用感受等");
                        return;
                    }
                    // Resets the queue and the URL strings, so pressing submit again after a
                    // failed upload starts from scratch.
                    allfiles = new ArrayList<File>();
                    imgUrls = "";
                    thumbImgUrls = "";
                    videoUrl = "";
                    if (mImgList.size() > 0) {
                        for (int i = 0; i < mImgList.size(); i++) {
                            // The placeholder has an empty path and is skipped, so only real
                            // images are compressed and queued.
                            if (mImgList.get(i).getPath() != null && !"".equals(mImgList.get(i).getPath())) {
                                // The compressed copy goes into the same folder with "1" prefixed
                                // to the name. For example, /a/b/x.jpg becomes /a/b/1x.jpg, and
                                // the file path returned by compressImage is queued.
                                int h = mImgList.get(i).getPath().lastIndexOf("/");
                                String st = mImgList.get(i).getPath().substring(h + 1, mImgList.get(i).getPath().length());
                                String s = mImgList.get(i).getPath().substring(0, h) + "/1" + st;
                                String st2 = PictureUtil.compressImage(mImgList.get(i).getPath(), s, 30);
                                File file = new File(st2);
                                allfiles.add(file);
                            }
                        }

                    }
                    // A size above 1 means a video follows the placeholder. A frame wider than 480
                    // is compressed into the public Movies folder first, and its upload starts
                    // from onPostExecute. Otherwise the original file is queued and uploaded at
                    // once with state 2.
                    if (mShipinList.size() > 1) {
                        LoadDialog.show(mActivity);
                        for (int i = 0; i < mShipinList.size(); i++) {
                            if (mShipinList.get(i).getPath() != null && !"".equals(mShipinList.get(i).getPath())) {
                                if (cWidth > 480) {
                                    File ss = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/");
                                    if (!ss.exists()) {
                                        ss.mkdirs();
                                    }
                                    new VideoCompressAsyncTask(this).execute(addShipinPath, ss.getPath());
                                } else {
                                    File file = new File(mShipinList.get(i).getPath());
                                    allfiles.add(file);
                                    state = 2;
                                    loadData(0);
                                }
                            }
                        }
                    } else {
                        // Reached with no video. An empty queue means no image was added either,
                        // so nothing is sent.
                        if (allfiles.size() == 0) {
                            showToast("请选择图片或者视频");
                            return;
                        }
                        // Images go up one per LoadData run, starting at index 0. Each success
                        // schedules the next index.
                        if (mImgList.size() > 1) {
                            state = 1;
                            loadData(0);
                        }
                    }
                }else{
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
        // The no-network banner ll_net is shown whenever inspectNet reports false on return to
        // this screen.
        boolean bool = inspectNet();
        if (!bool) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The switch holds only a default case, so this listener does nothing for any view.
        int kid = parent.getId();
        switch (kid) {
            default:
                break;
        }
    }

    /**
     * Shows the first-choice sheet. Its album button leads on to the image source sheet, and its
     * camera button leads on to the video source sheet.
     */
    private void showPopueWindow() {
        View popView = View.inflate(this, R.layout.popupwindow_camera_need1, null);
        Button bt_album = (Button) popView.findViewById(R.id.btn_pop_album);
        Button bt_camera = (Button) popView.findViewById(R.id.btn_pop_camera);
        Button bt_cancel = (Button) popView.findViewById(R.id.btn_pop_cancel);
        //获取屏幕宽高
        int weight = getResources().getDisplayMetrics().widthPixels;
        // The sheet is full screen width and one third of the height. For example, a
        // 1920-pixel-high screen gives a 640-pixel sheet.
        int height = getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(popView, weight, height);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        bt_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                showPopueWindowPic();
            }
        });
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
        // Every way of closing the sheet, by button or by an outside touch, restores full opacity
        // and undoes the dimming applied before it is shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();

                lp.alpha = 1f;

                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to half opacity while the sheet is up.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Image source sheet: the album button picks from the MediaStore images. The camera button
     * asks for camera, storage and audio permissions, then captures into a temp file.
     */
    private void showPopueWindowPic() {
        View popView = View.inflate(this, R.layout.popupwindow_camera_need, null);
        Button bt_album = (Button) popView.findViewById(R.id.btn_pop_album);
        Button bt_camera = (Button) popView.findViewById(R.id.btn_pop_camera);
        Button bt_cancel = (Button) popView.findViewById(R.id.btn_pop_cancel);
        //获取屏幕宽高
        int weight = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(popView, weight, height);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        bt_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                popupWindow.dismiss();
            }

        });
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                requestPermissions(mActivity, new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, new RequestPermissionCallBack() {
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
                // The sheet closes right away, without waiting for the permission answer.
                popupWindow.dismiss();
            }

        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();

                lp.alpha = 1f;

                getWindow().setAttributes(lp);

            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    /*检查手机是否有SD卡*/
    public static boolean hasSdcard() {
        // True only when the external storage state equals MEDIA_MOUNTED. Other states, such as
        // read-only, count as absent.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void takeCamera(int request_code) {
        // The output file is created and attached only when some app can handle the capture
        // intent. mCurrentPhotoPath then names the file the camera writes into.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = null;
            photoFile = createImageFile();
            if (photoFile != null) {
                // Android 7.0需要使用FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }
        }
        startActivityForResult(intent, request_code);
    }

    private File createImageFile() {
        // Android照片文件夹
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File image = null;
        try {
            // 创建临时图片文件
            image = File.createTempFile(
                    generateFileName(),  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (image != null) {
            mCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    /**
     * 生成形如"JPEG_20150610_152639_"格式的文件名
     */
    public static String generateFileName() {
        return "JPEG_" +
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +
                "_";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with a known request code add media. Any other result code except
        // 2 is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_REQUEST_CODE && data != null) {
                Uri uri = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                // A missing cursor, an empty result or a missing column leaves filePath null.
                String filePath = PictureUtil.firstString(cursor, filePathColumn[0]);
                // getImageToView shows a failure toast when filePath is null.
                getImageToView(filePath);
            }
            else if(requestCode == CAMERA_REQUEST_CODE){
                // The camera wrote to the file from createImageFile, so that saved path is used
                // rather than the result intent.
                getImageToView(mCurrentPhotoPath);
            }
                else if(requestCode == VIDEO_REQUEST_CODE){
                // The picked video's file path comes from its DATA column. Only paths containing
                // ".mp4" are accepted, so "/v/a.mp4" passes and "/v/a.3gp" gets the MP4 toast.
                Uri uri = data.getData();
                //如果是"content"类型的Uri
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    String[] projection = {MediaStore.Video.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null&&cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        String mPath = cursor.getString(column_index);
                        // 格式判断
                        if (mPath.contains(".mp4")) {
                            getShipinToView(mPath);
                    } else {
                            showToast("请选择MP4格式视频！");
                    }
                }else {
                        showToast("请重新拍摄视频！");
                }
        } else {
                    // URIs that are not content URIs are queried with a null projection, reading
                    // the same DATA column.
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null&&cursor.moveToFirst()) {
                        String mPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        if (mPath.contains(".mp4")) {
                            getShipinToView(mPath);
                        } else {
                            showToast("请选择MP4格式视频！");
                        }
                    }else {
                        showToast("请重新拍摄视频！");
                    }
                }
            }
            else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {
                // Reached only with RESULT_OK, which is -1, so the type picker's result code 2
                // never lands here even though it shares this request code. The recorded file is
                // the one from createvideoFile.
                getShipinToView(mCurrentvideoPhotoPath);
        }
        } else if (resultCode == 2 && data != null) {
            Bundle bundle2 = data.getExtras();
            if (bundle2 == null) {
                return;
            }
            id = bundle2.getString("id");
            name = bundle2.getString("name");
            tv_type.setText(name);
        }
    }

    /**
     * Swaps the trailing placeholder for the new image and appends a fresh placeholder, keeping
     * the add tile last. For example, [P] becomes [img, P], and [img1, P] becomes [img1, img2, P].
     */
    private void getImageToView( String addImgPath) {
        try {
            if (addImgPath != null) {
                this.addImgPath = addImgPath;
                if (this.addImgPath != null){
                    mImgList.remove(mImgList.size() - 1);
                    ImgBean imgBean = new ImgBean();
                    imgBean.setFlag(true);
                    imgBean.setPath(this.addImgPath);
                    mImgList.add(imgBean);

                    ImgBean imgBean2 = new ImgBean();
                    imgBean2.setFlag(false);
                    imgBean2.setPath("");
                    mImgList.add(imgBean2);
                    addimgAdapter.notifyDataSetChanged();
                }
                // Only one grid is visible at a time. Adding an image shows the image grid and
                // hides the video grid.
                mGVKinds.setVisibility(View.VISIBLE);
                mGVShipin.setVisibility(View.GONE);
            } else {
                Toast.makeText(CommunityResourcetradeAddActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception is only printed, and the lists keep whatever state they reached.
            e.printStackTrace();
        }
    }

    private void getShipinToView( String addShipinPath) {
        try {
            if (addShipinPath != null) {
                this.addShipinPath = addShipinPath;
                if (this.addShipinPath != null){
                    // Reads the first frame and the duration in milliseconds from the file.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();//实例化MediaMetadataRetriever对象
                    mmr.setDataSource(this.addShipinPath);//设置数据源
                    bitmap = mmr.getFrameAtTime();
                    String s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    double t = 0 ;
                    if (s!=null){
                        t = Double.parseDouble(s);
                    }
                    // Converts to seconds for the time label. For example, "15300" ms gives 15.3
                    // before changeDoubleToInt.
                    shipinduration = AppUtil.changeDoubleToInt((t / 1000));
                    mmr.release();//释放资源
                    // Over 20000 ms is rejected. For example, a 25000 ms clip gets the toast and
                    // the image grid is shown back, with no entry added.
                    if (Double.parseDouble(s) > 20000) {
                        showToast("视频最大添加20s!请重新录制视频！");
                        mGVKinds.setVisibility(View.VISIBLE);
                        mGVShipin.setVisibility(View.GONE);
                        return;
                    }else{
                        ImgBean imgBean = new ImgBean();
                        imgBean.setFlag(true);
                        imgBean.setPath(this.addShipinPath);
                        imgBean.setShipin(bitmap);
                        // The frame size is stored for submit, where a width above 480 triggers
                        // compression and sets the output size.
                        cWidth = bitmap.getWidth();
                        cHeight = bitmap.getHeight();
                        imgBean.setTime("" + AppUtil.getTime(shipinduration));
                        // Appended after the placeholder at index 0, so the list becomes [P,
                        // video].
                        mShipinList.add(imgBean);
                        addshipinAdapter.notifyDataSetChanged();
                        mGVKinds.setVisibility(View.GONE);
                        mGVShipin.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Toast.makeText(CommunityResourcetradeAddActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopueWindowShipin() {
        View popView = View.inflate(this, R.layout.popupwindow_camerashipin_need, null);
        Button bt_album = (Button) popView.findViewById(R.id.btn_pop_album);
        Button bt_camera = (Button) popView.findViewById(R.id.btn_pop_camera);
        Button bt_cancel = (Button) popView.findViewById(R.id.btn_pop_cancel);
        //获取屏幕宽高
        int weight = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(popView, weight, height);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        bt_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, VIDEO_REQUEST_CODE);
                popupWindow.dismiss();
            }

        });
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();

                lp.alpha = 1f;

                getWindow().setAttributes(lp);

            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    private void videoMethod() {
        takevideoCamera(REQUEST_CODE_TAKE_VIDEO);

    }

    private void takevideoCamera(int request_code) {

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks for high quality, and the 20-second limit matches the 20000 ms check in
        // getShipinToView.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);//20秒
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // As in takeCamera, the output file is attached only when a recorder app resolves. From
        // Android 7.0 on it is passed through the FileProvider.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = null;
            photoFile = createvideoFile();
            if (photoFile != null) {
                // Android 7.0需要使用FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }
        }
        startActivityForResult(intent, request_code);
    }

    private File createvideoFile() {
        // Android照片文件夹
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File video = null;
        try {
            // 创建临时视频文件
            video = File.createTempFile(
                    generatevideoFileName(),  /* prefix */
                    ".mp4",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (video != null) {
            mCurrentvideoPhotoPath = video.getAbsolutePath();
        }
        return video;
    }

    /**
     * 生成形如"mp4_20150610_152639_"格式的文件名
     */
    public static String generatevideoFileName() {
        return "mp4_" +
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +
                "_";
    }

    /**
     * 发布的网络请求
     */
    int index = 0;
    private void loadData(int i) {
        // Each step of the chain calls this again. Without a network it only shows a toast and the
        // chain stops at that step.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog mThread = new ThreadWithProgressDialog();
            ThreadWithProgressDialogTask mLoader = new LoadData(i);
            String message = "亲，正在努力加载...";
            mThread.Run(mActivity,mLoader, message);
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * One step of the request chain. TaskMain makes the request chosen by state, and OnTaskDone
     * parses the reply and may set state and call loadData for the next step.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        // 要加载的数据
        String json;
        String data;
        public LoadData(int i) {

            index = i;
        }

        @Override
        public boolean TaskMain() {
            // Every branch reads the token and community id from the app preferences. A state
            // outside 0 to 3 leaves json null, and OnTaskDone does nothing.
            if (state == 0){
                json = CMApplication.cRequest.getResourcetradeType(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"));
            } else if (state == 1){
                json = CMApplication.cRequest.UploadFile(allfiles.get(index),CMApplication.preferences.getString("token"));
            } else if (state == 2){
                json = CMApplication.cRequest.UploadFileOther(allfiles.get(index),CMApplication.preferences.getString("token"));
            } else if (state == 3){
                // The final post sends the chosen type id, the joined image and thumbnail URLs or
                // the video URL, the title, the description and the "type" extra.
                json = CMApplication.cRequest.postResourcetrade(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),id, imgUrls, videoUrl ,thumbImgUrls,et_title.getText().toString(),et_remark.getText().toString(),getIntent().getStringExtra("type"));
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0){
                    if (json != null && !json.equals("")) {
                        String str_msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        // The reply's data part is parsed as a list of types. When the intent
                        // carries an "id", the type whose id matches is selected; otherwise the
                        // first type becomes the default.
                        interestolBeanList = new Gson().fromJson(
                                CommRequest.getJsonData(json),
                                new TypeToken<List<ResourcetradeBean>>() {
                                }.getType()
                        );
                        if (interestolBeanList != null) {
                            if (interestolBeanList.size() > 0) {
                                if (getIntent().getStringExtra("id")!=null){
                                    for (int i = 0; i < interestolBeanList.size(); i++) {
                                        if (interestolBeanList.get(i).getResourceTradeTypeId().equals(getIntent().getStringExtra("id"))){
                                            id = interestolBeanList.get(i).getResourceTradeTypeId();
                                            name = interestolBeanList.get(i).getResourceTradeTypeName();
                                            tv_type.setText(name);
                                        }
                                    }
                                }else{
                                    id = interestolBeanList.get(0).getResourceTradeTypeId();
                                    name = interestolBeanList.get(0).getResourceTradeTypeName();
                                    tv_type.setText(name);
                                }
                            }
                        } else {
                            // A null list with code "403" opens showPopueWindowHouse.
                            if ("403".equals(code)) {
                                showPopueWindowHouse();
                            }
                        }
                    }
                }
                else if (state == 1){
                    if (json != null && !json.equals("")) {
                        String str_msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        String  data = new JSONObject(json).optString("data");
                        // Code "201" means the upload succeeded. Its data object supplies fullPath
                        // and thumbImagePath, each appended with a trailing comma.
                        if (code.equals("201")){
                            String  fullPath = new JSONObject(data).optString("fullPath");
                            String  thumbImagePath = new JSONObject(data).optString("thumbImagePath");
                            imgUrls = imgUrls + fullPath +",";
                            thumbImgUrls = thumbImgUrls + thumbImagePath +",";
                            // On the last file the trailing commas are trimmed and the post
                            // follows. For two files: "a," after index 0, then "a,b," after index
                            // 1, trimmed to "a,b".
                            if (index == allfiles.size()-1){
                                imgUrls = imgUrls.substring(0,imgUrls.length()-1);
                                thumbImgUrls = thumbImgUrls.substring(0,thumbImgUrls.length()-1);
                                state = 3;
                                loadData(0);
                            }else{
                                state = 1;
                                loadData(index+1);
                            }
                        }
                        else{
                            // Any other code shows the server message and stops the chain, and the
                            // next submit resets the partial URLs.
                            showToast(str_msg);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                }
                else if (state == 2){
                    if (json != null && !json.equals("")) {
                        String str_msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        String  data = new JSONObject(json).optString("data");
                        if (code.equals("201")){
                            // For the video upload, data is the URL string itself rather than an
                            // object. The post follows with it.
                            videoUrl = data;
                            state = 3;
                            loadData(0);
                        }
                        else{
                            showToast(str_msg);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                }
                else if (state == 3){
                    if (json != null && !json.equals("")) {
                        String str_msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        String  data = new JSONObject(json).optString("data");
                        if (code.equals("201")){
                            showToast(str_msg);
                            // Once this screen finishes, the list's pages load again from the
                            // server (change) and the list keeps this type (id).
                            CommunityResourcetradeItemFragment.change = 1;
                            CommunityResourcetradeListActivity.id = id;
                            finish();
                        }
                        else{
                            showToast(str_msg);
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

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }

    }

    /**
     * Compresses the picked video off the main thread, then queues the result and starts the video
     * upload in onPostExecute.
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
                // paths[0] is the source file and paths[1] the target folder. The size arguments
                // are the frame height and width divided by 1.2, with a bitrate of 5000000. For
                // example, a 1280x720 frame gives 600 and 1066, since the int cast truncates
                // 1066.67.
                filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1], (int) (cHeight / 1.2), (int) (cWidth / 1.2), 5000000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return  filePath;

        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            // A null path, after an exception or an empty result, falls back to uploading the
            // original file from addShipinPath.
            File imageFile = new File(compressedFilePath != null ? compressedFilePath : addShipinPath);
            allfiles.add(imageFile);
            state = 2;
            loadData(0);
            Log.i("Silicompressor", "Path: " + compressedFilePath);
        }
    }

}
