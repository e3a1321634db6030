/*
 * A SurfaceView that opens the front camera when its surface is created and releases it when the
 * surface is destroyed. Frames arrive one at a time through a one-shot preview callback that
 * re-arms itself 500 ms later. While sIsUploadBegin is false, frames are skipped. Once it is true,
 * each frame is turned from NV21 into JPEG, decoded, rotated, Base64-encoded by Utils and handed
 * to NetworkCallBack.uploadPicToBigData. Open failures go to UICallBack, and preview and picture
 * sizes follow the screen's aspect ratio, falling back to 4:3 and then to the camera's current
 * size.
 */
package com.renrano.communityuser.face.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.renrano.communityuser.R;
import com.renrano.communityuser.face.helper.DisplayUtils;
import com.renrano.communityuser.face.helper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class FaceDetectionSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "FaceDetectionSurfaceView";
    /**
     * Used only for the availability check; the open loop tests CAMERA_FACING_FRONT directly.
     */
    private static final int CURRENT_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private Context mContext;
    private Camera mCamera;
    private int mCameraId;
    private UICallBack uiCallBack;
    private NetworkCallBack networkCallBack;

    /**
     * Rotation in degrees, computed once after the camera opens; the background conversion rotates
     * every frame by result + 180.
     */
    private int result;
    private SurfaceHolder mHolder;

    private boolean isSend =true;
    /**
     * Message 100, whose obj must be the Camera, re-arms the one-shot callback; releaseCamera
     * removes pending 100 messages so none fires after release.
     */
    private Handler catchPicHandler =new Handler(){
        @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                     isSend=true;
                    ((Camera)(msg.obj)).setOneShotPreviewCallback(FaceDetectionSurfaceView.this.previewCallback);
                    break;
            }

        }
    };

    /**
     * Static gate read by every frame: false means frames are only polled, true means they are
     * uploaded. releaseCamera resets it to false, so it must be set again after the camera
     * reopens.
     */
    public static boolean sIsUploadBegin =false;

    public FaceDetectionSurfaceView(Context context) {
        this(context, null);
    }

    public FaceDetectionSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceDetectionSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getRotateResult casts this context to Activity, so the view must be created with an
        // Activity context.
        mContext = getContext();
        init();
    }

    private void init() {
        //获取SurfaceHolder对象来控制Camera
        mHolder = getHolder();
        //添加surface的callback接口
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated: ");
        // Opening here and releasing in surfaceDestroyed ties the camera's lifetime to the
        // surface.
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged: ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed: ");
        releaseCamera();
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void openCamera(SurfaceHolder holder) {
        // A device without a front camera only gets the error dialog, and uiCallBack must already
        // be set at that point.
        if (!checkCameraFacing(CURRENT_FACING)) {
            uiCallBack.showErrorMessageDialog("当前检测您的手机没有前置摄像头");
            return;
        }
        Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
        int mNumberOfCameras = Camera.getNumberOfCameras();// 获得摄像头的个数

        // The first front camera that opens is used.
        for (int cameraId = 0; cameraId < mNumberOfCameras; cameraId++) {
            Camera.getCameraInfo(cameraId, mCameraInfo);// 获得每个摄像头的信息
            // 前置摄像头
            if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Order matters: the preview starts on the holder first, and result is computed
                // before the first one-shot callback is armed, so the first uploaded frame already
                // uses it.
                try {
                    mCamera = Camera.open(cameraId);
                    mCameraId = cameraId;
                    startPreview(mCamera, holder);
                    setCameraDisplayOrientation(mCamera);
                    result = getRotateResult();
                    mCamera.setOneShotPreviewCallback(previewCallback);
                    break;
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
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private static boolean checkCameraFacing(final int facing) {
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private int getRotateResult() {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        // The info of the camera actually opened.
        Camera.getCameraInfo(mCameraId, camInfo);
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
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
        // Example: a front camera with orientation 270 and display rotation 0 gives (270 + 0) %
        // 360 = 270, then (360 - 270) % 360 = 90. A back camera with orientation 90 and rotation 0
        // gives 90.
        int result;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (camInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (camInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            Log.d(TAG, "onPreviewFrame: ");

            // Until uploads begin, each frame only schedules a re-arm 500 ms later; the mCamera
            // check stops this polling once releaseCamera has cleared the camera.
            if(!sIsUploadBegin){
                new Handler().postDelayed(new Runnable(){
                    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
                    @Override
                    public void run() {
                        if (mCamera != null) {
                            mCamera.setOneShotPreviewCallback(previewCallback);
                        }
                    }
                }, 500);
                return;
            }
            Log.d(TAG, "onPreviewFrame: ");
            //获取预览大小
            final Camera.Size size = camera.getParameters().getPreviewSize();
            new AsyncTask<Void, Void, Bitmap>() {
                @RequiresApi(api = Build.VERSION_CODES.FROYO)
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    // The bytes are read as NV21 because setCameraParams set that preview format.
                    YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    //图像质量压缩
                    image.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, stream);
                    byte[] bytes = stream.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Matrix matrix = new Matrix();
                    // The rotation is result plus 180; for example, result 90 rotates by 270
                    // degrees.
                    matrix.setRotate(result + 180);
                    Bitmap bitMap2 = Bitmap.createBitmap(bitmap, 0, 0, size.width, size.height, matrix, false);
                    // The source is recycled only when it is not the returned bitmap, so the
                    // returned bitmap never depends on a recycled one.
                    bitMap2 = Bitmap.createBitmap(bitMap2);
                    if (bitMap2 != bitmap) {
                        bitmap.recycle();
                    }
                    return bitMap2;
                }

                @Override
                protected void onPostExecute(final Bitmap bitmap) {
                    // Runs on the main thread: the picture is handed over as Base64 before the
                    // bitmap is recycled, and only then is the next frame requested 500 ms later,
                    // so a frame's conversion finishes before this path arms the next one.
                    Log.d(TAG, "onPostExecute: w "+bitmap.getWidth()+" h "+bitmap.getHeight());
                    if (networkCallBack != null) {
                        networkCallBack.uploadPicToBigData(Utils.bitmap2Base64(bitmap));
                    }
                    bitmap.recycle();
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if (mCamera != null) {
                                mCamera.setOneShotPreviewCallback(previewCallback);
                            }
                        }
                    }, 500);
                }
            }.execute();
        }
    };

    public UICallBack getUiCallBack() {
        return uiCallBack;
    }

    public void setUiCallBack(UICallBack uiCallBack) {
        this.uiCallBack = uiCallBack;
    }

    public NetworkCallBack getNetworkCallBack() {
        return networkCallBack;
    }

    public void setNetworkCallBack(NetworkCallBack networkCallBack) {
        this.networkCallBack = networkCallBack;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void setCameraDisplayOrientation(Camera camera) {
        // Uses the same calculation as result, so the on-screen preview and the uploaded frames
        // derive from one angle.
        camera.setDisplayOrientation(getRotateResult());
    }

    private void startPreview(Camera camera, SurfaceHolder holder) {
        // This exception reaches openCamera's catch, which releases the camera and reports the
        // permission message.
        if (holder == null) {
            throw new NullPointerException("SurfaceHolder is null");
        }
        try {

            camera.setPreviewDisplay(holder);
            setCameraParams(camera, DisplayUtils.getScreenWidth(mContext), DisplayUtils.getScreenHeight(mContext));
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setCameraParams(Camera camera, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        // 设置预览照片的格式
        parameters.setPreviewFormat(ImageFormat.NV21);

        // 获得Camera支持的所有尺寸
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // Ratio of screen height to width, compared with camera sizes as width over height; for
        // example, a 1080 by 1920 screen gives about 1.7778, which a 1920x1080 preview size
        // matches.
        float screenRatio = (float) height / (float) width;
        Camera.Size previewSize = getProperSize(supportedPreviewSizes, screenRatio);
        // getProperSize returns null when no size matches exactly or 4:3; the current preview
        // size is then kept, as the picture size does below.
        if (previewSize == null) {
            previewSize = parameters.getPreviewSize();
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        //获取拍照支持的合适尺寸
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size picSize = getProperSize(supportedPictureSizes, screenRatio);
        if (picSize == null) {
            picSize = parameters.getPictureSize();
        }
        parameters.setPictureSize(picSize.width, picSize.height);
        parameters.setJpegQuality(100);

        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // 设置自动对焦
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // mCamera is the same object as camera here, because openCamera assigns it before calling
        // startPreview.
        mCamera.setParameters(parameters);
    }

    /**
     * Returns the first size whose width over height equals screenRatio exactly as a float,
     * otherwise the first exact 4:3 size, otherwise null; an empty list gives null.
     */
    private Camera.Size getProperSize(List<Camera.Size> list, float screenRatio) {
        Log.d(TAG, "getProperSize: screenRatio = " + screenRatio);
        Camera.Size result = null;
        for (Camera.Size s : list) {
            if (s.width / (float) s.height - screenRatio == 0) {
                result = s;
                break;
            }
        }

        if (result == null) {
            for (Camera.Size s : list) {
                if ((s.width / (float) s.height) == (4f / 3f)) {
                    result = s;
                    break;
                }
            }
        }
        return result;
    }


    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void releaseCamera() {
        Log.d(TAG, "releaseCamera: ");
        if (mCamera != null) {
            // Pending re-arm messages go first, then preview stops and the callback is cleared
            // before release, so no frame is delivered to a released camera.
            catchPicHandler.removeMessages(100);
            mCamera.stopPreview();
            mCamera.setOneShotPreviewCallback(null);
            mCamera.lock();
            mCamera.release();
            mCamera = null;
            // uiCallBack is dropped here, so a caller reopening the camera must set it again to
            // receive errors.
            uiCallBack = null;
            sIsUploadBegin = false;
        }
    }

    /**
     * Receives reports from this view; within this class only showErrorMessageDialog and
     * openCameraPermission are called.
     */
    public interface UICallBack {

        void showSuccessMessageDialog(String message);

        void showErrorMessageDialog(String message);

        void showNetworkErrorDialog(String message);

        void openCameraPermission(String message);

        void updateProgress(int progress);
    }

    /**
     * The STATUS_ values are the reason_type codes that FaceProxy.getMessage maps to prompts;
     * uploadPicToBigData receives each Base64 frame on the main thread.
     */
    public interface NetworkCallBack {
        String STATUS_0 = "0";/*1.0 => “上传成功,请继续采集”*/
        String STATUS_1 = "1";/*2.1 => “采集完成”*/
        String STATUS_2 = "2";/*3.2 => “当前光线较暗,请在光线充足的场景下重试”*/
        String STATUS_3 = "3";/*4.3 => “当前光线较强,请在光线正常的场景下重试”*/
        String STATUS_4 = "4";/*5.4 => “当前未检测到人脸,请将正脸对准圆框”*/
        String STATUS_5 = "5";/*6.5 => “您当前离摄像头太远，请接近重试”*/
        String STATUS_6 = "6";/*7.6 => “当前未检测到人脸,请将正脸对准圆框”*/
        String STATUS_7 = "7";/*8.7 => “当前检测到多个人脸,请重试”*/
        String STATUS_8 = "8";/*9.8 => “当前无图片,请重试”*/
        String STATUS_9 = "9";/*10.9 => “上传图片格式不正确,请重试”*/

        void uploadPicToBigData(String pic);
    }
}
