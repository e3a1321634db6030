/*
 * Collects a sign-up for the event named by the "id" extra: a phone number, a self-introduction, a
 * sex and one to three photos, then submits them through a chain of background requests. Photos
 * arrive from the gallery or the camera through onActivityResult and getImageToView, which keep an
 * "add" placeholder at the end of mImgList. On submit, onClick compresses each chosen photo into
 * allfiles and starts loaddata in state 1, which uploads allfiles.get(index) and appends the
 * returned fullPath to mImg. After the last file, state switches to 2 and one final task posts the
 * form with mImg. The fields index, state, json and mImg carry progress between tasks, so
 * OnTaskDone starts each next step only after the previous one has finished.
 */
package com.renrano.communityuser.ui;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.AddimgAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.MatchmakerModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;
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
 * 交友会报名
 */

public class CommunityMatchmakerBaomingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static handle set in onCreate; it serves as the Context for the progress dialog, the
     * detail-screen intent, the FileProvider lookup and the camera permission request.
     */
    public static CommunityMatchmakerBaomingActivity mActivity;
    private ImageView img_head;
    private TextView title_name, tv_name;

    private AppGridView mGVKinds;
    private AddimgAdapter addimgAdapter;
    /**
     * Chosen photos followed by one placeholder whose flag is false and whose path is empty; the
     * code here keeps that placeholder as the last entry.
     */
    private List<ImgBean> mImgList = new ArrayList<ImgBean>();
    /**
     * Compressed copies of the chosen photos, rebuilt on each submit; index selects which one the
     * current upload task sends.
     */
    private List<File> allfiles = new ArrayList<>();
    private LinearLayout back_layout, ll_net;

    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;

    /**
     * Set by createImageFile just before the camera starts, and read back when the camera result
     * arrives, because that result carries no image data.
     */
    private String mCurrentPhotoPath;
    String addImgPath;
    /**
     * Written by the loaddata constructor, so it always names the file of the task most recently
     * created.
     */
    private int index;
    /**
     * Raw response of the last background request, written in TaskMain and parsed in OnTaskDone.
     */
    private String json;
    /**
     * 0 before any submit, 1 while photos are uploading one by one, 2 while the final form post
     * runs.
     */
    private int state = 0;
    /**
     * Server paths of uploaded photos joined by commas, passed as the last argument of the form
     * post.
     */
    private String mImg = "";

    private EditText et_phone, et_remark;
    private RadioGroup rg;
    private RadioButton rb_nan,rb_nv;
    private String sex,id;
    private RelativeLayout rl_baoming;

    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();
    private MatchmakerModels matchmakerModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_matchmakerbaoming);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        img_head = (ImageView) findViewById(R.id.img_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_remark = (EditText) findViewById(R.id.et_remark);
        rg = (RadioGroup) findViewById(R.id.rg);
        rb_nan = (RadioButton) findViewById(R.id.rb_nan);
        rb_nv = (RadioButton) findViewById(R.id.rb_nv);
        rl_baoming = (RelativeLayout) findViewById(R.id.rl_baoming);
        mGVKinds = (AppGridView) findViewById(R.id.myGrid);


        // Initial placeholder entry: tapping the grid cell it fills opens the photo picker instead
        // of the detail view.
        ImgBean userpic = new ImgBean();
        userpic.setFlag(false);
        userpic.setPath("");
        mImgList.add(userpic);
        addimgAdapter = new AddimgAdapter(mImgList, this);
        mGVKinds.setAdapter(addimgAdapter);

        // The event id is required; without it the activity shows a toast and finishes.
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
        } else {
            showToast("\u672a\u67e5\u5230\u4fe1\u606f\uff01");
            finish();
        }

        // 动态权限
        requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION"}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                // Even when permissions are granted, a toast is shown if external storage is not
                // mounted, since camera photos are saved there.
                if (!hasSdcard()) {
                    showToast("\u8bbe\u5907\u6ca1\u6709\u62cd\u7167\uff0c\u5f55\u97f3\uff0c\u89c6\u9891\u6743\u9650\uff0c\u8bf7\u5f00\u542f\uff01");
                }
            }

            @Override
            public void denied() {
                showToast("\u90e8\u5206\u6743\u9650\u83b7\u53d6\u5931\u8d25\uff0c\u6b63\u5e38\u529f\u80fd\u53d7\u5230\u5f71\u54cd");
            }
        });


        initEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        rl_baoming.setOnClickListener(this);
        // 图片的点击事件
        mGVKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The last position is the placeholder. A size below 4 means fewer than three
                // photos so far; for example, with two photos the size is 3 and the picker opens,
                // while with three photos the size is 4 and a toast is shown instead.
                if (position == (mImgList.size() - 1)) {
                    if (mImgList.size() < 4) {
                        showPopueWindow();
                    } else {
                        showToast("\u6700\u591a\u6dfb\u52a03\u5f20\u7167\u7247\uff01");
                    }
                } else {
                        // Any other cell opens the detail screen with the tapped position and the
                        // whole list, placeholder included, sent as a Serializable extra.
                        Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                        intent.putExtra("photo",position);
                        intent.putExtra("pic", (Serializable)mImgList);
                        startActivity(intent);
                }

            }
        });

        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("\u62a5\u540d\u6d3b\u52a8");
        tv_name.setText("\u62a5\u540d\u4eba\uff1a"+CMApplication.preferences.getString("name"));
        // The avatar URL is the image base URL followed by the stored "imghead" value; the options
        // cache it in memory and on disk.
        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + CMApplication.preferences.getString("imghead"), img_head, mOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_baoming:
                // Checks run in order: network, phone not empty, phone in mobile format, remark
                // not empty, then at least one photo; the first failure shows its toast and stops.
                if (AbAppUtil.isNetworkAvailable(this)) {
                    String mPhone = et_phone.getText() == null ? "" : et_phone.getText().toString();
                    String mRemark = et_remark.getText() == null ? "" : et_remark.getText().toString();
                    if (AbStrUtil.isEmpty(mPhone)) {
                        showToast("\u8bf7\u586b\u5199\u8054\u7cfb\u65b9\u5f0f");
                    } else if (!AbStrUtil.isMobileNo(mPhone)) {
                        showToast("\u8bf7\u586b\u5199\u6b63\u786e\u7684\u8054\u7cfb\u65b9\u5f0f");
                    } else if (AbStrUtil.isEmpty(mRemark)) {
                        showToast("\u8bf7\u586b\u5199\u81ea\u6211\u4ecb\u7ecd");
                    } else {
                        // A fresh list keeps files from an earlier failed attempt from being
                        // uploaded twice.
                        allfiles = new ArrayList<>();
                        if (mImgList.size() > 0) {
                            for (int i = 0; i < mImgList.size(); i++) {
                                // The empty path skips the placeholder, so only real photos are
                                // compressed.
                                if (mImgList.get(i).getPath() != null && !"".equals(mImgList.get(i).getPath())) {
                                    // The compressed copy sits in the same folder with "1" put
                                    // before the file name; for example, a path ending in
                                    // /DCIM/JPEG_a.jpg gets a target ending in /DCIM/1JPEG_a.jpg,
                                    // and the path compressImage returns is the one used.
                                    int x = mImgList.get(i).getPath().lastIndexOf("/");
                                    String filename = mImgList.get(i).getPath().substring((x + 1), mImgList.get(i).getPath().length());
                                    String url2 = mImgList.get(i).getPath().substring(0, x);
                                    url2 = url2 + "/1" + filename;
                                    url2 = PictureUtil.compressImage(mImgList.get(i).getPath(), url2, 30);
                                    File file2 = new File(url2);
                                    allfiles.add(file2);
                                }
                            }
                        }
                        if (allfiles.size() == 0) {
                            showToast("\u8bf7\u9009\u62e9\u7167\u7247");
                        } else {
                            // sex is taken from whichever radio button is checked; the two checks
                            // are independent, so the second one wins if both are true.
                            if (rb_nan.isChecked()) {
                                sex = "\u7537";
                            } if (rb_nv.isChecked()) {
                                sex = "\u5973";
                            }
                            // Starts the upload chain at file 0 with an empty path list; the chain
                            // then advances itself from OnTaskDone.
                            state=1;
                            mImg = "";
                            loadingData(0);
                        }
                    }
                } else {
                    showToast("\u4eb2\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the no-network banner follows connectivity changes made while
        // the user was away.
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
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The grid uses the anonymous listener set in initEvents; this interface method only reads
        // the view id.
        parent.getId();
            }


    /**
     * Called again for every step of the chain, so losing the network halfway stops it with a
     * toast and leaves state and mImg as they were.
     */
    private void loadingData(int i) {
        if (AbAppUtil.isNetworkAvailable(this)) {
            // The loaddata constructor runs before Run is called, so index is already set for this
            // step.
            ThreadWithProgressDialog dialog = new ThreadWithProgressDialog();
            dialog.Run(mActivity,
                    new loaddata(i),
                    "\u4eb2\uff0c\u6b63\u5728\u52aa\u529b\u52a0\u8f7d...");
        } else {
            showToast("\u4eb2\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
        }
    }

    /**
     * 弹框
     */
    private void showPopueWindow() {
        View contentView = View.inflate(this, R.layout.popupwindow_camera_need, null);
        Button btn_pop_album = (Button) contentView.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) contentView.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) contentView.findViewById(R.id.btn_pop_cancel);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The popup spans the full screen width and one third of its height.
        int height = getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        btn_pop_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery result comes back to onActivityResult with IMAGE_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Camera permissions are asked again at the moment of use; the popup is dismissed
                // at once, without waiting for the permission answer.
                requestPermissions(mActivity, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.RECORD_AUDIO"}, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        // 判断是否挂载了SD卡
                        if (hasSdcard()) {
                            takeCamera(CAMERA_REQUEST_CODE);
                        } else {
                            showToast("\u8bbe\u5907\u6ca1\u6709SD\u5361\uff01");
                            Log.e("asd", "\u8bbe\u5907\u6ca1\u6709SD\u5361");
                        }
                    }

                    @Override
                    public void denied() {
                        showToast("\u90e8\u5206\u6743\u9650\u83b7\u53d6\u5931\u8d25\uff0c\u6b63\u5e38\u529f\u80fd\u53d7\u5230\u5f71\u54cd");
                    }
                });
                popupWindow.dismiss();
            }
        });
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity on any dismissal, whether from a button or from a
                // touch outside.
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window behind the popup while it is open.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 50);

    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; read-only or unmounted storage returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }

    /**
     * 启动系统相机
     */
    private void takeCamera(int flag) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 判断是否有可处理拍照的应用
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            // 创建照片的存储文件
            File photoFile = createImageFile();
            // 拍照成功后存储到file中
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri imageUri = FileProvider.getUriForFile(mActivity, "com.renrano.communityuser.FileProvider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }
        }

        // The result returns with flag as its request code, which onActivityResult compares with
        // CAMERA_REQUEST_CODE.
        startActivityForResult(intent, flag);
    }

    /**
     * 创建临时图片文件
     */
    private File createImageFile() {
        // 时间戳作为文件名
        String imageFileName = generateFileName();
        // 公共的图片存储空间
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File image = null;
        try {
            // createTempFile adds random characters between the prefix and ".jpg", so two photos
            // taken in the same second still get different files; on an IOException the method
            // returns null.
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 保存图片的路径
        if (image != null) {
            mCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    /**
     * 用时间戳作为文件名，确保同名文件不会覆盖
     */
    public static String generateFileName() {
        String imageFileName = "JPEG_";
        // 格式化时间戳
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imageFileName = imageFileName + timeStamp + "_";
        return imageFileName;
    }

    /**
     * 回调方法获取图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks fall through and change nothing.
        if (resultCode == RESULT_OK) {
            // 系统相册返回图片
            if (requestCode == IMAGE_REQUEST_CODE && data != null) {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
                // A missing cursor, an empty result or a missing column leaves the path null. The
                // path comes from the DATA column of the picked image's row.
                String imgPath = PictureUtil.firstString(actualimagecursor, proj[0]);
                getImageToView(imgPath);
            } else if (requestCode == CAMERA_REQUEST_CODE) {// 拍照返回图片
                // When EXTRA_OUTPUT is given the camera returns no data, so the path saved by
                // createImageFile is used.
                getImageToView(mCurrentPhotoPath);
            }
        }
    }

    private void getImageToView(final String imgPath) {
        try {
            if (imgPath != null) {
                addImgPath = imgPath;
                // 图片路径
                if (addImgPath != null) {
                    // The placeholder is removed, the photo is appended, and a new placeholder is
                    // appended after it; for example, [add] becomes [photo, add] and then [photo,
                    // photo, add].
                    mImgList.remove(mImgList.size() - 1);
                    ImgBean photobean = new ImgBean();
                    photobean.setFlag(true);
                    photobean.setPath(addImgPath);
                    mImgList.add(photobean);
                    ImgBean addbean = new ImgBean();
                    addbean.setFlag(false);
                    addbean.setPath("");
                    mImgList.add(addbean);

                    addimgAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, "\u56fe\u7247\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one step of the submit chain; which request it makes depends on the outer state field,
     * not on its constructor argument alone.
     */
    class loaddata implements ThreadWithProgressDialogTask {
        public loaddata(int i) {
            index = i;
        }

        @Override
        public boolean TaskMain() {
            // State 2 posts token, event id, phone, sex, remark and the joined photo paths; state
            // 1 uploads only the single file at index.
            if (state == 2) {
                json = CMApplication.cRequest.postMatchmaker(CMApplication.preferences.getString("token"), id, et_phone.getText().toString(),sex,et_remark.getText().toString(),mImg);
            } else if (state == 1) {
                json = CMApplication.cRequest.UploadFile(allfiles.get(index), CMApplication.preferences.getString("token"));
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                LoadDialog.dismiss(mActivity);
                // An empty or missing response shows a toast and ends the chain.
                if (json != null && !json.equals("")) {
                    String mMessage = new JSONObject(json).optString("message");
                    String mCode = new JSONObject(json).optString("code");
                    String mData = new JSONObject(json).optString("data");
                    if (state == 1) {
                        // Code "201" counts as success; any other code shows the server message
                        // and stops the chain with state still at 1.
                        if (mCode.equals("201")) {
                            String fullPath = new JSONObject(mData).optString("fullPath");
                            // mImg builds a comma list with a trailing comma. For example, paths a
                            // and b become "a,b," and are cut to "a,b" once the last file is done.
                            // mImg is reset in onClick before each submit starts the chain.
                            mImg = mImg + fullPath + ",";
                            // 判断是否把所有图片都上传完
                            if (index == (allfiles.size() - 1)) {
                                // 截掉最后一个逗号
                                mImg = mImg.substring(0, mImg.length() - 1);
                                // The last file was uploaded: for example, with two files this
                                // branch runs when index is 1, and then the form post starts.
                                state = 2;
                                loadingData(0);
                            } else {
                                state = 1;
                                // More files remain, so the next index is uploaded and its result
                                // comes back through this same method.
                                loadingData(index + 1);
                            }
                        } else {
                            showToast(mMessage);
                        }
                    } else if (state == 2) {
                        if (mCode.equals("201")) {
                            showToast(mMessage);
                            // A successful form post closes the screen after showing the server
                            // message.
                            finish();
                        } else {
                            showToast(mMessage);
                        }
                    }
                } else {
                    showToast("\u4eb2\uff0c\u6ca1\u6709\u6570\u636e\u54e6");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // Returns false when the task dialog is dismissed, with no further handling here.
            return false;
        }
    }
}
