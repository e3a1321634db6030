/*
 * Connects FaceDetectionMainActivity's six view fields to views in its layout by id, and clears
 * them again in unbind. Each lookup goes through findRequiredViewAsType, which is given a field
 * description for use in its error.
 */
package com.renrano.communityuser.face.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrano.communityuser.R;
import com.renrano.communityuser.face.ui.view.FaceDetectionSurfaceView;

public class FaceDetectionMainActivity_ViewBinding implements Unbinder {
  private FaceDetectionMainActivity target;

  @UiThread
  public FaceDetectionMainActivity_ViewBinding(FaceDetectionMainActivity target) {
    // Searches the whole window by starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceDetectionMainActivity_ViewBinding(FaceDetectionMainActivity target, View source) {
    this.target = target;

    target.mIv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'mIv'", ImageView.class);
    target.detectionSurfaceView = Utils.findRequiredViewAsType(source, R.id.detection_surface_view, "field 'detectionSurfaceView'", FaceDetectionSurfaceView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progress_tv = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'progress_tv'", TextView.class);
    target.eyes_btn = Utils.findRequiredViewAsType(source, R.id.eyes_btn, "field 'eyes_btn'", Button.class);
    target.mIvPicFrame = Utils.findRequiredViewAsType(source, R.id.iv_pic_frame, "field 'mIvPicFrame'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceDetectionMainActivity target = this.target;
    // The target is set to null before the fields are cleared, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIv = null;
    target.detectionSurfaceView = null;
    target.progressBar = null;
    target.progress_tv = null;
    target.eyes_btn = null;
    target.mIvPicFrame = null;
  }
}
