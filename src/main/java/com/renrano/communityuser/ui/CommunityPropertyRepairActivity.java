/*
 * Collects a property repair request (house, appointment time, contact phone, description, and
 * either photos or one video) and sends it through a chain of network calls. onClick validates the
 * form, compresses attachments into allfiles and chooses the first stage. loadData then runs a
 * LoadData task, and its OnTaskDone sets state and calls loadData again until the repair is
 * posted. The fields state, index, allfiles and the three URL strings are shared by every step, so
 * each submit resets them before starting. Picker, camera and gallery answers arrive in
 * onActivityResult, which passes paths to getImageToView or getShipinToView to update the two
 * grids.
 */
package com.renrano.communityuser.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.iceteck.silicompressorr.SiliCompressor;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.AddimgAdapter;
import com.renrano.communityuser.adapter.AddshipinAdapter;
import com.renrano.communityuser.bean.ImgBean;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 物业报修：选择房屋、预约时间、联系电话、描述，附照片（最多9张）或一段视频（最长20秒）。
 * 先逐个上传文件，再提交报修单；state 推动这条链。
 */
public class CommunityPropertyRepairActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_layout, ll_net;
    private TextView title_name;
    private RelativeLayout rl_house, rl_time, rl_fankui;
    private TextView tv_house, tv_time, tv_size;
    private EditText et_phone, et_remark;
    private AppGridView mGVKinds, mGVShipin;
    /**
     * Holds the same object as this, so anonymous listeners, dialogs and the permission callbacks
     * can reach the activity as a Context.
     */
    private CommunityPropertyRepairActivity mActivity;
    /**
     * The house picked in CommunityHouseXuanActivity (result code 1).
     */
    private String propertyId, propertyName;
    /**
     * Cells shown in mGVKinds, always ending with one empty add cell, so the number of real photos
     * is size minus one.
     */
    private List<ImgBean> mImgList = new ArrayList<>();
    /**
     * Cells shown in mGVShipin, where index 0 is the add cell and index 1 the chosen video; a size
     * above 1 means a video is attached.
     */
    private List<ImgBean> mShipinList = new ArrayList<>();
    /**
     * Files queued for upload, which LoadData reads by the shared index in list order; onClick
     * rebuilds the list on each submit.
     */
    private ArrayList<File> allfiles = new ArrayList<>();
    private AddimgAdapter addimgAdapter;
    private AddshipinAdapter addshipinAdapter;
    /**
     * Request codes that onActivityResult dispatches on when the result is RESULT_OK; the house
     * answer is matched by its result code instead of HOUSE_REQUEST_CODE.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int REQUEST_CODE_TAKE_VIDEO = 2;
    private static final int VIDEO_REQUEST_CODE = 3;
    private static final int HOUSE_REQUEST_CODE = 4;
    /**
     * Read back for CAMERA_REQUEST_CODE; if createFile returned null it keeps whatever value it
     * held before.
     */
    private String mCurrentPhotoPath;
    /**
     * Read back for REQUEST_CODE_TAKE_VIDEO; like the photo path, it is set only when an output
     * file was created.
     */
    private String mCurrentvideoPhotoPath;
    String addImgPath;
    /**
     * Path of the attached video, used as the compression source and as the fallback upload when
     * compression gives no file.
     */
    String addShipinPath;
    /**
     * Length of the attached video in whole units from AppUtil.changeDoubleToInt, passed to
     * AppUtil.getTime for the cell label.
     */
    int shipinduration;
    /**
     * Size of the video's first frame; it stays 0 until a frame is read, which makes the cWidth >
     * 480 test in onClick false.
     */
    int cWidth, cHeight;
    Bitmap bitmap;
    /**
     * Upload stage read by LoadData: 1 uploads the photo at index, 2 uploads the video, 3 posts
     * the repair. Each stage sets the next before calling loadData again.
     */
    private int state = 0;//1 上传多个图片||2 上传单个视频||3 提交报修
    /**
     * Collected across uploads; the photo lists are comma-joined.
     */
    private String imgUrls = "", videoUrl = "", thumbImgUrls = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_propertyrepair);
        // Assigned before initViews because the listeners and the permission request set up there
        // use mActivity.
        mActivity = this;
        // initViews goes on to initEvents, which goes on to initActions, so the whole setup runs
        // from this one call.
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        rl_house = (RelativeLayout) findViewById(R.id.rl_house);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        rl_fankui = (RelativeLayout) findViewById(R.id.rl_fankui);
        tv_house = (TextView) findViewById(R.id.tv_house);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_size = (TextView) findViewById(R.id.tv_size);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_remark = (EditText) findViewById(R.id.et_remark);
        mGVKinds = (AppGridView) findViewById(R.id.myGrid);
        mGVShipin = (AppGridView) findViewById(R.id.myshipinGrid);
        // Each grid ends (photos) or starts (video) with an empty "add" cell.
        ImgBean imgBean = new ImgBean();
        imgBean.setFlag(false);
        imgBean.setPath("");
        mImgList.add(imgBean);
        addimgAdapter = new AddimgAdapter(mImgList, this);
        mGVKinds.setAdapter(addimgAdapter);
        ImgBean imgBean1 = new ImgBean();
        imgBean1.setFlag(false);
        imgBean1.setPath("");
        mShipinList.add(imgBean1);
        addshipinAdapter = new AddshipinAdapter(mShipinList, this);
        mGVShipin.setAdapter(addshipinAdapter);
        // The member's own number is the default contact phone.
        et_phone.setText(CMApplication.preferences.getString("phone"));

        // Camera and storage are requested up front; the granted branch only checks that external
        // storage is mounted, because captured and compressed files are written there.
        requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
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
        // Events are wired only after every view has been found, so the listeners never see a null
        // view.
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        rl_house.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        rl_fankui.setOnClickListener(this);
        mGVKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell adds. With nothing attached yet, the user first chooses photos or
                // a video.
                if (position == mImgList.size() - 1) {
                    // A size of 1 means only the add cell exists, so nothing is attached yet and
                    // the photo-or-video choice is still open.
                    if (mImgList.size() == 1) {
                        showPopueWindow();
                    } else {
                        // The add cell counts too, so below 10 means at most 9 photos.
                        if (mImgList.size() < 10) {
                            showPopueWindowPic();
                        } else {
                            showToast("最多添加9张照片！");
                        }
                    }
                } else {
                    // Any other cell opens ImgDetailActivity with the tapped position and the
                    // whole list, add cell included.
                    Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                    intent.putExtra("photo", position);
                    intent.putExtra("pic", (Serializable) mImgList);
                    startActivity(intent);
                }
            }
        });
        mGVShipin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The video grid's add cell is first; one video at most.
                if (position == 0) {
                    if (mShipinList.size() == 1) {
                        showPopueWindow();
                    } else {
                        showToast("最多添加1个视频！");
                    }
                } else {
                    // Only position 1 can hold a video; its stored file path is parsed as a URI
                    // and given to any viewer that accepts video/mp4.
                    Uri uri = Uri.parse(mShipinList.get(position).getPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }
            }
        });
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Redraws the counter as the current length over 100; for example, 37 characters
                // shows 37/100.
                tv_size.setText(et_remark.getText().length() + "/" + 100);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        // The title is set last, after all views and events are ready.
        title_name.setText("物业报修");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_house:
                // The house picker answers with result code 1, "propertyId" and "propertyName".
                startActivityForResult(new Intent(mActivity, CommunityHouseXuanActivity.class), HOUSE_REQUEST_CODE);
                break;
            case R.id.rl_time:
                showTime();
                break;
            case R.id.rl_fankui:
                // Network is checked before validation, so nothing is compressed or uploaded while
                // offline.
                if (AbAppUtil.isNetworkAvailable(this)) {
                    // getText is guarded against null so the checks below always get a string.
                    String str_phone = et_phone.getText() == null ? "" : et_phone.getText().toString();
                    // Checks run in form order, and the first failure shows a toast; break leaves
                    // the switch so nothing else runs.
                    if (AbStrUtil.isEmpty(propertyId)) {
                        showToast("请选择报修房屋");
                        break;
                    }
                    if (AbStrUtil.isEmpty(tv_time.getText().toString())) {
                        showToast("请选择预约时间");
                        break;
                    }
                    if (AbStrUtil.isEmpty(str_phone)) {
                        showToast("请填写手机号");
                        break;
                    }
                    // A non-empty phone must also pass AbStrUtil.isMobileNo before the description
                    // is checked.
                    if (!AbStrUtil.isMobileNo(str_phone)) {
                        showToast("请填写正确的手机号");
                        break;
                    }
                    if (AbStrUtil.isEmpty(et_remark.getText() == null ? "" : et_remark.getText().toString())) {
                        showToast("请填写描述");
                        break;
                    }
                    // A retry starts over, so nothing from an earlier attempt is sent twice.
                    allfiles = new ArrayList<>();
                    imgUrls = "";
                    videoUrl = "";
                    thumbImgUrls = "";
                    // 1. Photos are compressed (quality 30) beside the original, "/x/a.jpg" to
                    // "/x/1a.jpg"; the add cell has an empty path and is skipped.
                    for (int i = 0; i < mImgList.size(); i++) {
                        if (mImgList.get(i).getPath() != null && !"".equals(mImgList.get(i).getPath())) {
                            int d = mImgList.get(i).getPath().lastIndexOf("/");
                            String aaa = mImgList.get(i).getPath().substring(d + 1);
                            String bbb = mImgList.get(i).getPath().substring(0, d) + "/1" + aaa;
                            String ss = PictureUtil.compressImage(mImgList.get(i).getPath(), bbb, 30);
                            allfiles.add(new File(ss));
                        }
                    }
                    // An attached video takes the state 2 path; otherwise photos take state 1, and
                    // with neither the repair is posted as state 3. Each branch shows LoadDialog,
                    // which OnTaskDone dismisses.
                    if (mShipinList.size() > 1) {
                        // 2. The video is uploaded, first compressed when wider than 480.
                        LoadDialog.show(mActivity);
                        // A width of 480 or less, including 0 when no frame was read, sends the
                        // original file without compression.
                        if (cWidth > 480) {
                            // Compressed output goes to the public Movies directory, which is
                            // created first if it does not exist.
                            File mediaStorageDir = new File(Environment
                                    .getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_MOVIES)
                                    + "/");
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdirs();
                            }
                            // Compression runs in the background; its onPostExecute queues the
                            // resulting file and starts the state 2 upload.
                            new VideoCompressAsyncTask(this).execute(addShipinPath, mediaStorageDir.getPath());
                        } else {
                            // Index 1 is the single video cell that sits behind the add cell.
                            allfiles.add(new File(mShipinList.get(1).getPath()));
                            state = 2;
                            loadData(0);
                        }
                    } else if (allfiles.size() > 0) {
                        LoadDialog.show(mActivity);
                        state = 1;
                        loadData(0);
                    } else {
                        // 3. Text only: the repair is posted straight away.
                        LoadDialog.show(mActivity);
                        state = 3;
                        loadData(0);
                    }
                } else {
                    showToast("亲，请检查您的网络设置");
                }
                break;
        }
    }

    /**
     * Picks the day and then the hour; the time is sent as "yyyy-MM-dd HH:mm".
     */
    private void showTime() {
        // One Calendar is shared by both dialogs, so the date chosen first carries into the time
        // step; both dialogs open at the current moment.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker reports a zero-based month, the same base Calendar.set uses, so it is
                // passed through unchanged.
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // The pattern pads and uses a 24-hour clock, so 9 hours and 5 minutes
                        // shows as 09:05; the text of tv_time is what gets posted.
                        tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offline banner is rechecked each time the screen returns, so it follows network
        // changes made while the user was away.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    /**
     * 选择添加照片或视频
     */
    private void showPopueWindow() {
        // This first popup only chooses between photos and a video; each button dismisses it and
        // opens the matching second popup.
        View view = View.inflate(this, R.layout.popupwindow_camera_need1, null);

        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        int width = this.getResources().getDisplayMetrics().widthPixels;
        // The popup is full screen width and one third of the screen height, for example 1920
        // pixels gives 640.
        int height = this.getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(view, width, height);

        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        btn_pop_album.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Dismissing first lets the showDimmed listener restore the window alpha before
                // the next popup dims it again.
                popupWindow.dismiss();
                showPopueWindowPic();
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
                // Choosing a video here leads to showPopueWindowShipin, whose result fills the
                // video grid and hides the photo grid.
                showPopueWindowShipin();
            }
        });
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        showDimmed(popupWindow, view);
    }

    /**
     * 选择照片：相册或拍照
     */
    private void showPopueWindowPic() {
        View view = View.inflate(this, R.layout.popupwindow_camera_need, null);

        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(view, width, height);

        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        btn_pop_album.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The gallery answers with IMAGE_REQUEST_CODE, and onActivityResult resolves the
                // returned content URI to a file path.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Permissions are requested again at this point, and the camera opens only when
                // they are granted and storage is mounted.
                requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        if (hasSdcard()) {
                            takeCamera(CAMERA_REQUEST_CODE);
                        } else {
                            showToast("设备没有SD卡！");
                        }
                    }

                    @Override
                    public void denied() {
                        showToast("部分权限获取失败，正常功能受到影响");
                    }
                });
                // The popup is dismissed as soon as the button is handled; the camera itself is
                // opened from the permission callback.
                popupWindow.dismiss();
            }
        });
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        showDimmed(popupWindow, view);
    }

    /**
     * 选择视频：相册或拍摄
     */
    private void showPopueWindowShipin() {
        View view = View.inflate(this, R.layout.popupwindow_camerashipin_need, null);

        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(view, width, height);

        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        btn_pop_album.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, VIDEO_REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The recorded file comes back as REQUEST_CODE_TAKE_VIDEO, and its path is read
                // from mCurrentvideoPhotoPath.
                takevideoCamera(REQUEST_CODE_TAKE_VIDEO);
                popupWindow.dismiss();
            }
        });
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        showDimmed(popupWindow, view);
    }

    /**
     * Shows the popup at the bottom with the screen dimmed until it is dismissed.
     */
    private void showDimmed(PopupWindow popupWindow, View view) {
        // Alpha is restored in the dismiss listener so that every way of closing the popup, by
        // button or by outside tap, brings the screen back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window behind the popup is drawn at half opacity while it is open.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        // Gravity.BOTTOM with zero offsets pins the popup to the bottom edge.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /*
     * 判断sd卡是否存在
     */
    public static boolean hasSdcard() {
        // Only the mounted state counts, meaning external storage is readable and writable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /*
    启动相机
     */
    private void takeCamera(int CODE) {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N the output is a FileProvider content URI, so the capturing app is given
        // the URI grant flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The output file is prepared only when some app can handle the capture intent.
        if (it.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = createFile("JPEG_", ".jpg");
            if (photoFile != null) {
                // The camera gives no path back, so it is remembered here.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                putOutput(it, photoFile);
            }
        }
        startActivityForResult(it, CODE);
    }

    /**
     * 拍摄视频，最长20秒
     */
    private void takevideoCamera(int CODE) {
        Intent it = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks for high quality, and the 20 s limit matches the 20000 ms check in
        // getShipinToView.
        it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        it.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (it.resolveActivity(mActivity.getPackageManager()) != null) {
            File videoFile = createFile("mp4_", ".mp4");
            if (videoFile != null) {
                mCurrentvideoPhotoPath = videoFile.getAbsolutePath();
                putOutput(it, videoFile);
            }
        }
        startActivityForResult(it, CODE);
    }

    private void putOutput(Intent it, File file) {
        // On N and later a content URI is built with this authority, which must match the app's
        // FileProvider; earlier versions take a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
                    "com.renrano.communityuser.FileProvider", file));
        } else {
            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
    }

    /*
     * 创建用于拍照或录像的文件
     */
    private File createFile(String prefix, String suffix) {
        // Files go to the public DCIM directory, named from the prefix, a timestamp and an
        // underscore, with random digits added by createTempFile before the suffix.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = null;
        try {
            file = File.createTempFile(prefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_", suffix, storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or cameras fall outside this branch, so both lists stay unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_REQUEST_CODE && data != null) {//相册选取
                // The gallery answers with a content URI; the path is its DATA column.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                // An empty or null cursor is skipped without a message, and the photo grid stays
                // as it was.
                if (cursor != null && cursor.moveToFirst()) {
                    getImageToView(cursor.getString(cursor.getColumnIndex(proj[0])));
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else if (requestCode == CAMERA_REQUEST_CODE) {//拍照获取
                // The camera returns no path, so the file prepared in takeCamera is used.
                getImageToView(mCurrentPhotoPath);
            } else if (requestCode == VIDEO_REQUEST_CODE && data != null) {//相册选取视频
                String[] filePathColumns = {MediaStore.Video.Media.DATA};
                Cursor cursor = this.getContentResolver().query(data.getData(), filePathColumns, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    showToast("请重新拍摄视频！");
                } else {
                    String videoPath = cursor.getString(cursor.getColumnIndex(filePathColumns[0]));
                    // Only paths containing .mp4 are accepted, the same type used when the video
                    // cell is played.
                    if (videoPath != null && videoPath.contains(".mp4")) {
                        getShipinToView(videoPath);
                    } else {
                        showToast("请选择MP4格式视频！");
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {//拍摄视频
                // The recorded video is checked for length in getShipinToView like a gallery pick.
                getShipinToView(mCurrentvideoPhotoPath);
            }
        } else if (resultCode == 1 && data != null) {
            // The house picker's answer.
            Bundle b = data.getExtras();
            // A missing extras bundle leaves the earlier house choice and its label untouched.
            if (b == null) {
                return;
            }
            propertyId = b.getString("propertyId");
            propertyName = b.getString("propertyName");
            // propertyId is what onClick requires and what is posted; the name is only displayed.
            tv_house.setText(propertyName);
        }
    }

    /**
     * Puts the photo before the trailing add cell. Photos and a video exclude each other.
     */
    private void getImageToView(String path) {
        try {
            if (path != null) {
                addImgPath = path;
                // The trailing add cell is removed, the photo appended, and a fresh add cell put
                // back, so [add] becomes [photo, add] and the add cell stays last.
                mImgList.remove(mImgList.size() - 1);
                ImgBean imgBean = new ImgBean();
                imgBean.setFlag(true);
                imgBean.setPath(addImgPath);
                mImgList.add(imgBean);
                ImgBean imgBean1 = new ImgBean();
                imgBean1.setFlag(false);
                imgBean1.setPath("");
                mImgList.add(imgBean1);
                addimgAdapter.notifyDataSetChanged();
                mGVKinds.setVisibility(View.VISIBLE);
                // Once a photo is added the video grid is hidden, so only photos can be added
                // afterwards.
                mGVShipin.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the video after the add cell, with its first frame and length; over 20 s is refused.
     */
    private void getShipinToView(String path) {
        try {
            if (path != null) {
                addShipinPath = path;
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                // The retriever reads the file at its plain path, which is why gallery picks are
                // first resolved to a path.
                media.setDataSource(addShipinPath);
                // The first frame is the picture; its size decides the compression.
                bitmap = media.getFrameAtTime();
                String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                media.release();
                // A missing duration counts as 0 and passes, and exactly 20000 ms is allowed while
                // 20001 ms is refused.
                double millis = duration != null ? Double.parseDouble(duration) : 0;
                if (millis > 20000) {
                    showToast("视频最大添加20s!请重新录制视频！");
                    return;
                }
                // Milliseconds become seconds before rounding by AppUtil.changeDoubleToInt, for
                // example 12500 ms gives 12.5.
                shipinduration = AppUtil.changeDoubleToInt(millis / 1000);
                ImgBean imgBean = new ImgBean();
                imgBean.setFlag(true);
                imgBean.setPath(addShipinPath);
                imgBean.setShipin(bitmap);
                // Without a frame, cWidth and cHeight keep their earlier values, which then decide
                // compression in onClick.
                if (bitmap != null) {
                    cWidth = bitmap.getWidth();
                    cHeight = bitmap.getHeight();
                }
                imgBean.setTime(AppUtil.getTime(shipinduration) + "");
                // The video is appended after the add cell at index 0, so it lands at index 1,
                // where onClick reads it.
                mShipinList.add(imgBean);
                addshipinAdapter.notifyDataSetChanged();
                mGVKinds.setVisibility(View.GONE);
                mGVShipin.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, "视频获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadData(int position) {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            // Each stage runs as its own task; its OnTaskDone decides whether another loadData
            // follows.
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(position), "亲，正在努力加载...");
        } else {
            // If the network drops mid-chain, the dialog closes and the chain stops with state and
            // index left as they were.
            LoadDialog.dismiss(mActivity);
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * Position in allfiles of the file being uploaded.
     */
    int index = 0;

    /**
     * 上传文件与提交报修
     */
    class LoadData implements ThreadWithProgressDialogTask {
        /**
         * Raw response of the request made in TaskMain, read back in OnTaskDone; it stays null if
         * no state matched.
         */
        String json;

        public LoadData(int position) {
            // The constructor writes the outer index, so creating a task moves the upload cursor
            // that TaskMain and OnTaskDone read.
            index = position;
        }

        @Override
        public boolean TaskMain() {
            // state picks the request, and the token is read from preferences on every call.
            if (state == 1) {
                json = CMApplication.cRequest.UploadFile(allfiles.get(index), CMApplication.preferences.getString("token"));
            } else if (state == 2) {
                // The video uses UploadFileOther, and its reply is read differently in OnTaskDone.
                json = CMApplication.cRequest.UploadFileOther(allfiles.get(index), CMApplication.preferences.getString("token"));
            } else if (state == 3) {
                // Unused URL lists and videoUrl go out as empty strings, for example the photo
                // lists when only a video was sent.
                json = CMApplication.cRequest.postPropertyRepair(CMApplication.preferences.getString("token"), propertyId,
                        tv_time.getText().toString(), et_phone.getText().toString(), imgUrls, videoUrl, thumbImgUrls, et_remark.getText().toString());
            }
            // true is returned whatever happened; a failed request shows up as an empty json in
            // OnTaskDone.
            return true;
        }

        /**
         * Moves the chain on; any code but "201" shows the message and stops it.
         */
        @Override
        public boolean OnTaskDone() {
            try {
                // The dialog is dismissed first, so every exit below, including a parse error,
                // leaves the screen usable.
                LoadDialog.dismiss(mActivity);
                if (json == null || json.equals("")) {
                    showToast("亲，没有数据哦");
                    return true;
                }
                // message, code and data are read as strings; a missing key gives an empty string
                // from optString.
                String message = new JSONObject(json).optString("message");
                String code = new JSONObject(json).optString("code");
                String data = new JSONObject(json).optString("data");
                if (state == 1) {//上传图片结果
                    if (code.equals("201")) {
                        // For photos, data is itself a JSON object string; after two photos
                        // imgUrls reads "a,b," until the last one trims the comma.
                        imgUrls += new JSONObject(data).optString("fullPath") + ",";
                        thumbImgUrls += new JSONObject(data).optString("thumbImagePath") + ",";
                        // After the last photo the trailing commas go and the repair is posted.
                        if (index == allfiles.size() - 1) {
                            imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
                            thumbImgUrls = thumbImgUrls.substring(0, thumbImgUrls.length() - 1);
                            state = 3;
                            loadData(0);
                        } else {
                            // The next task is created with index plus one, for example moving
                            // from 0 to 1 when three files are queued.
                            state = 1;
                            loadData(index + 1);
                        }
                    } else {
                        // Any other code shows the server message and ends the chain without
                        // retrying; the next submit starts over.
                        showToast(message);
                    }
                } else if (state == 2) {//上传视频结果
                    if (code.equals("201")) {
                        // The video's data is its path itself.
                        videoUrl = data;
                        state = 3;
                        loadData(0);
                    } else {
                        showToast(message);
                    }
                } else if (state == 3) {//提交报修结果
                    if (code.equals("201")) {
                        // On success the message is shown and the screen closes.
                        showToast(message);
                        finish();
                    } else if (code.equals("403")) {
                        // A 403 reply opens showPopueWindowHouse in place of a toast.
                        showPopueWindowHouse();
                    } else {
                        showToast(message);
                    }
                }
            } catch (Exception e) {
                // Parse errors are only printed; since the dialog is already closed the user can
                // submit again.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // Returning false is the answer this task gives when its progress dialog is dismissed.
            return false;
        }
    }

    /**
     * Video压缩异步类
     */
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

        /**
         * The Context is handed to SiliCompressor.with inside doInBackground.
         */
        Context mContext;

        public VideoCompressAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... paths) {
            String filePath = null;
            try {
                // About 1/1.2 of the frame size, e.g. 1920x1080 becomes 1600x900, at 5,000,000
                // bits per second.
                filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1],
                        (int) ((double) cWidth / 1.2), (int) ((double) cHeight / 1.2), 5000000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null is returned when compression throws, and onPostExecute then falls back to the
            // original file.
            return filePath;
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            // If compression failed the original is sent.
            allfiles.add(new File(compressedFilePath != null ? compressedFilePath : addShipinPath));
            // Compression always leads to the video upload stage starting at index 0.
            state = 2;
            loadData(0);
            // The log shows the compressed path, which reads null when the fallback was used.
            Log.i("Silicompressor", "Path: " + compressedFilePath);
        }
    }
}
