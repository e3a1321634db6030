/*
 * Shows a camera preview with a scan line sweeping down over it. onCreate stores the activity and
 * two image views in static fields, then starts an endlessly repeating animation. onDestroy stops
 * the camera preview before the base class teardown.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.R;
import com.renrano.communityuser.camera.CameraView;

public class FaceActivity extends BaseActivity {
    /**
     * Set to the most recently created instance in onCreate. onDestroy does not reset it.
     */
    public static FaceActivity mActivity;
    private static ImageView iv;
    private static ImageView scanLine;
    CameraView mCameraView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        mActivity=this;
        mCameraView=findViewById(R.id.main_camera);
        iv=findViewById(R.id.iv);
        scanLine=findViewById(R.id.capture_scan_line);
        // Moves the scan line straight down by 90% of the parent's height with X unchanged. Repeat
        // count -1 means infinite, and RESTART mode makes each 4.5 s cycle start again from the
        // top.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.90f);
        animation.setDuration(4500);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }
    @Override
    protected void initViews() {
    }

    @Override
    protected void initActions() {

    }

    @Override
    protected void initEvents() {
    }

    public static void loadData() {


    }

    @Override
    protected void onDestroy() {
        // Stops the camera preview when the screen is destroyed, before the base class cleanup
        // runs.
        mCameraView.stopPreview();
        super.onDestroy();
    }
}
