/*
 * Opens a camera when the view's surface is created, streams its preview onto that surface, and
 * releases it when the surface is destroyed or stopPreview is called. mCamera is the only shared
 * state: startPreview does nothing while a camera is held, and stopPreview clears it, so the two
 * calls alternate. The display angle is computed from the camera's mounting and the screen
 * rotation before preview starts. surfaceChanged ignores size changes, so the preview keeps the
 * angle set at creation.
 */
package com.renrano.communityuser.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of the front camera (the back one where there is none), shown while the view's
 * surface exists; stopPreview ends it and frees the camera.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraView";

    private Camera mCamera;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this view for its own surface events; without this, surfaceCreated never runs
        // and no preview starts.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    private void startPreview(SurfaceHolder holder) {
        // Returns early if a camera is already held, so a repeated surfaceCreated never opens a
        // second one, or if the device reports no cameras.
        if (mCamera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        // Stays 0 when no camera faces front, so the first listed camera is used instead.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(cameraId);
            // Reads the info again for the chosen id, because when no front camera was found the
            // loop leaves info holding the last camera it examined, not camera 0.
            Camera.getCameraInfo(cameraId, info);
            mCamera.setDisplayOrientation(displayOrientation(info));
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera preview failed", e);
            stopPreview();
        }
    }

    /**
     * Turns the preview upright for the screen's rotation; a front camera's picture is mirrored.
     */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        // Only an Activity context gives access to the display here; any other context leaves
        // degrees at 0, as if the screen were upright.
        if (getContext() instanceof Activity) {
            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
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
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera, add the rotation, then subtract from 360 to undo the mirroring.
            // For example, orientation 270 with the screen at 90 gives (270+90)%360 = 0, then 360
            // - 0 = 360, and the final %360 makes it 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera, subtract the screen rotation; adding 360 first keeps the result from
        // going negative. For example, orientation 90 with the screen at 270 gives (90 - 270 +
        // 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Public so an owner can stop the camera before the surface goes away. Repeated calls are
     * harmless, because a null mCamera makes them do nothing.
     */
    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field after release lets the next startPreview open a camera again.
            mCamera = null;
        }
    }
}
