// Stand-in for linphone's AndroidVideoWindowImpl (org.linphone.mediastream.video).
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for linphone's AndroidVideoWindowImpl (the SIP library is not served here): joins the
 * remote-video view and the local-preview view to the phone, telling the listener when each view's
 * surface is ready or gone, until released.
 */
public class AndroidVideoWindowImpl {

    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private final SurfaceView mVideoRenderingView;
    private final SurfaceView mVideoPreviewView;
    private final SurfaceHolder.Callback mRenderingCallback;
    private final SurfaceHolder.Callback mPreviewCallback;

    public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface,
                                  final VideoWindowListener listener) {
        mVideoRenderingView = renderingSurface;
        mVideoPreviewView = previewSurface;
        // These callbacks only tell the listener; no OpenGL renderer is set on the rendering view,
        // unlike linphone's class.
        mRenderingCallback = new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (listener != null) {
                    listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, mVideoRenderingView);
                }
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
                }
            }
        };
        mPreviewCallback = new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (listener != null) {
                    listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, mVideoPreviewView);
                }
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
                }
            }
        };
        if (mVideoRenderingView != null) {
            mVideoRenderingView.getHolder().addCallback(mRenderingCallback);
        }
        if (mVideoPreviewView != null) {
            mVideoPreviewView.getHolder().addCallback(mPreviewCallback);
        }
    }

    public void release() {
        if (mVideoRenderingView != null) {
            mVideoRenderingView.getHolder().removeCallback(mRenderingCallback);
        }
        if (mVideoPreviewView != null) {
            mVideoPreviewView.getHolder().removeCallback(mPreviewCallback);
        }
    }
}
