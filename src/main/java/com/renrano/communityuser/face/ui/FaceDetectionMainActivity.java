/*
 * Runs a face-capture screen, registered as the UI and network callback of
 * FaceDetectionSurfaceView. It sizes a photo frame and overlay, shows an instruction dialog, and
 * then sets the static sIsUploadBegin flag once the camera may be used. Each photo path handed to
 * uploadPicToBigData is uploaded on an io thread, with the subscription held in MyRxManage, and
 * the reply is handled on the main thread. Status "0" adds one to a photo count kept in
 * preferences, and each photo is worth 5 percent, up to 20 photos and 100 percent. Completion,
 * repeated error statuses and network loss all call uploadEnd and then show a toast, a
 * FaceInputDialog or a delayed close through CloseHandler. onStop stops uploading and onStart
 * resumes it.
 */
package com.renrano.communityuser.face.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.talleno.facesdk.helper.NetworkUtils;
import com.talleno.facesdk.network.FaceResponse;
import com.talleno.facesdk.network.RequestCallback;
import com.renrano.communityuser.R;
import com.renrano.communityuser.face.helper.PermissionUtils;
import com.renrano.communityuser.face.helper.SPUtil;
import com.renrano.communityuser.face.helper.SafeHandler;
import com.renrano.communityuser.face.helper.Utils;
import com.renrano.communityuser.face.ui.view.FaceDetectionSurfaceView;
import com.renrano.communityuser.face.ui.view.FaceLayerDrawable;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FaceDetectionMainActivity extends ActionBarActivity implements FaceDialogFragment
        .EnsureButtonListener, FaceDetectionSurfaceView.UICallBack, FaceDetectionSurfaceView.NetworkCallBack {

    private static final String             TAG          = FaceDetectionMainActivity.class.getSimpleName();
    private static final int                INIT_CAPITAL = 9;
    @BindView(R.id.iv)
    ImageView                               mIv;
    
    @BindView(R.id.detection_surface_view)
    FaceDetectionSurfaceView                detectionSurfaceView;
    
    @BindView(R.id.progressBar)
    ProgressBar                             progressBar;
    
    @BindView(R.id.progress_tv)
    TextView                                progress_tv;
    
    @BindView(R.id.eyes_btn)
    Button                                  eyes_btn;
    
    @BindView(R.id.iv_pic_frame)
    ImageView                               mIvPicFrame;
    
    private MyRxManage                      rxManage;
    
    /**
     * Maps a numeric error status to how many times the server has returned it; countErrorInfo
     * reads and updates it.
     */
    private SparseArray                     sparseArray;
    /**
     * Stays true until the first uploadPicToBigData call loads the stored photo count; onStart
     * also reads it, so uploading is only resumed after that first call.
     */
    private boolean                         isFirst      = true;
    /**
     * Number of accepted photos, mirrored in preferences under catch_face_pic_count and capped at
     * 20 here; the progress shown is picNum * 5.
     */
    private int                             picNum       = 0;
    private CloseHandler                    mHandler     = new CloseHandler(this);
    private FaceDialogFragment              faceDialogFragment;
    /**
     * Holds the last picUrl that is neither empty nor the text "null".
     */
    private String                          mSucUrl;
    private SPUtil                          spUtil;
    
    @Override
    protected int getContentViewId() {
        return R.layout.activity_face_detection_main;
    }
    
    @Override
    protected void initViews() {
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView creates faceDialogFragment and spUtil, so it must run before
        // openFragmentDialog, which would otherwise meet null fields.
        initView();
        openFragmentDialog();
    }
    
    /**
     * 显示人脸使用说明的Dialog
     */
    private void openFragmentDialog() {
        // Closing this dialog is what first starts uploading, because FaceDialogFragment.onDestroy
        // calls uploadBegin.
        faceDialogFragment.show(getFragmentManager(), "faceDialog");
        boolean isOpenStatus = spUtil.getSettingParam("voice_icon_status", true);
        String mstr = getString(R.string.face_dialog_tips);
    }
    
    @Override
    protected void initEvents() {
        
    }
    
    @Override
    protected void initActions() {
        
    }
    
    private void initView() {
        rxManage = new MyRxManage();
        // INIT_CAPITAL is only the starting capacity; the array grows if more distinct statuses
        // arrive.
        sparseArray = new SparseArray(INIT_CAPITAL);
        detectionSurfaceView.setUiCallBack(this);
        detectionSurfaceView.setNetworkCallBack(this);
        faceDialogFragment = new FaceDialogFragment();
        spUtil = SPUtil.getInstance(this);
        // The frame takes 4/5 of the screen height left after 170 dp; for example, 1920 px at
        // density 3 gives (1920 - 510) * 4 / 5 = 1128 px.
        mIvPicFrame.getLayoutParams().height = (getResources().getDisplayMetrics().heightPixels -
                dip2px(170)) * 4 / 5;
        // The width keeps a 520:724 ratio to the height, so 1128 * 520 / 724 gives 810 after
        // integer division.
        mIvPicFrame.getLayoutParams().width = mIvPicFrame.getLayoutParams().height * 520 / 724;
        // Centers the frame in the leftover height: (1920 - 1128 - 510) / 2 = 141 px.
        int marginTop = (getResources().getDisplayMetrics().heightPixels -
                mIvPicFrame.getLayoutParams().height - dip2px(170)) / 2;
        ((ViewGroup.MarginLayoutParams) mIvPicFrame.getLayoutParams()).topMargin = marginTop;
        // The overlay receives the screen size, the density and the same top margin as the frame,
        // so both are laid out from one value.
        mIv.setImageDrawable(new FaceLayerDrawable
                (getResources().getDisplayMetrics().widthPixels, getResources()
                        .getDisplayMetrics().heightPixels, getResources()
                        .getDisplayMetrics().density, marginTop));
    }
    
    /**
     * 上传照片初始化的操作
     */
    public void uploadBegin() {
        // Without camera permission it asks with request code 1001, and onRequestPermissionsResult
        // sets the flag when permission is granted; either way, the flag is only set once the
        // camera is allowed.
        boolean hasCameraPermission = Utils.hasPermission(this, Manifest.permission.CAMERA);
        if (!hasCameraPermission) {
            Utils.requestPermission(this, 1001, new String[]{Manifest
                    .permission.CAMERA});
        } else {
            FaceDetectionSurfaceView.sIsUploadBegin = true;
        }
    }
    
    /**
     * dp转px
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 170 dp at
        // density 2.75 is 467.5 + 0.5, which gives 468.
        return (int) (dpValue * scale + 0.5f);
    }
    
    public void uploadEnd() {
        // Besides unsubscribing pending uploads, a false flag makes reply handling skip the
        // completion and error branches.
        FaceDetectionSurfaceView.sIsUploadBegin = false;
        rxManage.clear();
    }
    
    @Override
    public void uploadPicToBigData(final String filePath) {
        //检测网络
        if (!NetworkUtils.isConnectInternet(this) && FaceDetectionSurfaceView.sIsUploadBegin) {
            showNetworkErrorDialog(getString(R.string.msg_face_net_error));
            return;
        }
        
        //获取本地采集人脸照片数
        if (isFirst) {
            picNum = spUtil.getSettingParam("catch_face_pic_count", 0);
            updateProgress(picNum * 5);
            isFirst = false;
        }
        
        // At 20 photos (100 percent) no further photo is sent.
        if (picNum >= 20) {
            return;
        }
        final RequestCallback<FaceResponse> callback = new RequestCallback<FaceResponse>() {
            @Override
            public void onSuccess(FaceResponse faceResponse) {
                String event = faceResponse.picUrl;
                String resJson = faceResponse.status;
                Log.d(TAG, "onSuccessedCall: " + faceResponse);
                if (!TextUtils.isEmpty(event) && !"null".equals(event)) {
                    mSucUrl = event;
                }
                // Status "0" is an accepted photo, and the count is reread from preferences before
                // it is raised. With 19 stored, the count becomes 20, and updateProgress(100) then
                // opens the success path. The value stored is not capped; only picNum is.
                if ("0".equals(resJson)) {
                    //大数据上传图片张数回调才进行统计
                    picNum = spUtil.getSettingParam("catch_face_pic_count", 0);
                    picNum++;
                    spUtil.setSettingParam("catch_face_pic_count", picNum);
                    if (picNum >= 20) {
                        picNum = 20;
                    }
                    updateProgress(picNum * 5);
                } else if ("1".equals(resJson) && faceResponse.hasComplete) {
                    if (FaceDetectionSurfaceView.sIsUploadBegin) {
                        if (picNum == 0) {
                            uploadEnd();
                            SPUtil.getInstance(FaceDetectionMainActivity.this).setSettingParam
                                    ("catch_face_pic_count", 0);
                            mHandler.sendEmptyMessageDelayed(1, 500);
                            showMsg("人脸采集已经完成，请先删除后再试");
                        } else {
                            uploadEnd();
                            updateProgress(100);
                        }
                    }
                } else if (FaceDetectionSurfaceView.sIsUploadBegin) {
                    countErrorInfo(resJson);
                }
            }
            
            @Override
            public void onFail(int code, String msg) {
                // Drops the pending uploads on a background thread, then shows the failure text on
                // the main thread.
                new AsyncTask<Void, Void, Void>() {
                    
                    @Override
                    protected Void doInBackground(Void... params) {
                        rxManage.clear();
                        return null;
                    }
                }.execute();
                showMsg("msg : " + msg);
            }
        };
        // The upload waits on the network, so it runs on an io thread and its answer is handed to
        // callback on the main thread; uploadEnd drops an upload that has not started yet.
        rxManage.add(Observable.just(filePath).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String pic) {
                FaceProxy.uploadFacePic(pic, new RequestCallback<FaceResponse>() {
                    @Override
                    public void onSuccess(final FaceResponse faceResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(faceResponse);
                            }
                        });
                    }
                    
                    @Override
                    public void onFail(final int code, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(code, msg);
                            }
                        });
                    }
                });
            }
        }));
        
    }
    
    /**
     * Treats null, "" and the literal text "null" as no value; " " is not treated as empty.
     */
    public static boolean isStringNULL(String str) {
        if (str == null || str.equals("") || str.equals("null")) {
            return true;
        }
        return false;
    }
    
    /**
     * 处理错误情况
     */
    private void countErrorInfo(String tag) {
        // Counts each status. The first occurrence stores 1 and the second stores 2. The third
        // finds 2, shows the error dialog (which stops uploading) and stores 3, so every later
        // occurrence shows the dialog again.
        if (isStringNULL(tag))
            return;
        Object obj = sparseArray.get(Integer.parseInt(tag));
        if (obj == null) {
            sparseArray.put(Integer.parseInt(tag), 1);
        } else {
            int count = (int) obj;
            if (count >= 2) {
                showErrorMessageDialog(getMessage(tag));
            }
            sparseArray.put(Integer.parseInt(tag), count + 1);
        }
    }
    
    private String getMessage(String tag) {
        // Statuses without a case, such as "10", keep this default text.
        String msg = getString(R.string.face_status_other);
        switch (tag) {
            case "2":
                msg = getString(R.string.face_status_2);
                break;
            case "3": {
                msg = getString(R.string.face_status_3);
            }
            break;
            case "4": {
                msg = getString(R.string.face_status_4);
            }
            break;
            case "5": {
                msg = getString(R.string.face_status_5);
            }
            break;
            case "6": {
                msg = getString(R.string.face_status_4);
            }
            break;
            case "7": {
                msg = getString(R.string.face_status_7);
            }
            break;
            case "8": {
                msg = getString(R.string.face_status_8);
            }
            break;
            case "9": {
                msg = getString(R.string.face_status_9);
            }
            break;
        }
        return msg;
    }
    
    @Override
    public void onEnsureBtnClick(View view) {
        faceDialogFragment.dismiss();
    }
    
    @Override
    public void onVoiceImageClick(View view) {
        // Flips the stored voice setting and shows the icon for the new state: a stored true (on)
        // shows the close icon and stores false.
        boolean isOpenStatus = spUtil.getSettingParam("voice_icon_status", true);
        ImageView iconView = (ImageView) view;
        if (!isOpenStatus) {
            iconView.setImageResource(R.mipmap.face_open_voice);
        } else {
            iconView.setImageResource(R.mipmap.face_close_voice);
        }
        spUtil.setSettingParam("voice_icon_status", !isOpenStatus);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request from uploadBegin is handled; on denial a toast is shown and the
        // flag stays as it was.
        switch (requestCode) {
            case 1001:
                if (!Utils.grantedPermission(grantResults)) {
                    Toast.makeText(this, R.string.msg_camera_tip, Toast.LENGTH_SHORT).show();
                } else {
                    FaceDetectionSurfaceView.sIsUploadBegin = true;
                }
                break;
        }
    }
    
    @Override
    public void updateProgress(int value) {
        Log.d(TAG, "updateProgress: " + value);
        if (value == 50) {
            eyes_btn.setVisibility(View.VISIBLE);
        }
        if (value >= 80) {
            eyes_btn.setVisibility(View.INVISIBLE);
        }
        if (value == 100) {
            showSuccessMessageDialog("");
        }
        progressBar.setProgress(value);
        progress_tv.setText(value + "%");
    }
    
    @Override
    public void showErrorMessageDialog(String msg) {
        Log.d(TAG, "showErrorMessageDialog: " + msg);
        // Uploading is stopped before the dialog shows; the right button restarts it through
        // uploadBegin and the left button closes the screen.
        uploadEnd();
        new FaceInputDialog.Builder(this)
                .setContent(msg)
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadBegin();
                        dialog.dismiss();
                    }
                })
                .setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .build()
                .show();
    }
    
    @Override
    public void showSuccessMessageDialog(String msg) {
        Log.d(TAG, "showSuccessMessageDialog: " + msg);
        // Resets the stored count to 0 so a later capture starts from zero, then closes the screen
        // after 1500 ms with message 1.
        uploadEnd();
        makeToast().show();
        SPUtil.getInstance(this).setSettingParam("catch_face_pic_count", 0);
        //延迟关闭页面
        mHandler.sendEmptyMessageDelayed(1, 1500);
    }
    
    @Override
    public void showNetworkErrorDialog(String msg) {
        uploadEnd();
        Log.d(TAG, "showNetworkErrorDialog: " + msg);
        new FaceInputDialog.Builder(this)
                .setContent(msg)
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadBegin();
                        dialog.dismiss();
                    }
                })
                .setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .build()
                .show();
    }
    
    @Override
    public void openCameraPermission(String msg) {
        // The buttons are relabeled here: the right one opens the app permission settings and the
        // left one closes the screen without dismissing the dialog first.
        new FaceInputDialog.Builder(this)
                .setContent(msg)
                .setLeftText(getString(R.string.name_out))
                .setRightText(getString(R.string.me_title_activity_settings))
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoAppSettings();
                        dialog.dismiss();
                    }
                })
                .setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .build()
                .show();
    }
    
    private void gotoAppSettings() {
        PermissionUtils.gotoMiuiPermission(this);
    }
    
    /**
     * Handles the delayed closes: message what 1 finishes the activity, and it is sent with 500 ms
     * and 1500 ms delays.
     */
    private static class CloseHandler extends SafeHandler<FaceDetectionMainActivity> {
        
        public CloseHandler(FaceDetectionMainActivity mActivity) {
            super(mActivity);
        }
        
        @Override
        public void handlerMessageAction(Message msg) {
            FaceDetectionMainActivity activity = getObj();
            switch (msg.what) {
                case 1: {
                    activity.finish();
                }
                break;
            }
        }
    }
    
    /**
     * Creates a CompositeSubscription on first add. clear unsubscribes everything and drops it, so
     * the next add starts a fresh one; any exception from clear is printed, not thrown.
     */
    private class MyRxManage {
        
        CompositeSubscription compositeSubscription;
        
        public void add(Subscription m) {
            if (compositeSubscription == null) {
                compositeSubscription = new CompositeSubscription();
            }
            compositeSubscription.add(m);
        }
        
        public void clear() {
            try {
                if (compositeSubscription != null) {
                    compositeSubscription.clear();
                    compositeSubscription = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Builds a long, centered toast whose default view gets a transparent background and the
     * success layout inserted at index 0.
     */
    private Toast makeToast() {
        Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastView = (LinearLayout) toast.getView();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_face_input_success,
                toastView, false);
        toastView.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.transparent));
        toastView.addView(view, 0);
        return toast;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops uploading whenever the screen is no longer visible; onStart resumes it.
        uploadEnd();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Before the first upload call, the closing of the instruction dialog starts uploading
        // instead.
        if (!isFirst) {
            uploadBegin();
        }
    }
}
