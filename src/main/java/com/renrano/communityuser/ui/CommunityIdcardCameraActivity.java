/*
 * Runs the ID card photo screen: a live camera view from IdcardDetectionSurfaceView under a
 * framing overlay, then a preview of the captured shot, then an upload whose server path goes back
 * to the caller. Pressing btn only raises the static flag
 * IdcardDetectionSurfaceView.sIsUploadBegin. The UICallBack method uploadPicToBigData receives the
 * photo path, shows the photo, compresses it into the field file and swaps the camera views for
 * the confirm bar. Pressing tv_ok then runs the loaddata task, whose TaskMain stores the raw
 * response in json for OnTaskDone to parse. The "type" extra picks the card side, the result code
 * and the result key.
 */
package com.renrano.communityuser.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talleno.facesdk.helper.NetworkUtils;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.face.helper.PermissionUtils;
import com.renrano.communityuser.face.ui.FaceInputDialog;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.PictureUtil;
import com.renrano.communityuser.view.IdcardDetectionSurfaceView;
import com.renrano.communityuser.view.IdcardLayerDrawable;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CommunityIdcardCameraActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, IdcardDetectionSurfaceView.UICallBack, IdcardDetectionSurfaceView.NetworkCallBack {
    /**
     * Both caches are off, so each displayImage call decodes the file from disk rather than
     * reusing an earlier bitmap for the same path.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();

    private Button btn;
    private ImageView img_close;
    private TextView tv_again;
    private TextView tv_ok;
    private TextView tv_miaosu;
    /**
     * Server path of the front side; set only when type is "0".
     */
    private String idcard1 = "";
    private String idcard1ImgPath = "";
    /**
     * Compressed photo to upload; null until uploadPicToBigData has run, and TaskMain reads it.
     */
    private File file;
    private ImageView iv;
    private ImageView iv_idcard1;
    private RelativeLayout rl;
    /**
     * Raw upload response, written in TaskMain and read later in OnTaskDone.
     */
    private String json;

    /**
     * Asked for once in initViews; a denial only shows a toast and the screen stays open.
     */
    private static final String[] REQUESTS_PERMISSION = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private IdcardDetectionSurfaceView detectionSurfaceView;
    private ImageView mIvPicFrame;
    /**
     * Static reference to the latest instance, set in onCreate and used as the context for the
     * progress dialog and LoadDialog.dismiss.
     */
    public static CommunityIdcardCameraActivity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_zheng);
        mActivity = CommunityIdcardCameraActivity.this;
        initViews();
    }

    @Override
    protected void initViews() {
        btn = (Button) findViewById(R.id.btn);
        img_close = (ImageView) findViewById(R.id.img_close);
        tv_again = (TextView) findViewById(R.id.tv_again);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        rl = (RelativeLayout) findViewById(R.id.rl);
        iv = (ImageView) findViewById(R.id.iv);
        iv_idcard1 = (ImageView) findViewById(R.id.iv_idcard1);
        tv_miaosu = (TextView) findViewById(R.id.tv_miaosu);

        detectionSurfaceView = (IdcardDetectionSurfaceView) findViewById(R.id.detection_surface_view);
        mIvPicFrame = (ImageView) findViewById(R.id.iv_pic_frame);
        // Type "1" is the back (national emblem) side, so the frame image and the prompt change;
        // any other value keeps the layout's defaults.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            mIvPicFrame.setImageResource(R.mipmap.img_idcard_camera1);
            tv_miaosu.setText("请将国徽面放到框内\n并调整好光线");
        }

        // Height of the system status_bar_height dimension, or 0 when the resource id is not
        // found.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // The overlay drawable gets the screen size, the frame view's layout width and height and
        // the status bar height.
        iv.setImageDrawable(new IdcardLayerDrawable(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, mIvPicFrame.getLayoutParams().width, mIvPicFrame.getLayoutParams().height, statusBarHeight));

        requestPermissions(mActivity, REQUESTS_PERMISSION, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                // Even when every permission is granted, an unmounted external storage still shows
                // the warning toast.
                if (!hasSdcard()) {
                    showToast("设备没有拍照，录音，视频权限，请开启！");
                }
            }

            @Override
            public void denied() {
                showToast("部分权限获取失败，正常功能受到影响");
            }
        });
        detectionSurfaceView.setUiCallBack(this);
        detectionSurfaceView.setNetworkCallBack(this);
        // The TimerTask runs on the Timer's own thread, so hiding the prompt is posted to the main
        // looper, because views may only be changed on the UI thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tv_miaosu.setVisibility(View.GONE);
                    }
                });
            }
        };
        // A one-shot timer: the prompt disappears 2000 ms after the views are set up.
        Timer timer = new Timer();
        //启动定时器
        timer.schedule(task, 2000);

        initEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initEvents() {
        btn.setOnClickListener(this);
        img_close.setOnClickListener(this);
        tv_again.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
            case R.id.img_close:
                this.finish();
                break;
            case R.id.btn:
                // No capture happens here; the click only sets the flag shared through
                // IdcardDetectionSurfaceView.
                IdcardDetectionSurfaceView.sIsUploadBegin = true;
                break;
            // Reverses the visibility changes made in uploadPicToBigData and brings back the
            // camera; file keeps the old photo until the next capture replaces it.
            case R.id.tv_again:
                btn.setVisibility(View.VISIBLE);
                iv_idcard1.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                detectionSurfaceView.setVisibility(View.VISIBLE);
                break;
            // Uploads whatever file currently holds.
            case R.id.tv_ok:
                loadingData();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

        }
    }

    /**
     * The right button only closes the dialog so the user can stay; the left button also finishes
     * the activity.
     */
    @Override
    public void showErrorMessageDialog(String message) {
        FaceInputDialog build = new FaceInputDialog.Builder(this).setContent(message)
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                }).setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).build();
        build.show();
    }

    /**
     * Same button behaviour as showErrorMessageDialog: the right button stays, the left button
     * leaves.
     */
    @Override
    public void showNetworkErrorDialog(String message) {
        FaceInputDialog build = new FaceInputDialog.Builder(this).setContent(message)
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                }).setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).build();
        build.show();
    }

    /**
     * The right button opens the permission settings; the left button finishes the activity
     * without dismissing the dialog first.
     */
    @Override
    public void openCameraPermission(String message) {
        FaceInputDialog build = new FaceInputDialog.Builder(this).setContent(message)
                .setLeftText(getString(R.string.name_out))
                .setRightText(getString(R.string.me_title_activity_settings))
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        gotoAppSettings();
                        dialogInterface.dismiss();
                    }
                }).setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).build();
        build.show();
    }


    /**
     * 显示拍到的证件照，并压缩成待上传的文件
     *
     * @param path 拍照图片的路径
     */
    @Override
    public void uploadPicToBigData(final String path) {
        // When offline it returns before the flag is cleared, so sIsUploadBegin stays true.
        if (!NetworkUtils.isConnectInternet(this)) {
            showNetworkErrorDialog(getString(R.string.msg_face_net_error));
            return;
        }
        IdcardDetectionSurfaceView.sIsUploadBegin = false;
        // Posted to the main looper so that image display and visibility changes run on the UI
        // thread, whichever thread calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both caches are emptied before display so that no earlier image is shown for
                // this path.
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().displayImage("file://" + path, iv_idcard1,
                        mOptions);
                idcard1ImgPath = path;


                // Builds a sibling file name with a "1" prefix: "/a/b/c.jpg" gives position 4,
                // filename "c.jpg", dir "/a/b", savePath "/a/b/1c.jpg". A path with no "/" gives
                // -1, and substring(0, -1) would throw.
                int position = idcard1ImgPath.lastIndexOf("/");
                String filename = idcard1ImgPath.substring(position + 1, idcard1ImgPath.length());
                String dir = idcard1ImgPath.substring(0, position);
                String savePath = dir + "/" + "1" + filename;

                // The returned path, not savePath, becomes the file that TaskMain uploads.
                String AfterCompressImg = PictureUtil.compressImage(idcard1ImgPath, savePath, 30);
                file = new File(AfterCompressImg);
                rl.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);
                detectionSurfaceView.setVisibility(View.GONE);
                iv_idcard1.setVisibility(View.VISIBLE);


            }
        });
    }

    /**
     * Settings are opened through PermissionUtils.gotoMiuiPermission.
     */
    private void gotoAppSettings() {
        PermissionUtils.gotoMiuiPermission(this);
    }

    /**
     * Without a network it only shows a toast; otherwise loaddata runs under
     * ThreadWithProgressDialog with a loading message.
     */
    private void loadingData(){
        // 进入产生线程直到完成的操作
        if (AbAppUtil.isNetworkAvailable(this)) {
            new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else showToast("亲，请检查您的网络设置");	}
    /*
	 * 此类为开启加载线程并在加载完之后关闭加载提示框
	 */
    class loaddata implements  com.renrano.communityuser.tools.ThreadWithProgressDialogTask {

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }

        /**
         * Sends file with the stored token and keeps the reply in json; it returns true whatever
         * the reply is, so OnTaskDone does all the checking.
         */
        @Override
        public boolean TaskMain() {
            json = CMApplication.cRequest.UploadFile(file,CMApplication.preferences.getString("token"));
            return true;
        }

        /**
         * Code "201" counts as success; data is a nested JSON string holding fullPath. Type "0"
         * returns result 1 with idForwardImg, and type "1" returns result 2 with idBehindImg, both
         * finishing the activity. With any other type nothing is returned and the screen stays
         * open.
         */
        @Override
        public boolean OnTaskDone() {
            try {
                // The loading dialog is closed first, so it is gone on every path below, including
                // a parse failure.
                LoadDialog.dismiss(mActivity);
                if (json != null && !json.equals("")) {
                    String message = new JSONObject(json).optString("message");
                    String code = new JSONObject(json).optString("code");
                    String data = new JSONObject(json).optString("data");
                    if (code.equals("201")) {
                        JSONObject fullPathObj = new JSONObject(data);
                        String fullPath = fullPathObj.optString("fullPath");
                        if ("0".equals(getIntent().getStringExtra("type"))) {
                            idcard1 = fullPath;
                            Intent idcardData1 = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("idForwardImg", idcard1);
                            idcardData1.putExtras(bundle);
                            setResult(1, idcardData1);
                            finish();
                        } else if ("1".equals(getIntent().getStringExtra("type"))) {
                            Intent idcardData2 = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("idBehindImg", fullPath);
                            idcardData2.putExtras(bundle);
                            setResult(2, idcardData2);
                            finish();
                        }
                    }else {
                        // Any code other than "201" shows the server's message, and the user can
                        // retake the photo or try again.
                        showToast(message);
                    }
                }else {
                    showToast("亲，没有数据哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * True only for MEDIA_MOUNTED; any other state, such as read-only, gives false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

}
