/*
 * Records microphone audio as AMR to one fixed file. The mMediaRecorder field both holds the
 * recorder and marks whether a recording is running: startRecord creates it and stopRecord
 * releases it and sets it back to null. While it is non-null, updateMicStatus posts itself again
 * every SPACE ms on a main-looper handler, reporting the level and the elapsed time. stopRecord
 * ends the cycle by removing the pending post before calling onStop.
 */
package com.renrano.communityuser.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

/**
 * 功能描述:录音. Records AMR to <外部存储>/communityuser/1.amr, reports the level and the elapsed
 * time every 100 ms while recording, and the file path when it stops.
 */
public class AudioRecoderUtils {

    private static final String TAG = "AudioRecoderUtils";

    /** 更新间隔(毫秒) */
    private static final int SPACE = 100;

    /**
     * One fixed path, so each recording replaces the file of the last one.
     */
    private final String filePath;

    private MediaRecorder mMediaRecorder;

    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not affect the reported time.
     */
    private long startTime;

    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    /**
     * Bound to the main looper, so the repeated onUpdate calls run on the main thread; the first
     * call runs on the thread that called startRecord.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    public AudioRecoderUtils() {
        filePath = Environment.getExternalStorageDirectory() + "/communityuser/1.amr";
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * 开始录音. Starting while a recording runs does nothing.
     */
    public void startRecord() {
        if (mMediaRecorder != null) {
            return;
        }
        File file = new File(filePath);
        // The folder under external storage is created before the recorder opens the file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare and start. Any other order throws, and that lands in the catch below.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = SystemClock.elapsedRealtime();
            // The first report runs at once; each later one comes from the handler.
            updateMicStatus();
        } catch (Exception e) {
            Log.e(TAG, "startRecord: " + e);
            // Released and set to null so a later startRecord can try again; the listener is not
            // told of the failure.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 停止录音 and report the file. Stopping when nothing records does nothing, so it may be
     * called again from the touch handler after the 60 s limit stopped it.
     */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        // Removed first, so no onUpdate comes after onStop.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        String path = filePath;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() records nothing
            Log.e(TAG, "stopRecord: " + e);
            // A failed stop leaves no usable recording, so the file is deleted and onStop gets
            // null.
            new File(filePath).delete();
            path = null;
        }
        // Released whether stop worked or not.
        mMediaRecorder.release();
        mMediaRecorder = null;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onStop(path);
        }
    }

    /**
     * 更新麦克状态: the level in dB (0 to about 90) and the time since the start.
     */
    private void updateMicStatus() {
        if (mMediaRecorder == null) {
            return;
        }
        // getMaxAmplitude gives the peak since the last call, 0 to 32767, so each tick covers
        // about the last 100 ms. E.g. 32767 gives 20 × log10(32767) ≈ 90.3 dB, and 0 or 1 gives 0.
        double ratio = (double) mMediaRecorder.getMaxAmplitude();
        double db = 0;
        if (ratio > 1) {
            db = 20 * Math.log10(ratio);
        }
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onUpdate(db, SystemClock.elapsedRealtime() - startTime);
        }
        // Checked again because onUpdate may have called stopRecord; in that case no new post is
        // made.
        if (mMediaRecorder != null) {
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    public interface OnAudioStatusUpdateListener {
        /**
         * 录音中
         *
         * @param db   当前声音分贝
         * @param time 录音时长(毫秒)
         */
        void onUpdate(double db, long time);

        /**
         * 停止录音
         *
         * @param filePath 保存路径, null when nothing was recorded
         */
        void onStop(String filePath);
    }
}
