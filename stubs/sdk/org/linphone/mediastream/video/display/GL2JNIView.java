// Stand-in for linphone's GL2JNIView (org.linphone.mediastream.video.display).
package org.linphone.mediastream.video.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * Stand-in for linphone's GL2JNIView (the SIP library is not served here): the OpenGL view the
 * remote video is drawn into. No video is decoded here, so it draws nothing of its own and has no
 * drawing thread: its surface, when the phone gives it one, goes unused.
 */
public class GL2JNIView extends GLSurfaceView {

    public GL2JNIView(Context context) {
        super(context);
    }

    public GL2JNIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The empty overrides mean no surface reaches a drawing thread, unlike GLSurfaceView, so
     * nothing is ever drawn.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
