package com.renrano.communityuser.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.renrano.communityuser.R;
import com.renrano.communityuser.face.helper.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Back-camera preview for photographing an ID card: while sIsUploadBegin is set, the next preview
 * frame is saved as a JPEG file and its path handed to NetworkCallBack.
 * Modelled on FaceDetectionSurfaceView, which polls the frames the same way.
 */
public class IdcardDetectionSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "IdcardDetectionSurfaceView";

    /**
     * Set by the screen's capture button; cleared as soon as a frame is taken.
     */
    public static boolean sIsUploadBegin = false;

    private Context mContext;
    private Camera mCamera;
    private int mCameraId;
    private UICallBack uiCallBack;
    private NetworkCallBack networkCallBack;
    private Handler mHandler = new Handler();

    public IdcardDetectionSurfaceView(Context context) {
        this(context, null);
    }

    public IdcardDetectionSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdcardDetectionSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = getContext();
        getHolder().addCallback(this);
    }

    public void setUiCallBack(UICallBack uiCallBack) {
        this.uiCallBack = uiCallBack;
    }

    public void setNetworkCallBack(NetworkCallBack networkCallBack) {
        this.networkCallBack = networkCallBack;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        mCameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraId = i;
                break;
            }
        }
        if (mCameraId < 0) {
            if (uiCallBack != null) {
                uiCallBack.showErrorMessageDialog("当前检测您的手机没有后置摄像头");
            }
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
            mCamera.setPreviewDisplay(holder);
            setCameraParams(mCamera);
            mCamera.setDisplayOrientation(getRotateResult());
            mCamera.startPreview();
            mCamera.setOneShotPreviewCallback(previewCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
            if (uiCallBack != null) {
                uiCallBack.openCameraPermission(mContext.getString(R.string.camera_open_permission));
            }
            Toast.makeText(mContext, R.string.msg_camera_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void setCameraParams(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        // The largest preview size no wider than the screen's long side.
        int limit = Math.max(DisplayUtils.getScreenWidth(mContext), DisplayUtils.getScreenHeight(mContext));
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (s.width <= limit && (best == null || s.width * s.height > best.width * best.height)) {
                    best = s;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
    }

    private int getRotateResult() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 0;
        if (mContext instanceof Activity) {
            switch (((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Re-armed every 500 ms until a capture is asked for; then that one frame is saved off the
     * main thread, its path handed over on the main thread, and polling goes on.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            if (!sIsUploadBegin || networkCallBack == null) {
                rearm();
                return;
            }
            // One picture per press of the capture button.
            sIsUploadBegin = false;
            final Camera.Size size = camera.getParameters().getPreviewSize();
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return savePicture(data, size.width, size.height);
                }

                @Override
                protected void onPostExecute(String path) {
                    if (path != null && networkCallBack != null) {
                        networkCallBack.uploadPicToBigData(path);
                    }
                    rearm();
                }
            }.execute();
        }
    };

    private void rearm() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    mCamera.setOneShotPreviewCallback(previewCallback);
                }
            }
        }, 500);
    }

    /**
     * Writes the NV21 frame as a JPEG to communityuser/idcard.jpg in the app's cache directory; a retake
     * overwrites it. Null when it cannot be written.
     */
    private String savePicture(byte[] data, int width, int height) {
        File dir = new File(mContext.getCacheDir(), "communityuser");
        dir.mkdirs();
        File file = new File(dir, "idcard.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            new YuvImage(data, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(new Rect(0, 0, width, height), 90, out);
            return file.getPath();
        } catch (IOException e) {
            Log.e(TAG, "saving the picture failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void releaseCamera() {
        mHandler.removeCallbacksAndMessages(null);
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public interface UICallBack {
        void showErrorMessageDialog(String message);

        void showNetworkErrorDialog(String message);

        void openCameraPermission(String message);
    }

    public interface NetworkCallBack {
        void uploadPicToBigData(String path);
    }
}
